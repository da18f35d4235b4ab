package com.pb.camera;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;
import com.pb.camera.utils.Encryption;
import com.pb.camera.work.DevicesPasswordManger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        users++;
        mobile = "1391234" + (1000 + users);
        userid = signedIn(mobile, "home" + users, "pass1234", "1235");
    }

    // ---- helpers: the stand-in's state as the app's own calls leave it ----

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "utf-8");
    }

    static String room(String userid, String name) throws Exception {
        return get(APP + "CreateGroup&u=" + userid + "&n=" + enc(name)).replaceAll(".*\"gid\":\"(\\d+)\".*", "$1");
    }

    /** A camera as the add-device flow adds it (addDevie), with the default password it uploads. */
    static void camera(String userid, String gid, String uid, String hexType, String alias) throws Exception {
        get(GW + "addDevie&u=" + userid + "&g=" + gid + "&q=" + uid + hexType + "&a=" + enc(alias));
        get(APP + "camera&c=" + uid + "&p=" + enc(Encryption.encodeDes("12345678")) + "&t=" + hexType);
    }

    static HomePageActivity home() {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitUntil(() -> !showing(progress(a)));
        return a;
    }

    static Fragment homeFragment(HomePageActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("homeFragment");
    }

    static Dialog progress(HomePageActivity a) {
        Fragment f = homeFragment(a).getChildFragmentManager().findFragmentByTag("mProgressDialogFragment");
        return f == null ? null : ((android.support.v4.app.DialogFragment) f).getDialog();
    }

    static boolean showing(Dialog d) {
        return d != null && d.isShowing();
    }

    static List<String> tabs(HomePageActivity a) {
        List<String> names = new ArrayList<>();
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.home_page_indicator)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) names.add(((TextView) strip.getChildAt(i)).getText().toString());
        return names;
    }

    /** The view of the room page at the position. */
    static View page(HomePageActivity a, int position) {
        return homeFragment(a).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.home_page_viewpager + ":" + position).getView();
    }

    /** The texts of the views with the id under root, visible ones only. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The card of the camera named so on the room page at the position. */
    static View row(HomePageActivity a, int position, String name) {
        ViewGroup list = find(page(a, position), android.widget.ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.camera_listview_camera_name).contains(name)) return list.getChildAt(i);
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

    /** Opens the room dialog and the new/rename name dialog, types the name and confirms. */
    static void nameRoom(HomePageActivity a, int item, String name) {
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(item));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(name);
        click(d.getButton(Dialog.BUTTON_POSITIVE));
    }

    /** The first view of the class under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Confirms the newest alert dialog. */
    static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    // ---- jobs ----

    /** J10: the three tabs share one container; the first back press only warns. */
    @Test
    public void j10_threeTabShell() {
        HomePageActivity a = home();
        click(a.findViewById(R.id.home_page_text_message));
        assertTrue(a.findViewById(R.id.home_page_text_message).isSelected());
        assertTrue(homeFragment(a).isHidden());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("message").isVisible());
        click(a.findViewById(R.id.home_page_text_personal_center));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("my").isVisible());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("message").isHidden());
        click(a.findViewById(R.id.home_page_text_home));
        assertTrue(homeFragment(a).isVisible());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** J11: rooms, devices, passwords and shares fill the room pages; the environment room comes last. */
    @Test
    public void j11_loadRoomsDevicesAndShares() throws Exception {
        String living = room(userid, "客厅"), env = room(userid, "阳台");
        camera(userid, living, "PBJ11A0000000000001", "000D", "门口");
        get(APP + "addDev&u=" + userid + "&g=" + env + "&t=0000&a=" + enc("环境网关") + "&d=ENVJ110000000001");
        String friend = newUser("13700001" + (100 + users), "friend" + users, "pass1234", "1235");
        String study = room(friend, "书房");
        camera(friend, study, "PBJ11B0000000000001", "0005", "书房相机");
        camera(friend, study, "PBJ11C0000000000001", "0005", "过期相机");
        get(APP + "shareVedio&u=" + friend + "&c=PBJ11B0000000000001&p=" + mobile + "&t=0&ct=0");
        get(APP + "shareVedio&u=" + friend + "&c=PBJ11C0000000000001&p=" + mobile + "&t=1&ct=0");
        backend.store.shares.get(1).outdate = "2000-01-01 00:00:00"; // a month has passed
        HomePageActivity a = home();
        assertEquals(Arrays.asList("客厅", "分享", "阳台"), tabs(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        assertEquals(Arrays.asList("门口"), texts(page(a, 0), R.id.camera_listview_camera_name));
        assertEquals(Arrays.asList("书房相机来自friend" + users), texts(page(a, 1), R.id.camera_listview_camera_name));
        assertEquals(Arrays.asList("截止日期:不限"), texts(page(a, 1), R.id.camera_listview_text_deadline));
        assertEquals("12345678", DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.get("PBJ11B0000000000001"));
        waitUntil(() -> backend.store.shares.size() == 1); // the outdated share was acknowledged (updateState)
    }

    /** J11: with no rooms the page shows the no-room picture. */
    @Test
    public void j11_noRoom() {
        HomePageActivity a = home();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        assertTrue(tabs(a).isEmpty());
    }

    /** J12: a newer release on the server brings the update dialog; its button opens the download page. */
    @Test
    public void j12_updatePrompt() {
        backend.store.appVersion = "2.4.0";
        try {
            HomePageActivity a = home();
            TextView version = (TextView) inDialog(R.id.update_app_version);
            assertEquals("小鹏生活Android2.4.0版本", version.getText().toString());
            assertEquals(backend.store.appInfo, ((TextView) inDialog(R.id.update_app_new_feature)).getText().toString());
            click(inDialog(R.id.update_app_now_update));
            assertEquals("https://downloads.example/app/android.jsp", shadowOf(a).getNextStartedActivity().getDataString());
        } finally {
            backend.store.appVersion = "2.3.0";
        }
    }

    /** J13: a new room from the room dialog becomes a tab; an empty name is refused. */
    @Test
    public void j13_addRoom() {
        HomePageActivity a = home();
        nameRoom(a, R.id.home_manager_add_home, "");
        assertEquals("房间名称不能为空", ShadowToast.getTextOfLatestToast());
        nameRoom(a, R.id.home_manager_add_home, "客厅");
        waitUntil(() -> tabs(a).equals(Arrays.asList("客厅")));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_room_bg).getVisibility());
        assertEquals("客厅", backend.store.groups.values().stream().filter(g -> g.userid.equals(userid)).findFirst().get().name);
    }

    /** J13 rule: a name longer than a room name may be is cut to its first four characters. */
    @Test
    public void j13_longRoomName() throws Exception {
        room(userid, "客厅");
        HomePageActivity a = home();
        nameRoom(a, R.id.home_manager_add_home, "一二三四五六七八九十一");
        waitUntil(() -> tabs(a).size() == 2);
        assertEquals(Arrays.asList("客厅", "一二三四"), tabs(a));
    }

    /** J14: renaming the current room renames its tab and the server's group. */
    @Test
    public void j14_renameRoom() throws Exception {
        String gid = room(userid, "客厅");
        HomePageActivity a = home();
        nameRoom(a, R.id.home_manager_rename_home, "主卧");
        waitUntil(() -> tabs(a).equals(Arrays.asList("主卧")));
        assertEquals("主卧", backend.store.groups.get(gid).name);
    }

    /** J15: deleting a room whose gateway is in a started scene asks first (50045), then forces it. */
    @Test
    public void j15_deleteRoomForced() throws Exception {
        String gid = room(userid, "客厅");
        room(userid, "卧室");
        camera(userid, gid, "PBJ15A0000000000001", "000D", "网关");
        startedAwayScene(userid, "PBJ15A0000000000001", "[]");
        HomePageActivity a = home();
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_delete_home));
        confirm();
        waitUntil(() -> "还没有切话到回家模式,是否确认删除摄像头".equals(messageOf(ShadowDialog.getLatestDialog())));
        assertTrue(backend.store.groups.containsKey(gid));
        confirm();
        waitUntil(() -> tabs(a).equals(Arrays.asList("卧室")));
        assertFalse(backend.store.groups.containsKey(gid));
        assertNull(backend.store.device("PBJ15A0000000000001"));
    }

    /** The away scene of a gateway, saved and started as the scene screen and the mode dialog send them. */
    static void startedAwayScene(String userid, String gateway, String cs) throws Exception {
        String id = saveScene(userid, gateway, "离家模式", cs);
        get(APP + "SendCameraCtrl&n=" + enc("离家模式") + "&u=" + userid + "&c=10&gi=" + gateway + "&gt=13&m=" + id);
    }

    /** J16: the mode dialog switches the room's gateway away and home again; a mode with no scene fails. */
    @Test
    public void j16_switchGatewayMode() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ16A0000000000001", "000D", "网关");
        saveScene(userid, "PBJ16A0000000000001", "离家模式", "[]");
        HomePageActivity a = home();
        android.widget.ImageView icon = a.findViewById(R.id.home_page_home_mode_manager);
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.gohomemode);
        click(icon);
        click(inDialog(R.id.float_view_remove_home));
        waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.removehomemode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(backend.store.activeScene.get("PBJ16A0000000000001"));
        click(icon);
        click(inDialog(R.id.float_view_athome));
        waitUntil(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.removehomemode, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(icon);
        click(inDialog(R.id.float_view_gohome));
        waitUntil(() -> backend.store.activeScene.isEmpty());
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.gohomemode);
    }

    /** J17: the mode dialog opens the alarm-linkage screen; the ticked devices become the user's rule. */
    @Test
    public void j17_alarmLinkageRule() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ17A0000000000001", "000D", "网关");
        camera(userid, gid, "PBJ17B0000000000001", "0005", "门口");
        HomePageActivity a = home();
        click(a.findViewById(R.id.home_page_home_mode_manager));
        click(inDialog(R.id.float_view_warn));
        android.content.Intent next = shadowOf(a).getNextStartedActivity();
        ActivityEquipmentWarn warn = Robolectric.buildActivity(ActivityEquipmentWarn.class, next).setup().get();
        click(warn.findViewById(R.id.activity_equipment_warn_certain));
        assertEquals("条件设备不能是空", ShadowToast.getTextOfLatestToast());
        android.support.v7.widget.RecyclerView list = warn.findViewById(R.id.activity_equipment_warn_recycle);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(Arrays.asList("客厅.网关", "客厅.门口"), texts(list, R.id.recycleview_item_name));
        click(list.getChildAt(1));
        click(warn.findViewById(R.id.activity_equipment_warn_certain));
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Store.mentions(backend.store.alertRules.get(userid).conditions, "PBJ17B0000000000001"));
    }

    /** J21: the first room's cameras connect; online ones get the firmware badge, default passwords the hint. */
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
            click(row(a, 0, "在线相机").findViewById(R.id.camera_listview_text_update));
            android.content.Intent update = shadowOf(a).getNextStartedActivity();
            assertEquals("PBJ21A0000000000001", update.getStringExtra("UUID"));
            assertTrue(update.getBooleanExtra("jumpFromHome", false));
        } finally {
            System.clearProperty("iotc.offline.uids");
        }
    }

    /** Opens the card's "more" menu and clicks the item; returns the screen it started, if any. */
    static android.content.Intent moreMenu(HomePageActivity a, String camera, int item) {
        click(row(a, 0, camera).findViewById(R.id.camera_listview_image_more));
        click(inDialog(item));
        return shadowOf(a).getNextStartedActivity();
    }

    /** J24: the "more" menu of an online gateway card opens its screens; an offline card offers the network set-up. */
    @Test
    public void j24_cardMenuEntries() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ24A0000000000001", "000D", "网关相机");
        camera(userid, gid, "PBJ24B0000000000001", "0005", "断网相机");
        System.setProperty("iotc.offline.uids", "PBJ24B0000000000001");
        try {
            HomePageActivity a = home();
            waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_online).equals(Arrays.asList("在线", "离线")));
            click(row(a, 0, "网关相机").findViewById(R.id.camera_listview_image_more));
            assertEquals("客厅", ((TextView) inDialog(R.id.camera_manager_roomname)).getText().toString());
            click(inDialog(R.id.camera_manager_more));
            android.content.Intent more = shadowOf(a).getNextStartedActivity();
            assertEquals(com.pb.camera.more.MoreActivity.class.getName(), more.getComponent().getClassName());
            assertEquals("PBJ24A0000000000001", ((com.pb.camera.bean.Equipment) more.getParcelableExtra("device")).getDids());
            assertEquals(com.pb.camera.MyDetail.CreatShareActivity.class.getName(),
                    moreMenu(a, "网关相机", R.id.camera_manager_share).getComponent().getClassName());
            assertEquals(ActivityHomeMode.class.getName(),
                    moreMenu(a, "网关相机", R.id.camera_manager_home_mode_manager).getComponent().getClassName());
            android.content.Intent password = moreMenu(a, "网关相机", R.id.camera_manager_set_password);
            assertEquals("PBJ24A0000000000001", password.getStringExtra("uid"));
            android.content.Intent net = moreMenu(a, "断网相机", R.id.camera_manager_net_set);
            assertEquals(com.pb.camera.setwifi.SettingCameraNetActivity.class.getName(), net.getComponent().getClassName());
            assertEquals("PBJ24B0000000000001", net.getStringExtra("UUID"));
        } finally {
            System.clearProperty("iotc.offline.uids");
        }
    }

    /** J24: deleting a camera that a started scene uses asks first (50045), then forces it. */
    @Test
    public void j24_deleteCameraForced() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ24C0000000000001", "000D", "网关相机");
        camera(userid, gid, "PBJ24D0000000000001", "0005", "门口");
        startedAwayScene(userid, "PBJ24C0000000000001", "[{\"devId\":\"PBJ24D0000000000001\"}]");
        HomePageActivity a = home();
        waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_online).equals(Arrays.asList("在线", "在线")));
        moreMenu(a, "门口", R.id.camera_manager_delete);
        confirm();
        waitUntil(() -> "还没有切话到回家模式,是否确认删除摄像头".equals(messageOf(ShadowDialog.getLatestDialog())));
        assertNotNull(backend.store.device("PBJ24D0000000000001"));
        confirm();
        waitUntil(() -> texts(page(a, 0), R.id.camera_listview_camera_name).equals(Arrays.asList("网关相机")));
        assertNull(backend.store.device("PBJ24D0000000000001"));
    }

    /** J25: a gateway card's shortcuts open the scene screen, the sub-device manager and the password screen. */
    @Test
    public void j25_cardShortcuts() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ25A0000000000001", "000D", "网关相机");
        HomePageActivity a = home();
        waitUntil(() -> texts(page(a, 0), R.id.camera_listview_text_online).equals(Arrays.asList("在线")));
        click(row(a, 0, "网关相机").findViewById(R.id.camera_listview_homemode_manager));
        android.content.Intent mode = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityHomeMode.class.getName(), mode.getComponent().getClassName());
        assertEquals("PBJ25A0000000000001", ((com.pb.camera.bean.Equipment) mode.getParcelableExtra("equipment")).getDids());
        click(row(a, 0, "网关相机").findViewById(R.id.camera_listview_equipment_manager));
        android.content.Intent manager = shadowOf(a).getNextStartedActivity();
        assertEquals(EquipmentManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals(EquipmentManagerActivity.equipment_online, manager.getIntExtra("onLine", 0));
        click(row(a, 0, "网关相机").findViewById(R.id.camera_listview_password));
        android.content.Intent password = shadowOf(a).getNextStartedActivity();
        assertEquals("PBJ25A0000000000001", password.getStringExtra("uid"));
        assertEquals("13", password.getStringExtra("dType"));
    }

    /** J26: unfollowing a shared camera removes its card and the share. */
    @Test
    public void j26_unfollowSharedCamera() throws Exception {
        String friend = newUser("13700002" + (100 + users), "owner" + users, "pass1234", "1235");
        camera(friend, room(friend, "书房"), "PBJ26A0000000000001", "0005", "书房相机");
        get(APP + "shareVedio&u=" + friend + "&c=PBJ26A0000000000001&p=" + mobile + "&t=0&ct=0");
        HomePageActivity a = home();
        assertEquals(Arrays.asList("分享"), tabs(a));
        click(row(a, 0, "书房相机来自owner" + users).findViewById(R.id.camera_listview_text_cancle_care));
        confirm();
        waitUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(page(a, 0), R.id.camera_listview_camera_name).isEmpty());
        assertTrue(backend.store.shares.isEmpty());
    }

    static String messageOf(Dialog d) {
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** A scene of a gateway as the scene screen saves it (InsertOrUpdateModel); returns its id. */
    static String saveScene(String userid, String gateway, String name, String cs) throws Exception {
        return get(APP + "InsertOrUpdateModel&u=" + userid + "&mi=&n=" + enc(name) + "&i=1&h=1&p=" + enc("{}")
                + "&c=0000&m=2359&l=0&cs=" + enc(cs) + "&as=" + enc("[]") + "&is=0&w=11111111&gt=13&gi=" + gateway)
                .replaceAll(".*\"modelId\":\"(\\d+)\".*", "$1");
    }
}
