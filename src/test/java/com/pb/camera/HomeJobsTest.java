package com.pb.camera;

import android.app.Dialog;
import android.content.Intent;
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

import com.pb.camera.bean.Equipment;
import com.pb.camera.utils.Encryption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (JOBS.md J10-J17, J21, J24-J26): HomePageActivity as the app opens it after login. */
public class HomeJobsTest extends AppTestCase {
    static final String APP = "/cgi-bin/appserver/AppAction?function=", GW = "/cgi-bin/appserver/CameraGwAction?function=";
    static int users;
    String userid, mobile;

    @Before
    public void signIn() throws Exception {
        mobile = "1391234" + (1000 + ++users);
        userid = signedIn(mobile, "home" + users, "pass1234", "1235");
    }

    // ---- the stand-in's state, put there by the calls the app itself sends ----

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "utf-8");
    }

    static String room(String u, String name) throws Exception {
        return get(APP + "CreateGroup&u=" + u + "&n=" + enc(name)).replaceAll(".*\"gid\":\"(\\d+)\".*", "$1");
    }

    /** A device as the add-device flow adds it (addDevie: id and hex type). */
    static void device(String u, String gid, String id, String hexType, String alias) throws Exception {
        get(GW + "addDevie&u=" + u + "&g=" + gid + "&q=" + id + hexType + "&a=" + enc(alias));
    }

    /** A camera, and the default password the app uploads for it after its Wi-Fi set-up. */
    static void camera(String u, String gid, String uid, String hexType, String alias) throws Exception {
        device(u, gid, uid, hexType, alias);
        get(APP + "camera&c=" + uid + "&p=" + enc(Encryption.encodeDes("12345678")) + "&t=" + hexType);
    }

    /** An away scene of a gateway with the conditions, saved and started as the app sends them. */
    static void awayStarted(String u, String gateway, String cs) throws Exception {
        String id = get(APP + "InsertOrUpdateModel&u=" + u + "&mi=&n=" + enc("离家模式") + "&i=1&h=1&p=" + enc("{}")
                + "&c=0000&m=2359&l=1&cs=" + enc(cs) + "&as=" + enc("[]") + "&is=1&w=1111111&gt=13&gi=" + gateway)
                .replaceAll(".*\"modelId\":\"(\\d+)\".*", "$1");
        get(APP + "SendCameraCtrl&n=" + enc("离家模式") + "&u=" + u + "&c=10&gi=" + gateway + "&gt=13&m=" + id);
    }

    // ---- the screen ----

    static HomePageActivity home() {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitUntil(() -> {
            Fragment f = home(a).getChildFragmentManager().findFragmentByTag("mProgressDialogFragment");
            return f == null || ((DialogFragment) f).getDialog() == null || !((DialogFragment) f).getDialog().isShowing();
        });
        return a;
    }

    static Fragment home(HomePageActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("homeFragment");
    }

    static List<String> tabs(HomePageActivity a) {
        return texts(a.findViewById(R.id.home_page_indicator), View.NO_ID);
    }

    static View page(HomePageActivity a, int position) {
        return home(a).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_page_viewpager + ":" + position).getView();
    }

    /** The texts of the visible views with the id under root. */
    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The list row under root whose view nameId shows the name. */
    static View row(View root, int nameId, String name) {
        ListView list = find(root, ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i), nameId).contains(name)) return list.getChildAt(i);
        return null;
    }

    static View card(HomePageActivity a, String camera, int id) {
        return row(page(a, 0), R.id.camera_listview_camera_name, camera).findViewById(id);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The view with the id in the newest showing dialog that has one. */
    static View inDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        settle();
    }

    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null ? text(d.findViewById(android.R.id.message)) : null;
    }

    static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    /** Types into the newest dialog's field and confirms it. */
    static void type(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        confirm();
    }

    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- jobs ----

    /** J10: the three tabs share one container; the first back press only warns. */
    @Test
    public void j10_threeTabShell() {
        HomePageActivity a = home();
        click(a.findViewById(R.id.home_page_text_message));
        assertTrue(home(a).isHidden() && a.getSupportFragmentManager().findFragmentByTag("message").isVisible());
        click(a.findViewById(R.id.home_page_text_personal_center));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("my").isVisible());
        click(a.findViewById(R.id.home_page_text_home));
        assertTrue(home(a).isVisible() && a.getSupportFragmentManager().findFragmentByTag("my").isHidden());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(toast("再按一次退出程序") && !a.isFinishing());
    }

    /** J11: rooms, devices, camera passwords and shares fill the pages; outdated shares are acknowledged. */
    @Test
    public void j11_loadRoomsDevicesAndShares() throws Exception {
        String living = room(userid, "客厅"), env = room(userid, "阳台");
        camera(userid, living, "PBJ11A0000000000001", "000D", "门口");
        get(APP + "addDev&u=" + userid + "&g=" + env + "&t=0000&a=" + enc("环境网关") + "&d=ENVJ110000000001");
        String friend = newUser("13700001" + (100 + users), "friend" + users, "pass1234", "1235"), study = room(friend, "书房");
        camera(friend, study, "PBJ11B0000000000001", "0005", "书房相机");
        camera(friend, study, "PBJ11C0000000000001", "0005", "过期相机");
        get(APP + "shareVedio&u=" + friend + "&c=PBJ11B0000000000001&p=" + mobile + "&t=0&ct=0");
        get(APP + "shareVedio&u=" + friend + "&c=PBJ11C0000000000001&p=" + mobile + "&t=1&ct=0");
        backend.store.shares.get(1).outdate = "2000-01-01 00:00:00"; // its month has passed
        HomePageActivity a = home();
        assertEquals(Arrays.asList("客厅", "分享", "阳台"), tabs(a));
        assertEquals(Arrays.asList("门口"), texts(page(a, 0), R.id.camera_listview_camera_name));
        assertEquals(Arrays.asList("书房相机来自friend" + users), texts(page(a, 1), R.id.camera_listview_camera_name));
        assertEquals(Arrays.asList("截止日期:不限"), texts(page(a, 1), R.id.camera_listview_text_deadline));
        waitUntil(() -> backend.store.shares.size() == 1); // updateState
    }

    /** J12: a newer release brings the update dialog; its button opens the download page. */
    @Test
    public void j12_updatePrompt() {
        backend.store.appVersion = "2.4.0";
        try {
            HomePageActivity a = home();
            assertEquals("小鹏生活Android2.4.0版本", text(inDialog(R.id.update_app_version)));
            assertEquals(backend.store.appInfo, text(inDialog(R.id.update_app_new_feature)));
            click(inDialog(R.id.update_app_now_update));
            assertEquals("https://downloads.example/app/android.jsp", next(a).getDataString());
        } finally {
            backend.store.appVersion = "2.3.0";
        }
    }

    /**
     * J11, J13-J15: no room shows the no-room picture; a room is added (an empty name is refused,
     * a long one cut to four characters), renamed, and deleted after the 50045 warning.
     */
    @Test
    public void j13_j14_j15_addRenameDeleteRoom() throws Exception {
        HomePageActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_add_home));
        type("");
        assertTrue(toast("房间名称不能为空"));
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_add_home));
        type("一二三四五六七八九十一");
        waitUntil(() -> tabs(a).equals(Arrays.asList("一二三四")));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        Store.Group g = backend.store.groups.values().stream().filter(x -> x.userid.equals(userid)).findFirst().get();
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_rename_home));
        type("主卧");
        waitUntil(() -> tabs(a).equals(Arrays.asList("主卧")));
        assertEquals("主卧", g.name);
        camera(userid, g.gid, "PBJ15A0000000000001", "000D", "网关");
        awayStarted(userid, "PBJ15A0000000000001", "[]");
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_delete_home));
        confirm();
        waitUntil(() -> "还没有切话到回家模式,是否确认删除摄像头".equals(message()));
        assertTrue(backend.store.groups.containsKey(g.gid));
        confirm();
        waitUntil(() -> tabs(a).isEmpty());
        assertFalse(backend.store.groups.containsKey(g.gid));
    }

    /** J16, J17: the mode dialog switches the gateway away and home (a mode with no scene fails) and opens the alarm rule. */
    @Test
    public void j16_j17_modeDialog() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ16A0000000000001", "000D", "网关");
        camera(userid, gid, "PBJ16B0000000000001", "0005", "门口");
        awayStarted(userid, "PBJ16A0000000000001", "[]");
        HomePageActivity a = home();
        ImageView icon = a.findViewById(R.id.home_page_home_mode_manager);
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.removehomemode);
        click(icon);
        click(inDialog(R.id.float_view_gohome));
        waitUntil(() -> toast("设置成功") && !backend.store.activeScene.containsKey("PBJ16A0000000000001"));
        assertEquals(R.drawable.gohomemode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(icon);
        click(inDialog(R.id.float_view_athome));
        waitUntil(() -> toast("操作失败，请稍后重试")); // no sleep scene
        click(icon);
        click(inDialog(R.id.float_view_remove_home));
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.removehomemode);
        assertNotNull(backend.store.activeScene.get("PBJ16A0000000000001"));

        click(icon);
        click(inDialog(R.id.float_view_warn));
        ActivityEquipmentWarn warn = Robolectric.buildActivity(ActivityEquipmentWarn.class, next(a)).setup().get();
        click(warn.findViewById(R.id.activity_equipment_warn_certain));
        assertTrue(toast("条件设备不能是空"));
        RecyclerView list = warn.findViewById(R.id.activity_equipment_warn_recycle);
        list.layout(0, 0, 1000, 2000);
        assertEquals(Arrays.asList("客厅.网关", "客厅.门口"), texts(list, R.id.recycleview_item_name));
        click(list.getChildAt(1));
        click(warn.findViewById(R.id.activity_equipment_warn_certain));
        waitUntil(() -> toast("提交成功"));
        assertTrue(Store.mentions(backend.store.alertRules.get(userid).conditions, "PBJ16B0000000000001"));
    }

    /** J21: the first room's cameras connect; an online one gets the firmware badge, a default password the hint. */
    @Test
    public void j21_cameraListOnlineState() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ21A0000000000001", "0005", "在线相机");
        camera(userid, gid, "PBJ21B0000000000001", "0005", "离线相机");
        get(APP + "camera&c=PBJ21B0000000000001&p=" + enc(Encryption.encodeDes("abcd1234")) + "&t=0005");
        System.setProperty("iotc.offline.uids", "PBJ21B0000000000001");
        try {
            HomePageActivity a = home();
            waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_online).equals(Arrays.asList("在线", "离线")));
            waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_update).size() == 1);
            assertEquals(Arrays.asList("请修改初始密码"), texts(page(a, 0), R.id.camera_listview_password));
            click(card(a, "在线相机", R.id.camera_listview_text_update));
            Intent update = next(a);
            assertEquals("PBJ21A0000000000001", update.getStringExtra("UUID"));
            assertEquals("1.0.2.6", update.getStringExtra("currentVersion"));
        } finally {
            System.clearProperty("iotc.offline.uids");
        }
    }

    static Intent more(HomePageActivity a, String camera, int item) {
        click(card(a, camera, R.id.camera_listview_image_more));
        click(inDialog(item));
        return next(a);
    }

    /**
     * J24, J25: an online gateway card's menu and shortcuts open their screens; an offline card
     * offers the network set-up, and deleting a camera a started scene uses asks first (50045).
     */
    @Test
    public void j24_j25_cardMenuAndShortcuts() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ24A0000000000001", "000D", "网关相机");
        camera(userid, gid, "PBJ24B0000000000001", "0005", "门口");
        awayStarted(userid, "PBJ24A0000000000001", "[{\"devId\":\"PBJ24B0000000000001\"}]");
        System.setProperty("iotc.offline.uids", "PBJ24B0000000000001");
        try {
            HomePageActivity a = home();
            waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_online).equals(Arrays.asList("在线", "离线")));
            Intent more = more(a, "网关相机", R.id.camera_manager_more);
            assertEquals("PBJ24A0000000000001", ((Equipment) more.getParcelableExtra("device")).getDids());
            assertEquals(com.pb.camera.MyDetail.CreatShareActivity.class.getName(),
                    more(a, "网关相机", R.id.camera_manager_share).getComponent().getClassName());
            assertEquals(ActivityHomeMode.class.getName(), more(a, "网关相机", R.id.camera_manager_home_mode_manager).getComponent().getClassName());
            assertEquals("PBJ24A0000000000001", more(a, "网关相机", R.id.camera_manager_set_password).getStringExtra("uid"));
            click(card(a, "网关相机", R.id.camera_listview_homemode_manager));
            assertEquals("PBJ24A0000000000001", ((Equipment) next(a).getParcelableExtra("equipment")).getDids());
            click(card(a, "网关相机", R.id.camera_listview_equipment_manager));
            assertEquals(EquipmentManagerActivity.equipment_online, next(a).getIntExtra("onLine", 0));
            click(card(a, "网关相机", R.id.camera_listview_password));
            assertEquals("13", next(a).getStringExtra("dType"));
            assertEquals("PBJ24B0000000000001", more(a, "门口", R.id.camera_manager_net_set).getStringExtra("UUID"));

            more(a, "门口", R.id.camera_manager_delete);
            confirm();
            waitUntil(() -> "还没有切话到回家模式,是否确认删除摄像头".equals(message()));
            assertNotNull(backend.store.device("PBJ24B0000000000001"));
            confirm();
            waitUntil(() -> texts(page(a, 0), R.id.camera_listview_camera_name).equals(Arrays.asList("网关相机")));
            assertNull(backend.store.device("PBJ24B0000000000001"));
        } finally {
            System.clearProperty("iotc.offline.uids");
        }
    }

    /** J26: unfollowing a shared camera removes its card and the share. */
    @Test
    public void j26_unfollowSharedCamera() throws Exception {
        String friend = newUser("13700002" + (100 + users), "owner" + users, "pass1234", "1235");
        camera(friend, room(friend, "书房"), "PBJ26A0000000000001", "0005", "书房相机");
        get(APP + "shareVedio&u=" + friend + "&c=PBJ26A0000000000001&p=" + mobile + "&t=0&ct=0");
        HomePageActivity a = home();
        click(card(a, "书房相机来自owner" + users, R.id.camera_listview_text_cancle_care));
        confirm();
        waitUntil(() -> toast("取消关注成功"));
        assertTrue(texts(page(a, 0), R.id.camera_listview_camera_name).isEmpty());
        assertTrue(backend.store.shares.isEmpty());
    }
}
