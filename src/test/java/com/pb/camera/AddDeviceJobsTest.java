package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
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
import com.pb.camera.setwifi.HelpActivity;
import com.pb.camera.setwifi.SetOtherDeviceWIFIActivity;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device from HomeFragment's "+" (JOBS.md J27a-d, J29, J30). */
public class AddDeviceJobsTest extends AppTestCase {
    static final String APP = "/cgi-bin/appserver/AppAction?function=";
    private static int users;
    String userId;

    @Before
    public void signIn() throws Exception {
        userId = newUserWithRoom();
    }

    /** A new signed-in user with the room "客厅"; the app's rooms cleared as logging out does. */
    static String newUserWithRoom() throws Exception {
        GlobalRoomDeviceManager.getInstance().clear();
        RoomManager.getRoomManager().clear();
        users++;
        String userId = signedIn("1380010" + (1000 + users), "adder" + (1000 + users), "secret01", "1234");
        get(APP + "CreateGroup&u=" + userId + "&n=" + URLEncoder.encode("客厅", "utf-8"));
        return userId;
    }

    /** The naming screen as AddDeviceNotice starts it for a scanned code. */
    static SettingCameraNameActivity naming(String devid, String devtype) {
        DeviceMode device = new DeviceMode();
        device.setDevid(devid);
        device.setDevtype(devtype);
        return start(SettingCameraNameActivity.class, new Intent(app(), SettingCameraNameActivity.class)
                .putExtra("device", device).putExtra("roonPosition", 0));
    }

    /** Types the name and taps done; returns the screen started next. */
    static Intent name(SettingCameraNameActivity naming, String name) {
        type(naming, R.id.et_add_name, name);
        naming.findViewById(R.id.btn_success).performClick();
        settle();
        return shadowOf(naming).getNextStartedActivity();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen an intent names, started with it. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The class of the screen started last. */
    static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The home page with the rooms loaded. */
    static HomePageActivity home() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitUntil(() -> !RoomManager.getRoomManager().getRooms().isEmpty());
        return home;
    }

    /** Taps "+" and answers the scanner: a typed code, or one of its buttons (1 OK, 2 by hand, 3 album). */
    static Intent scanner(HomePageActivity home, String code, int button) {
        home.findViewById(R.id.home_page_add_device).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        CaptureActivity scanner = start(CaptureActivity.class, capture);
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(code);
        root.getChildAt(1 + button).performClick();
        return answer(home, capture, scanner);
    }

    /** Hands a finished screen's result back, as Android does; returns what is started next. */
    static Intent answer(Activity home, Intent request, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    /** The id and type of the device the naming screen is started for. */
    static String code(Intent naming) {
        DeviceMode device = (DeviceMode) start(SettingCameraNameActivity.class, naming).getIntent().getSerializableExtra("device");
        return device.getDevid() + " " + device.getDevtype();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The texts a view shows, each in brackets. */
    static String texts(View view) {
        String texts = view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    static Store.Device stored(String id) {
        synchronized (backend.store) {
            return backend.store.device(id);
        }
    }

    @Test
    public void j27a_scanCodeAfterCameraPermission_orPickQrPicture() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.home_page_add_device).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), started(home));

        assertEquals("PBCD1234 0005", code(scanner(home, "pbcd12340005", 1)));

        // The album: a picture of the device's QR code.
        Intent choose = scanner(home, "", 3);
        ChooseImageActivity chooser = start(ChooseImageActivity.class, choose);
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        File picture = new File(app().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            qr("PBCE5678000D", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("PBCE5678 000D", code(answer(home, choose, chooser)));
    }

    @Test
    public void j27b_typeSnAndIdCodes() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        HomePageActivity home = home();
        Intent input = scanner(home, "", 2);
        InputCodeActivity codes = start(InputCodeActivity.class, input);
        type(codes, R.id.et_sn_code, "SN0001");
        type(codes, R.id.et_id_code, "ID0001");
        codes.findViewById(R.id.btn_confirm).performClick();
        waitUntil(codes::isFinishing);
        assertEquals("PBCA1A2B3C4D5E6F7G8H 0E04", code(answer(home, input, codes)));
    }

    /** J27c, J30: the environment gateway named (its room made) and put on Wi-Fi; then an accessory. */
    @Test
    public void j27c_j30_environmentGatewayOnWifi_thenAccessory() throws Exception {
        HomePageActivity home = home();
        SetWifiJobsTest.joined("HomeWifi", 7);
        Intent gatewaySetting = name(naming("ENVG0001", "0006"), "网关");
        waitUntil(() -> stored("ENVG0001") != null);
        assertEquals("0", stored("ENVG0001").dtypes);
        assertEquals(Room.environment_room_name, backend.store.groups.get(stored("ENVG0001").gid).name);
        assertEquals("{}", get(APP + "AppNet&d=ENVG0001&t=0"));

        GateawayNetSettingActivity setting = start(GateawayNetSettingActivity.class, gatewaySetting);
        assertEquals("HomeWifi", ((EditText) setting.findViewById(R.id.edit_wifi_name)).getText().toString());
        type(setting, R.id.edit_wifi_password, "home-pass");
        setting.findViewById(R.id.tv_next).performClick();
        Intent joining = shadowOf(setting).getNextStartedActivity();
        GageawayNetConnecttingActivity connecting = start(GageawayNetConnecttingActivity.class, joining);
        // The gateway in configuration mode hears the broadcast, joins the Wi-Fi and reports to the server.
        assertArrayEquals(new String[]{"HomeWifi", "home-pass"}, EasyLinkAPI.onAir());
        backend.setOnline("ENVG0001", true);
        waitUntil(connecting::isFinishing);
        assertNull(EasyLinkAPI.onAir());
        shadowOf(setting).receiveResult(joining, shadowOf(connecting).getResultCode(), null);
        assertTrue(setting.isFinishing());

        Intent back = name(naming("ENVS0002", "0002"), "温湿");
        waitUntil(() -> stored("ENVS0002") != null);
        assertEquals(stored("ENVG0001").gid, stored("ENVS0002").gid);
        assertEquals(HomePageActivity.class.getName(), back.getComponent().getClassName());
        String shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.contains("[环境房间]") && shown.contains("[温湿]"));
    }

    /** J27d and J29: a door sensor is given to the room's gateway, then the pairing hint is shown. */
    @Test
    public void j27d_j29_sensorOnGateway_thenPairingHint() throws Exception {
        get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + userId + "&g=1001&q=GW0000010E09&a=gw");
        home();
        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class, name(naming("DOOR0001", "0009"), "前门"));
        assertEquals("gw", ((TextView) room.findViewById(R.id.tv_camera_room_select)).getText().toString());
        room.findViewById(R.id.btn_success).performClick();
        waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(stored("GW000001").gid, stored("DOOR0001").gid);

        SetOtherDeviceWIFIActivity hint = start(SetOtherDeviceWIFIActivity.class, shadowOf(room).getNextStartedActivity());
        assertEquals(R.drawable.image_window_dector, shadowOf(((ImageView) hint.findViewById(R.id.device_hint_image)).getDrawable()).getCreatedFromResId());
        hint.findViewById(R.id.tv_bottom_hint).performClick();
        assertEquals(6, shadowOf(hint).getNextStartedActivity().getIntExtra(HelpActivity.STEP_NUM, 0));
        ViewGroup buttons = (ViewGroup) hint.findViewById(R.id.tv_bottom_hint).getParent();
        buttons.getChildAt(buttons.indexOfChild(hint.findViewById(R.id.tv_bottom_hint)) - 1).performClick();
        assertEquals(HomePageActivity.class.getName(), started(hint));
    }

    /** A scanned code that is no device code (AddDeviceNotice, RegexValidateUtil). */
    @Test
    public void invalidScannedCode() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        HomePageActivity home = home();
        assertNull(scanner(home, "http://example/x", 1));
        assertEquals(home.getString(R.string.wrong_scaned_code) + "http://example/x", dialogText());
    }

    /** A name over four characters; an environment accessory before its gateway; a device bound elsewhere. */
    @Test
    public void namingAndAddingRules() throws Exception {
        String other = newUser("13800200001", "owner2001", "secret01", "1234");
        String group = get(APP + "CreateGroup&u=" + other + "&n=home").replaceAll(".*\"gid\":\"([^\"]*)\".*", "$1");
        get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + other + "&g=" + group + "&q=PBCG00010005&a=cam");
        home();
        SettingCameraNameActivity naming = naming("ENVS0009", "0002");
        type(naming, R.id.et_add_name, "五个字名称");
        assertEquals("五个字名", ((EditText) naming.findViewById(R.id.et_add_name)).getText().toString());
        naming.findViewById(R.id.btn_success).performClick();
        assertEquals(naming.getString(R.string.no_environment_gateway_detect), dialogText());
        assertNull(stored("ENVS0009"));

        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class, name(naming("PBCG0001", "0005"), "cam"));
        room.findViewById(R.id.btn_success).performClick();
        waitUntil(() -> dialogText().contains("owner2001"));
        assertEquals(room.getString(R.string.device_alreay_bind_with) + "owner2001" + room.getString(R.string.bind), dialogText());
        assertNull(shadowOf(room).getNextStartedActivity());
    }

    static Bitmap qr(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < size * size; i++)
            bitmap.setPixel(i % size, i / size, matrix.get(i % size, i / size) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }
}
