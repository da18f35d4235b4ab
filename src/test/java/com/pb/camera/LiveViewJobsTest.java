/*
 * Robolectric tests that sign a new user up, add cameras to a room through backend HTTP calls,
 * open the home page and then the live view, and check video, audio, snapshots, recording,
 * quality, environment, flipping, SD-card playback and PTZ presets. home builds the account and
 * waits for the camera card, and live taps its thumbnail and opens the Intent that was sent. open
 * registers every ActivityController in the shared static list screens, which closeAll tears down
 * after each test while also stopping ReceiveTask and clearing the offline property. Camera data
 * arrives on background threads, so the helpers poll through waitUntil, quiet and toast instead of
 * asserting at once.
 */
package com.pb.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pb.camera.h264.PlayCurrentViewActivity;
import com.pb.camera.h264.VedioPlayView;
import com.pb.camera.utils.BitmapLruCache;
import com.pb.camera.utils.Encryption;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.ReceiveTask;
import com.tutk.IOTC.AVAPIs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view, playback and PTZ (J22, J31, J31a-j) from the camera card, against the stand-in camera. */
public class LiveViewJobsTest extends AppTestCase {
    /**
     * Static, so it outlives each test instance; closeAll empties it after every test so no screen
     * leaks into the next one.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * A new user with cameras ("dids:hex type:alias[:password]") in a room, as adding them leaves the
     * backend, on the home page; once online and firmware-checked if any has the default password.
     */
    static Activity home(String phone, String... cameras) throws Exception {
        ReceiveTask.getDefault().pauseTask(); // in case an earlier test left it reading another camera
        // The user name is "u" plus the phone from index 5 on, so 13800011101 gives u11101; the
        // returned value is passed as the u parameter of later backend calls.
        String user = signedIn(phone, "u" + phone.substring(5), "abc123", "1235");
        // The regex matches the whole body and captures what follows "gid": up to a quote, comma
        // or brace, so {"gid":42,"n":"Room"} yields 42 and quoted ids lose their quotes.
        String gid = get("/cgi-bin/appserver/AppAction?function=CreateGroup&u=" + user + "&n=Room")
                .replaceAll(".*\"gid\":\"?([^\",}]*).*", "$1");
        // Becomes true once any camera keeps the default password, which decides whether the wait
        // below needs the firmware label.
        boolean online = false;
        for (String camera : cameras) {
            // Appending the default password fills c[3] when only three parts are given; with an
            // explicit password that one becomes c[3] and the appended default lands unused in
            // c[4]. The hex type c[1] is joined directly onto the did in q.
            String[] c = (camera + ":12345678").split(":");
            get("/cgi-bin/appserver/CameraGwAction?function=addDevie&u=" + user + "&g=" + gid + "&q=" + c[0] + c[1] + "&a=" + c[2]);
            get("/cgi-bin/appserver/AppAction?function=camera&c=" + c[0] + "&p="
                    + URLEncoder.encode(Encryption.encodeDes(c[3]), "utf-8") + "&t=5");
            // A camera with a wrong password never sets the flag.
            online |= c[3].equals("12345678");
        }
        Activity home = open(HomePageActivity.class, null);
        // Copies online into an effectively final local so the lambda below can read it.
        boolean badge = online;
        // Matches the bracketed format from texts, so only a whole text equal to the first alias
        // counts, and the firmware label is awaited only when badge is set.
        waitUntil(() -> texts(home).contains("[" + cameras[0].split(":")[2] + "]") && (!badge || texts(home).contains("[固件升级]")));
        return home;
    }

    /**
     * Passing a null intent (as home does) builds the activity without extras; setup drives it
     * through create, start and resume before it is returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** J22: taps the first camera's thumbnail and opens the live view with the Intent it sent. */
    static PlayCurrentViewActivity live(Activity home) {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        home.findViewById(R.id.camera_listview_image).performClick();
        // Robolectric only records the started Intent, so the test opens the live view itself with
        // exactly that Intent.
        PlayCurrentViewActivity live = open(PlayCurrentViewActivity.class, shadowOf(home).getNextStartedActivity());
        // Callers get a screen that has already decoded its first frame.
        waitUntil(() -> frame(live) != null);
        return live;
    }

    /**
     * Finds every view whose text contains alias, using the platform's case-insensitive match, and
     * climbs from the first one to the row that is a direct ListView child. With no match,
     * found.get(0) throws; with no ListView ancestor, the cast fails once the climb passes the top
     * view.
     */
    static View card(Activity home, String alias) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, alias, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        return row;
    }

    /**
     * Null until the play view has decoded a frame.
     */
    static Bitmap frame(Activity live) {
        return ((VedioPlayView) live.findViewById(R.id.vedio_Play)).getmFramBitmap();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A popup must have been opened first; otherwise there is no latest popup window to search.
     */
    static View popupItem(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Drags from (x0, y0) to (x1, y1), runs whileHeld, then lifts the finger. */
    static void swipe(View v, int x0, int y0, int x1, int y1, Runnable whileHeld) {
        // All three events share down time t and are 0, 50 and 100 ms apart; the single MOVE jumps
        // straight to the end point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // Runs after the move but before the lift, so checks such as waiting for a toast happen
        // while the finger is still down.
        whileHeld.run();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // Lets the main looper run whatever the gesture posted before the caller goes on.
        idle(300, TimeUnit.MILLISECONDS);
    }

    /** Types into the alert dialog that shows (when typed is given) and presses its positive button. */
    static void confirm(String typed) {
        // Requires the latest dialog to be an AlertDialog that is showing, not just one that was
        // created.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (typed != null)
            edit(dialog.getWindow().getDecorView()).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300, TimeUnit.MILLISECONDS);
    }

    private static EditText edit(View v) {
        // The search is depth-first and stops at the first EditText, because the loop guard checks
        // that e is still null.
        EditText e = v instanceof EditText ? (EditText) v : null;
        for (int i = 0; e == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            e = edit(((ViewGroup) v).getChildAt(i));
        return e;
    }

    /** The texts the screen shows, each in brackets. */
    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // GONE and INVISIBLE views contribute nothing, and neither do their children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // TextView subclasses such as buttons and EditText count too, and children are appended in
        // order, so texts "A" then "B" give "[A][B]".
        String out = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }

    /** Waits until no more audio is played; returns the bytes played. */
    static int quiet(int[] audio) {
        // Kept in an array so the lambda can assign it.
        int[] last = {-1};
        waitUntil(() -> {
            // Each poll samples the counter, sleeps 400 ms of real time and samples again. It
            // succeeds only if no bytes arrived in between, and the second sample is kept as the
            // result, so 4096 then 4096 returns 4096.
            int now = audio[0];
            sleep(400);
            return now == (last[0] = audio[0]);
        });
        return last[0];
    }

    static void toast(String expected) {
        // Only the latest toast is compared, so a matching toast that was followed by another one
        // does not count.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    /** Destroys the screens a test opened and leaves the app's receive task stopped for the next. */
    static void closeAll() {
        settle(); // a screen's HTTP callback after it is gone would crash the app
        // Reverse order destroys the last screen opened first, for example the live view before
        // the home page.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // A failure while closing one screen is swallowed so the remaining screens are still
            // destroyed.
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        screens.clear();
        // Undoes the property set by the offline test.
        System.clearProperty("iotc.offline.uids");
        ReceiveTask.getDefault().pauseTask();
        // Removing observers keeps a destroyed screen from being notified by the next test's
        // camera.
        ReceiveTask.getDefault().deleteObservers();
        // Idles the looper and then sleeps in real time, so posted work and background threads can
        // run down before the next test.
        idle(300, TimeUnit.MILLISECONDS);
        sleep(200);
    }

    @Test
    public void j22_j31_thumbnailOpensLiveViewAndGetsTheLastPictureBack() throws Exception {
        Activity home = home("13800011101", "pbcam000000011101:0005:前门");
        int[] audio = {0};
        // Counts every byte the app writes to an AudioTrack, across all tracks.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audio[0] += data.length);
        home.findViewById(R.id.camera_listview_image).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The card's lower-case did is passed on upper-cased.
        assertEquals("PBCAM000000011101", intent.getStringExtra(PlayCurrentViewActivity.UIDTRANSLATE));
        assertEquals("0", intent.getStringExtra(PlayCurrentViewActivity.ISJUMP));
        assertEquals("5", intent.getStringExtra(PlayCurrentViewActivity.DIDTYPE));
        PlayCurrentViewActivity live = open(PlayCurrentViewActivity.class, intent);
        // Waits for video, audio and the quality label together.
        waitUntil(() -> frame(live) != null && audio[0] > 0 && "标清".equals(text(live, R.id.tv_select_view_qulity)));
        assertEquals(720, frame(live).getWidth());
        assertEquals(View.GONE, live.findViewById(R.id.ll_load_view).getVisibility());
        assertEquals("室内标准", text(live, R.id.tv_environment_model));

        live.findViewById(R.id.iv_back).performClick();
        idle(300, TimeUnit.MILLISECONDS);
        assertTrue(live.isFinishing());
        // quiet returns once no audio has arrived for 400 ms, so the cached thumbnail is checked
        // only after playback has fully stopped.
        quiet(audio); // the frame and audio threads have stopped
        // Cached under the lower-case did plus ".png"; the == check requires the thumbnail to show
        // that very bitmap object, not a copy.
        Bitmap back = BitmapLruCache.getDefaultBitmapLruCache(home).get("pbcam000000011101.png");
        assertTrue(back != null && back == ((BitmapDrawable) ((ImageView) home.findViewById(R.id.camera_listview_image)).getDrawable()).getBitmap());
    }

    @Test
    public void j31a_muteStopsAndUnmuteRestartsTheCameraAudio() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011102", "pbcam000000011102:0005:厨房"));
        int[] audio = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audio[0] += data.length);
        // Audio must be flowing before muting, or quiet would succeed at once without proving
        // anything.
        waitUntil(() -> audio[0] > 0);
        live.findViewById(R.id.iv_no_sound).performClick();
        // muted is the byte count at which audio stopped; unmuting must push the count past it.
        int muted = quiet(audio);
        live.findViewById(R.id.iv_no_sound).performClick();
        waitUntil(() -> audio[0] > muted);
    }

    @Test
    public void j31b_holdToTalkOpensTheTalkChannel() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011103", "pbcam000000011103:0005:客厅"));
        View talk = live.findViewById(R.id.iv_talk);
        long t = SystemClock.uptimeMillis();
        // Sends only the press, so the talk button stays held while the notice is awaited.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil(() -> "对讲通道已打开，请说话".equals(text(live, R.id.tv_talking_notice)));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idles the looper 2.1 s after the release before expecting the notice to be blank.
        idle(2100, TimeUnit.MILLISECONDS);
        assertEquals("", text(live, R.id.tv_talking_notice));
    }

    @Test
    public void j31c_snapshotSavesAJpegAndTheAlias() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011104", "pbcam000000011104:0005:车库"));
        live.findViewById(R.id.iv_photo_view).performClick();
        toast("拍照成功");
        // The alias is stored in the spDeviceName preferences under the upper-case UID.
        assertEquals("车库", live.getSharedPreferences("spDeviceName", 0).getString("PBCAM000000011104", null));
        File[] days = null;
        // Photos sit in a directory per UID and then one per day; if no directory for this UID
        // exists, days stays null and the next line throws.
        for (File uid : ControlPhotos.getAllChildPath())
            if (uid.getName().equals("PBCAM000000011104")) days = uid.listFiles();
        File jpeg = days[0].listFiles()[0];
        assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);
    }

    @Test
    public void j31d_localRecordingWritesBothStreamsAndBlocksPlayback() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011105", "pbcam000000011105:0005:院子"));
        live.findViewById(R.id.iv_picture_recording).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_record_time).getVisibility());
        // Eight rounds of 100 ms looper idling plus 100 ms of real sleep give the recorder both
        // scheduled work and real time to write data.
        for (int i = 0; i < 8; i++) {
            idle(100, TimeUnit.MILLISECONDS);
            sleep(100);
        }
        live.findViewById(R.id.iv_recording_select).performClick();
        // While recording, the playback button only shows a toast and leaves the time list hidden.
        assertEquals("正在录像，请先停止录像", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, live.findViewById(R.id.sp_select_goback_view_time).getVisibility());

        live.findViewById(R.id.iv_picture_recording).performClick();
        // valueOf turns a missing toast into "null" so startsWith does not throw.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("录像已保存到 "));
        long video = 0, pcm = 0;
        // substring(7) drops the seven-character prefix (six characters plus a space) and leaves
        // the directory path.
        for (File f : new File(ShadowToast.getTextOfLatestToast().substring(7)).listFiles())
            if (f.getName().endsWith(".h264")) video += f.length(); else pcm += f.length();
        assertTrue(video > 0 && pcm > 0);
    }

    @Test
    public void j31e_qualityHighSwitchesTheCameraStream() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011106", "pbcam000000011106:0005:阳台"));
        live.findViewById(R.id.tv_select_view_qulity).performClick();
        popupItem(R.id.tv_view_high_defination).performClick();
        assertEquals("高清", text(live, R.id.tv_select_view_qulity));
        waitUntil(() -> frame(live).getWidth() == 1280 && frame(live).getHeight() == 720);
    }

    @Test
    public void j31f_environmentNightIsSetOnTheCamera() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011107", "pbcam000000011107:0005:书房"));
        live.findViewById(R.id.tv_environment_model).performClick();
        popupItem(R.id.tv_environment_model_night).performClick();
        // The channel index is read once and reused by the queries below.
        int avIndex = ((VedioPlayView) live.findViewById(R.id.vedio_Play)).successAvindex;
        // Passes only when the environment query succeeds and ReceiveTask's stored response
        // reports mode 3.
        waitUntil(() -> ControlTask.getEnviroment(avIndex) && ReceiveTask.getDefault().mSMsgAVIoctrlGetEnvironmentResp.mode == 3);
        assertEquals("夜间", text(live, R.id.tv_environment_model));
    }

    @Test
    public void j31g_swipingDownFlipsThePictureAndBack() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011108", "pbcam000000011108:0005:卧室"));
        VedioPlayView view = live.findViewById(R.id.vedio_Play);
        // Two downward swipes: the first must leave the camera in video mode 1, and the second
        // must bring it back to 0.
        for (int mode : new int[]{1, 0}) {
            swipe(view, 200, 100, 200, 300, () -> { });
            waitUntil(() -> ControlTask.getVideoMode(view.successAvindex)
                    && ReceiveTask.getDefault().mSMsgAVIoctrlGetVideoModeResp.mode == mode);
        }
    }

    @Test
    public void j31h_sdCardPlaybackListsThePreviousDayAndPlaysAnEvent() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011109", "pbcam000000011109:0005:门厅"));
        VedioPlayView view = live.findViewById(R.id.vedio_Play);
        // Kept to prove that playback runs on a channel other than the live one.
        int liveIndex = view.successAvindex;
        live.findViewById(R.id.iv_recording_select).performClick();
        idle(3500, TimeUnit.MILLISECONDS); // today's list (which may still be empty) or its timeout
        live.findViewById(R.id.iv_left_day_view).performClick();
        // The view is handed to the lambda below, which needs an effectively final reference.
        RecyclerView events = live.findViewById(R.id.tv_goback_view_time);
        waitUntil(() -> events.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list by hand makes its rows exist, so getChildAt returns
        // them.
        events.measure(1000, 1000);
        events.layout(0, 0, 1000, 1000);
        events.getChildAt(0).performClick();
        waitUntil(() -> "正在播放录像".equals(text(live, R.id.tv_notice_state)));
        assertTrue(view.successAvindex != liveIndex);
        // Clears older toasts so only toasts caused by the second click count.
        ShadowToast.reset();
        events.getChildAt(1).performClick(); // straight from the playing recording to another
        long end = System.currentTimeMillis() + 3000;
        // Because && binds tighter than ||, this ends at the first toast, or once 3 s have passed
        // and the view plays a non-live channel whose audio buffer check is not negative.
        waitUntil(() -> ShadowToast.shownToastCount() > 0 || System.currentTimeMillis() > end && view.successAvindex != liveIndex
                && AVAPIs.avCheckAudioBuf(view.successAvindex) >= 0 && "正在播放录像".equals(text(live, R.id.tv_notice_state)));
        assertNull(ShadowToast.getTextOfLatestToast()); // no "打开回放通道超时": the view plays the new record channel
        // The replay control must turn selected after the click.
        live.findViewById(R.id.iv_replay_recode_control).performClick();
        waitUntil(() -> live.findViewById(R.id.iv_replay_recode_control).isSelected());
    }

    @Test
    public void j31i_gatewayCameraTurnsAndKeepsPresetsOnTheServer() throws Exception {
        // added with its code upper-cased, as AddDeviceNotice adds a scanned camera
        PlayCurrentViewActivity live = live(home("13800011110", "PBCAM000000011110:000D:网关"));
        live.findViewById(R.id.iv_cradle_view).performClick();
        // A left-to-right horizontal swipe; the backend records direction "1" for it.
        swipe(live.findViewById(R.id.vedio_Play), 100, 100, 400, 100, () -> { });
        waitUntil(() -> "1".equals(backend.store.device("pbcam000000011110").direction));
        View slot = live.findViewById(R.id.item_one).findViewById(R.id.iv_background);
        // The first tap on the empty slot saves preset 1 on the backend and stores a location
        // picture for slot 1.
        slot.performClick();
        waitUntil(() -> backend.store.device("pbcam000000011110").presets.contains("1")
                && ControlPhotos.getSureLoactionPicture("pbcam000000011110", 1, 10, 10) != null);
        // A second tap on the saved slot comes before delete-all, which must then empty the
        // backend's presets.
        slot.performClick();
        live.findViewById(R.id.iv_delete_all).performClick();
        waitUntil(() -> backend.store.device("pbcam000000011110").presets.isEmpty());

        // With the camera offline on the backend, a tap on slot two must show the network failure
        // toast and leave its tag hidden.
        backend.setOnline("pbcam000000011110", false);
        View two = live.findViewById(R.id.item_tow);
        two.findViewById(R.id.iv_background).performClick();
        toast(live.getString(R.string.net_work_failed));
        assertEquals(View.GONE, two.findViewById(R.id.iv_select_tag_select).getVisibility());
    }

    @Test
    public void j31j_ptzOverIoSavesNamedPresetsAndRefusesTurnsWhileCruising() throws Exception {
        // Type 0E03 cameras take PTZ commands over the IO channel, so every step is confirmed by a
        // toast instead of by backend state.
        PlayCurrentViewActivity live = live(home("13800011111", "pbcam000000011111:0E03:云台"));
        live.findViewById(R.id.iv_cradle_view).performClick();
        toast("云台操作成功");
        // Reset before each awaited toast so an earlier success toast cannot satisfy the next
        // wait.
        ShadowToast.reset();
        live.findViewById(R.id.item_one).findViewById(R.id.iv_background).performClick();
        confirm("门口");
        // The name is keyed by the upper-case UID followed by the slot number, here 1.
        assertEquals("门口", live.getSharedPreferences("itisforlife", 0).getString("PBCAM0000000111111", null));
        toast("云台操作成功");
        assertEquals(View.VISIBLE, live.findViewById(R.id.item_one).findViewById(R.id.iv_select_tag_select).getVisibility());

        live.findViewById(R.id.iv_delete_all).performClick();
        ShadowToast.reset();
        // The popup item opened by delete-all is expected to put the camera into a state where
        // turns are refused.
        popupItem(R.id.tv_select_fifting).performClick();
        toast("云台操作成功");
        // The refusal toast must appear while the finger is still down.
        swipe(live.findViewById(R.id.vedio_Play), 100, 100, 400, 100, () -> toast("云台正在巡航，请稍后再试"));

        live.findViewById(R.id.iv_back_current).performClick();
        // After returning to the current view, quick preset one must be the only one selected.
        live.findViewById(R.id.ib_cradle_preset_quick).performClick();
        waitUntil(() -> live.findViewById(R.id.ib_cradle_preset_quick_one).isSelected());
        assertTrue(!live.findViewById(R.id.ib_cradle_preset_quick_tow).isSelected());
    }

    /** J31k: a preset named after the camera answered its save keeps the name (was stored under "<UID>-1"). */
    @Test
    public void j31k_presetNamedAfterTheCameraAnsweredShowsTheName() throws Exception {
        PlayCurrentViewActivity live = live(home("13800011114", "pbcam000000011114:0E03:云台"));
        live.findViewById(R.id.iv_cradle_view).performClick();
        toast("云台操作成功");
        ShadowToast.reset();
        View two = live.findViewById(R.id.item_tow);
        two.findViewById(R.id.iv_background).performClick();
        toast("云台操作成功");
        confirm("客厅");
        // Slot two is keyed by UID plus "2", and its label must show the same name.
        assertEquals("客厅", live.getSharedPreferences("itisforlife", 0).getString("PBCAM0000000111142", null));
        assertEquals("客厅", ((TextView) two.findViewById(R.id.tv_location_name)).getText().toString());
    }

    @Test
    public void offlineOrWrongPasswordCamerasCannotBeWatched() throws Exception {
        // The second camera keeps a wrong password, so its card must show as offline.
        Activity home = home("13800011112", "pbcam000000011112:0005:好的", "pbcam000000011113:0005:错的:wrong123");
        assertEquals("离线", ((TextView) card(home, "错的").findViewById(R.id.camera_listview_text_online)).getText());
        card(home, "错的").findViewById(R.id.camera_listview_image).performClick();
        // The tap shows a toast and starts no activity.
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Names the first camera in the iotc.offline.uids property, which closeAll clears after
        // the test.
        System.setProperty("iotc.offline.uids", "PBCAM000000011112");
        card(home, "好的").findViewById(R.id.camera_listview_image).performClick();
        PlayCurrentViewActivity live = open(PlayCurrentViewActivity.class, shadowOf(home).getNextStartedActivity());
        toast("加载失败,正在刷新设备状态");
        // The failed load finishes the live view, and the home card then refreshes the camera to
        // offline.
        assertTrue(live.isFinishing());
        waitUntil(() -> "离线".equals(((TextView) card(home, "好的").findViewById(R.id.camera_listview_text_online)).getText()));
    }
}
