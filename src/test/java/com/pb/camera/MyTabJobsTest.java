package com.pb.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pb.camera.MyDetail.AboutActivity;
import com.pb.camera.MyDetail.AlbumDirActivity;
import com.pb.camera.MyDetail.CameraAlbumActivity;
import com.pb.camera.MyDetail.CreatShareActivity;
import com.pb.camera.MyDetail.GalleryActivity;
import com.pb.camera.MyDetail.ShareActivity;
import com.pb.camera.MyDetail.SharerDetailActivity;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.MyDetail.BindPhoneActivity;
import com.pb.camera.MyDetail.ChangePasswordActivity;
import com.pb.camera.utils.Encryption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My" tab's jobs (JOBS.md J39, J42-J49), each from HomePageActivity's tab as a user opens it. */
public class MyTabJobsTest extends AppTestCase {

    static org.robolectric.android.controller.ActivityController<HomePageActivity> homeController;

    /** The "My" tab as the user opens it: HomePageActivity, then the tab's label. */
    static HomePageActivity myTab() {
        homeController = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup();
        HomePageActivity home = homeController.get();
        home.findViewById(R.id.home_page_text_personal_center).performClick();
        settle();
        return home;
    }

    /** Taps an entry of the tab and opens the screen it starts, with the Intent it built. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int entry) throws Exception {
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void j42_bindAnotherPhone() throws Exception {
        String userid = signedIn("13800000042", "bind42", "pass4242", "");
        BindPhoneActivity bind = open(myTab(), R.id.ll_set_bind_number);
        type(bind, R.id.verrification_edit_account, "13900000042");
        bind.findViewById(R.id.verrification_textviwe_timer).performClick();
        waitUntil(() -> backend.lastSmsCode("13900000042") != null);
        type(bind, R.id.verrification_edit_code, backend.lastSmsCode("13900000042"));
        bind.findViewById(R.id.verrification_line_next).performClick();
        waitUntil(() -> "修改成功".equals(toast()));
        assertEquals("13900000042", backend.store.users.get(userid).mobile);
        assertEquals("13900000042", pref("mobile"));
        // the tab shows the new number masked when it is shown again
        HomePageActivity home = myTab();
        assertEquals("139****0042", ((TextView) home.findViewById(R.id.tv_phone_number)).getText().toString());
    }

    @Test
    public void j43_changeLoginPassword() throws Exception {
        signedIn("13800000043", "pwd43", "oldpass43", "");
        ChangePasswordActivity change = open(myTab(), R.id.ll_change_password);
        // a wrong old password, then new passwords that differ: nothing changes
        type(change, R.id.et_pri_password, "wrongpass");
        type(change, R.id.et_new_password, "newpass43");
        type(change, R.id.et_confirm_password, "newpass43");
        change.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        type(change, R.id.et_pri_password, "oldpass43");
        type(change, R.id.et_confirm_password, "newpass44");
        change.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的新密码不一致", toast());
        assertTrue(login("pwd43", "oldpass43").contains("\"errcode\":\"0\""));

        type(change, R.id.et_confirm_password, "newpass43");
        change.findViewById(R.id.btn_confirm).performClick();
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals(Encryption.encode("newpass43"), pref("password"));
        assertTrue(login("pwd43", "newpass43").contains("\"errcode\":\"0\""));
        assertTrue(login("pwd43", "oldpass43").contains("50007"));
    }

    /** A room of the user with one camera in it (the app's CreateGroup and addDevie calls); returns the room id. */
    static String roomWithCamera(String userid, String uid, String hexType, String alias) throws Exception {
        String room = get("/cgi-bin/appserver/AppAction?function=CreateGroup&u=" + userid + "&n=room" + uid.substring(16))
                .replaceAll(".*\"gid\":\"?([^\",}]*).*", "$1");
        get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + userid + "&g=" + room + "&q=" + uid + hexType
                + "&a=" + URLEncoder.encode(alias, "utf-8"));
        return room;
    }

    /** Leaves the app signed in as an existing user, as LogInActivity does (AppTestCase.signedIn's second half). */
    static void signInAs(String userid, String phone, String account, String password) {
        com.pb.camera.application.App app = com.pb.camera.application.App.getInstance();
        app.setAccount(account);
        app.setPassword(Encryption.encode(password));
        app.setMobile(phone);
        app.setUserId(userid);
        RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("password", Encryption.encode(password))
                .putString("userid", userid).putString("mobile", phone).commit();
    }

    static String login(String account, String password) throws Exception {
        return get("/cgi-bin/appserver/AppAction?function=Login&u=" + account + "&p="
                + URLEncoder.encode(Encryption.encode(password), "utf-8") + "&t=test");
    }

    @Test
    public void j44_aboutAndVersionCheck() throws Exception {
        signedIn("13800000044", "about44", "pass4444", "");
        backend.store.appVersion = "2.4.0";
        AboutActivity about = open(myTab(), R.id.ll_about);
        TextView version = (TextView) about.findViewById(R.id.tv_version);
        waitUntil(() -> version.getText().toString().contains("最新版本: 2.4.0"));
        assertTrue(version.getText().toString().startsWith(about.getString(R.string.current_version) + ": 2.3.14"));
        about.findViewById(R.id.update_app_update).performClick();
        assertEquals("https://downloads.example/download/app/app-android.jsp",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void j45_localAlbum() throws Exception {
        String userid = signedIn("13800000045", "album45", "pass4545", "");
        roomWithCamera(userid, "ALBUM45OWNEDCAMERA01", "0005", "门口");
        String other = newUser("13800000145", "other45", "pass4545", "");
        roomWithCamera(other, "ALBUM45SERVERCAMER02", "0005", "阳台");
        Field rootField = ControlPhotos.class.getDeclaredField("ALBUM_ROOT_PATH");
        rootField.setAccessible(true);
        File root = new File((String) rootField.get(null));
        File day = picture(root, "ALBUM45OWNEDCAMERA01/2024年01月01日/a.jpg").getParentFile();
        picture(root, "ALBUM45OWNEDCAMERA01/2024年01月01日/b.jpg");
        picture(root, "ALBUM45SAVEDNAMECA03/2024年01月02日/c.jpg");
        picture(root, "ALBUM45SERVERCAMER02/2024年01月03日/d.jpg");
        RuntimeEnvironment.getApplication().getSharedPreferences("spDeviceName", Context.MODE_PRIVATE).edit()
                .putString("ALBUM45SAVEDNAMECA03", "旧客厅").commit();

        HomePageActivity home = myTab();
        waitUntil(() -> GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices().size() == 1);
        CameraAlbumActivity album = open(home, R.id.ll_photo_album);
        ListView list = (ListView) album.findViewById(R.id.rv_cam);
        waitUntil(() -> rowNames(list).containsAll(java.util.Arrays.asList("门口", "旧客厅", "阳台")));

        // a camera's folder → its days → the pictures of a day; long-press deletes one picture
        int owned = rowNames(list).indexOf("门口");
        shadowOf(list).performItemClick(owned);
        Intent toDays = shadowOf(album).getNextStartedActivity();
        AlbumDirActivity days = Robolectric.buildActivity(AlbumDirActivity.class, toDays).setup().get();
        RecyclerView grid = (RecyclerView) days.findViewById(R.id.rv_date);
        assertEquals("2024年01月01日", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_albumDate)).getText().toString());
        grid.getChildAt(0).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(days).getNextStartedActivity()).setup().get();
        RecyclerView pictures = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
        assertEquals(2, pictures.getAdapter().getItemCount());
        pictures.getChildAt(0).findViewById(R.id.iv_detail).performLongClick();
        confirm();
        assertFalse(new File(day, "a.jpg").exists());
        assertEquals(1, pictures.getAdapter().getItemCount());

        // long-press a camera's row deletes its whole folder
        int server = rowNames(list).indexOf("阳台");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(server), server, 0);
        confirm();
        assertFalse(new File(root, "ALBUM45SERVERCAMER02").exists());
        assertFalse(rowNames(list).contains("阳台"));
    }

    static File picture(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return file;
    }

    static List<String> rowNames(ListView list) {
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_camera_name)).getText().toString());
        }
        return names;
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void j46_sharing() throws Exception {
        String sharee = newUser("13800000146", "friend46", "pass4646", "");
        String owner = signedIn("13800000046", "owner46", "pass4646", "");
        roomWithCamera(owner, "SHARE46CAMERA0000001", "0005", "书房");
        HomePageActivity home = myTab();
        waitUntil(() -> GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices().size() == 1);
        // the camera card's "share" entry (CameraPictureListViewAdapter.createInviteFriendDialog)
        Equipment camera = GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices().get(0);
        CreatShareActivity create = Robolectric.buildActivity(CreatShareActivity.class,
                new Intent(home, CreatShareActivity.class).putExtra("Equipment", (android.os.Parcelable) camera)).setup().get();
        type(create, R.id.et_share_phone, "13800000146");
        ((android.widget.RadioButton) create.findViewById(R.id.rb_share_forever)).setChecked(true);
        create.findViewById(R.id.btn_share_confirm).performClick();
        waitUntil(create::isFinishing);
        assertEquals("创建分享成功", toast());

        // the sharee sees it in the "分享" room and in the list of what is shared with it
        signInAs(sharee, "13800000146", "friend46", "pass4646");
        myTab();
        waitUntil(() -> {
            RoomDeviceManager shared = GlobalRoomDeviceManager.getInstance().getDeviceManager(Room.share_room_id);
            return shared != null && shared.getmCameraDevices().size() == 1
                    && "SHARE46CAMERA0000001".equals(shared.getmCameraDevices().get(0).getDids());
        });
        ShareActivity withMe = open(myTab(), R.id.ll_share_list);
        ListView withMeList = (ListView) withMe.findViewById(R.id.lv_share);
        waitUntil(() -> withMeList.getAdapter().getCount() == 1);
        shadowOf(withMeList).populateItems();
        assertEquals("书房", text(withMeList.getChildAt(0), R.id.tv_sharer_account));
        assertEquals("来自owner46的分享", text(withMeList.getChildAt(0), R.id.tv_sharer_count));

        // the owner's list: the sharee with one camera; its detail removes the share
        signInAs(owner, "13800000046", "owner46", "pass4646");
        ShareActivity shares = open(myTab(), R.id.ll_share_list);
        ListView list = (ListView) shares.findViewById(R.id.lv_share);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("friend46", text(list.getChildAt(0), R.id.tv_sharer_account));
        assertEquals("已分享1个摄像头", text(list.getChildAt(0), R.id.tv_sharer_count));

        shadowOf(list).performItemClick(0);
        SharerDetailActivity detail = Robolectric.buildActivity(SharerDetailActivity.class,
                shadowOf(shares).getNextStartedActivity()).setup().get();
        ListView cameras = (ListView) detail.findViewById(R.id.lv_camera_list);
        shadowOf(cameras).populateItems();
        assertEquals("书房", text(cameras.getChildAt(0), R.id.tv_camera_name));
        assertEquals("有效期无限期", text(cameras.getChildAt(0), R.id.tv_photo_count));
        cameras.getOnItemLongClickListener().onItemLongClick(cameras, cameras.getChildAt(0), 0, 0);
        confirm();
        waitUntil(() -> cameras.getAdapter().getCount() == 0);
        assertEquals("2", backend.store.shares.get(0).state);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void j47_alarmMasterSwitch() throws Exception {
        String userid = signedIn("13800000047", "alarm47", "pass4747", "");
        roomWithCamera(userid, "ALARM47GATECAMERA001", "000b", "网关");
        HomePageActivity home = myTab();
        waitUntil(() -> GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices().size() == 1);
        home = myTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_warn_set).getVisibility());
        android.widget.CheckBox alarm = (android.widget.CheckBox) home.findViewById(R.id.cb_warning_set);
        waitUntil(alarm::isChecked);
        alarm.performClick();
        waitUntil(() -> "0".equals(backend.store.users.get(userid).alert));
        assertFalse(alarm.isChecked());
        // the server can't be reached: the switch goes back
        String server = com.pb.camera.utils.Url.SERVER;
        com.pb.camera.utils.Url.SERVER = "localhost:1";
        try {
            alarm.performClick();
            waitUntil(() -> !alarm.isChecked());
            assertEquals(home.getString(R.string.net_work_failed), toast());
        } finally {
            com.pb.camera.utils.Url.SERVER = server;
        }
        assertEquals("0", backend.store.users.get(userid).alert);
    }

    @Test
    public void j49_logOut() throws Exception {
        String userid = signedIn("13800000049", "quit49", "pass4949", "");
        roomWithCamera(userid, "QUIT49CAMERA00000001", "0005", "客厅");
        // the default camera password, as HomeFragment uploads it after adding a camera (J35b)
        get("/cgi-bin/appserver/AppAction?function=camera&c=QUIT49CAMERA00000001&t=5&p="
                + URLEncoder.encode(Encryption.encodeDes("12345678"), "utf-8"));
        HomePageActivity home = myTab();
        waitUntil(() -> com.pb.camera.work.DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap
                .containsKey("QUIT49CAMERA00000001"));
        // a session to the camera, opened as the app's screens open them
        int avIndex = com.pb.camera.work.IOTCInitHelper.startAvIndex("QUIT49CAMERA00000001", false);
        assertTrue(avIndex >= 0);
        java.util.Map<String, String> avIndexes = com.pb.camera.work.ConnectManager.getConnectmanager().mAvIndexMap;
        home.findViewById(R.id.btn_cancel_login).performClick();
        confirm();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("restart", login.getStringExtra("whereFrom"));
        assertEquals(null, pref("userid"));
        assertEquals(null, pref("password"));
        assertEquals("com.pb.camera.jph.activity.MyService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        waitUntil(() -> avIndexes.isEmpty());
        assertTrue(com.tutk.IOTC.AVAPIs.avSendIOCtrl(avIndex, 816, new byte[8], 8) < 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void j48_feedbackAndCustomerService() throws Exception {
        String userid = signedIn("13800000048", "talk48", "pass4848", "");
        HomePageActivity home = myTab();
        TalkActivity talk = open(home, R.id.ll_feedback);
        FeedBackActivity feedback = open(talk, R.id.ll_talk);
        // empty: nothing is sent; over 160 characters: cut to 160
        feedback.findViewById(R.id.activity_feedback_et).performClick();
        settle();
        assertTrue(backend.store.feedback.isEmpty());
        StringBuilder advice = new StringBuilder();
        for (int i = 0; i < 17; i++) advice.append("摄像头夜里画面太暗了啊");
        type(feedback, R.id.activity_feedback_ed, advice.toString());
        assertEquals(advice.substring(0, 160), ((TextView) feedback.findViewById(R.id.activity_feedback_ed)).getText().toString());
        feedback.findViewById(R.id.activity_feedback_et).performClick();
        waitUntil(() -> backend.store.feedback.size() == 1);
        assertEquals(advice.substring(0, 160), backend.store.feedback.get(0).content);
        settle();
        String replyPage = "https://" + backend.host() + "/shServer/queryDoingOrder.do?userid=" + userid;
        assertEquals(replyPage, shadowOf(feedback).getNextStartedActivity().getStringExtra("url"));

        // customer service answers: the tab and the talk screen show the red dot; the reply page marks it read
        backend.replyFeedback(backend.store.feedback.get(0).id, "请打开夜视模式");
        home = myTab();
        View dot = home.findViewById(R.id.iv_feedback);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        talk = open(home, R.id.ll_feedback);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.iv_feedback).getVisibility());
        talk.findViewById(R.id.ll_feedback_reply).performClick();
        Intent reply = shadowOf(talk).getNextStartedActivity();
        assertEquals(com.pb.camera.webview.WebViewActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(replyPage, reply.getStringExtra("url"));
        waitUntil(() -> backend.store.feedback.get(0).read);
        homeController.pause().resume();
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // online service, the hotline and the WeChat id
        talk.findViewById(R.id.ll_custom_service).performClick();
        Intent service = shadowOf(talk).getNextStartedActivity();
        assertEquals(com.sobot.h5.SobotMainActivity.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("address").startsWith("https://www.sobot.com/chat/h5/"));
        Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:400-000-0000"));
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(talk.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        talk.findViewById(R.id.ll_phone_num).performClick();
        assertEquals("tel:400-000-0000", shadowOf(talk).getNextStartedActivity().getDataString());
        talk.findViewById(R.id.ll_weixin_id).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("camera_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号", toast());
    }

    /** A user with a gateway camera whose "离家模式" scene exists (the app's CreateGroup, addDevie, InsertOrUpdateModel). */
    static HomePageActivity homeWithAwayScene(String phone, String account, String gateway) throws Exception {
        String userid = signedIn(phone, account, "pass3939", "");
        roomWithCamera(userid, gateway, "000b", "网关");
        get("/cgi-bin/appserver/AppAction?function=InsertOrUpdateModel&u=" + userid + "&mi=&n="
                + URLEncoder.encode("离家模式", "utf-8") + "&gi=" + gateway + "&gt=11&cs=%5B%5D&as=%5B%5D");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        HomePageActivity home = myTab();
        waitUntil(() -> GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices().size() == 1);
        return home;
    }

    /** The service as Android starts it from the Intent MyFragment passed to startService. */
    static com.pb.camera.jph.activity.MyService startedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.pb.camera.jph.activity.MyService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(com.pb.camera.jph.activity.MyService.class, intent).create().startCommand(0, 1).get();
    }

    static void moveTo(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        idle(3, TimeUnit.SECONDS);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    static String lastNotice() {
        List<android.app.Notification> all = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? "" : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void j39_awayAndHomeByDistance() throws Exception {
        String gateway = "GPS39GATECAMERA00001";
        HomePageActivity home = homeWithAwayScene("13800000039", "gps39", gateway);
        moveTo(31.2, 121.4);
        // switch on (no Wi-Fi here), capture the reference point, then GPS mode
        home.findViewById(R.id.cb_open_set_model).performClick();
        home.findViewById(R.id.ll_gps_set_model).performClick();
        confirm();
        assertEquals("31.2,121.4", pref("locationinfogps"));
        home.findViewById(R.id.iv_location_gps).performClick();
        assertEquals("1", pref("locationinfo"));
        startedService();

        // 0.001 degree of latitude is 111 m: away beyond 130 m, home under 100 m, nothing between
        moveTo(31.20108, 121.4);
        assertFalse(backend.store.activeScene.containsKey(gateway));
        moveTo(31.20126, 121.4);
        waitUntil(() -> backend.store.activeScene.containsKey(gateway) && lastNotice().contains("设置离家模式成功"));
        moveTo(31.20099, 121.4);
        assertTrue(backend.store.activeScene.containsKey(gateway));
        moveTo(31.20081, 121.4);
        waitUntil(() -> !backend.store.activeScene.containsKey(gateway) && lastNotice().contains("设置回家模式成功"));
    }

    /** The phone joins a Wi-Fi network (null: only mobile data), and Android broadcasts the change. */
    static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true);
        android.net.NetworkInfo mobile = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, true);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, ssid == null ? null : wifi);
        shadowOf(cm).setActiveNetworkInfo(ssid == null ? mobile : wifi);
        if (ssid != null) {
            android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void j39_awayAndHomeByWifi() throws Exception {
        String gateway = "WIFI39GATECAMERA0001";
        onWifi("HomeNet");
        HomePageActivity home = homeWithAwayScene("13800000139", "wifi39", gateway);
        // switching on asks for the home network, filled in with the current one
        home.findViewById(R.id.cb_open_set_model).performClick();
        confirm();
        assertEquals("HomeNet", pref("locationinfowifi"));
        assertEquals("2", pref("locationinfo"));
        startedService();

        // away on mobile data or on another network, home on the home network
        onWifi(null);
        waitUntil(() -> backend.store.activeScene.containsKey(gateway) && lastNotice().contains("设置离家模式成功"));
        onWifi("HomeNet");
        waitUntil(() -> !backend.store.activeScene.containsKey(gateway) && lastNotice().contains("设置回家模式成功"));
        onWifi("Cafe");
        waitUntil(() -> backend.store.activeScene.containsKey(gateway));

        // the Wi-Fi icon turns the mode off again
        home.findViewById(R.id.iv_location_wifi).performClick();
        assertEquals("0", pref("locationinfo"));
        assertEquals(com.pb.camera.jph.activity.MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
