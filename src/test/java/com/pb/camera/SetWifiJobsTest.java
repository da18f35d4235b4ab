package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pb.camera.add_device.SettingCameraRoomActivity;
import com.pb.camera.setwifi.ConnectCameraNetActivity;
import com.pb.camera.setwifi.GenerateDimensionCodeActivity;
import com.pb.camera.setwifi.PrepareCameraActivity;
import com.pb.camera.setwifi.SelectCameraActivity;
import com.pb.camera.setwifi.SetWifiConstants;
import com.pb.camera.setwifi.SettingCameraNetActivity;
import com.pb.camera.setwifi.SettingCameraWifiActivity;
import com.pb.camera.utils.Encryption;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.pb.camera.AddDeviceJobsTest.app;
import static com.pb.camera.AddDeviceJobsTest.dialogText;
import static com.pb.camera.AddDeviceJobsTest.start;
import static com.pb.camera.AddDeviceJobsTest.started;
import static com.pb.camera.AddDeviceJobsTest.type;
import static com.pb.camera.AddDeviceJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Putting a camera on the home Wi-Fi (JOBS.md J28), after adding it to a room (J27d). */
public class SetWifiJobsTest extends AppTestCase {
    static final int HOME_NET = 7;

    @Before
    public void setUp() throws Exception {
        // As destroying the first step does: no self-research flag of an earlier setup stays.
        SetWifiConstants.setInstance(null);
        AddDeviceJobsTest.newUserWithRoom();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String wpa = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi()).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeWifi", "0:1", wpa, -40, 2437),
                ShadowScanResult.newInstance("IPC_PBCF", "0:2", wpa, -60, 2412), ShadowScanResult.newInstance("Other", "0:3", wpa, -80, 2462)));
        joined("HomeWifi", HOME_NET);
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Android's Wi-Fi reports that the phone is now on ssid (null: on none). */
    static void joined(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        settle();
    }

    /** Taps the step's button (XML onClick OnNextStep); returns what it starts. */
    static Intent next(Activity step) {
        step.findViewById(R.id.btn_content).performClick();
        return shadowOf(step).getNextStartedActivity();
    }

    static WifiConfiguration lastJoined() {
        return shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    static SettingCameraWifiActivity wifiStep(Intent intent) {
        SettingCameraWifiActivity step = start(SettingCameraWifiActivity.class, intent);
        waitUntil(() -> ((TextView) step.findViewById(R.id.tv_wifi_name)).getText().length() > 0);
        assertEquals("HomeWifi", ((TextView) step.findViewById(R.id.tv_wifi_name)).getText().toString());
        return step;
    }

    /** J27d, J28: the camera put in a room, then given the home Wi-Fi through its own access point. */
    @Test
    public void j27d_j28_cameraIntoRoomThenOntoHomeWifi() throws Exception {
        HomePageActivity home = AddDeviceJobsTest.home();
        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class,
                AddDeviceJobsTest.name(AddDeviceJobsTest.naming("PBCF0001", "0005"), "门口"));
        room.findViewById(R.id.btn_success).performClick();
        waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals("门口", stored("PBCF0001").alias);
        assertTrue(AddDeviceJobsTest.texts(home.getWindow().getDecorView()).contains("[门口]"));

        SettingCameraNetActivity net = start(SettingCameraNetActivity.class, shadowOf(room).getNextStartedActivity());
        SelectCameraActivity select = start(SelectCameraActivity.class, next(start(PrepareCameraActivity.class, next(net))));
        idle(1, TimeUnit.SECONDS);
        ListView list = select.findViewById(R.id.lv_ipc_wifi);
        assertEquals(1, list.getAdapter().getCount());
        select.findViewById(R.id.tv_bottom_hint).performClick();
        assertEquals(3, shadowOf(select).getNextStartedActivity().getIntExtra("step", 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("\"IPC_PBCF\"", lastJoined().SSID);
        assertEquals("\"12345678\"", lastJoined().preSharedKey);
        // On the camera's own Wi-Fi the LAN search finds that camera.
        IOTCAPIs.IOTC_Session_Close(IOTCAPIs.IOTC_Connect_ByUID("PBCF0001"));
        joined("IPC_PBCF", 8);
        idle(2, TimeUnit.SECONDS);

        SettingCameraWifiActivity wifiStep = wifiStep(shadowOf(select).getNextStartedActivity());
        type(wifiStep, R.id.et_wifi_password, "home-pass");
        ConnectCameraNetActivity connect = start(ConnectCameraNetActivity.class, next(wifiStep));
        waitUntil(() -> shadowOf(wifi()).getLastEnabledNetwork().first == HOME_NET);
        assertEquals("HomeWifi", cameraWifi("PBCF0001"));
        joined("HomeWifi", HOME_NET);
        waitUntil(() -> Encryption.encodeDes("12345678").equals(backend.store.cameraPasswords.get("PBCF0001")));
        connect.findViewById(R.id.btn_voice_success).performClick();
        assertEquals(HomePageActivity.class.getName(), started(connect));
    }

    /** J28 for a self-research camera: it reads the home Wi-Fi from a QR code on the phone's screen. */
    @Test
    public void j28_selfResearchCameraReadsWifiQrCode() throws Exception {
        Intent intent = new Intent(app(), SettingCameraNetActivity.class).putExtra("UUID", "PBCH0001").putExtra("DeviceType", "3588");
        SettingCameraWifiActivity wifiStep = wifiStep(next(start(PrepareCameraActivity.class, next(start(SettingCameraNetActivity.class, intent)))));
        type(wifiStep, R.id.et_wifi_password, "home-pass");
        GenerateDimensionCodeActivity code = start(GenerateDimensionCodeActivity.class, next(wifiStep));
        ViewGroup content = code.findViewById(R.id.fv_content);
        waitUntil(() -> content.getChildCount() > 0);
        assertEquals("WIFI:T:WPA;S:HomeWifi;P:home-pass;;", decode(((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap()));
        assertEquals("\"HomeWifi\"", lastJoined().SSID);

        ConnectCameraNetActivity connect = start(ConnectCameraNetActivity.class, next(code));
        connect.findViewById(R.id.btn_voice_success).performClick();
        assertEquals(HomePageActivity.class.getName(), started(connect));
    }

    /** The phone fails to join the camera's Wi-Fi by itself; the user joins it in the system settings. */
    @Test
    public void j28_cameraWifiJoinedByHand() {
        ActivityController<SelectCameraActivity> select = Robolectric.buildActivity(SelectCameraActivity.class,
                new Intent(app(), SelectCameraActivity.class).putExtra("UUID", "PBCK0001").putExtra("DeviceType", "5")).setup();
        idle(1, TimeUnit.SECONDS);
        ListView list = select.get().findViewById(R.id.lv_ipc_wifi);
        list.performItemClick(list.getChildAt(0), 0, 0);
        joined(null, -1);
        joined("HomeWifi", HOME_NET);
        idle(4, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(select.get()).getNextStartedActivity().getAction());
        select.pause().stop();
        joined("IPC_PBCF", 8);
        select.restart().start().resume();
        assertEquals("IPC_PBCF", start(SettingCameraWifiActivity.class, shadowOf(select.get()).getNextStartedActivity()).getIntent().getStringExtra("wifiSSID"));
    }

    /** A LAN search answered by another camera, and an empty Wi-Fi password. */
    @Test
    public void wifiStepRules() throws Exception {
        IOTCAPIs.IOTC_Session_Close(IOTCAPIs.IOTC_Connect_ByUID("OTHERCAM01"));
        SettingCameraWifiActivity wifiStep = wifiStep(new Intent(app(), SettingCameraWifiActivity.class)
                .putExtra("UUID", "PBCJ0001").putExtra("DeviceType", "5").putExtra("wifiSSID", "IPC_PBCJ"));
        waitUntil(() -> dialogText().equals(wifiStep.getString(R.string.wrong_connected_wifi)));
        AlertDialog wrongWifi = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(next(wifiStep));
        assertEquals(wifiStep.getString(R.string.input_password_empty_hint), dialogText());
        wrongWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(wifiStep.isFinishing());
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The Wi-Fi the stand-in camera was told to join (IO 836 GETWIFI). */
    static String cameraWifi(String uid) {
        int sid = IOTCAPIs.IOTC_Connect_ByUID(uid);
        int av = AVAPIs.avClientStart(sid, "admin", "12345678", 5, new int[1], 0);
        AVAPIs.avSendIOCtrl(av, 836, new byte[4], 4);
        byte[] reply = new byte[100];
        AVAPIs.avRecvIOCtrl(av, new int[1], reply, reply.length, 1000);
        IOTCAPIs.IOTC_Session_Close(sid);
        return new String(reply, 0, 32).trim();
    }
}
