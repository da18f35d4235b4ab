/*
 * Drives the add-device screens under Robolectric against a backend reached through get(...) and
 * read via backend.store: scanning or typing a device code, naming it, choosing a room, and
 * joining cameras and gateways to Wi-Fi. signIn runs before each test. It clears the room and
 * device singletons and the Wi-Fi step state, signs in a freshly numbered user, creates a group,
 * fakes three Wi-Fi scan results and reports the phone on HomeWifi. Static helpers start each
 * screen from the intent the previous one produced, tap views by id, hand results back and read
 * dialogs, view texts and stored devices. Asynchronous work is awaited with waitUntil, settle and
 * idle.
 */
package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mxchip.easylink.EasyLinkAPI;
import com.pb.camera.add_device.SettingCameraNameActivity;
import com.pb.camera.add_device.SettingCameraRoomActivity;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Room;
import com.pb.camera.environment.GageawayNetConnecttingActivity;
import com.pb.camera.environment.GateawayNetSettingActivity;
import com.pb.camera.jph.activity.InputCodeActivity;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.setwifi.ChooseImageActivity;
import com.pb.camera.setwifi.ConnectCameraNetActivity;
import com.pb.camera.setwifi.GenerateDimensionCodeActivity;
import com.pb.camera.setwifi.HelpActivity;
import com.pb.camera.setwifi.PrepareCameraActivity;
import com.pb.camera.setwifi.SelectCameraActivity;
import com.pb.camera.setwifi.SetOtherDeviceWIFIActivity;
import com.pb.camera.setwifi.SetWifiConstants;
import com.pb.camera.setwifi.SettingCameraNetActivity;
import com.pb.camera.setwifi.SettingCameraWifiActivity;
import com.pb.camera.utils.Encryption;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device from HomeFragment's "+" and putting it on the network (JOBS.md J27a-d, J28-J30). */
public class AddDeviceJobsTest extends AppTestCase {
    /**
     * Path prefix of the app-server action endpoint; callers append the function name and its
     * query parameters, as in APP + "CreateGroup&u=...".
     */
    static final String APP = "/cgi-bin/appserver/AppAction?function=";
    /**
     * Network id that joined reports for HomeWifi; j27d_j28 waits until the last enabled network
     * equals it to see the phone moved back to the home Wi-Fi.
     */
    static final int HOME_NET = 7;
    /**
     * Static so the count survives JUnit's fresh instance per test, giving each sign-in a distinct
     * phone number and name.
     */
    private static int users;
    /**
     * Set by signIn: the signed-in user's id and the gid of the group created for that user.
     */
    String userId, gid;

    @Before
    public void signIn() throws Exception {
        // As logging out and destroying the first Wi-Fi step do: no rooms or flags of an earlier test stay.
        GlobalRoomDeviceManager.getInstance().clear();
        RoomManager.getRoomManager().clear();
        SetWifiConstants.setInstance(null);
        // Incremented before use, so the first sign-in uses phone "1380010" + 1001 = 13800101001
        // and name adder1001.
        users++;
        // The returned id is passed as u= in the later server calls.
        userId = signedIn("1380010" + (1000 + users), "adder" + (1000 + users), "secret01", "1234");
        // The group name is URL-encoded because it is non-ASCII text in a query string; the greedy
        // regex keeps only the last "gid" value of the reply, and a reply without one is left
        // unchanged.
        gid = get(APP + "CreateGroup&u=" + userId + "&n=" + URLEncoder.encode("客厅", "utf-8")).replaceAll(".*\"gid\":\"([^\"]*)\".*", "$1");
        // Android requires location permission to read Wi-Fi scan results, so it is granted before
        // any screen starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One capability string for all three networks, so each reads as a WPA2-PSK network.
        String wpa = "[WPA2-PSK-CCMP][ESS]";
        // Signal strengths -40, -60 and -80 dBm put HomeWifi first and Other last; the final
        // argument is the frequency in MHz. IPC_PBCF is the camera network the camera tests later
        // join.
        shadowOf(wifi()).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeWifi", "0:1", wpa, -40, 2437),
                ShadowScanResult.newInstance("IPC_PBCF", "0:2", wpa, -60, 2412), ShadowScanResult.newInstance("Other", "0:3", wpa, -80, 2462)));
        // The phone starts on HomeWifi with id HOME_NET; wifiStep asserts that this name is shown.
        joined("HomeWifi", HOME_NET);
    }

    /** The naming screen as AddDeviceNotice starts it for a scanned code. */
    static SettingCameraNameActivity naming(String devid, String devtype) {
        // A serializable DeviceMode, passed as the "device" extra that code() later reads back.
        DeviceMode device = new DeviceMode();
        device.setDevid(devid);
        device.setDevtype(devtype);
        // The extra keys, including "roonPosition", must match what the naming screen reads; start
        // also checks that the intent targets that screen.
        return start(SettingCameraNameActivity.class, new Intent(app(), SettingCameraNameActivity.class)
                .putExtra("device", device).putExtra("roonPosition", 0));
    }

    /** Types the name and taps done; returns the screen started next. */
    static Intent name(SettingCameraNameActivity naming, String name) {
        type(naming, R.id.et_add_name, name);
        tap(naming, R.id.btn_success);
        // Lets the tap's background work and posted messages run before the started intent is
        // read.
        settle();
        // Consumes the next started intent; null if the tap started nothing, such as when a dialog
        // was shown instead.
        return shadowOf(naming).getNextStartedActivity();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen an intent names, started with it. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A wrong navigation fails here, rather than a screen of the wrong class being built from
        // the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so views and listeners exist
        // when the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The class of the screen started last. */
    static String started(Activity screen) {
        // Consumes the intent, so a second call sees the one after it; throws NullPointerException
        // if nothing was started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The home page with the rooms loaded. */
    static HomePageActivity home() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Rooms arrive asynchronously; waiting makes the room list non-empty before callers open
        // the add-device flow.
        waitUntil(() -> !RoomManager.getRoomManager().getRooms().isEmpty());
        return home;
    }

    /** Taps "+" and answers the scanner: a typed code, or one of its buttons (1 OK, 2 by hand, 3 album). */
    static Intent scanner(HomePageActivity home, String code, int button) {
        // With camera permission already held, "+" starts the scanner directly; j27a covers the
        // permission request.
        tap(home, R.id.home_page_add_device);
        Intent capture = shadowOf(home).getNextStartedActivity();
        CaptureActivity scanner = start(CaptureActivity.class, capture);
        // The scanner's views are reached by position: the first child of the content frame is its
        // root.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(code);
        // The buttons follow the text field at child 1, so button 1 is child 2, button 2 is child
        // 3 and button 3 (album) is child 4.
        root.getChildAt(1 + button).performClick();
        // The scanner must have finished by now for answer to pass its result back.
        return answer(home, capture, scanner);
    }

    /** Hands a finished screen's result back, as Android does; returns what is started next. */
    static Intent answer(Activity home, Intent request, Activity done) {
        // A screen that did not finish has no result to deliver, so a flow that stayed open fails
        // here.
        assertTrue(done.isFinishing());
        // receiveResult calls home's onActivityResult with the request code of that intent, as
        // Android does when the screen returns.
        shadowOf(home).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Null when home handles the result without starting a screen, as for an invalid code.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The id and type of the device the naming screen is started for. */
    static String code(Intent naming) {
        // Builds the naming screen only to read its extra back; the result is id and type joined
        // by one space, e.g. "PBCD1234 0005".
        DeviceMode device = (DeviceMode) start(SettingCameraNameActivity.class, naming).getIntent().getSerializableExtra("device");
        return device.getDevid() + " " + device.getDevtype();
    }

    /** The message of the dialog showing last, or "". */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest, so isShowing filters it out; a dialog
        // without an android.R.id.message view also yields "".
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The texts a view shows, each in brackets. */
    static String texts(View view) {
        // A TextView with empty text still adds "[]".
        String texts = view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "";
        // Depth first in child order, so a layout holding texts "a" then "b" gives "[a][b]".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    static Store.Device stored(String id) {
        // The store is locked because the backend serves requests on other threads; the result is
        // null until the device has been added.
        synchronized (backend.store) {
            return backend.store.device(id);
        }
    }

    @Test
    public void j27a_scanCodeAfterCameraPermission_orPickQrPicture() throws Exception {
        HomePageActivity home = home();
        tap(home, R.id.home_page_add_device);
        // Without the camera permission, the tap asks for it instead of opening the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call back by itself, so the grant is delivered by hand with the
        // request's own code.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), started(home));

        // The lowercase 12-character code comes back upper-cased and split after 8 characters: id
        // PBCD1234, type 0005.
        assertEquals("PBCD1234 0005", code(scanner(home, "pbcd12340005", 1)));

        // The album: a picture of the device's QR code.
        Intent choose = scanner(home, "", 3);
        // The chooser starts a picker as soon as it opens; that intent is needed to hand the
        // picked file back.
        ChooseImageActivity chooser = start(ChooseImageActivity.class, choose);
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        // The picked picture is written to the app cache and returned as a file: URI.
        File picture = new File(app().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Encodes the code at 300 by 300 pixels; the quality value 100 has no effect for
            // lossless PNG.
            qr("PBCE5678000D", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The album path gives the same split: "PBCE5678000D" becomes id PBCE5678 and type 000D.
        assertEquals("PBCE5678 000D", code(answer(home, choose, chooser)));
    }

    @Test
    public void j27b_typeSnAndIdCodes() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        HomePageActivity home = home();
        // Button 2 means entering codes by hand; the scanner's result makes home start
        // InputCodeActivity.
        Intent input = scanner(home, "", 2);
        InputCodeActivity codes = start(InputCodeActivity.class, input);
        type(codes, R.id.et_sn_code, "SN0001");
        type(codes, R.id.et_id_code, "ID0001");
        tap(codes, R.id.btn_confirm);
        // Confirm finishes the screen only after background work, so the test polls isFinishing.
        waitUntil(codes::isFinishing);
        // The device code from the typed SN and ID codes is checked in the same id-space-type form
        // as a scanned one.
        assertEquals("PBCA1A2B3C4D5E6F7G8H 0E04", code(answer(home, input, codes)));
    }

    /** J27c, J30: the environment gateway named (its room made) and put on Wi-Fi; then an accessory. */
    @Test
    public void j27c_j30_environmentGatewayOnWifi_thenAccessory() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        get(APP + "CreateGroup&u=" + userId + "&n=" + URLEncoder.encode("书房", "utf-8")); // the environment room's page is not built
        HomePageActivity home = home();
        // The scanned code gives ENVG0001 of type 0006; naming it returns the gateway Wi-Fi
        // setting screen rather than a room picker.
        Intent gatewaySetting = name(start(SettingCameraNameActivity.class, scanner(home, "envg00010006", 1)), "网关");
        // The device is stored after background requests, so the test polls the store.
        waitUntil(() -> stored("ENVG0001") != null);
        assertEquals("0", stored("ENVG0001").dtypes);
        // The gateway is put in a group named Room.environment_room_name, the room made for it.
        assertEquals(Room.environment_room_name, backend.store.groups.get(stored("ENVG0001").gid).name);
        // Queried before the gateway is marked online, AppNet answers an empty JSON object.
        assertEquals("{}", get(APP + "AppNet&d=ENVG0001&t=0"));

        GateawayNetSettingActivity setting = start(GateawayNetSettingActivity.class, gatewaySetting);
        // The SSID field is prefilled from the phone's current Wi-Fi, set to HomeWifi in signIn.
        assertEquals("HomeWifi", text(setting, R.id.edit_wifi_name));
        type(setting, R.id.edit_wifi_password, "home-pass");
        tap(setting, R.id.tv_next);
        Intent joining = shadowOf(setting).getNextStartedActivity();
        GageawayNetConnecttingActivity connecting = start(GageawayNetConnecttingActivity.class, joining);
        // The gateway in configuration mode hears the broadcast, joins the Wi-Fi and reports to the server.
        assertArrayEquals(new String[]{"HomeWifi", "home-pass"}, EasyLinkAPI.onAir());
        // Marking the gateway online in the backend is what lets the connecting screen finish.
        backend.setOnline("ENVG0001", true);
        waitUntil(connecting::isFinishing);
        // Null once the connecting screen has stopped broadcasting.
        assertNull(EasyLinkAPI.onAir());
        // The connecting screen's result code, with no data, is handed back; on it the setting
        // screen finishes.
        shadowOf(setting).receiveResult(joining, shadowOf(connecting).getResultCode(), null);
        assertTrue(setting.isFinishing());

        // An accessory of type 0002, added once its gateway exists; naming it leads straight back
        // to the home page.
        Intent back = name(start(SettingCameraNameActivity.class, scanner(home, "envs00020002", 1)), "温湿");
        waitUntil(() -> stored("ENVS0002") != null);
        // The accessory joins the gateway's group.
        assertEquals(stored("ENVG0001").gid, stored("ENVS0002").gid);
        assertEquals(HomePageActivity.class.getName(), back.getComponent().getClassName());
        // the readings fetched for the added devices reach the title bar
        waitUntil(() -> home.findViewById(R.id.environment_info_container).getVisibility() == View.VISIBLE);
        ((ViewPager) home.findViewById(R.id.home_page_viewpager)).setCurrentItem(2);
        // After switching to page 2, settling lets that page's views be built, so their texts
        // appear in the decor view.
        settle();
        String shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.contains("[环境房间]") && shown.contains("[温湿]"));
    }

    /** J27d and J29: a door sensor is given to the room's gateway, then the pairing hint is shown. */
    @Test
    public void j27d_j29_sensorOnGateway_thenPairingHint() throws Exception {
        get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + userId + "&g=" + gid + "&q=GW0000010E09&a=gw");
        // Loads the rooms so the room picker knows the group holding the gateway.
        home();
        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class, name(naming("DOOR0001", "0009"), "前门"));
        // The picker preselects "gw", the a= value the gateway was added with.
        assertEquals("gw", text(room, R.id.tv_camera_room_select));
        tap(room, R.id.btn_success);
        // peek does not consume the intent, so it is still there for getNextStartedActivity below.
        waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(stored("GW000001").gid, stored("DOOR0001").gid);

        SetOtherDeviceWIFIActivity hint = start(SetOtherDeviceWIFIActivity.class, shadowOf(room).getNextStartedActivity());
        // getCreatedFromResId tells which drawable resource the hint image was loaded from.
        assertEquals(R.drawable.image_window_dector, shadowOf(((ImageView) hint.findViewById(R.id.device_hint_image)).getDrawable()).getCreatedFromResId());
        tap(hint, R.id.tv_bottom_hint);
        // The help screen is opened at step 6 from this hint.
        assertEquals(6, shadowOf(hint).getNextStartedActivity().getIntExtra(HelpActivity.STEP_NUM, 0));
        ViewGroup buttons = (ViewGroup) hint.findViewById(R.id.tv_bottom_hint).getParent();
        // The button before tv_bottom_hint in their shared parent is found by index: one less than
        // tv_bottom_hint's.
        buttons.getChildAt(buttons.indexOfChild(hint.findViewById(R.id.tv_bottom_hint)) - 1).performClick();
        assertEquals(HomePageActivity.class.getName(), started(hint));
    }

    /** A scanned code that is no device code (AddDeviceNotice, RegexValidateUtil). */
    @Test
    public void invalidScannedCode() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        HomePageActivity home = home();
        // A code that is no device code starts nothing, so answer returns null.
        assertNull(scanner(home, "http://example/x", 1));
        // The dialog shows the wrong-code message followed by the scanned text itself.
        assertEquals(home.getString(R.string.wrong_scaned_code) + "http://example/x", dialogText());
    }

    /** A name over four characters; an environment accessory before its gateway; a device bound elsewhere. */
    @Test
    public void namingAndAddingRules() throws Exception {
        // A second user owns PBCG0001 in their own group, so the signed-in user's add is refused
        // with that owner's name.
        String other = newUser("13800200001", "owner2001", "secret01", "1234");
        String group = get(APP + "CreateGroup&u=" + other + "&n=home").replaceAll(".*\"gid\":\"([^\"]*)\".*", "$1");
        get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + other + "&g=" + group + "&q=PBCG00010005&a=cam");
        home();
        SettingCameraNameActivity naming = naming("ENVS0009", "0002");
        type(naming, R.id.et_add_name, "五个字名称");
        // The field keeps only the first four characters of the five typed.
        assertEquals("五个字名", text(naming, R.id.et_add_name));
        tap(naming, R.id.btn_success);
        // With no environment gateway in the user's groups, the accessory is refused by a dialog
        // and nothing is stored.
        assertEquals(naming.getString(R.string.no_environment_gateway_detect), dialogText());
        assertNull(stored("ENVS0009"));

        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class, name(naming("PBCG0001", "0005"), "cam"));
        tap(room, R.id.btn_success);
        // The bind-conflict dialog comes after a server round trip, so the test waits for the
        // owner's name.
        waitUntil(() -> dialogText().contains("owner2001"));
        assertEquals(room.getString(R.string.device_alreay_bind_with) + "owner2001" + room.getString(R.string.bind), dialogText());
    }

    /** J27d: once the room screen has been in the background, a room made there is still added and its progress closes. */
    @Test
    public void j27d_newRoomAfterScreenWasInBackground() {
        home();
        // The screen goes through pause, stop, restart, start and resume before use, the lifecycle
        // path this test covers.
        SettingCameraRoomActivity room = Robolectric.buildActivity(SettingCameraRoomActivity.class,
                name(naming("PBCF0002", "0005"), "门口")).setup().pause().stop().restart().start().resume().get();
        tap(room, R.id.tv_add_new_room);
        // The latest dialog is the add-room dialog just opened.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_roomname)).setText("书房");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            // Locked like stored(), since the backend changes groups on its own threads.
            synchronized (backend.store) {
                return backend.store.groups.values().stream().anyMatch(g -> g.name.equals("书房"));
            }
        });
        // Lets the reply's handler run, so the progress dialog is dismissed before the check.
        settle();
        assertFalse("progress dialog still showing", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RoomManager.getRoomManager().getRooms().stream().anyMatch(r -> "书房".equals(r.getName())));
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Android's Wi-Fi reports that the phone is now on ssid (null: on none). */
    static void joined(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Null maps to "<unknown ssid>", the value Android reports when not on a network.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        // Only the broadcast notifies the app's receivers; setting the connection info alone sends
        // no event.
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        settle();
    }

    /** Taps the step's button (XML onClick OnNextStep); returns what it starts. */
    static Intent next(Activity step) {
        tap(step, R.id.btn_content);
        return shadowOf(step).getNextStartedActivity();
    }

    static WifiConfiguration lastJoined() {
        // getLastEnabledNetwork().first is the network id of the last enableNetwork call; its
        // saved configuration holds SSID and key in quotes.
        return shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    static SettingCameraWifiActivity wifiStep(Intent intent) {
        SettingCameraWifiActivity step = start(SettingCameraWifiActivity.class, intent);
        // The Wi-Fi name is filled in asynchronously, so the test waits for it before reading.
        waitUntil(() -> ((TextView) step.findViewById(R.id.tv_wifi_name)).getText().length() > 0);
        assertEquals("HomeWifi", text(step, R.id.tv_wifi_name));
        return step;
    }

    /** J27d, J28: the camera put in a room, then given the home Wi-Fi through its own access point. */
    @Test
    public void j27d_j28_cameraIntoRoomThenOntoHomeWifi() throws Exception {
        HomePageActivity home = home();
        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class,
                name(naming("PBCF0001", "0005"), "门口"));
        tap(room, R.id.btn_success);
        waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals("门口", stored("PBCF0001").alias);
        // The home page already shows the new alias without being rebuilt.
        assertTrue(texts(home.getWindow().getDecorView()).contains("[门口]"));

        SettingCameraNetActivity net = start(SettingCameraNetActivity.class, shadowOf(room).getNextStartedActivity());
        // The net screen's button starts PrepareCameraActivity, whose button starts
        // SelectCameraActivity.
        SelectCameraActivity select = start(SelectCameraActivity.class, next(start(PrepareCameraActivity.class, next(net))));
        // One second lets the camera list fill from the scan results.
        idle(1, TimeUnit.SECONDS);
        ListView list = select.findViewById(R.id.lv_ipc_wifi);
        // Of the three scan results, only IPC_PBCF is listed.
        assertEquals(1, list.getAdapter().getCount());
        tap(select, R.id.tv_bottom_hint);
        // The hint opens the help screen at step 3.
        assertEquals(3, shadowOf(select).getNextStartedActivity().getIntExtra("step", 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The phone joins the camera network with the quoted SSID and key "12345678".
        assertEquals("\"IPC_PBCF\"", lastJoined().SSID);
        assertEquals("\"12345678\"", lastJoined().preSharedKey);
        // On the camera's own Wi-Fi the LAN search finds that camera.
        IOTCAPIs.IOTC_Session_Close(IOTCAPIs.IOTC_Connect_ByUID("PBCF0001"));
        // The phone is reported on the camera network with id 8; the two seconds let the LAN
        // search run and the Wi-Fi step start.
        joined("IPC_PBCF", 8);
        idle(2, TimeUnit.SECONDS);

        SettingCameraWifiActivity wifiStep = wifiStep(shadowOf(select).getNextStartedActivity());
        type(wifiStep, R.id.et_wifi_password, "home-pass");
        ConnectCameraNetActivity connect = start(ConnectCameraNetActivity.class, next(wifiStep));
        // After the home Wi-Fi is sent to the camera, the app moves the phone back to network
        // HOME_NET.
        waitUntil(() -> shadowOf(wifi()).getLastEnabledNetwork().first == HOME_NET);
        assertEquals("HomeWifi", cameraWifi("PBCF0001"));
        joined("HomeWifi", HOME_NET);
        // The camera password reaches the server in the form Encryption.encodeDes gives
        // "12345678".
        waitUntil(() -> Encryption.encodeDes("12345678").equals(backend.store.cameraPasswords.get("PBCF0001")));
        tap(connect, R.id.btn_voice_success);
        assertEquals(HomePageActivity.class.getName(), started(connect));
    }

    /**
     * J35b: a reset camera's Wi-Fi step left before the phone is back on the home Wi-Fi; the home page uploads
     * the default password, again for a second camera reset in the same session.
     */
    @Test
    public void j35b_leftWifiStepGetsTheDefaultPasswordUploaded() throws Exception {
        String[] cameras = {"PBCR0001", "PBCR0002"};
        // Each camera is added to the group as the id followed by type 0005, and the server gets a
        // DES-encoded old password for it.
        for (String id : cameras) {
            get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + userId + "&g=" + gid + "&q=" + id + "0005&a=" + id);
            get(APP + "camera&c=" + id + "&t=5&p=" + URLEncoder.encode(Encryption.encodeDes("oldpass1"), "utf-8"));
        }
        home();
        // Waits until the app lists both cameras.
        waitUntil(() -> GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices().size() == 2);
        // The phone is on the camera network when each Wi-Fi step starts, and is never reported
        // back on HomeWifi.
        joined("IPC_PBCF", 8);
        for (String id : cameras) {
            SettingCameraWifiActivity wifiStep = wifiStep(new Intent(app(), SettingCameraWifiActivity.class)
                    .putExtra("UUID", id).putExtra("DeviceType", "5").putExtra("wifiSSID", "IPC_PBCF"));
            type(wifiStep, R.id.et_wifi_password, "home-pass");
            // The connecting screen is built and torn down at once, so the step is left before the
            // phone returns to HomeWifi.
            Robolectric.buildActivity(ConnectCameraNetActivity.class, next(wifiStep)).setup().pause().stop().destroy();
            // Each camera's stored password is replaced by the DES form of "12345678", the second
            // one in the same session too.
            waitUntil(() -> Encryption.encodeDes("12345678").equals(backend.store.cameraPasswords.get(id)));
        }
    }

    /** J28 for a self-research camera: it reads the home Wi-Fi from a QR code on the phone's screen. */
    @Test
    public void j28_selfResearchCameraReadsWifiQrCode() throws Exception {
        // Device type 3588 is the one whose Wi-Fi step leads to a QR code on screen.
        Intent intent = new Intent(app(), SettingCameraNetActivity.class).putExtra("UUID", "PBCH0001").putExtra("DeviceType", "3588");
        // Three steps chained: the net screen, then the prepare screen, then the Wi-Fi step.
        SettingCameraWifiActivity wifiStep = wifiStep(next(start(PrepareCameraActivity.class, next(start(SettingCameraNetActivity.class, intent)))));
        joined("HomeWifi", HOME_NET); // no camera Wi-Fi to leave: no warning
        assertEquals("", dialogText());
        type(wifiStep, R.id.et_wifi_password, "home-pass");
        // For this device type the Wi-Fi step's button starts the QR screen instead of the
        // connecting screen.
        GenerateDimensionCodeActivity code = start(GenerateDimensionCodeActivity.class, next(wifiStep));
        ViewGroup content = code.findViewById(R.id.fv_content);
        // The QR image is added to the container asynchronously.
        waitUntil(() -> content.getChildCount() > 0);
        // The picture decodes to the WIFI: text carrying security type, SSID and password.
        assertEquals("WIFI:T:WPA;S:HomeWifi;P:home-pass;;", decode(((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap()));
        assertEquals("\"HomeWifi\"", lastJoined().SSID);

        ConnectCameraNetActivity connect = start(ConnectCameraNetActivity.class, next(code));
        tap(connect, R.id.btn_voice_success);
        assertEquals(HomePageActivity.class.getName(), started(connect));
    }

    /** The phone fails to join the camera's Wi-Fi by itself; the user joins it in the system settings. */
    @Test
    public void j28_cameraWifiJoinedByHand() {
        // The controller is kept so the screen can be paused and resumed around the visit to the
        // system settings.
        ActivityController<SelectCameraActivity> select = Robolectric.buildActivity(SelectCameraActivity.class,
                new Intent(app(), SelectCameraActivity.class).putExtra("UUID", "PBCK0001").putExtra("DeviceType", "5")).setup();
        idle(1, TimeUnit.SECONDS);
        ListView list = select.get().findViewById(R.id.lv_ipc_wifi);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The phone drops off Wi-Fi and lands on HomeWifi instead of the camera network.
        joined(null, -1);
        joined("HomeWifi", HOME_NET);
        // Four seconds for the app to notice the failed join and show its dialog.
        idle(4, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(select.get()).getNextStartedActivity().getAction());
        select.pause().stop();
        // The user joins the camera network while the screen is stopped; on resume the screen
        // moves on to the Wi-Fi step with that SSID.
        joined("IPC_PBCF", 8);
        select.restart().start().resume();
        assertEquals("IPC_PBCF", start(SettingCameraWifiActivity.class, shadowOf(select.get()).getNextStartedActivity()).getIntent().getStringExtra("wifiSSID"));
    }

    /** A LAN search answered by another camera, and an empty Wi-Fi password. */
    @Test
    public void wifiStepRules() throws Exception {
        // Opens OTHERCAM01, so the LAN search is answered by a camera other than PBCJ0001.
        IOTCAPIs.IOTC_Session_Close(IOTCAPIs.IOTC_Connect_ByUID("OTHERCAM01"));
        SettingCameraWifiActivity wifiStep = wifiStep(new Intent(app(), SettingCameraWifiActivity.class)
                .putExtra("UUID", "PBCJ0001").putExtra("DeviceType", "5").putExtra("wifiSSID", "IPC_PBCJ"));
        waitUntil(() -> dialogText().equals(wifiStep.getString(R.string.wrong_connected_wifi)));
        AlertDialog wrongWifi = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the password empty, next starts nothing and a new dialog asks for a password while
        // the wrong-Wi-Fi dialog stays.
        assertNull(next(wifiStep));
        assertEquals(wifiStep.getString(R.string.input_password_empty_hint), dialogText());
        // OK on the wrong-Wi-Fi dialog ends the step.
        wrongWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(wifiStep.isFinishing());
    }

    /** J28: the phone leaving the camera's Wi-Fi on the Wi-Fi step is warned of, and OK ends the step. */
    @Test
    public void j28_leavingCameraWifiWarns() {
        // Opens PBCF0001, so the LAN search on the camera network finds the expected camera and no
        // wrong-Wi-Fi dialog appears.
        IOTCAPIs.IOTC_Session_Close(IOTCAPIs.IOTC_Connect_ByUID("PBCF0001"));
        joined("IPC_PBCF", 8);
        SettingCameraWifiActivity wifiStep = wifiStep(new Intent(app(), SettingCameraWifiActivity.class)
                .putExtra("UUID", "PBCF0001").putExtra("DeviceType", "5").putExtra("wifiSSID", "IPC_PBCF"));
        joined("HomeWifi", HOME_NET);
        // Moving to HomeWifi while on the step brings up the disconnect warning.
        assertEquals(wifiStep.getString(R.string.disconnect_with_ipc), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(wifiStep.isFinishing());
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are copied row by row with stride w.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns luminance into black and white for the QR reader, which throws if
        // no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The Wi-Fi the stand-in camera was told to join (IO 836 GETWIFI). */
    static String cameraWifi(String uid) {
        // Connects by uid, then starts an AV client as admin with password "12345678".
        int sid = IOTCAPIs.IOTC_Connect_ByUID(uid);
        int av = AVAPIs.avClientStart(sid, "admin", "12345678", 5, new int[1], 0);
        // The request carries a zeroed 4-byte body.
        AVAPIs.avSendIOCtrl(av, 836, new byte[4], 4);
        byte[] reply = new byte[100];
        // Waits up to 1000 ms for the reply.
        AVAPIs.avRecvIOCtrl(av, new int[1], reply, reply.length, 1000);
        IOTCAPIs.IOTC_Session_Close(sid);
        // The first 32 bytes hold the SSID; trim drops the zero padding, because String.trim
        // removes every character up to U+0020.
        return new String(reply, 0, 32).trim();
    }

    static Bitmap qr(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // i walks the pixels row by row: x = i % size, y = i / size, so with size 300, i = 301 is
        // x 1, y 1.
        for (int i = 0; i < size * size; i++)
            bitmap.setPixel(i % size, i / size, matrix.get(i % size, i / size) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }
}
