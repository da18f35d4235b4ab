package com.pb.camera;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.pb.camera.environment.GateawayNetSettingActivity;
import com.pb.camera.utils.LocationUtils;
import com.pb.camera.utils.Url;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Store;

import static com.pb.camera.HomeJobsTest.APP;
import static com.pb.camera.HomeJobsTest.camera;
import static com.pb.camera.HomeJobsTest.card;
import static com.pb.camera.HomeJobsTest.click;
import static com.pb.camera.HomeJobsTest.confirm;
import static com.pb.camera.HomeJobsTest.device;
import static com.pb.camera.HomeJobsTest.enc;
import static com.pb.camera.HomeJobsTest.home;
import static com.pb.camera.HomeJobsTest.inDialog;
import static com.pb.camera.HomeJobsTest.message;
import static com.pb.camera.HomeJobsTest.next;
import static com.pb.camera.HomeJobsTest.page;
import static com.pb.camera.HomeJobsTest.room;
import static com.pb.camera.HomeJobsTest.row;
import static com.pb.camera.HomeJobsTest.text;
import static com.pb.camera.HomeJobsTest.texts;
import static com.pb.camera.HomeJobsTest.toast;
import static com.pb.camera.HomeJobsTest.type;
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
        userid = signedIn("1351234" + (1000 + ++users), "mode" + users, "pass1234", "1235");
    }

    /** The phone's geocoding service: every fix lies in Beijing. */
    @Implements(Geocoder.class)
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

    /** The phone has a GPS fix when the app's process starts its location (App.onCreate). */
    static void located() throws Exception {
        Field once = LocationUtils.class.getDeclaredField("mLocationUtils"); // one a process, not one a test
        once.setAccessible(true);
        once.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationUtils.getInstance().startLoction();
        waitUntil(() -> LocationUtils.getInstance().getCity() != null);
    }

    /** J19, J36: the room dialog opens the gateway's sub-devices; one is renamed, one deleted after the 50045 warning. */
    @Test
    public void j19_j36_gatewaySubDevices() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ36A0000000000001", "000D", "网关");
        device(userid, gid, "SNJ36DOOR001", "000F", "大门");
        device(userid, gid, "SNJ36SMOKE01", "0011", "厨房烟感");
        HomeJobsTest.awayStarted(userid, "PBJ36A0000000000001", "[{\"devId\":\"SNJ36DOOR001\"}]");
        HomePageActivity home = home();
        click(home.findViewById(R.id.home_page_homemanager));
        click(inDialog(R.id.home_manager_equipment_manager));
        EquipmentManagerActivity a = Robolectric.buildActivity(EquipmentManagerActivity.class, next(home)).setup().get();
        View list = a.findViewById(R.id.listview);
        waitUntil(() -> "客厅-网关在线".equals(text(a.findViewById(R.id.mtitle))));
        assertEquals(Arrays.asList("大门", "厨房烟感"), texts(list, R.id.equipment_name));
        click(row(list, R.id.equipment_name, "厨房烟感").findViewById(R.id.rename));
        type("烟感");
        waitUntil(() -> toast("修改设备名称成功"));
        assertEquals(Arrays.asList("大门", "烟感"), texts(list, R.id.equipment_name));
        assertEquals("烟感", backend.store.device("SNJ36SMOKE01").alias);
        click(row(list, R.id.equipment_name, "大门").findViewById(R.id.delete));
        confirm();
        waitUntil(() -> "还没有切话到回家模式,是否确认删除摄像头".equals(message()));
        assertNotNull(backend.store.device("SNJ36DOOR001"));
        confirm();
        waitUntil(() -> toast("删除设备成功"));
        assertEquals(Arrays.asList("烟感"), texts(list, R.id.equipment_name));
        assertNull(backend.store.device("SNJ36DOOR001"));
    }

    /**
     * J20, J20b, J37: the environment page shows the controller's readings, its state and the
     * city's weather (the title bar the readings too); its menu opens the network set-up and the
     * device manager (rename, delete), and deletes the controller.
     */
    @Test
    public void j20_j37_environmentRoom() throws Exception {
        String gid = room(userid, "阳台");
        for (String[] d : new String[][]{{"0000", "环境网关", "ENVJ20GW0001"}, {"0002", "检测仪", "ENVJ20CT0001"}, {"0004", "智能插座", "ENVJ20SK0001"}}) {
            get(APP + "addDev&u=" + userid + "&g=" + gid + "&t=" + d[0] + "&a=" + enc(d[1]) + "&d=" + d[2]);
        }
        Map<String, String> readings = new HashMap<>();
        readings.put("val_tmp", "26.4");
        readings.put("val_pm", "35");
        readings.put("val_hum", "50");
        readings.put("val_lit", "300");
        backend.reportEnvironment("ENVJ20CT0001", readings);
        located();
        HomePageActivity home = home();
        View page = page(home, 0);
        waitUntil(() -> texts(page, R.id.camera_listview_text_online).equals(Arrays.asList("在线")));
        waitUntil(() -> texts(page, R.id.environment_city).equals(Arrays.asList("北京22 ℃")));
        assertEquals(Arrays.asList("检测仪", "26°", "35ug/m³", "干湿适宜", "75\r\n*45%"), Arrays.asList(texts(page, R.id.camera_listview_camera_name).get(0),
                text(page.findViewById(R.id.environment_tmp)), text(page.findViewById(R.id.environment_pm)),
                text(page.findViewById(R.id.environment_wet_quality)), text(page.findViewById(R.id.environment_city_info))));
        assertEquals(Arrays.asList("26"), texts(home.findViewById(R.id.environment_info_container), R.id.environment_tmp));
        click(page.findViewById(R.id.environemnt_bg));
        assertEquals(Url.selectHttpOrS() + backend.host() + "/hjdetail/app.jsp?city=北京&deviceid=ENVJ20CT0001", next(home).getStringExtra("url"));

        click(page.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_net_set));
        assertEquals("ENVJ20CT0001", next(home).getStringExtra(GateawayNetSettingActivity.GATEID));
        click(page.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_more));
        EnvironmentEquipmentManagerActivity a = Robolectric.buildActivity(EnvironmentEquipmentManagerActivity.class, next(home)).setup().get();
        View list = a.findViewById(R.id.listview);
        waitUntil(() -> "阳台-网关在线".equals(text(a.findViewById(R.id.mtitle))));
        assertEquals(Arrays.asList("检测仪", "智能插座"), texts(list, R.id.equipment_name));
        click(row(list, R.id.equipment_name, "智能插座").findViewById(R.id.rename));
        type("插座");
        waitUntil(() -> texts(list, R.id.equipment_name).equals(Arrays.asList("检测仪", "插座")));
        assertEquals("插座", backend.store.device("ENVJ20SK0001").alias);
        click(row(list, R.id.equipment_name, "插座").findViewById(R.id.delete));
        confirm();
        waitUntil(() -> texts(list, R.id.equipment_name).equals(Arrays.asList("检测仪")));
        assertNull(backend.store.device("ENVJ20SK0001"));

        click(page.findViewById(R.id.environment_image_more));
        click(inDialog(R.id.environment_manager_delete));
        waitUntil(() -> toast("删除成功") && texts(page, R.id.camera_listview_camera_name).isEmpty());
        assertNull(backend.store.device("ENVJ20CT0001"));
    }

    /** The user's scene on the stand-in, if any. */
    Store.Scene scene() {
        return backend.store.scenes.values().stream().filter(s -> s.userid.equals(userid)).findFirst().orElse(null);
    }

    /** The scene screen, opened by the gateway card's shortcut. */
    static ActivityHomeMode scenes(HomePageActivity home) {
        waitUntil(() -> row(page(home, 0), R.id.camera_listview_camera_name, "网关") != null);
        click(card(home, "网关", R.id.camera_listview_homemode_manager));
        ActivityHomeMode a = Robolectric.buildActivity(ActivityHomeMode.class, next(home)).setup().get();
        waitUntil(() -> a.findViewById(R.id.fragment_text_time) != null);
        return a;
    }

    /** J38: a sleep scene with a device, days and a window across midnight is saved, read back, and deleted. */
    @Test
    public void j38_sleepScene() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ38A0000000000001", "000D", "网关");
        device(userid, gid, "SNJ38DOOR001", "000F", "大门");
        HomePageActivity home = home();
        ActivityHomeMode a = scenes(home);
        assertEquals("00:00--23:59", text(a.findViewById(R.id.fragment_text_time)));
        click(a.findViewById(R.id.footview));
        assertEquals(Arrays.asList("客厅大门", "客厅网关"), Arrays.asList(((NumberPicker) inDialog(R.id.numberPicker)).getDisplayedValues()));
        click(inDialog(R.id.certain));
        click(a.findViewById(R.id.fragment_text_time));
        int[] window = {22, 0, 6, 30};
        int[] pickers = {R.id.numberPicker_left, R.id.numberPicker_right, R.id.numberPicker_left1, R.id.numberPicker_right1};
        for (int i = 0; i < 4; i++) ((NumberPicker) inDialog(pickers[i])).setValue(window[i]);
        click(inDialog(R.id.certain));
        assertEquals("您的设置跨零点了，周期的重复将以开始时间为准", message());
        confirm();
        assertEquals("22:00--06:30", text(a.findViewById(R.id.fragment_text_time)));
        click(a.findViewById(R.id.fragment_text_day));
        ListView days = (ListView) inDialog(R.id.dialog_listview);
        for (int i : new int[]{1, 3, 4, 5, 6}) click(days.getChildAt(i)); // keeps 每周一 and 每周三
        click(inDialog(R.id.certain));
        assertEquals("一三", text(a.findViewById(R.id.fragment_text_day)));
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> toast("提交成功"));
        Store.Scene scene = scene();
        assertEquals(Arrays.asList("睡眠模式", "2200", "0630", "0000101"), Arrays.asList(scene.name, scene.ctime, scene.mtime, scene.weekday));
        assertTrue(Store.mentions(scene.conditions, "SNJ38DOOR001"));

        ActivityHomeMode again = scenes(home);
        waitUntil(() -> "22:00--06:30".equals(text(again.findViewById(R.id.fragment_text_time))));
        assertEquals("一三", text(again.findViewById(R.id.fragment_text_day)));
        assertEquals(Arrays.asList("门磁震动"), texts(again.findViewById(R.id.fragment_listview), R.id.equipment_name));
        click(again.findViewById(R.id.fragment_text_day));
        ListView saved = (ListView) inDialog(R.id.dialog_listview);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < saved.getChildCount(); i++) {
            if (saved.getChildAt(i).findViewById(R.id.dialog_listview_item_image).getVisibility() == View.VISIBLE) {
                ticked.add(text(saved.getChildAt(i).findViewById(R.id.dialog_listview_item_day)));
            }
        }
        assertEquals(Arrays.asList("每周一", "每周三"), ticked);
        click(inDialog(R.id.certain));
        assertEquals("一三", text(again.findViewById(R.id.fragment_text_day)));
        click(row(again.findViewById(R.id.fragment_listview), R.id.equipment_name, "门磁震动").findViewById(R.id.delete));
        click(again.findViewById(R.id.activity_home_mode_certain)); // no device left: delete
        waitUntil(() -> "确认删除模式".equals(message()));
        confirm();
        waitUntil(() -> toast("删除成功"));
        assertNull(scene());
    }

    /** J38, J16: the away tab has no days or window; its scene is saved under the away name and the mode dialog starts it. */
    @Test
    public void j38_awayScene() throws Exception {
        String gid = room(userid, "客厅");
        camera(userid, gid, "PBJ38B0000000000001", "000D", "网关");
        device(userid, gid, "SNJ38SMOKE01", "0011", "烟感");
        HomePageActivity home = home();
        ActivityHomeMode a = scenes(home);
        click(a.findViewById(R.id.activity_home_mode_remove_home));
        View away = a.getSupportFragmentManager().findFragmentByTag("remove").getView();
        waitUntil(() -> away.findViewById(R.id.fragment_text_time) != null);
        assertEquals(View.GONE, away.findViewById(R.id.fragment_text_time).getVisibility());
        click(away.findViewById(R.id.footview));
        click(inDialog(R.id.certain));
        click(a.findViewById(R.id.activity_home_mode_certain));
        waitUntil(() -> toast("提交成功"));
        Store.Scene scene = scene();
        assertEquals("离家模式", scene.name);
        assertTrue(Store.mentions(scene.conditions, "SNJ38SMOKE01"));
        click(home.findViewById(R.id.home_page_home_mode_manager));
        click(inDialog(R.id.float_view_remove_home));
        waitUntil(() -> scene.id.equals(backend.store.activeScene.get("PBJ38B0000000000001")));
    }
}
