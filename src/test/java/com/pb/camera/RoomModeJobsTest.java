package com.pb.camera;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.pb.camera.utils.LocationUtils;

import backend.Store;
import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.pb.camera.HomeJobsTest.APP;
import static com.pb.camera.HomeJobsTest.GW;
import static com.pb.camera.HomeJobsTest.camera;
import static com.pb.camera.HomeJobsTest.click;
import static com.pb.camera.HomeJobsTest.confirm;
import static com.pb.camera.HomeJobsTest.enc;
import static com.pb.camera.HomeJobsTest.find;
import static com.pb.camera.HomeJobsTest.home;
import static com.pb.camera.HomeJobsTest.inDialog;
import static com.pb.camera.HomeJobsTest.messageOf;
import static com.pb.camera.HomeJobsTest.room;
import static com.pb.camera.HomeJobsTest.startedAwayScene;
import static com.pb.camera.HomeJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gateway sub-devices, the environment room and gateway scenes (JOBS.md J19, J20, J20b, J36-J38). */
@Config(shadows = RoomModeJobsTest.BeijingGeocoder.class)
public class RoomModeJobsTest extends AppTestCase {
    static int users;
    String userid;

    @Before
    public void signIn() throws Exception {
        users++;
        userid = signedIn("1351234" + (1000 + users), "mode" + users, "pass1234", "1235");
    }

    /** A sensor under a gateway as the add-device flow adds it (addDevie). */
    void sensor(String gid, String dids, String hexType, String alias) throws Exception {
        get(GW + "addDevie&u=" + userid + "&g=" + gid + "&q=" + dids + hexType + "&a=" + enc(alias));
    }

    /** Types into the newest dialog's field and confirms it. */
    static void typeAndConfirm(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(text);
        click(d.getButton(Dialog.BUTTON_POSITIVE));
    }

    /** The list row showing the name, under root. */
    static View rowNamed(View root, int nameId, String name) {
        ViewGroup list = find(root, android.widget.ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), nameId).contains(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** J19, J36: the room dialog opens the gateway's sub-devices; they are renamed and deleted (50045 forces). */
    @Test
    public void j19_j36_gatewaySubDevices() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ36A0000000000001", "000D", "网关");
        sensor(gid, "SNJ36DOOR001", "000F", "大门");
        sensor(gid, "SNJ36SMOKE01", "0011", "厨房烟感");
        startedAwayScene(userid, "PBJ36A0000000000001", "[{\"devId\":\"SNJ36DOOR001\"}]");
        HomePageActivity home = home();
        click(home.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_equipment_manager));
        Intent intent = shadowOf(home).getNextStartedActivity();
        EquipmentManagerActivity a = Robolectric.buildActivity(EquipmentManagerActivity.class, intent).setup().get();
        waitUntil(() -> "客厅-网关在线".equals(((TextView) a.findViewById(R.id.mtitle)).getText().toString()));
        assertEquals(Arrays.asList("大门", "厨房烟感"), texts(a.findViewById(R.id.listview), R.id.equipment_name));

        click(rowNamed(a.findViewById(R.id.listview), R.id.equipment_name, "厨房烟感").findViewById(R.id.rename));
        typeAndConfirm("烟感");
        waitUntil(() -> "修改设备名称成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("大门", "烟感"), texts(a.findViewById(R.id.listview), R.id.equipment_name));
        assertEquals("烟感", backend.store.device("SNJ36SMOKE01").alias);

        click(rowNamed(a.findViewById(R.id.listview), R.id.equipment_name, "大门").findViewById(R.id.delete));
        confirm();
        waitUntil(() -> "还没有切话到回家模式,是否确认删除摄像头".equals(messageOf(ShadowDialog.getLatestDialog())));
        assertNotNull(backend.store.device("SNJ36DOOR001"));
        confirm();
        waitUntil(() -> "删除设备成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("烟感"), texts(a.findViewById(R.id.listview), R.id.equipment_name));
        assertNull(backend.store.device("SNJ36DOOR001"));
    }

    /** The phone's geocoding service: every fix lies in Beijing. */
    @Implements(android.location.Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Arrays.asList(address);
        }
    }

    /** The phone has a GPS fix; the app's location start (App.onCreate, once a process) picks up the city. */
    static void located() {
        if (LocationUtils.getInstance().getCity() != null) return;
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationUtils.getInstance().locationClient.stop();
        LocationUtils.getInstance().startLoction();
        waitUntil(() -> LocationUtils.getInstance().getCity() != null);
    }

    /** J20, J20b: the environment room's page shows the controller's readings, its state and the city's weather. */
    @Test
    public void j20_environmentRoom() throws Exception {
        String gid = room(userid, "阳台");
        get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=0000&a=" + enc("环境网关") + "&d=ENVJ20GW0001");
        get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=0002&a=" + enc("阳台检测仪") + "&d=ENVJ20CT0001");
        java.util.Map<String, String> readings = new java.util.HashMap<>();
        readings.put("val_tmp", "26.4");
        readings.put("val_pm", "35");
        readings.put("val_hum", "50");
        readings.put("val_lit", "300");
        backend.reportEnvironment("ENVJ20CT0001", readings);
        located();
        HomePageActivity home = home();
        View page = HomeJobsTest.page(home, 0);
        waitUntil(() -> texts(page, R.id.camera_listview_text_online).equals(Arrays.asList("在线")));
        waitUntil(() -> texts(page, R.id.environment_city).equals(Arrays.asList("北京22 ℃")));
        assertEquals(Arrays.asList("阳台检测仪"), texts(page, R.id.camera_listview_camera_name));
        assertEquals(Arrays.asList("26°"), texts(page, R.id.environment_tmp));
        assertEquals(Arrays.asList("35ug/m³"), texts(page, R.id.environment_pm));
        assertEquals(Arrays.asList("干湿适宜"), texts(page, R.id.environment_wet_quality));
        assertEquals(Arrays.asList("75\r\n*45%"), texts(page, R.id.environment_city_info));
        // J20: the title bar shows the readings instead of the plain title
        View bar = home.findViewById(R.id.environment_info_container);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Arrays.asList("26"), texts(bar, R.id.environment_tmp));
        click(page.findViewById(R.id.environemnt_bg));
        assertEquals(com.pb.camera.utils.Url.selectHttpOrS() + backend.host() + "/hjdetail/app.jsp?city=北京&deviceid=ENVJ20CT0001",
                shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    /** J20b, J37: the environment card's menu opens the network set-up and the device manager (rename, delete), and deletes the card. */
    @Test
    public void j37_environmentDevices() throws Exception {
        String gid = room(userid, "阳台");
        get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=0000&a=" + enc("环境网关") + "&d=ENVJ37GW0001");
        get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=0002&a=" + enc("检测仪") + "&d=ENVJ37CT0001");
        get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=0004&a=" + enc("智能插座") + "&d=ENVJ37SK0001");
        HomePageActivity home = home();
        View page = HomeJobsTest.page(home, 0);
        waitUntil(() -> texts(page, R.id.camera_listview_text_online).equals(Arrays.asList("在线")));
        click(page.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_net_set));
        assertEquals("ENVJ37CT0001", shadowOf(home).getNextStartedActivity()
                .getStringExtra(com.pb.camera.environment.GateawayNetSettingActivity.GATEID));
        click(page.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_more));
        EnvironmentEquipmentManagerActivity a = Robolectric.buildActivity(EnvironmentEquipmentManagerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View list = a.findViewById(R.id.listview);
        waitUntil(() -> "阳台-网关在线".equals(((TextView) a.findViewById(R.id.mtitle)).getText().toString()));
        assertEquals(Arrays.asList("检测仪", "智能插座"), texts(list, R.id.equipment_name));

        click(rowNamed(list, R.id.equipment_name, "智能插座").findViewById(R.id.rename));
        typeAndConfirm("插座");
        waitUntil(() -> texts(list, R.id.equipment_name).equals(Arrays.asList("检测仪", "插座")));
        assertEquals("插座", backend.store.device("ENVJ37SK0001").alias);
        click(rowNamed(list, R.id.equipment_name, "插座").findViewById(R.id.delete));
        confirm();
        waitUntil(() -> texts(list, R.id.equipment_name).equals(Arrays.asList("检测仪")));
        assertNull(backend.store.device("ENVJ37SK0001"));

        click(page.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_delete));
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && backend.store.device("ENVJ37CT0001") == null);
        waitUntil(() -> texts(page, R.id.camera_listview_camera_name).isEmpty());
    }

    /** The scene screen of the gateway card, opened by its shortcut as the home page opens it. */
    static ActivityHomeMode sceneScreen(HomePageActivity home, String gateway) {
        click(HomeJobsTest.row(home, 0, gateway).findViewById(R.id.camera_listview_homemode_manager));
        ActivityHomeMode a = Robolectric.buildActivity(ActivityHomeMode.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil(() -> a.findViewById(R.id.fragment_text_time) != null);
        return a;
    }

    /** Confirms the custom dialog (R.id.certain) that is showing. */
    static void certain() {
        click(inDialog(R.id.certain));
    }

    /** J38: a sleep scene with a condition device, days and a window across midnight is saved, read back and deleted. */
    @Test
    public void j38_sleepScene() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ38A0000000000001", "000D", "网关");
        sensor(gid, "SNJ38DOOR001", "000F", "大门");
        HomePageActivity home = home();
        waitUntil(() -> HomeJobsTest.row(home, 0, "网关") != null);
        ActivityHomeMode a = sceneScreen(home, "网关");
        assertEquals("00:00--23:59", ((TextView) a.findViewById(R.id.fragment_text_time)).getText().toString());
        click(a.findViewById(R.id.footview));
        NumberPicker devices = (NumberPicker) inDialog(R.id.numberPicker);
        assertEquals(Arrays.asList("客厅大门", "客厅网关"), Arrays.asList(devices.getDisplayedValues()));
        devices.setValue(0);
        certain();
        click(a.findViewById(R.id.fragment_text_time));
        ((NumberPicker) inDialog(R.id.numberPicker_left)).setValue(22);
        ((NumberPicker) inDialog(R.id.numberPicker_right)).setValue(0);
        ((NumberPicker) inDialog(R.id.numberPicker_left1)).setValue(6);
        ((NumberPicker) inDialog(R.id.numberPicker_right1)).setValue(30);
        certain();
        assertEquals("您的设置跨零点了，周期的重复将以开始时间为准", messageOf(ShadowDialog.getLatestDialog()));
        confirm();
        assertEquals("22:00--06:30", ((TextView) a.findViewById(R.id.fragment_text_time)).getText().toString());
        click(a.findViewById(R.id.fragment_text_day));
        ListView days = (ListView) inDialog(R.id.dialog_listview);
        for (int i : new int[]{1, 3, 4, 5, 6}) click(days.getChildAt(i)); // keep 每周一 and 每周三
        certain();
        assertEquals("一三", ((TextView) a.findViewById(R.id.fragment_text_day)).getText().toString());
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        Store.Scene scene = backend.store.scenes.values().iterator().next();
        assertEquals(Arrays.asList("睡眠模式", "2200", "0630", "0000101", "PBJ38A0000000000001"),
                Arrays.asList(scene.name, scene.ctime, scene.mtime, scene.weekday, scene.gateway));
        assertTrue(Store.mentions(scene.conditions, "SNJ38DOOR001"));

        // read back: the same window, days and device; the day dialog ticks the saved days
        ActivityHomeMode again = sceneScreen(home, "网关");
        waitUntil(() -> "22:00--06:30".equals(((TextView) again.findViewById(R.id.fragment_text_time)).getText().toString()));
        assertEquals("一三", ((TextView) again.findViewById(R.id.fragment_text_day)).getText().toString());
        assertEquals(Arrays.asList("门磁震动"), texts(again.findViewById(R.id.fragment_listview), R.id.equipment_name));
        click(again.findViewById(R.id.fragment_text_day));
        ListView saved = (ListView) inDialog(R.id.dialog_listview);
        List<String> ticked = new java.util.ArrayList<>();
        for (int i = 0; i < saved.getChildCount(); i++) {
            if (saved.getChildAt(i).findViewById(R.id.dialog_listview_item_image).getVisibility() == View.VISIBLE) {
                ticked.add(((TextView) saved.getChildAt(i).findViewById(R.id.dialog_listview_item_day)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("每周一", "每周三"), ticked);
        certain();
        assertEquals("一三", ((TextView) again.findViewById(R.id.fragment_text_day)).getText().toString());

        // with no condition device left, saving deletes the scene
        click(rowNamed(again.findViewById(R.id.fragment_listview), R.id.equipment_name, "门磁震动").findViewById(R.id.delete));
        click(again.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> "确认删除模式".equals(messageOf(ShadowDialog.getLatestDialog())));
        confirm();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.store.scenes.isEmpty());
    }

    /** J38: the away tab has no days or window; its scene is saved under the away name and the mode dialog can start it. */
    @Test
    public void j38_awayScene() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ38B0000000000001", "000D", "网关");
        sensor(gid, "SNJ38SMOKE01", "0011", "烟感");
        HomePageActivity home = home();
        waitUntil(() -> HomeJobsTest.row(home, 0, "网关") != null);
        ActivityHomeMode a = sceneScreen(home, "网关");
        click(a.findViewById(R.id.activity_home_mode_remove_home));
        View away = a.getSupportFragmentManager().findFragmentByTag("remove").getView();
        waitUntil(() -> away.findViewById(R.id.fragment_text_time) != null);
        assertEquals(View.GONE, away.findViewById(R.id.fragment_text_time).getVisibility());
        click(away.findViewById(R.id.footview));
        certain();
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        Store.Scene scene = backend.store.scenes.values().iterator().next();
        assertEquals("离家模式", scene.name);
        assertTrue(Store.mentions(scene.conditions, "SNJ38SMOKE01"));
        click(home.findViewById(R.id.home_page_home_mode_manager));
        click(inDialog(R.id.float_view_remove_home));
        waitUntil(() -> scene.id.equals(backend.store.activeScene.get("PBJ38B0000000000001")));
    }
}
