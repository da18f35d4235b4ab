package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pb.camera.add_device.SettingCameraRoomActivity;
import com.pb.camera.setwifi.ConnectCameraNetActivity;
import com.pb.camera.setwifi.HelpActivity;
import com.pb.camera.setwifi.PrepareCameraActivity;
import com.pb.camera.setwifi.SelectCameraActivity;
import com.pb.camera.setwifi.SettingCameraNetActivity;
import com.pb.camera.setwifi.SettingCameraWifiActivity;
import com.pb.camera.utils.Encryption;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static com.pb.camera.AddDeviceJobsTest.home;
import static com.pb.camera.AddDeviceJobsTest.name;
import static com.pb.camera.AddDeviceJobsTest.naming;
import static com.pb.camera.AddDeviceJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Putting a camera on the home Wi-Fi (JOBS.md J28), from adding it to a room (J27d). */
public class SetWifiJobsTest extends AppTestCase {
    static final int HOME_NET = 7;

    @Before
    public void setUp() throws Exception {
        AddDeviceJobsTest.newUserWithRoom();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWifi", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("IPC_PBCF", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
                ShadowScanResult.newInstance("Neighbour", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -80, 2462)));
        joined("HomeWifi", HOME_NET);
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Android's Wi-Fi reports that the phone is now on ssid. */
    static void joined(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
        settle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity step) {
        step.findViewById(R.id.btn_content).performClick();
        return shadowOf(step).getNextStartedActivity();
    }

    /** J27d then J28: the camera named and put in a room, then given the home Wi-Fi through its own access point. */
    @Test
    public void j27d_j28_cameraIntoRoomThenOntoHomeWifi() throws Exception {
        HomePageActivity home = home();
        SettingCameraRoomActivity room = start(SettingCameraRoomActivity.class, name(naming("PBCF0001", "0005"), "门口"));
        assertEquals("客厅", ((TextView) room.findViewById(R.id.tv_camera_room_select)).getText().toString());
        room.findViewById(R.id.btn_success).performClick();
        waitUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals("门口", stored("PBCF0001").alias);
        assertEquals("5", stored("PBCF0001").dtypes);
        assertTrue(AddDeviceJobsTest.texts(home).contains("[门口]"));

        Intent netIntent = shadowOf(room).getNextStartedActivity();
        assertEquals("PBCF0001", netIntent.getStringExtra("UUID"));
        SettingCameraNetActivity net = start(SettingCameraNetActivity.class, netIntent);
        PrepareCameraActivity prepare = start(PrepareCameraActivity.class, next(net));
        SelectCameraActivity select = start(SelectCameraActivity.class, next(prepare));
        idle(1, java.util.concurrent.TimeUnit.SECONDS);
        ListView list = select.findViewById(R.id.lv_ipc_wifi);
        assertEquals(1, list.getAdapter().getCount());
        select.findViewById(R.id.tv_bottom_hint).performClick();
        assertEquals(3, start(HelpActivity.class, shadowOf(select).getNextStartedActivity()).getIntent().getIntExtra("step", 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        WifiConfiguration joining = shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
        assertEquals("\"IPC_PBCF\"", joining.SSID);
        assertEquals("\"12345678\"", joining.preSharedKey);
        // On the camera's own Wi-Fi: the LAN search finds that camera.
        IOTCAPIs.IOTC_Session_Close(IOTCAPIs.IOTC_Connect_ByUID("PBCF0001"));
        joined("IPC_PBCF", 8);
        idle(2, java.util.concurrent.TimeUnit.SECONDS);

        SettingCameraWifiActivity wifiStep = start(SettingCameraWifiActivity.class, shadowOf(select).getNextStartedActivity());
        waitUntil(() -> !wifiStep.isFinishing() && ((TextView) wifiStep.findViewById(R.id.tv_wifi_name)).getText().length() > 0);
        assertEquals("HomeWifi", ((TextView) wifiStep.findViewById(R.id.tv_wifi_name)).getText().toString());
        ((EditText) wifiStep.findViewById(R.id.et_wifi_password)).setText("home-pass");
        ConnectCameraNetActivity connect = start(ConnectCameraNetActivity.class, next(wifiStep));
        waitUntil(() -> shadowOf(wifi()).getLastEnabledNetwork().first == HOME_NET);
        assertEquals("HomeWifi", cameraWifi("PBCF0001"));

        joined("HomeWifi", HOME_NET);
        waitUntil(() -> Encryption.encodeDes("12345678").equals(backend.store.cameraPasswords.get("PBCF0001")));
        connect.findViewById(R.id.btn_voice_success).performClick();
        assertEquals(HomePageActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Wi-Fi the stand-in camera was told to join (IO 836 GETWIFI). */
    static String cameraWifi(String uid) {
        int sid = IOTCAPIs.IOTC_Connect_ByUID(uid);
        int av = AVAPIs.avClientStart(sid, "admin", "12345678", 5, new int[1], 0);
        AVAPIs.avSendIOCtrl(av, 836, new byte[4], 4);
        byte[] reply = new byte[100];
        AVAPIs.avRecvIOCtrl(av, new int[1], reply, reply.length, 1000);
        AVAPIs.avClientStop(av);
        IOTCAPIs.IOTC_Session_Close(sid);
        return new String(reply, 0, 32).trim();
    }
}
