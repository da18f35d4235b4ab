/*
 * Tests the home page after sign-in: tabs and their fragments, rooms, cameras, gateway and
 * environment devices, modes, scenes and shares, with the app's HTTP calls answered by the backend
 * started in AppTestCase. Each test signs in a new user in signIn, seeds rooms and devices through
 * the same requests the app's own flows send (room, camera, device, env, awayStarted), and only
 * then builds HomePageActivity, so the first load already finds them. The view helpers walk the
 * view tree (texts, find, row) and the shown dialogs (inDialog) to read or press what a user
 * would, and click settles pending HTTP calls after each press. The Geocoder shadow and located
 * give the location code a fixed city, which the environment card needs for its weather.
 */
package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pb.camera.MyDetail.CreatShareActivity;
import com.pb.camera.bean.Equipment;
import com.pb.camera.environment.GateawayNetSettingActivity;
import com.pb.camera.jph.activity.ResetDevicePasswordActivity;
import com.pb.camera.more.MoreActivity;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.LocationUtils;
import com.pb.camera.utils.Url;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Store;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home tab, rooms, devices, modes and scenes (JOBS.md J10-J17, J19-J21, J24-J26, J36-J38), as after login. */
@Config(shadows = HomeJobsTest.BeijingGeocoder.class)
public class HomeJobsTest extends AppTestCase {
    /**
     * APP and GW are the request prefixes for app and gateway actions; IN_MODE is the confirm
     * message the app shows before deleting a room or device that a running scene still uses.
     */
    static final String APP = "/cgi-bin/appserver/AppAction?function=", GW = "/cgi-bin/appserver/CameraGwAction?function=",
            IN_MODE = "还没有切话到回家模式,是否确认删除摄像头";
    /**
     * Static, so it keeps counting across the class's tests and gives each one its own mobile and
     * account name.
     */
    static int users;
    String userid, mobile;

    @Before
    public void signIn() throws Exception {
        // The counter is raised before use, so the first test signs in as 13912341001 with account
        // home1, the second as 13912341002.
        mobile = "1391234" + (1000 + ++users);
        userid = signedIn(mobile, "home" + users, "pass1234", "1235");
    }

    static String enc(String s) throws Exception {
        // Room names, aliases and scene JSON are sent in query strings, so they are UTF-8
        // percent-encoded first.
        return URLEncoder.encode(s, "utf-8");
    }

    static String room(String u, String name) throws Exception {
        // Creates a group and takes the digits after "gid" from the JSON reply; if the reply holds
        // no such field, replaceAll leaves the whole reply as the result.
        return get(APP + "CreateGroup&u=" + u + "&n=" + enc(name)).replaceAll(".*\"gid\":\"(\\d+)\".*", "$1");
    }

    /** A sub-device as the add-device flow adds it. */
    void device(String gid, String id, String hexType, String alias) throws Exception {
        get(GW + "addDevie&u=" + userid + "&g=" + gid + "&q=" + id + hexType + "&a=" + enc(alias));
    }

    /** An environment device as the add-device flow adds it. */
    void env(String gid, String id, String hexType, String alias) throws Exception {
        get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=" + hexType + "&d=" + id + "&a=" + enc(alias));
    }

    /** A camera, with the default password the app uploads after its Wi-Fi set-up. */
    static void camera(String u, String gid, String uid, String hexType, String alias) throws Exception {
        get(GW + "addDevie&u=" + u + "&g=" + gid + "&q=" + uid + hexType + "&a=" + enc(alias));
        get(APP + "camera&c=" + uid + "&p=" + enc(Encryption.encodeDes("12345678")) + "&t=" + hexType);
    }

    /** A gateway's away scene, saved and started. */
    void awayStarted(String gateway, String cs) throws Exception {
        // Saves an away scene for the whole week and a 00:00 to 23:59 window on gateway type 13,
        // with cs as its condition devices; the regex takes the new modelId from the reply, and
        // the second request starts that scene on the gateway.
        String id = get(APP + "InsertOrUpdateModel&u=" + userid + "&mi=&n=" + enc("离家模式") + "&i=1&h=1&p={}&c=0000&m=2359&l=1&cs="
                + enc(cs) + "&as=[]&is=1&w=1111111&gt=13&gi=" + gateway).replaceAll(".*\"modelId\":\"(\\d+)\".*", "$1");
        get(APP + "SendCameraCtrl&n=" + enc("离家模式") + "&u=" + userid + "&c=10&gi=" + gateway + "&gt=13&m=" + id);
    }

    Store.Scene scene() {
        // First scene owned by this user, or null, which the delete waits use to see that the
        // scene is gone.
        return backend.store.scenes.values().stream().filter(s -> s.userid.equals(userid)).findFirst().orElse(null);
    }

    static HomePageActivity home() {
        // setup runs the activity through create, start and resume.
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Pending child transactions are run first so the loading dialog fragment can be found by
        // tag.
        home(a).getChildFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) home(a).getChildFragmentManager().findFragmentByTag("mProgressDialogFragment");
        // The fragment is looked up once; when it was never added the wait passes at once,
        // otherwise it lasts until its dialog is gone or hidden.
        waitUntil(() -> loading == null || loading.getDialog() == null || !loading.getDialog().isShowing());
        return a;
    }

    static Fragment home(HomePageActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("homeFragment");
    }

    static List<String> tabs(HomePageActivity a) {
        // Tab titles have no view id, so texts with View.NO_ID collects only those text views
        // under the indicator.
        return texts(a.findViewById(R.id.home_page_indicator), View.NO_ID);
    }

    static View page(HomePageActivity a, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus pager id and position; a
        // page the pager has not created gives null and the call throws.
        return home(a).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_page_viewpager + ":" + position).getView();
    }

    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view is skipped with all its children, so hidden rows or labels are
        // never counted.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v.getId() == id && v instanceof TextView) out.add(text(v));
        // Depth-first, so text comes out in layout order; the instanceof test ends the loop for
        // views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    static String text(View v) {
        // The view must be a TextView, otherwise the cast throws.
        return ((TextView) v).getText().toString();
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The view with the id in the list row that shows the name. */
    static View row(View root, String name, int id) {
        // Uses the first ListView found depth-first under root and only the rows it has laid out.
        ListView list = find(root, ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches by its camera name or by its equipment name column.
            if (texts(list.getChildAt(i), R.id.camera_listview_camera_name).contains(name)
                    || texts(list.getChildAt(i), R.id.equipment_name).contains(name)) return list.getChildAt(i).findViewById(id);
        }
        // No match gives null, which callers' waits treat as not loaded yet and click rejects.
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // The root itself is returned when it already has the type.
        if (type.isInstance(v)) return type.cast(v);
        T found = null;
        // Depth-first; the loop stops at the first match, so the earliest view of the type in
        // layout order wins.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found = find(((ViewGroup) v).getChildAt(i), type);
        return found;
    }

    static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first, and dismissed ones are skipped, so an id present in an old and a
        // new dialog resolves to the one on screen.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    static void click(View v) {
        // A missing view fails here, at the press, rather than later as a wait timeout.
        assertNotNull(v);
        v.performClick();
        // Settling after each press lets the HTTP calls it started end and their results reach the
        // main thread.
        settle();
    }

    static String message() {
        View m = inDialog(android.R.id.message);
        // The message text of any shown dialog, or null when no shown dialog has one.
        return m == null ? null : text(m);
    }

    static void confirm() {
        // The latest dialog must be a support AlertDialog, otherwise the cast throws.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    static void type(String text) {
        // Types into the first EditText of the latest dialog, then presses its OK button.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        confirm();
    }

    static boolean toast(String text) {
        // Only the latest toast is compared, so an earlier one replaced by a later one is not
        // seen.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Builds the screen from the next intent that from started; it fails if that activity
        // started none.
        return Robolectric.buildActivity(screen, next(from)).setup().get();
    }

    /** J10, J12: three tabs in one container, back warns first; a newer release brings the update dialog. */
    @Test
    public void j10_j12_shellAndUpdatePrompt() {
        // A version above the app's own brings up the update dialog on load.
        backend.store.appVersion = "2.4.0";
        HomePageActivity a = home();
        waitUntil(() -> inDialog(R.id.update_app_version) != null);
        // Set back at once, as the store is shared with the class's other tests; the dialog has
        // already read the new version.
        backend.store.appVersion = "2.3.0";
        assertEquals("小鹏生活Android2.4.0版本", text(inDialog(R.id.update_app_version)));
        assertEquals(backend.store.appInfo, text(inDialog(R.id.update_app_new_feature)));
        click(inDialog(R.id.update_app_now_update));
        assertEquals("https://downloads.example/app/android.jsp", next(a).getDataString());
        click(a.findViewById(R.id.home_page_text_message));
        // The message tab hides the home fragment rather than removing it, and the home tab shows
        // it again.
        assertTrue(home(a).isHidden() && a.getSupportFragmentManager().findFragmentByTag("message").isVisible());
        click(a.findViewById(R.id.home_page_text_personal_center));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("my").isVisible());
        click(a.findViewById(R.id.home_page_text_home));
        assertTrue(home(a).isVisible() && a.getSupportFragmentManager().findFragmentByTag("my").isHidden());
        // The first back press is consumed with a warning toast and the activity stays open.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(toast("再按一次退出程序") && !a.isFinishing());
    }

    long shares() {
        // Counts the shares whose sharee is the signed-in user.
        return backend.store.shares.stream().filter(s -> s.sharee.equals(userid)).count();
    }

    /** J11, J26: rooms, devices, passwords and shares fill the pages (outdated shares acknowledged); unfollow. */
    @Test
    public void j11_j26_loadRoomsDevicesAndShares() throws Exception {
        String living = room(userid, "客厅");
        camera(userid, living, "PB11A1", "000D", "门口");
        env(room(userid, "阳台"), "ENV11GW1", "0000", "环境网关");
        // A second user with its own room and two cameras shares them with this user's mobile.
        String friend = newUser("13700001" + (100 + users), "friend" + users, "pass1234", "1235"), study = room(friend, "书房");
        camera(friend, study, "PB11B1", "0005", "书房相机");
        camera(friend, study, "PB11C1", "0005", "过期相机");
        get(APP + "shareVedio&u=" + friend + "&c=PB11C1&p=" + mobile + "&t=1&ct=0");
        // The first share's end time is moved into the past.
        backend.store.shares.get(backend.store.shares.size() - 1).outdate = "2000-01-01 00:00:00"; // its month has passed
        get(APP + "shareVedio&u=" + friend + "&c=PB11B1&p=" + mobile + "&t=0&ct=0");
        HomePageActivity a = home();
        // Own rooms and the shared tab appear in this order.
        assertEquals(asList("客厅", "分享", "阳台"), tabs(a));
        assertEquals(asList("门口"), texts(page(a, 0), R.id.camera_listview_camera_name));
        // Only the share still in force is shown, with no end date.
        assertEquals(asList("截止日期:不限"), texts(page(a, 1), R.id.camera_listview_text_deadline));
        // On load the app reports the lapsed share, and the backend drops it, so the count falls
        // from two to one.
        waitUntil(() -> shares() == 1); // updateState
        // A shared row's name is the camera alias joined to the owner's account name.
        click(row(page(a, 1), "书房相机来自friend" + users, R.id.camera_listview_text_cancle_care));
        confirm();
        waitUntil(() -> toast("取消关注成功") && shares() == 0);
        assertTrue(texts(page(a, 1), R.id.camera_listview_camera_name).isEmpty());
    }

    /** J11, J13-J15: no room; add (empty name refused, long one cut), rename, delete after the 50045 warning. */
    @Test
    public void j13_j14_j15_addRenameDeleteRoom() throws Exception {
        HomePageActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        // The empty name is refused with a toast; the eleven-character name is cut to its first
        // four characters.
        for (String name : new String[]{"", "一二三四五六七八九十一"}) {
            click(a.findViewById(R.id.home_page_homemanager));
            click(inDialog(R.id.home_manager_add_home));
            type(name);
        }
        assertTrue(ShadowToast.showedToast("房间名称不能为空"));
        waitUntil(() -> tabs(a).equals(asList("一二三四")));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        // The group is the backend's own object, so the rename wait can read its name as it
        // changes.
        Store.Group g = backend.store.groups.values().stream().filter(x -> x.userid.equals(userid)).findFirst().get();
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_rename_home));
        type("主卧");
        waitUntil(() -> "主卧".equals(g.name) && tabs(a).equals(asList("主卧")));
        // A camera in the room used by a running away scene makes deletion ask twice: the first
        // confirm gets the in-mode warning and the room remains, the second deletes it.
        camera(userid, g.gid, "PB15A1", "000D", "网关");
        awayStarted("PB15A1", "[]");
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_delete_home));
        confirm();
        waitUntil(() -> IN_MODE.equals(message()));
        assertTrue(backend.store.groups.containsKey(g.gid));
        confirm();
        waitUntil(() -> tabs(a).isEmpty() && !backend.store.groups.containsKey(g.gid));
    }

    /** J16, J17: the mode dialog switches home and away (no scene, no switch), and sets the alarm rule. */
    @Test
    public void j16_j17_modeDialog() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB16A1", "000D", "网关");
        camera(userid, gid, "PB16B1", "0005", "门口");
        // With the away scene running, the mode icon shows the away drawable once the app reads
        // the gateway's state.
        awayStarted("PB16A1", "[]");
        HomePageActivity a = home();
        ImageView icon = a.findViewById(R.id.home_page_home_mode_manager);
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.removehomemode);
        // Going home stops the away scene, at home fails as the user has no sleep scene, and
        // leaving home starts the away scene again.
        for (int mode : new int[]{R.id.float_view_gohome, R.id.float_view_athome, R.id.float_view_remove_home}) {
            click(icon);
            click(inDialog(mode));
            waitUntil(() -> toast(mode == R.id.float_view_athome ? "操作失败，请稍后重试" : "设置成功")); // no sleep scene
            // The active scene must be empty after the first two choices and set after the third.
            assertEquals(mode != R.id.float_view_remove_home, backend.store.activeScene.get("PB16A1") == null);
        }
        assertEquals(R.drawable.removehomemode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(icon);
        click(inDialog(R.id.float_view_warn));
        ActivityEquipmentWarn warn = open(ActivityEquipmentWarn.class, a);
        // Submitting with no condition device is refused with a toast.
        click(warn.findViewById(R.id.activity_equipment_warn_certain));
        assertTrue(toast("条件设备不能是空"));
        RecyclerView list = warn.findViewById(R.id.activity_equipment_warn_recycle);
        // A RecyclerView with no size creates no rows, so it is laid out by hand first.
        list.layout(0, 0, 1000, 2000);
        // Rows are named room, dot, alias.
        assertEquals(asList("客厅.网关", "客厅.门口"), texts(list, R.id.recycleview_item_name));
        click(list.getChildAt(0));
        click(list.getChildAt(1));
        click(warn.findViewById(R.id.activity_equipment_warn_certain));
        waitUntil(() -> toast("提交成功"));
        assertTrue(Store.mentions(backend.store.alertRules.get(userid).conditions, "PB16B1"));
        // The rule's products map each device type code to the lower-case uid chosen for it.
        assertEquals("{\"13\":\"pb16a1\",\"5\":\"pb16b1\"}", backend.store.alertRules.get(userid).products);
    }

    /** J21: cameras connect; an online one gets the firmware badge, a default password the hint. */
    @Test
    public void j21_cameraListOnlineState() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB21A1", "0005", "在线相机");
        camera(userid, gid, "PB21B1", "0005", "离线相机");
        get(APP + "camera&c=PB21B1&p=" + enc(Encryption.encodeDes("abcd1234")) + "&t=0005");
        // With PB21B1 named in this system property, the test expects that camera offline and the
        // other online.
        System.setProperty("iotc.offline.uids", "PB21B1");
        try {
            HomePageActivity a = home();
            waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_online).equals(asList("在线", "离线"))
                    && texts(page(a, 0), R.id.camera_listview_text_update).size() == 1);
            // Only one password hint: the online camera, which still has the default password.
            assertEquals(asList("请修改初始密码"), texts(page(a, 0), R.id.camera_listview_password));
            click(row(page(a, 0), "在线相机", R.id.camera_listview_text_update));
            Intent update = next(a);
            // The update intent carries the lower-case uid and the camera's current version.
            assertEquals(asList("pb21a1", "1.0.2.6"), asList(update.getStringExtra("UUID"), update.getStringExtra("currentVersion")));
        } finally {
            // Cleared in finally so later tests see every camera online.
            System.clearProperty("iotc.offline.uids");
        }
    }

    /** J24, J25: the card menu and shortcuts open their screens; deleting asks first on 50045. */
    @Test
    public void j24_j25_cardMenuAndShortcuts() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB24A1", "000D", "网关相机");
        camera(userid, gid, "PB24B1", "0005", "门口");
        // The away scene lists PB24B1 as a condition device, so deleting that camera asks first.
        awayStarted("PB24A1", "[{\"devId\":\"PB24B1\"}]");
        System.setProperty("iotc.offline.uids", "PB24B1");
        try {
            HomePageActivity a = home();
            View p = page(a, 0);
            waitUntil(() -> texts(p, R.id.camera_listview_text_online).equals(asList("在线", "离线")));
            // Parallel arrays: the control, the screen it must start and an extra that intent must
            // carry; the first four are in the card menu, the rest are shortcuts on the card.
            int[] items = {R.id.camera_manager_more, R.id.camera_manager_share, R.id.camera_manager_home_mode_manager, R.id.camera_manager_set_password,
                    R.id.camera_listview_homemode_manager, R.id.camera_listview_equipment_manager, R.id.camera_listview_password};
            Class<?>[] screens = {MoreActivity.class, CreatShareActivity.class, ActivityHomeMode.class, ResetDevicePasswordActivity.class,
                    ActivityHomeMode.class, EquipmentManagerActivity.class, ResetDevicePasswordActivity.class};
            String[] keys = {"device", "Equipment", "equipment", "uid", "equipment", "equipment", "uid"}; // as the screens read them
            for (int i = 0; i < items.length; i++) {
                if (i < 4) click(row(p, "网关相机", R.id.camera_listview_image_more)); // the menu, then the card's own shortcuts
                click(i < 4 ? inDialog(items[i]) : row(p, "网关相机", items[i]));
                Intent screen = next(a);
                assertEquals(screens[i].getName(), screen.getComponent().getClassName());
                assertTrue(screen.hasExtra(keys[i]));
            }
            // Network settings are reached for the offline camera and carry its lower-case uid.
            click(row(p, "门口", R.id.camera_listview_image_more));
            click(inDialog(R.id.camera_manager_net_set));
            assertEquals("pb24b1", next(a).getStringExtra("UUID"));
            click(row(p, "门口", R.id.camera_listview_image_more));
            // Deleting the camera used by the running scene gives the in-mode warning; only the
            // second confirm removes it.
            click(inDialog(R.id.camera_manager_delete));
            confirm();
            waitUntil(() -> IN_MODE.equals(message()));
            assertNotNull(backend.store.device("PB24B1"));
            confirm();
            waitUntil(() -> texts(p, R.id.camera_listview_camera_name).equals(asList("网关相机")) && backend.store.device("PB24B1") == null);
        } finally {
            System.clearProperty("iotc.offline.uids");
        }
    }

    /** J19, J36: the gateway's sub-devices, renamed and deleted (50045 asks first). */
    @Test
    public void j19_j36_gatewaySubDevices() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB36A1", "000D", "网关");
        device(gid, "SN36DOOR1", "000F", "大门");
        device(gid, "SN36SMOKE1", "0011", "厨房烟感");
        // The door sensor is a condition of the running scene, while the smoke sensor is not.
        awayStarted("PB36A1", "[{\"devId\":\"SN36DOOR1\"}]");
        HomePageActivity home = home();
        click(home.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_equipment_manager));
        EquipmentManagerActivity a = open(EquipmentManagerActivity.class, home);
        View list = a.findViewById(R.id.listview);
        // The title joins room and gateway name with its online state once the connection is
        // known.
        waitUntil(() -> "客厅-网关在线".equals(text(a, R.id.mtitle)));
        assertEquals(asList("大门", "厨房烟感"), texts(list, R.id.equipment_name));
        click(row(list, "厨房烟感", R.id.rename));
        type("烟感");
        waitUntil(() -> toast("修改设备名称成功") && texts(list, R.id.equipment_name).equals(asList("大门", "烟感")));
        assertEquals("烟感", backend.store.device("SN36SMOKE1").alias);
        // Deleting the door sensor gives the in-mode warning first, as the scene uses it.
        click(row(list, "大门", R.id.delete));
        confirm();
        waitUntil(() -> IN_MODE.equals(message()));
        assertNotNull(backend.store.device("SN36DOOR1"));
        confirm();
        waitUntil(() -> toast("删除设备成功") && texts(list, R.id.equipment_name).equals(asList("烟感")));
        assertNull(backend.store.device("SN36DOOR1"));
    }

    /** The phone's geocoder: every fix lies in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Installed by the class's Config; isPresent returning true lets the app use the geocoder.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return asList(address);
        }
    }

    /** The phone has a GPS fix when the app's process starts its location. */
    static void located() throws Exception {
        // A static field keeps LocationUtils across tests in one JVM; clearing it makes the next
        // getInstance build a new one that sees the permission and location set below.
        Field once = LocationUtils.class.getDeclaredField("mLocationUtils"); // one a process, not one a test
        once.setAccessible(true);
        once.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS location with the current time is set as the last known one before the location
        // code starts.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationUtils.getInstance().startLoction();
        // Returns once the geocoder's city has been read.
        waitUntil(() -> LocationUtils.getInstance().getCity() != null);
    }

    /** J20, J20b, J37: readings (in the title bar too), state and city weather; the card menu and device manager. */
    @Test
    public void j20_j37_environmentRoom() throws Exception {
        String gid = room(userid, "阳台");
        env(gid, "ENV20GW1", "0000", "环境网关");
        env(gid, "ENV20CT1", "0002", "检测仪");
        env(gid, "ENV20SK1", "0004", "智能插座");
        // The detector's readings are reported before the home page loads, so the card shows them
        // on its first load.
        Map<String, String> readings = new HashMap<>();
        readings.put("val_tmp", "26.4");
        readings.put("val_pm", "35");
        readings.put("val_hum", "50");
        backend.reportEnvironment("ENV20CT1", readings);
        located();
        HomePageActivity home = home();
        View p = page(home, 0);
        // Waits for the card's online state and the backend's weather for the geocoded city.
        waitUntil(() -> texts(p, R.id.camera_listview_text_online).equals(asList("在线")) && texts(p, R.id.environment_city).equals(asList("北京22 ℃")));
        // Temperature 26.4 shows as 26 degrees, PM 35 with its unit, humidity 50 as a comfort
        // label, and the city line holds the backend's figures.
        assertEquals(asList("26°", "35ug/m³", "干湿适宜", "75\r\n*45%"), asList(text(p, R.id.environment_tmp),
                text(p, R.id.environment_pm), text(p, R.id.environment_wet_quality), text(p, R.id.environment_city_info)));
        // The title bar container repeats the temperature as the bare number.
        assertEquals(asList("26"), texts(home.findViewById(R.id.environment_info_container), R.id.environment_tmp));
        click(p.findViewById(R.id.environemnt_bg));
        // The detail page address joins the scheme helper, the backend host, the city and the
        // lower-case device id.
        assertEquals(Url.selectHttpOrS() + backend.host() + "/hjdetail/app.jsp?city=北京&deviceid=env20ct1", next(home).getStringExtra("url"));

        click(p.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_net_set));
        assertEquals("env20ct1", next(home).getStringExtra(GateawayNetSettingActivity.GATEID));
        click(p.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_more));
        EnvironmentEquipmentManagerActivity a = open(EnvironmentEquipmentManagerActivity.class, home);
        View list = a.findViewById(R.id.listview);
        waitUntil(() -> "阳台-网关在线".equals(text(a, R.id.mtitle)));
        // The manager lists the sub-devices without the gateway.
        assertEquals(asList("检测仪", "智能插座"), texts(list, R.id.equipment_name));
        click(row(list, "智能插座", R.id.rename));
        type("插座");
        waitUntil(() -> texts(list, R.id.equipment_name).equals(asList("检测仪", "插座")) && "插座".equals(backend.store.device("ENV20SK1").alias));
        click(row(list, "插座", R.id.delete));
        confirm();
        waitUntil(() -> texts(list, R.id.equipment_name).equals(asList("检测仪")) && backend.store.device("ENV20SK1") == null);

        click(p.findViewById(R.id.environment_image_more));
        // The card menu's delete removes the detector and leaves the page with no card.
        click(inDialog(R.id.environment_manager_delete));
        waitUntil(() -> toast("删除成功") && texts(p, R.id.camera_listview_camera_name).isEmpty());
        assertNull(backend.store.device("ENV20CT1"));
    }

    /** J20b, J37: the card menu's delete removes the detector whose row was tapped, not the first one. */
    @Test
    public void j20b_j37_deleteSecondDetector() throws Exception {
        String gid = room(userid, "阳台");
        env(gid, "ENV21GW1", "0000", "环境网关");
        env(gid, "ENV21CT1", "0002", "检测甲");
        env(gid, "ENV21CT2", "0002", "检测乙");
        View p = page(home(), 0);
        // Waits for the second detector's row, so the menu opened is that row's.
        waitUntil(() -> row(p, "检测乙", R.id.environment_image_more) != null);
        click(row(p, "检测乙", R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_delete));
        waitUntil(() -> toast("删除成功"));
        assertEquals("删除了设备检测乙", backend.store.log.get(0).description); // the stand-in then drops the room's other devices too
    }

    static ActivityHomeMode scenes(HomePageActivity home) {
        // The gateway card's scene shortcut appears only once its row is loaded.
        waitUntil(() -> row(page(home, 0), "网关", R.id.camera_listview_homemode_manager) != null);
        click(row(page(home, 0), "网关", R.id.camera_listview_homemode_manager));
        ActivityHomeMode a = open(ActivityHomeMode.class, home);
        // The scene screen's fragment views exist only after its first load.
        waitUntil(() -> a.findViewById(R.id.fragment_text_time) != null);
        return a;
    }

    /** The days the day dialog ticks. */
    static List<String> ticked() {
        // A day counts as ticked when its row's tick image is visible.
        ListView days = (ListView) inDialog(R.id.dialog_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            if (days.getChildAt(i).findViewById(R.id.dialog_listview_item_image).getVisibility() == View.VISIBLE) out.add(text(days.getChildAt(i), R.id.dialog_listview_item_day));
        }
        return out;
    }

    /** J38: a sleep scene (device, days, a window across midnight) saved, read back and deleted. */
    @Test
    public void j38_sleepScene() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB38A1", "000D", "网关");
        device(gid, "SN38DOOR1", "000F", "大门");
        HomePageActivity home = home();
        ActivityHomeMode a = scenes(home);
        // A new scene starts with the whole-day window.
        assertEquals("00:00--23:59", text(a, R.id.fragment_text_time));
        click(a.findViewById(R.id.footview));
        // The device picker lists room name and alias joined, the door sensor first.
        assertEquals("客厅大门", ((NumberPicker) inDialog(R.id.numberPicker)).getDisplayedValues()[0]);
        click(inDialog(R.id.certain));
        click(a.findViewById(R.id.fragment_text_time));
        // Start 22:00 and end 06:30, so the end is earlier than the start and the window crosses
        // midnight.
        int[] pickers = {R.id.numberPicker_left, R.id.numberPicker_right, R.id.numberPicker_left1, R.id.numberPicker_right1}, window = {22, 0, 6, 30};
        for (int i = 0; i < 4; i++) ((NumberPicker) inDialog(pickers[i])).setValue(window[i]);
        click(inDialog(R.id.certain));
        // The cross-midnight warning must be confirmed before the window is taken.
        assertEquals("您的设置跨零点了，周期的重复将以开始时间为准", message());
        confirm();
        assertEquals("22:00--06:30", text(a, R.id.fragment_text_time));
        click(a.findViewById(R.id.fragment_text_day));
        // Toggles rows 1, 3, 4, 5 and 6; afterwards only the two days shown remain ticked.
        for (int i : new int[]{1, 3, 4, 5, 6}) click(((ListView) inDialog(R.id.dialog_listview)).getChildAt(i));
        assertEquals(asList("每周一", "每周三"), ticked());
        click(inDialog(R.id.certain));
        assertEquals("一三", text(a, R.id.fragment_text_day));
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> toast("提交成功"));
        // The backend keeps the window as 2200 and 0630 and the days as a seven-character flag
        // string.
        assertEquals(asList("睡眠模式", "2200", "0630", "0000101"), asList(scene().name, scene().ctime, scene().mtime, scene().weekday));
        assertTrue(Store.mentions(scene().conditions, "SN38DOOR1"));

        ActivityHomeMode again = scenes(home);
        // Reopening reads window and days back from the backend.
        waitUntil(() -> "22:00--06:30".equals(text(again, R.id.fragment_text_time)));
        assertEquals("一三", text(again, R.id.fragment_text_day));
        click(again.findViewById(R.id.fragment_text_day));
        assertEquals(asList("每周一", "每周三"), ticked());
        click(inDialog(R.id.certain));
        assertEquals("一三", text(again, R.id.fragment_text_day));
        // Removing the only device row leaves the scene with no device, so saving it asks to
        // delete the scene.
        click(row(again.findViewById(R.id.fragment_listview), "门磁震动", R.id.delete));
        click(again.findViewById(R.id.activity_home_mode_certain)); // no device left: delete
        waitUntil(() -> "确认删除模式".equals(message()));
        confirm();
        waitUntil(() -> toast("删除成功") && scene() == null);
    }

    /** J38: a sleep scene saved in this visit is deleted when its last device is removed and it is saved again. */
    @Test
    public void j38_deleteSceneSavedThisVisit() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB38C1", "000D", "网关");
        device(gid, "SN38DOOR2", "000F", "大门");
        // The scene is saved and then deleted on the same screen, without reopening it in between.
        ActivityHomeMode a = scenes(home());
        click(a.findViewById(R.id.footview));
        click(inDialog(R.id.certain));
        click(a.findViewById(R.id.activity_home_mode_certain));
        // The wait checks the backend too, so the delete below acts on a stored scene.
        waitUntil(() -> toast("提交成功") && scene() != null);
        click(row(a.findViewById(R.id.fragment_listview), "门磁震动", R.id.delete));
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> "确认删除模式".equals(message()));
        confirm();
        waitUntil(() -> toast("删除成功") && scene() == null);
    }

    /** J38, J16: the away scene has no days or window; the mode dialog starts it. */
    @Test
    public void j38_awayScene() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PB38B1", "000D", "网关");
        device(gid, "SN38SMOKE1", "0011", "烟感");
        HomePageActivity home = home();
        ActivityHomeMode a = scenes(home);
        // The away tab's fragment is tagged "remove"; it has no time window, so its time view is
        // gone.
        click(a.findViewById(R.id.activity_home_mode_remove_home));
        View away = a.getSupportFragmentManager().findFragmentByTag("remove").getView();
        waitUntil(() -> away.findViewById(R.id.fragment_text_time) != null);
        assertEquals(View.GONE, away.findViewById(R.id.fragment_text_time).getVisibility());
        click(away.findViewById(R.id.footview));
        click(inDialog(R.id.certain));
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> toast("提交成功"));
        // Saved under the away scene name with the smoke sensor as a condition.
        assertEquals("离家模式", scene().name);
        assertTrue(Store.mentions(scene().conditions, "SN38SMOKE1"));
        click(home.findViewById(R.id.home_page_home_mode_manager));
        click(inDialog(R.id.float_view_remove_home));
        // Leaving home from the mode dialog makes the saved scene the gateway's active one.
        waitUntil(() -> scene().id.equals(backend.store.activeScene.get("PB38B1")));
    }
}
