package com.pb.camera;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
        startedAwayScene(userid, "PBJ15A0000000000001");
        HomePageActivity a = home();
        click(a.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_delete_home));
        confirm();
        waitUntil(() -> inDialog(android.R.id.button1) != null && ShadowDialog.getLatestDialog().isShowing()
                && "还没有切话到回家模式,是否确认删除摄像头".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertTrue(backend.store.groups.containsKey(gid));
        confirm();
        waitUntil(() -> tabs(a).equals(Arrays.asList("卧室")));
        assertFalse(backend.store.groups.containsKey(gid));
        assertNull(backend.store.device("PBJ15A0000000000001"));
    }

    /** The away scene of a gateway, saved and started as the scene screen and the mode dialog send them. */
    static void startedAwayScene(String userid, String gateway) throws Exception {
        String id = get(APP + "InsertOrUpdateModel&u=" + userid + "&mi=&n=" + enc("离家模式") + "&i=1&h=1&p=" + enc("{}")
                + "&c=0000&m=2359&l=0&cs=" + enc("[]") + "&as=" + enc("[]") + "&is=0&w=11111111&gt=13&gi=" + gateway)
                .replaceAll(".*\"modelId\":\"(\\d+)\".*", "$1");
        get(APP + "SendCameraCtrl&n=" + enc("离家模式") + "&u=" + userid + "&c=10&gi=" + gateway + "&gt=13&m=" + id);
    }
}
