/*
 * Exercises the My tab and the screens it opens: each test signs a user in, prepares data on the
 * test backend, opens HomePageActivity with myTab() and follows each tap by building the next
 * screen from the Intent the last one started. Results are checked in the backend store, the app's
 * shared preferences, toasts, notifications and Robolectric shadows. The only state kept across
 * calls is homeController, the controller of the latest myTab() call. The j39 tests run from the
 * tab through the started MyService, fed simulated locations or connectivity broadcasts, to the
 * scenes the backend marks active.
 */
package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pb.camera.MyDetail.AboutActivity;
import com.pb.camera.MyDetail.AlbumDirActivity;
import com.pb.camera.MyDetail.CameraAlbumActivity;
import com.pb.camera.MyDetail.CreatShareActivity;
import com.pb.camera.MyDetail.GalleryActivity;
import com.pb.camera.MyDetail.BindPhoneActivity;
import com.pb.camera.MyDetail.ChangePasswordActivity;
import com.pb.camera.MyDetail.ShareActivity;
import com.pb.camera.MyDetail.SharerDetailActivity;
import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.jph.activity.MyService;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.Url;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.IOTCInitHelper;
import com.sobot.h5.SobotMainActivity;
import com.tutk.IOTC.AVAPIs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My" tab's jobs (JOBS.md J39, J42-J49), each from HomePageActivity's tab as a user opens it. */
public class MyTabJobsTest extends AppTestCase {

    /**
     * Replaced by each myTab() call; the feedback test pauses and resumes it to refresh the tab it
     * holds.
     */
    static ActivityController<HomePageActivity> homeController;

    /** The "My" tab as the user opens it: HomePageActivity, then the tab's label. */
    static HomePageActivity myTab() {
        // A new activity per call, so a second call rebuilds the tab and reloads its data.
        homeController = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(app(), HomePageActivity.class)).setup();
        HomePageActivity home = homeController.get();
        click(home, R.id.home_page_text_personal_center);
        settle();
        return home;
    }

    /** Taps an entry of the tab and opens the screen it starts, with the Intent it built. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int entry) throws Exception {
        from.findViewById(entry).performClick();
        // Takes the started Intent off the shadow's queue; if the tap started nothing it is null
        // and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The screen class is resolved by name from the Intent's component and built with that
        // same Intent, so its extras arrive as in the app.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<Equipment> cameras() {
        return GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so comparisons fail instead
        // of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String pref(String key) {
        // Reads a string from the "itisforlife" preferences; null when the key is absent.
        return app().getSharedPreferences("itisforlife", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void j42_bindAnotherPhone() throws Exception {
        String userid = signedIn("13800000042", "bind42", "pass4242", "");
        BindPhoneActivity bind = open(myTab(), R.id.ll_set_bind_number);
        type(bind, R.id.verrification_edit_account, "13900000042");
        click(bind, R.id.verrification_textviwe_timer);
        // The SMS code exists only after the backend got the request, so the code field is filled
        // after this wait.
        waitUntil(() -> backend.lastSmsCode("13900000042") != null);
        type(bind, R.id.verrification_edit_code, backend.lastSmsCode("13900000042"));
        click(bind, R.id.verrification_line_next);
        waitUntil(() -> "修改成功".equals(toast()));
        assertEquals("13900000042", backend.store.users.get(userid).mobile);
        // the tab shows the new number masked
        assertEquals("139****0042", text(myTab(), R.id.tv_phone_number));
    }

    @Test
    public void j43_changeLoginPassword() throws Exception {
        signedIn("13800000043", "pwd43", "oldpass43", "");
        ChangePasswordActivity change = open(myTab(), R.id.ll_change_password);
        // a wrong old password, then new passwords that differ: nothing changes
        type(change, R.id.et_pri_password, "wrongpass");
        type(change, R.id.et_new_password, "newpass43");
        type(change, R.id.et_confirm_password, "newpass43");
        click(change, R.id.btn_confirm);
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        type(change, R.id.et_pri_password, "oldpass43");
        type(change, R.id.et_confirm_password, "newpass44");
        click(change, R.id.btn_confirm);
        // The mismatch is caught without a request, so its toast is checked at once.
        assertEquals("两次输入的新密码不一致", toast());

        type(change, R.id.et_confirm_password, "newpass43");
        click(change, R.id.btn_confirm);
        // Success closes the screen.
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", toast());
        // The saved password is the encoded form, not the plain text.
        assertEquals(Encryption.encode("newpass43"), pref("password"));
        assertTrue(login("pwd43", "newpass43").contains("\"errcode\":\"0\""));
        // The old password is now refused with error 50007.
        assertTrue(login("pwd43", "oldpass43").contains("50007"));
    }

    /** A room of the user with one camera in it, as the app adds them (CreateGroup, addDevie). */
    static void roomWithCamera(String userid, String uid, String hexType, String alias) throws Exception {
        // The room name takes the uid from index 16 on, e.g. GPS39GATECAMERA00001 gives room0001;
        // the gid is cut from the reply quoted or not.
        String room = get("/cgi-bin/appserver/AppAction?function=CreateGroup&u=" + userid + "&n=room" + uid.substring(16))
                .replaceAll(".*\"gid\":\"?([^\",}]*).*", "$1");
        get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + userid + "&g=" + room + "&q=" + uid + hexType
                + "&a=" + URLEncoder.encode(alias, "utf-8"));
    }

    static String login(String account, String password) throws Exception {
        // The password is encoded as the app stores it, then URL-encoded for the query.
        return get("/cgi-bin/appserver/AppAction?function=Login&u=" + account + "&p="
                + URLEncoder.encode(Encryption.encode(password), "utf-8") + "&t=test");
    }

    @Test
    public void j44_aboutAndVersionCheck() throws Exception {
        signedIn("13800000044", "about44", "pass4444", "");
        // A newer version on the backend, so the About screen shows both the current and the
        // latest one.
        backend.store.appVersion = "2.4.0";
        AboutActivity about = open(myTab(), R.id.ll_about);
        TextView version = (TextView) about.findViewById(R.id.tv_version);
        waitUntil(() -> version.getText().toString().contains("最新版本: 2.4.0"));
        assertTrue(version.getText().toString().startsWith(about.getString(R.string.current_version) + ": 2.3.14"));
        click(about, R.id.update_app_update);
        // The update tap opens this download URL as the Intent's data.
        assertEquals("https://downloads.example/download/app/app-android.jsp",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void j45_localAlbum() throws Exception {
        String userid = signedIn("13800000045", "album45", "pass4545", "");
        roomWithCamera(userid, "ALBUM45OWNEDCAMERA01", "0005", "门口");
        String other = newUser("13800000145", "other45", "pass4545", "");
        roomWithCamera(other, "ALBUM45SERVERCAMER02", "0005", "阳台");
        // ALBUM_ROOT_PATH is a private static field, read by reflection so the pictures land where
        // the album screen looks.
        Field rootField = ControlPhotos.class.getDeclaredField("ALBUM_ROOT_PATH");
        rootField.setAccessible(true);
        File root = new File((String) rootField.get(null));
        // Three camera folders, each with one picture on its own day: the user's camera, one known
        // only by a name saved in spDeviceName, and another user's camera.
        File picture = picture(root, "ALBUM45OWNEDCAMERA01/2024年01月01日/a.jpg");
        picture(root, "ALBUM45SAVEDNAMECA03/2024年01月02日/c.jpg");
        picture(root, "ALBUM45SERVERCAMER02/2024年01月03日/d.jpg");
        app().getSharedPreferences("spDeviceName", Context.MODE_PRIVATE).edit()
                .putString("ALBUM45SAVEDNAMECA03", "旧客厅").commit();

        HomePageActivity home = myTab();
        // Only the user's own camera is loaded as a camera.
        waitUntil(() -> cameras().size() == 1);
        CameraAlbumActivity album = open(home, R.id.ll_photo_album);
        ListView list = (ListView) album.findViewById(R.id.rv_cam);
        // populateItems creates the row views so their names can be read; all three folders must
        // show.
        shadowOf(list).populateItems();
        waitUntil(() -> rowNames(list).containsAll(Arrays.asList("门口", "旧客厅", "阳台")));

        // a camera's folder → its days → the pictures of a day; long-press deletes one picture
        int owned = rowNames(list).indexOf("门口");
        // Child index and adapter position coincide because every row was populated.
        shadowOf(list).performItemClick(owned);
        AlbumDirActivity days = Robolectric.buildActivity(AlbumDirActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        RecyclerView grid = (RecyclerView) days.findViewById(R.id.rv_date);
        // Each day folder's name is shown as its date.
        assertEquals("2024年01月01日", text(grid.getChildAt(0), R.id.tv_albumDate));
        grid.getChildAt(0).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(days).getNextStartedActivity()).setup().get();
        RecyclerView pictures = (RecyclerView) gallery.findViewById(R.id.rv_gallery);
        // A long-press on the picture, then confirming the dialog, deletes the file.
        pictures.getChildAt(0).findViewById(R.id.iv_detail).performLongClick();
        confirm();
        assertFalse(picture.exists());

        // long-press a camera's row deletes its whole folder
        int server = rowNames(list).indexOf("阳台");
        // The long-click listener is called directly with the row's view and position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(server), server, 0);
        confirm();
        assertFalse(new File(root, "ALBUM45SERVERCAMER02").exists());
    }

    /**
     * Writes a one-byte file at path below root, creating missing parent folders first.
     */
    static File picture(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_camera_name));
        }
        return names;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void j46_sharing() throws Exception {
        // The sharee exists before the share but isn't signed in; the owner signs in last.
        String sharee = newUser("13800000146", "friend46", "pass4646", "");
        String owner = signedIn("13800000046", "owner46", "pass4646", "");
        roomWithCamera(owner, "SHARE46CAMERA0000001", "0005", "书房");
        HomePageActivity home = myTab();
        waitUntil(() -> cameras().size() == 1);
        // the home tab's camera card: its menu, then "share"
        click(home, R.id.home_page_text_home);
        // The card's more button exists only once the home tab has loaded the camera, so it is
        // awaited until shown.
        waitUntil(() -> home.findViewById(R.id.camera_listview_image_more) != null
                && home.findViewById(R.id.camera_listview_image_more).isShown());
        click(home, R.id.camera_listview_image_more);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_manager_share).performClick();
        CreatShareActivity create = Robolectric.buildActivity(CreatShareActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        type(create, R.id.et_share_phone, "13800000146");
        ((RadioButton) create.findViewById(R.id.rb_share_forever)).setChecked(true);
        click(create, R.id.btn_share_confirm);
        waitUntil(create::isFinishing);
        assertEquals("创建分享成功", toast());

        // the sharee sees it in the "分享" room and in the list of what is shared with it
        App.getInstance().setUserId(sharee);
        myTab();
        waitUntil(() -> {
            // Room.share_room_id is the room holding cameras shared with the user.
            RoomDeviceManager shared = GlobalRoomDeviceManager.getInstance().getDeviceManager(Room.share_room_id);
            return shared != null && shared.getmCameraDevices().size() == 1;
        });
        ShareActivity withMe = open(myTab(), R.id.ll_share_list);
        ListView withMeList = (ListView) withMe.findViewById(R.id.lv_share);
        waitUntil(() -> withMeList.getAdapter().getCount() == 1);
        shadowOf(withMeList).populateItems();
        // The row shows the camera's alias and the sharer's account.
        assertEquals("书房", text(withMeList.getChildAt(0), R.id.tv_sharer_account));
        assertEquals("来自owner46的分享", text(withMeList.getChildAt(0), R.id.tv_sharer_count));

        // the owner's list: the sharee with one camera; its detail removes the share
        App.getInstance().setUserId(owner);
        // Back as the owner, the list shows the sharee's account.
        ShareActivity shares = open(myTab(), R.id.ll_share_list);
        ListView list = (ListView) shares.findViewById(R.id.lv_share);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("friend46", text(list.getChildAt(0), R.id.tv_sharer_account));

        shadowOf(list).performItemClick(0);
        SharerDetailActivity detail = Robolectric.buildActivity(SharerDetailActivity.class,
                shadowOf(shares).getNextStartedActivity()).setup().get();
        ListView cameras = (ListView) detail.findViewById(R.id.lv_camera_list);
        shadowOf(cameras).populateItems();
        assertEquals("有效期无限期", text(cameras.getChildAt(0), R.id.tv_photo_count));
        // Long-pressing the camera and confirming removes it; the backend's share record then has
        // state "2".
        cameras.getOnItemLongClickListener().onItemLongClick(cameras, cameras.getChildAt(0), 0, 0);
        confirm();
        waitUntil(() -> cameras.getAdapter().getCount() == 0);
        assertEquals("2", backend.store.shares.get(0).state);
    }

    static String text(Object parent, int id) {
        // Looks the view up in an Activity or below a View and reads it as a TextView.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void j47_alarmMasterSwitch() throws Exception {
        String userid = signedIn("13800000047", "alarm47", "pass4747", "");
        // Lower-case type code, as the request carries it.
        roomWithCamera(userid, "ALARM47GATECAMERA001", "000b", "网关");
        HomePageActivity home = myTab();
        waitUntil(() -> cameras().size() == 1);
        // A second tab, opened once the camera list holds the camera, shows the alarm settings
        // row.
        home = myTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_warn_set).getVisibility());
        CheckBox alarm = (CheckBox) home.findViewById(R.id.cb_warning_set);
        // The switch becomes checked once the user's alarm setting arrives.
        waitUntil(alarm::isChecked);
        alarm.performClick();
        // Unchecking sets the user's alert to "0" on the backend.
        waitUntil(() -> "0".equals(backend.store.users.get(userid).alert));
        assertFalse(alarm.isChecked());
        // the server can't be reached: the switch goes back
        String server = Url.SERVER;
        // Port 1 on localhost refuses connections; finally restores the server so later tests
        // reach the backend.
        Url.SERVER = "localhost:1";
        try {
            alarm.performClick();
            // The click checks the switch, the request fails, and it goes back to unchecked with
            // the network-failed toast.
            waitUntil(() -> !alarm.isChecked());
            assertEquals(home.getString(R.string.net_work_failed), toast());
        } finally {
            Url.SERVER = server;
        }
    }

    @Test
    public void j49_logOut() throws Exception {
        String userid = signedIn("13800000049", "quit49", "pass4949", "");
        roomWithCamera(userid, "QUIT49CAMERA00000001", "0005", "客厅");
        // the default camera password, as HomeFragment uploads it after adding a camera (J35b)
        get("/cgi-bin/appserver/AppAction?function=camera&c=QUIT49CAMERA00000001&t=5&p="
                + URLEncoder.encode(Encryption.encodeDes("12345678"), "utf-8"));
        HomePageActivity home = myTab();
        // The tab loads the camera passwords; the session opened next relies on it.
        waitUntil(() -> DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.containsKey("QUIT49CAMERA00000001"));
        // a session to the camera, opened as the app's screens open them
        int avIndex = IOTCInitHelper.startAvIndex("QUIT49CAMERA00000001", false);
        assertTrue(avIndex >= 0);
        // The map is held before logout so its emptying can be awaited.
        Map<String, String> avIndexes = ConnectManager.getConnectmanager().mAvIndexMap;
        click(home, R.id.btn_cancel_login);
        confirm();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("restart", login.getStringExtra("whereFrom"));
        // Logout removes the saved password and stops MyService.
        assertNull(pref("password"));
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        waitUntil(() -> avIndexes.isEmpty());
        // The session index from before logout no longer accepts IO control and returns a negative
        // code.
        assertTrue(AVAPIs.avSendIOCtrl(avIndex, 816, new byte[8], 8) < 0);
    }

    @Test
    public void j48_feedbackAndCustomerService() throws Exception {
        String userid = signedIn("13800000048", "talk48", "pass4848", "");
        HomePageActivity home = myTab();
        TalkActivity talk = open(home, R.id.ll_feedback);
        FeedBackActivity feedback = open(talk, R.id.ll_talk);
        // empty: nothing is sent; over 160 characters: cut to 160
        click(feedback, R.id.activity_feedback_et);
        settle();
        assertTrue(backend.store.feedback.isEmpty());
        StringBuilder advice = new StringBuilder();
        // 17 times an 11-character phrase is 187 characters, over the 160 limit, so the stored
        // feedback is the first 160.
        for (int i = 0; i < 17; i++) advice.append("摄像头夜里画面太暗了啊");
        type(feedback, R.id.activity_feedback_ed, advice.toString());
        click(feedback, R.id.activity_feedback_et);
        waitUntil(() -> backend.store.feedback.size() == 1);
        assertEquals(advice.substring(0, 160), backend.store.feedback.get(0).content);
        settle();
        // The page where replies to the user's feedback are read, opened after sending.
        String replyPage = "https://" + backend.host() + "/shServer/queryDoingOrder.do?userid=" + userid;
        assertEquals(replyPage, shadowOf(feedback).getNextStartedActivity().getStringExtra("url"));

        // customer service answers: the tab and the talk screen show the red dot; the reply page marks it read
        backend.replyFeedback(backend.store.feedback.get(0).id, "请打开夜视模式");
        // A fresh tab sees the reply and shows the red dot.
        home = myTab();
        View dot = home.findViewById(R.id.iv_feedback);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        talk = open(home, R.id.ll_feedback);
        assertEquals(View.VISIBLE, talk.findViewById(R.id.iv_feedback).getVisibility());
        click(talk, R.id.ll_feedback_reply);
        assertEquals(replyPage, shadowOf(talk).getNextStartedActivity().getStringExtra("url"));
        // Opening the reply page marks the feedback read on the backend.
        waitUntil(() -> backend.store.feedback.get(0).read);
        // Pausing and resuming the tab's activity makes it re-read the unread state and hide the
        // dot.
        homeController.pause().resume();
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // online service, the hotline and the WeChat id
        click(talk, R.id.ll_custom_service);
        assertEquals(SobotMainActivity.class.getName(), shadowOf(talk).getNextStartedActivity().getComponent().getClassName());
        // A dialer is registered for the tel: Intent so the dial Intent resolves to an activity.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(talk.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")), dialer);
        click(talk, R.id.ll_phone_num);
        assertEquals("tel:400-000-0000", shadowOf(talk).getNextStartedActivity().getDataString());
        // The tap copies the id to the clipboard and confirms with a toast.
        click(talk, R.id.ll_weixin_id);
        assertEquals("camera_service", ((ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号", toast());
    }

    /** A user with a gateway camera that has a "离家模式" scene. */
    static HomePageActivity homeWithAwayScene(String phone, String account, String... gateways) throws Exception {
        String userid = signedIn(phone, account, "pass3939", "");
        for (String gateway : gateways) {
            // Each gateway gets a room of its own and an away scene without conditions or actions.
            roomWithCamera(userid, gateway, "000b", "网关");
            get("/cgi-bin/appserver/AppAction?function=InsertOrUpdateModel&u=" + userid + "&mi=&n="
                    + URLEncoder.encode("离家模式", "utf-8") + "&gi=" + gateway + "&gt=11&cs=%5B%5D&as=%5B%5D");
        }
        // Location permissions are granted before the tab opens.
        shadowOf(app()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomePageActivity home = myTab();
        // Waits until every gateway is loaded as a camera.
        waitUntil(() -> cameras().size() == gateways.length);
        return home;
    }

    /** The service as Android starts it from the Intent MyFragment passed to startService. */
    static void startedService() {
        // Takes the queued start request and runs the service as Android would: created, then one
        // start command with startId 1.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Wall time and elapsed realtime are set to now so the location is current.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Idles three seconds before each location is simulated.
        idle(3, TimeUnit.SECONDS);
        shadowOf((LocationManager) app()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /** The texts of the notifications shown, oldest first. */
    static List<String> notices() {
        List<String> texts = new ArrayList<>();
        // The EXTRA_TEXT of each notification, in the order the shadow returns them.
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    static String lastNotice() {
        List<String> all = notices();
        // An empty string when nothing was shown, so contains() checks simply fail.
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    /** Whether every room's own notification tells that its gateway was set to the mode. */
    static boolean noticed(String mode, String... rooms) {
        // All texts are joined by List.toString and searched for each room's message, e.g.
        // room0001 with mode 离家.
        String all = notices().toString();
        for (String room : rooms)
            if (!all.contains("房间" + room + "设置" + mode + "模式成功")) return false;
        return true;
    }

    @Test
    public void j39_awayAndHomeByDistance() throws Exception {
        List<String> gateways = Arrays.asList("GPS39GATECAMERA00001", "GPS39GATECAMERA00002");
        HomePageActivity home = homeWithAwayScene("13800000039", "gps39", gateways.toArray(new String[0]));
        // The starting point, which becomes the reference point.
        moveTo(31.2, 121.4);
        // switch on, capture the reference point, then GPS mode
        click(home, R.id.cb_open_set_model);
        click(home, R.id.ll_gps_set_model);
        confirm();
        // Saved as latitude,longitude.
        assertEquals("31.2,121.4", pref("locationinfogps"));
        click(home, R.id.iv_location_gps);
        // locationinfo holds the mode: "1" GPS, "2" Wi-Fi, "0" off, as the asserts show.
        assertEquals("1", pref("locationinfo"));
        startedService();

        // 0.001 degree of latitude is 111 m: away beyond 130 m, home under 100 m, nothing between; each room's
        // gateway is set and told of on its own
        moveTo(31.20108, 121.4);
        assertTrue(Collections.disjoint(backend.store.activeScene.keySet(), gateways));
        // 0.00126 degree is about 140 m, beyond 130 m: both gateways are set away.
        moveTo(31.20126, 121.4);
        waitUntil(() -> backend.store.activeScene.keySet().containsAll(gateways) && noticed("离家", "room0001", "room0002"));
        // About 110 m, still between: the away scenes remain.
        moveTo(31.20099, 121.4);
        assertTrue(backend.store.activeScene.keySet().containsAll(gateways));
        // About 90 m, under 100 m: both gateways are set home.
        moveTo(31.20081, 121.4);
        waitUntil(() -> Collections.disjoint(backend.store.activeScene.keySet(), gateways) && noticed("回家", "room0001", "room0002"));
    }

    /** The phone joins a Wi-Fi network (null: only mobile data), and Android broadcasts the change. */
    static void onWifi(String ssid) {
        Application app = app();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both NetworkInfos report connected and available; which one is active decides between
        // Wi-Fi and mobile data.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        // With ssid null the Wi-Fi slot is emptied and mobile data becomes the active network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ssid == null ? null : wifi);
        shadowOf(cm).setActiveNetworkInfo(ssid == null ? mobile : wifi);
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        // Registered receivers get the change; settle runs them.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void j39_awayAndHomeByWifi() throws Exception {
        String gateway = "WIFI39GATECAMERA0001";
        // The phone is on HomeNet before the tab opens, so the prompt is filled with it.
        onWifi("HomeNet");
        HomePageActivity home = homeWithAwayScene("13800000139", "wifi39", gateway);
        // switching on asks for the home network, filled in with the current one
        click(home, R.id.cb_open_set_model);
        confirm();
        assertEquals("HomeNet", pref("locationinfowifi"));
        assertEquals("2", pref("locationinfo"));
        startedService();

        // away on mobile data or on another network, home on the home network
        onWifi(null);
        // Mobile data counts as away.
        waitUntil(() -> backend.store.activeScene.containsKey(gateway) && lastNotice().contains("设置离家模式成功"));
        onWifi("HomeNet");
        waitUntil(() -> !backend.store.activeScene.containsKey(gateway) && lastNotice().contains("设置回家模式成功"));
        // An unknown network also counts as away.
        onWifi("Cafe");
        waitUntil(() -> backend.store.activeScene.containsKey(gateway));

        // the Wi-Fi icon turns the mode off again
        click(home, R.id.iv_location_wifi);
        assertEquals("0", pref("locationinfo"));
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
    /** J39: started again, the service keeps one listener of its mode, and stopped it keeps none; restarted by
     *  Android with no mode saved, it stops at once and listens to nothing. */
    @Test
    public void j39_serviceListensOnce() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Connectivity receivers already registered before the service, the count it must return
        // to.
        int others = shadowOf(app()).getReceiversForIntent(connectivity).size();
        for (String mode : new String[]{"0", "1"}) {
            Intent start = new Intent(app(), MyService.class).putExtra(MyService.ISGPSORWIFI, mode);
            // Two start commands then destroy: a repeated start must add no second receiver or
            // location listener, and destroy removes them.
            Robolectric.buildService(MyService.class, start).create().startCommand(0, 1).startCommand(0, 2).destroy();
            assertEquals(others, shadowOf(app()).getReceiversForIntent(connectivity).size());
            assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        }
        // Android restarts a service with a null Intent; with no mode saved it stops itself.
        MyService restarted = Robolectric.buildService(MyService.class).create().get();
        restarted.onStartCommand(null, 0, 3);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        assertEquals(others, shadowOf(app()).getReceiversForIntent(connectivity).size());
    }

    /** J39: Wi-Fi mode chosen while GPS mode runs ends GPS mode; the master switch off ends both. */
    @Test
    public void j39_modesGiveWay() throws Exception {
        onWifi("HomeNet");
        HomePageActivity home = homeWithAwayScene("13800000239", "modes39", "MODE39GATECAMERA0001");
        moveTo(31.2, 121.4);
        click(home, R.id.cb_open_set_model);
        confirm();
        click(home, R.id.ll_gps_set_model);
        confirm();
        click(home, R.id.iv_location_gps);
        assertEquals("1", pref("locationinfo"));
        click(home, R.id.ll_wifi_set_model);
        confirm();
        assertEquals("2", pref("locationinfo"));
        ImageView gps = home.findViewById(R.id.iv_location_gps), wifi = home.findViewById(R.id.iv_location_wifi);
        // Icons are compared by the drawable resource they were created from.
        assertEquals(R.drawable.location_no_select, shadowOf(gps.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.location_on_select, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        // The master switch off sets mode "0" and clears the Wi-Fi icon.
        click(home, R.id.cb_open_set_model);
        assertEquals("0", pref("locationinfo"));
        assertEquals(R.drawable.location_no_select, shadowOf(wifi.getDrawable()).getCreatedFromResId());
    }

    /** J39: a gateway that is no camera, set to away, doesn't count for the gateway cameras: one still without
     *  an away scene is sent it again on the next departure. */
    @Test
    public void j39_awayAgainUntilEveryGatewayCameraIsSet() throws Exception {
        String camera = "AWAY39GATECAMERA0001", gateway = "AWAY39PUREGATEWAY002";
        onWifi("HomeNet");
        String userid = signedIn("13800000339", "away39", "pass3939", "");
        roomWithCamera(userid, camera, "000b", "网关摄像头");
        // Type 0e09 is 3593 in decimal, the gt sent with its scene below, as 000b is 11 for the
        // camera.
        roomWithCamera(userid, gateway, "0e09", "网关");
        String away = "/cgi-bin/appserver/AppAction?function=InsertOrUpdateModel&u=" + userid + "&mi=&n="
                + URLEncoder.encode("离家模式", "utf-8") + "&cs=%5B%5D&as=%5B%5D&gi=";
        get(away + gateway + "&gt=3593");
        HomePageActivity home = myTab();
        // Only the gateway camera counts among the cameras.
        waitUntil(() -> cameras().size() == 1);
        click(home, R.id.cb_open_set_model);
        confirm();
        startedService();
        onWifi(null);
        // The first departure sets the pure gateway away; the camera has no away scene yet.
        waitUntil(() -> backend.store.activeScene.containsKey(gateway));
        get(away + camera + "&gt=11");
        // Another unknown network is another departure, and the camera is now sent its scene.
        onWifi("Cafe");
        waitUntil(() -> backend.store.activeScene.containsKey(camera));
    }
}
