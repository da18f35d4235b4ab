/*
 * Drives the messages tab and the push handling of HomePageActivity under Robolectric against the
 * test backend. Each test first calls home(), which signs a user in, creates a room and adds a
 * camera and a door sensor. It then opens the activity, advances the scheduler with idle, and
 * reads list rows, toasts or started Intents. Pushes arrive as app-wide broadcasts carrying an
 * alert text and a JSON extra. The fields userId, room, gateway and door are set only by home(),
 * so it must run before alarmPush or doorRaisesAlarms.
 */
package com.pb.camera;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pb.camera.adapter.RecorderAdapter;
import com.pb.camera.h264.PlayCurrentViewActivity;
import com.pb.camera.jph.activity.LinkedWarningJumpActivity;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.XListView;
import com.pb.camera.webview.WebViewActivity;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.IOTCInitHelper;
import com.pb.camera.work.NoticeMessageManager;
import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab (J40, J40b–d) and push alerts (J18, J41), from HomePageActivity as the user sees it. */
public class MessageJobsTest extends AppTestCase {
    /**
     * Path prefixes; each request appends a function name and its query parameters before being
     * passed to get().
     */
    static final String APP = "/cgi-bin/appserver/AppAction?function=", GW = "/cgi-bin/appserver/CameraGwAction?function=";

    /**
     * Per-test identity set by home(): the signed-in user's id, the created room's gid, and the
     * ids of the camera and the door sensor.
     */
    private String userId, room, gateway, door;

    /**
     * The notice list lives on a singleton and outlives a single test, so it is emptied before
     * each one; otherwise notices from an earlier test would still be in it.
     */
    @Before
    public void noNotices() {
        NoticeMessageManager.getNoticeMessageManager().listNotice.clear();
    }

    /** A signed-in user with room "Living" holding a camera of type {@code hex} and, with a gateway camera, a door sensor. */
    private void home(String n, String hex) throws Exception {
        // The suffix n keeps phone, account and ids apart per test, e.g. n = "1" gives phone
        // 13900000001 and account user1.
        userId = signedIn("1390000000" + n, "user" + n, "pass1234", "12369");
        // The gid is cut out of the JSON reply with a regex; if the reply has no gid, replaceAll
        // keeps the whole reply, and that is what later requests carry as the room.
        room = get(APP + "CreateGroup&u=" + userId + "&n=Living").replaceAll(".*\"gid\":\"([^\"]*)\".*", "$1");
        // The stored camera id is prefix plus n; the type code hex is appended only in the
        // addDevie request, not to the id.
        gateway = "PBGW000000000000000" + n;
        door = "DOOR0" + n;
        get(GW + "addDevie&u=" + userId + "&g=" + room + "&q=" + gateway + hex + "&a=GateCam");
        get(GW + "addDevie&u=" + userId + "&g=" + room + "&q=" + door + "000F&a=Door");
    }

    /** The alarm-linkage rule (J17) that makes the door's openings alarms. */
    private void doorRaisesAlarms() throws Exception {
        get(APP + "InsertOrUpdateModelAlert&u=" + userId + "&n=alert&cs="
                + URLEncoder.encode("[{\"devId\":\"" + door + "\"}]", "utf-8"));
    }

    /**
     * Builds a fresh HomePageActivity, then idles two seconds so its first loads finish before any
     * view is read.
     */
    private HomePageActivity homePage() {
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Taps the messages label on a new home page; the second idle lets the tab's first page
     * arrive.
     */
    private HomePageActivity messagesTab() {
        HomePageActivity activity = homePage();
        activity.findViewById(R.id.home_page_text_message).performClick();
        idle(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * The list's adapter is a HeaderViewListAdapter; its wrapped adapter counts only the data
     * rows, which the tests' row counts compare against.
     */
    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The texts of row {@code position}, joined. */
    private static String row(XListView list, int position) {
        StringBuilder out = new StringBuilder();
        texts(rows(list).getView(position, null, list), out);
        return out.toString();
    }

    /**
     * Depth-first walk that appends each visible TextView's text followed by '|'; hidden text
     * views are skipped so their texts don't enter the match.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the list's "load more" footer and waits out its 3 s delay. */
    private static void loadMore(XListView list) {
        // The footer is the last item of the full adapter, which, unlike rows(), includes header
        // and footer; a new footer view is inflated and clicked.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        idle(4, TimeUnit.SECONDS);
    }

    /**
     * Adds the app's package as category and puts the alert and the JSON extra under the push
     * library's extra keys, then broadcasts; the one-second idle lets the receiver update the home
     * page.
     */
    private static void push(Intent intentWithAction, String alert, String extra) {
        Intent push = intentWithAction.addCategory("com.pb.camera")
                .putExtra("cn.jpush.android.ALERT", alert).putExtra("cn.jpush.android.EXTRA", extra);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle(1, TimeUnit.SECONDS);
    }

    /**
     * The plain case uses the "notification received" action.
     */
    private static void push(String alert, String extra) {
        push(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"), alert, extra);
    }

    /**
     * The device id goes out in lower case while the jump tests expect the upper-case gateway id
     * in the started Intent; jump "1" leads to the linked alarm, "2" to the live view.
     */
    private String alarmPush(String jump) {
        return "{\"jump\":\"" + jump + "\",\"devid\":\"" + gateway.toLowerCase(Locale.US) + "\",\"groupid\":\"" + room
                + "\",\"type\":\"11\",\"upName\":\"Door\",\"time\":\"2026-12-17 10:00:00\"}";
    }

    // J40: the first 20 alarms, the 21st on load more, then the last page; a pull refreshes the first page
    @Test
    public void alarmListPagesAndRefreshes() throws Exception {
        home("1", "000B");
        doorRaisesAlarms();
        // 21 door openings, one more than a page of 20, so the second page adds exactly one row
        // and a third load finds none.
        for (int i = 0; i < 21; i++) backend.deviceEvent(door, "1");
        HomePageActivity activity = messagesTab();
        XListView list = activity.findViewById(R.id.xListView_warning_message);
        assertEquals(20, rows(list).getCount());
        // The newest alarm heads the list and is dated today, since the events were just made.
        assertTrue(row(list, 0), row(list, 0).contains("今天") && row(list, 0).contains("Living的“Door”被打开"));

        loadMore(list);
        assertEquals(21, rows(list).getCount());
        // A load past the last row keeps the count at 21 and only shows the no-more-data toast.
        loadMore(list);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(21, rows(list).getCount());

        // A pull replaces the loaded rows with the first page, so the count drops from 21 back to
        // 20; four seconds cover the list's delay.
        list.performPullRefresh(0, 0);
        idle(4, TimeUnit.SECONDS);
        assertEquals(20, rows(list).getCount());
    }

    // J40 with no alarms: the "no alarms" picture instead of the list
    @Test
    public void noAlarmsShowsEmptyPicture() throws Exception {
        home("2", "000B");
        // The door reports an event but no alarm rule exists, so the alarm list stays empty.
        backend.deviceEvent(door, "1");
        HomePageActivity activity = messagesTab();
        assertEquals(View.GONE, activity.findViewById(R.id.xListView_warning_message).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_warning).getVisibility());
    }

    // J40: the network state that Android hands over at once when the tab starts listening loads nothing twice,
    // so the loading dialog closes
    @Test
    public void networkStateOnListeningLeavesNoLoadingOpen() throws Exception {
        home("9", "000B");
        // A sticky broadcast reaches each receiver the moment it registers, which reproduces the
        // network state Android hands over when the tab starts listening.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        messagesTab();
        // Every dialog shown during the test is checked: none may be a ProgressDialog still
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    // J40b: today's device events, then one earlier day per load more, up to seven days back
    @Test
    public void deviceEventsOneDayAtATime() throws Exception {
        home("3", "000B");
        // Three door events today; the third is then moved to yesterday, leaving two dated today.
        backend.deviceEvent(door, "1");
        backend.deviceEvent(door, "0");
        backend.deviceEvent(door, "1");
        String yesterday;
        // Edited under the store's monitor, the same lock the tests take when they read the store.
        synchronized (backend.store) {
            Store.Event e = backend.store.events.get(2);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
            // mtime starts with a ten-character yyyy-MM-dd date; only that part is swapped for
            // yesterday's and the time of day after it is kept.
            e.mtime = yesterday + e.mtime.substring(10);
        }
        HomePageActivity activity = messagesTab();
        activity.findViewById(R.id.tv_events_message).performClick();
        idle(2, TimeUnit.SECONDS);
        XListView list = activity.findViewById(R.id.xListView_event_message);
        // Only the two events still dated today make up the first page.
        assertEquals(2, rows(list).getCount());
        assertTrue(row(list, 0), row(list, 0).contains("今天") && row(list, 0).contains("Living的Door"));

        loadMore(list);
        assertEquals(3, rows(list).getCount());
        // yesterday.substring(5) drops the year and the dash, leaving the MM-dd the row shows.
        assertTrue(row(list, 2), row(list, 2).contains(yesterday.substring(5)) && row(list, 2).contains("Living的Door打开"));
        // Loads for days two to seven stay inside the seven-day window, so none of them may raise
        // a toast.
        for (int day = 2; day <= 7; day++) loadMore(list);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The next load would go beyond seven days back and ends with the no-more-data toast.
        loadMore(list);
        assertEquals("没有更多数据了...", ShadowToast.getTextOfLatestToast());
    }

    // J40c and J40d without a gateway camera: two pages, the control log first (reloaded when the network
    // returns), then the news
    @Test
    public void controlLogAndNewsWithoutGateway() throws Exception {
        home("4", "0005");
        get(APP + "UpdateDevName&u=" + userId + "&d=" + gateway + "&a=FrontCam");
        HomePageActivity activity = messagesTab();
        // Without a gateway camera the alarm and event tabs are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_warning_message).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_events_message).getVisibility());
        XListView log = activity.findViewById(R.id.xListView_control_message);
        // Three log rows, newest first: the rename at the top, the room's creation at the bottom.
        assertEquals(3, rows(log).getCount());
        assertTrue(row(log, 0), row(log, 0).contains("今天") && row(log, 0).contains("设备GateCam改名为FrontCam"));
        assertTrue(row(log, 2), row(log, 2).contains("user4创建了房间Living"));
        loadMore(log);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        get(APP + "UpdateDevName&u=" + userId + "&d=" + gateway + "&a=Hall");
        // A second rename was made on the backend; the connectivity broadcast makes the log
        // reload, so the top row becomes the newer rename.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1, TimeUnit.SECONDS);
        assertTrue(row(log, 0), row(log, 0).contains("设备FrontCam改名为Hall"));

        activity.findViewById(R.id.tv_information).performClick();
        idle(2, TimeUnit.SECONDS);
        XListView news = activity.findViewById(R.id.xListView_info);
        assertEquals(3, rows(news).getCount());
        // Position 2 of the full list, which counts the header, opens the first stored news item
        // in WebViewActivity with its title and page.
        news.performItemClick(null, 2, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Read under the store's lock.
        synchronized (backend.store) {
            assertEquals(backend.store.news.get(0).title, web.getStringExtra("title"));
            assertTrue(web.getStringExtra("url").endsWith("/" + backend.store.news.get(0).page));
        }
    }

    // J40d with a gateway camera: the news is the fourth page; the banner shows the t=1 pictures from the
    // image host, a tap opens one
    @Test
    public void bannerTapOpensPage() throws Exception {
        // With a gateway camera the news is reached the same way, and the banner is row 1 of the
        // full adapter.
        home("5", "000B");
        HomePageActivity activity = messagesTab();
        activity.findViewById(R.id.tv_information).performClick();
        idle(2, TimeUnit.SECONDS);
        XListView news = activity.findViewById(R.id.xListView_info);
        // The banner row is a ViewGroup whose first child is the pager; the dots are the pager's
        // sibling at index 1, one dot per banner picture, so three here.
        ViewPager banner = (ViewPager) ((ViewGroup) news.getAdapter().getView(1, null, news)).getChildAt(0);
        ViewGroup dots = (ViewGroup) ((ViewGroup) banner.getParent()).getChildAt(1);
        assertEquals(3, dots.getChildCount());
        // Waits until the first page's picture is set in its ImageView.
        waitUntil(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the current page, which
        // starts the web page for that picture.
        banner.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/rec/"));
    }

    // J18: a pushed alarm counts on the badge and shows in the title bar; "jump" opens the linked alarm,
    // "move_jump" the live view at the alarm time; the messages tab clears the badge
    @Test
    public void pushShowsBadgeAndTitleThenJumps() throws Exception {
        home("6", "000B");
        HomePageActivity activity = homePage();
        // badge is the unread counter; title is the bar that carries the last push's text.
        TextView badge = activity.findViewById(R.id.unread_msg), title = activity.findViewById(R.id.tv_home_fragment_jump);
        push("门磁被打开", alarmPush("1"));
        // One push sets the counter to 1 and shows its alert on the bar.
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("门磁被打开", title.getText().toString());
        // With jump "1" the tap starts LinkedWarningJumpActivity with the room and the upper-case
        // gateway id, then hides the bar.
        title.performClick();
        Intent linked = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkedWarningJumpActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals(room, linked.getStringExtra("roomId"));
        assertEquals(gateway, linked.getStringExtra(PlayCurrentViewActivity.UIDTRANSLATE));
        assertEquals(View.INVISIBLE, title.getVisibility());

        // The second push counts on to 2; with jump "2" the tap opens the live view with the
        // push's time and upName as extras.
        push("有人移动", alarmPush("2"));
        assertEquals("2", badge.getText().toString());
        title.performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCurrentViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1", live.getStringExtra(PlayCurrentViewActivity.ISJUMP));
        assertEquals("2026-12-17 10:00:00", live.getStringExtra(PlayCurrentViewActivity.MOVETIME));
        assertEquals("Door", live.getStringExtra(PlayCurrentViewActivity.MOVENAME));

        // Opening the messages tab hides the counter.
        activity.findViewById(R.id.home_page_text_message).performClick();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    // J18 rules: a push without jump only counts; another jump value shows a bar that only hides;
    // tapping the notification starts the app, whose home page shows the last push
    @Test
    public void pushWithoutJumpOnlyShows() throws Exception {
        home("7", "000B");
        HomePageActivity activity = homePage();
        TextView badge = activity.findViewById(R.id.unread_msg);
        // An empty JSON extra has no jump: the push only counts, the plain title stays and the
        // no-jump bar stays hidden.
        push("系统通知", "{}");
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_home_fragment_title).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_home_fragment_nojump).getVisibility());

        // jump "0" shows the no-jump bar with the alert; tapping it only hides it and starts
        // nothing.
        push("设备已离线", "{\"jump\":\"0\"}");
        TextView noJump = activity.findViewById(R.id.tv_home_fragment_nojump);
        assertEquals(View.VISIBLE, noJump.getVisibility());
        assertEquals("设备已离线", noJump.getText().toString());
        noJump.performClick();
        assertEquals(View.INVISIBLE, noJump.getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The "opened" action starts LoadActivity from the application context, so it is read from
        // the application's shadow, not the activity's.
        push(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"), "设备已离线", "{\"jump\":\"0\"}");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), start.getComponent().getClassName());
        // A new home page still shows the last push's text in the no-jump bar.
        HomePageActivity reopened = homePage();
        assertEquals("设备已离线", ((TextView) reopened.findViewById(R.id.tv_home_fragment_nojump)).getText().toString());
    }

    // J41: the started scene's conditions and today's SD events of the alarmed camera; a tap plays one
    @Test
    public void linkedAlarmDetailPlaysEvent() throws Exception {
        home("8", "000B");
        // One condition on the door and one action on the gateway camera; the scene is saved, its
        // modelId is cut from the reply, and the scene is then started with SendCameraCtrl.
        String cs = "[{\"operation\":\"0\",\"time\":\"0\",\"attr\":\"7\",\"timeOper\":\"0\",\"value\":\"1\",\"devId\":\""
                + door + "\",\"productType\":\"15\"}]";
        String as = "[{\"time\":\"0\",\"ctrl\":\"12\",\"devId\":\"" + gateway + "\",\"productType\":\"11\"}]";
        String mode = URLEncoder.encode("离家模式", "utf-8");
        String id = get(APP + "InsertOrUpdateModel&u=" + userId + "&mi=&n=" + mode + "&gi=" + gateway + "&gt=11&cs="
                + URLEncoder.encode(cs, "utf-8") + "&as=" + URLEncoder.encode(as, "utf-8")).replaceAll(".*\"modelId\":\"([^\"]*)\".*", "$1");
        get(APP + "SendCameraCtrl&u=" + userId + "&n=" + mode + "&c=10&gi=" + gateway + "&gt=11&m=" + id);
        // while the camera is offline, nothing has connected it: the detail says so
        String offline = System.getProperty("iotc.offline.uids", "");
        // For this first part the gateway is listed as offline, so the detail screen reports the
        // camera not on line.
        System.setProperty("iotc.offline.uids", gateway);
        HomePageActivity activity = homePage();
        push("门磁被打开", alarmPush("1"));
        activity.findViewById(R.id.tv_home_fragment_jump).performClick();
        Intent linked = shadowOf(activity).getNextStartedActivity();
        LinkedWarningJumpActivity detail = Robolectric.buildActivity(LinkedWarningJumpActivity.class, linked).setup().get();
        assertEquals("摄像头不在线", ShadowToast.getTextOfLatestToast());
        detail.finish();

        // on line and connected as the room page connects it, on a phone where it is about midday (the app's day
        // starts at 08:00 local): the camera's UTC events from then up to now; a tapped one plays in the live view
        System.setProperty("iotc.offline.uids", offline);
        TimeZone zone = TimeZone.getDefault();
        // Offset that puts local time near noon, e.g. at 03 UTC it is 9 and the zone GMT+9, at 20
        // UTC it is -8 and GMT-8; the result runs from -11 to +12, all valid GMT offsets.
        int midday = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", midday)));
        try {
            // The gateway gets the initial password so the session opens as the room page would
            // open it.
            DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.put(gateway, DevicesPasswordManger.initial_password);
            assertTrue(IOTCInitHelper.startAvIndex(gateway, true) >= 0);
            detail = Robolectric.buildActivity(LinkedWarningJumpActivity.class, linked).setup().get();
            final RecyclerView events = detail.findViewById(R.id.rv_recorder);
            // Waits for the camera's events to fill the list.
            waitUntil(() -> events.getAdapter().getItemCount() > 0);
            assertEquals("离家模式", ((TextView) detail.findViewById(R.id.tv_model_title_no_inhome)).getText().toString());
            assertEquals("满足全部条件", ((TextView) detail.findViewById(R.id.tv_model_condition_name)).getText().toString());
            RecyclerView conditions = detail.findViewById(R.id.recycleview);
            assertEquals(1, conditions.getAdapter().getItemCount());
            // The last event's UTC fields are parsed in a UTC format that takes unpadded numbers;
            // the time must lie within the past hour.
            List<AVIOCTRLDEFs.SAvEvent> day = ((RecorderAdapter) events.getAdapter()).getmTimeList();
            AVIOCTRLDEFs.STimeDay last = day.get(day.size() - 1).utctime;
            SimpleDateFormat at = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.US);
            at.setTimeZone(TimeZone.getTimeZone("UTC"));
            long lastAt = at.parse(last.year + "-" + last.month + "-" + last.day + " " + last.hour + ":" + last.minute + ":" + last.second).getTime();
            assertTrue(lastAt <= System.currentTimeMillis() && System.currentTimeMillis() - lastAt < 3600000L);
            // Robolectric lays nothing out by itself; measuring and laying out the RecyclerView
            // creates its child rows so the first can be clicked.
            events.measure(0, 0);
            events.layout(0, 0, 1000, 2000);
            events.getChildAt(0).performClick();
            Intent play = shadowOf(detail).getNextStartedActivity();
            assertEquals(PlayCurrentViewActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("1", play.getStringExtra(PlayCurrentViewActivity.ISJUMP));
            // The live view needs these permissions before it opens.
            shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            PlayCurrentViewActivity live = LiveViewJobsTest.open(PlayCurrentViewActivity.class, play);
            waitUntil(() -> "正在播放录像".equals(LiveViewJobsTest.text(live, R.id.tv_notice_state)));
        } finally {
            // Put back even when an assertion fails, so later tests run in the original zone with
            // all connections closed.
            TimeZone.setDefault(zone);
            LiveViewJobsTest.closeAll();
        }
    }
}
