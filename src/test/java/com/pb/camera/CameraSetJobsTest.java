/*
 * Drives the camera settings, firmware upgrade and device password screens from a camera card on
 * the home page, with the test backend answering as the camera. Helpers from LiveViewJobsTest sign
 * in with one camera (home), press dialog buttons (confirm), read view text and toasts, and record
 * opened activities in the shared screens list, which closeAll clears after each test. more
 * reaches MoreActivity through the card's menu dialog and picks a ViewPager tab. reopen destroys
 * that screen and opens a new one, so a check after it sees values read back from the camera, not
 * values left on the old screen. Each test signs in with its own phone number and camera uid.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pb.camera.jph.activity.ResetDevicePasswordActivity;
import com.pb.camera.more.MoreActivity;
import com.pb.camera.more.UpdateActivity;
import com.pb.camera.utils.Encryption;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.ReceiveTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.pb.camera.LiveViewJobsTest.confirm;
import static com.pb.camera.LiveViewJobsTest.home;
import static com.pb.camera.LiveViewJobsTest.open;
import static com.pb.camera.LiveViewJobsTest.popupItem;
import static com.pb.camera.LiveViewJobsTest.screens;
import static com.pb.camera.LiveViewJobsTest.text;
import static com.pb.camera.LiveViewJobsTest.texts;
import static com.pb.camera.LiveViewJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera settings, firmware and password (J23, J32-J35) from the camera card, against the stand-in camera. */
public class CameraSetJobsTest extends AppTestCase {

    @After
    public void closeScreens() {
        // Runs after every test so the activities opened through the shared helpers are finished
        // before the next test builds its own home page.
        LiveViewJobsTest.closeAll();
    }

    /** The card's "more" menu (J24) opens the settings screen on the given tab. */
    static MoreActivity more(Activity home, int tab) {
        // Opens the card's popup menu; the 100 ms of looper time lets the dialog show before
        // getLatestDialog reads the menu item from it.
        home.findViewById(R.id.camera_listview_image_more).performClick();
        idle(100, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_manager_more).performClick();
        // open builds MoreActivity from the intent the menu item started, so it fails if the item
        // started nothing.
        MoreActivity more = open(MoreActivity.class, shadowOf(home).getNextStartedActivity());
        ((ViewPager) more.findViewById(R.id.pager_setFragment)).setCurrentItem(tab);
        // 300 ms of looper time lets the chosen tab's fragment send its requests before the caller
        // starts waiting on the answers.
        idle(300, TimeUnit.MILLISECONDS);
        return more;
    }

    /** Leaves the settings screen (its receive task stops) and opens it again. */
    static MoreActivity reopen(Activity home, int tab) {
        // Assumes the newest entry in screens is the settings screen from more; it is popped and
        // taken through pause, stop and destroy, and the real 300 ms sleep gives its receive task
        // time to end before a new screen starts one.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        sleep(300);
        return more(home, tab);
    }

    /**
     * The id must name a CheckBox, otherwise the cast throws.
     */
    static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    static int avIndex(String uid) {
        // The connect manager stores the AV channel index as a string per uid; for a uid with no
        // entry parseInt gets null and throws NumberFormatException.
        return Integer.parseInt(ConnectManager.getConnectmanager().mAvIndexMap.get(uid));
    }

    /**
     * Sensitivity and recording mode are changed on the screen, then checked in the camera's own
     * reply and again on a reopened screen.
     */
    @Test
    public void j32_motionDetectionSensitivityAndRecordingModeGoToTheCamera() throws Exception {
        Activity home = home("13800011201", "pbcam000000011201:0005:客厅");
        MoreActivity more = more(home, 0);
        // Both boxes start checked only after the camera's current settings arrive, so the test
        // waits on them rather than reading them at once.
        waitUntil(() -> checked(more, R.id.iv_move_detect) && checked(more, R.id.rb_move_detect_recoeder));
        assertEquals("中", text(more, R.id.tv_sensitive_level));
        more.findViewById(R.id.lv_record_sensitive).performClick();
        // Picks the high level in the sensitivity dialog; confirm(null) presses OK without typing
        // into a field.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_detect_record_high).performClick();
        confirm(null);
        assertEquals("高", text(more, R.id.tv_sensitive_level));
        // Passes only once the motion-detect query was sent (index zero or above) and the parsed
        // reply holds sensitivity 75, the value the camera keeps after the high choice.
        waitUntil(() -> ControlTask.getMotionDetect(avIndex("PBCAM000000011201")) >= 0
                && ReceiveTask.getDefault().mSMsgAVIoctrlGetMotionDetectResp.sensitivity == 75);

        // Turning motion detection off is confirmed in a dialog; after reopening, full-time
        // recording must be checked and both motion boxes clear.
        more.findViewById(R.id.iv_move_detect).performClick();
        confirm(null);
        MoreActivity again = reopen(home, 0);
        waitUntil(() -> checked(again, R.id.rb_full_time_recoeder));
        assertTrue(!checked(again, R.id.iv_move_detect) && !checked(again, R.id.rb_move_detect_recoeder));
    }

    @Test
    public void j33_deviceInfoRenameAndSdCardFormat() throws Exception {
        MoreActivity more = more(home("13800011202", "pbcam000000011202:0005:车库"), 1);
        // texts joins the info tab's labels and values, so model, version and maker appear as one
        // bracketed string.
        waitUntil(() -> texts(more).contains("[型号][PBS0201][版本][1.0.2.6][厂商][PB-IPC]"));
        // The groups capture free and total card space in MB; total must be 30436 and free smaller
        // before formatting.
        Matcher sizes = Pattern.compile("\\[可用容量\\]\\[(\\d+)M\\]\\[总容量\\]\\[(\\d+)M\\]").matcher(texts(more));
        assertTrue(sizes.find());
        assertEquals(30436, Integer.parseInt(sizes.group(2)));
        assertTrue(Integer.parseInt(sizes.group(1)) < 30436);

        more.findViewById(R.id.ll_rename).performClick();
        // A five-character name is typed; the backend keeps only its first four characters, which
        // the alias check below shows.
        confirm("书房阳台窗");
        toast("重命名成功");
        assertEquals("书房阳台", backend.store.device("pbcam000000011202").alias);

        more.findViewById(R.id.lv_format).performClick();
        confirm(null);
        // 21 s of looper time covers the format wait, after which free space equals the total.
        idle(21, TimeUnit.SECONDS);
        toast("格式化成功");
        assertTrue(texts(more).contains("[可用容量][30436M][总容量][30436M]"));
    }

    @Test
    public void j23_j34_badgeUpgradesTheFirmwareThroughTheOtaSteps() throws Exception {
        // The badge on the card leads to the upgrade screen; its intent must carry the home page
        // flag and the card's channel index.
        Activity home = home("13800011203", "pbcam000000011203:0005:前厅");
        home.findViewById(R.id.camera_listview_text_update).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(UpdateActivity.JUMP_FROM_HOME_PAGE, false));
        Bundle info = intent.getBundleExtra("updateInfo");
        assertEquals(avIndex("PBCAM000000011203"), info.getInt("avIndex"));
        UpdateActivity update = open(UpdateActivity.class, intent);
        // Current version, latest release and its notes come from the camera and the backend's
        // firmware list.
        assertEquals("1.0.2.6", text(update, R.id.tv_current_name));
        assertEquals("2.2.1.0", text(update, R.id.tv_lastest_name));
        assertEquals("1.修复回放进度问题", text(update, R.id.tv_update_detail));

        // The first press runs until the button's label returns to R.string.update; the second
        // press runs the upgrade, which ends with the screen finishing and a success toast.
        update.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> update.getString(R.string.update).equals(text(update, R.id.btn_update)));
        update.findViewById(R.id.btn_update).performClick();
        waitUntil(update::isFinishing);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
        // The camera then reports the new release as its version in a fresh device info reply.
        waitUntil(() -> ControlTask.getDeviceInfo(avIndex("PBCAM000000011203")) && ReceiveTask.getDefault().mSMsgAVIoctrlDeviceInfoResp != null
                && "2.2.1.0".equals(ReceiveTask.getDefault().mSMsgAVIoctrlDeviceInfoResp.version));
    }

    /** J23b: the release "1.0.10.0" is newer than the camera's "1.0.2.6" (was compared as strings), so the badge shows. */
    @Test
    public void j23b_releaseWithATwoDigitPartIsOfferedAsNewer() throws Exception {
        Store.Release release = backend.store.firmware.stream().filter(r -> r.typeid.equals("5")).findFirst().get();
        release.version = "1.0.10.0";
        try {
            Activity home = home("13800011206", "pbcam000000011206:0005:书房"); // waits for the badge
            assertEquals(View.VISIBLE, home.findViewById(R.id.camera_listview_text_update).getVisibility());
        } finally {
            // The firmware list lives in the backend shared by the whole class, so the release is
            // set back even when the assertion fails.
            release.version = "2.2.1.0";
        }
    }

    @Test
    public void j34b_pictureAndIndicatorSettingsAreKeptByTheCamera() throws Exception {
        // Picture and indicator settings are changed on tab 2 and must come back from the camera
        // on a reopened screen.
        Activity home = home("13800011204", "pbcam000000011204:0005:后院");
        MoreActivity more = more(home, 2);
        // Waits for the camera's values to load before changing them, so the loads cannot
        // overwrite the changes.
        waitUntil(() -> "室内标准".equals(text(more, R.id.tv_enviroment)) && checked(more, R.id.cb_indicator_light));
        more.findViewById(R.id.tv_enviroment).performClick();
        // popupItem finds the outdoor entry in the shown popup window.
        popupItem(R.id.tv_environment_model_outdoor).performClick();
        more.findViewById(R.id.cb_mirror).performClick();
        more.findViewById(R.id.cb_indicator_light).performClick();
        SeekBar brightness = more.findViewById(R.id.sb_brightness);
        // setProgress alone does not send anything; calling onStopTrackingTouch plays the end of a
        // user's drag, which sends brightness 90.
        brightness.setProgress(90);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        waitUntil(() -> "室外".equals(text(more, R.id.tv_enviroment)));

        // On the reopened screen, environment, mirror and brightness hold the new values, the
        // indicator is off, and the flip box stays clear.
        MoreActivity again = reopen(home, 2);
        waitUntil(() -> "室外".equals(text(again, R.id.tv_enviroment)) && checked(again, R.id.cb_mirror)
                && ((SeekBar) again.findViewById(R.id.sb_brightness)).getProgress() == 90);
        assertTrue(!checked(again, R.id.cb_indicator_light) && !checked(again, R.id.cb_revert));
    }

    @Test
    public void j35_passwordChangeFollowsTheRulesAndTheCameraTakesOnlyTheNewOne() throws Exception {
        // With the default password still on the camera, the change screen hides the old password
        // row.
        Activity home = home("13800011205", "pbcam000000011205:0005:大门");
        home.findViewById(R.id.camera_listview_password).performClick();
        Activity change = open(ResetDevicePasswordActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, change.findViewById(R.id.rl_old_password).getVisibility());
        // Each row is new password, repeat, expected toast: a mismatch, 5 characters, 11
        // characters, then a valid 6-character password, the only case that succeeds.
        String[][] tries = {{"654321", "654322", "新密码不一致"}, {"12345", "12345", "新密码需要6-10位"},
                {"12345678901", "12345678901", "新密码需要6-10位"}, {"654321", "654321", "修改成功"}};
        for (String[] t : tries) {
            ((TextView) change.findViewById(R.id.et_replace_password)).setText(t[0]);
            ((TextView) change.findViewById(R.id.et_commit_password)).setText(t[1]);
            change.findViewById(R.id.btn_submit).performClick();
            toast(t[2]);
        }
        assertTrue(change.isFinishing());
        // The backend keeps the camera password DES-encrypted; decoding gives the new password.
        assertEquals("654321", Encryption.decodeDes(backend.store.cameraPasswords.get("PBCAM000000011205")));
        int sid = IOTCInit.getSid("PBCAM000000011205");
        // Over the camera's session, the old default password is refused and the new one opens a
        // channel.
        assertTrue(IOTCInit.getAvIndexUsePassword(sid, "12345678") < 0);
        assertTrue(IOTCInit.getAvIndexUsePassword(sid, "654321") >= 0);
        // Back on the home page, the default password hint on the card is gone.
        idle(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, home.findViewById(R.id.camera_listview_password).getVisibility());
    }
}
