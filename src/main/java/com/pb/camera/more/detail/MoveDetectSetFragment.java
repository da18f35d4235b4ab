/*
 * A camera settings screen for motion detection, recording mode and upload. It reads the device's
 * motion-detect sensitivity and recording mode through ControlTask on a background task, and
 * update() receives the device's replies and applies them to the check boxes. User changes go
 * through MyCheckedListener or the sensitivity dialog in onClick, which send set commands through
 * TaskHelper and show the progress dialog until update() sees the matching set reply. The fields
 * mDetectSensitive and mSensitivie are shared between the dialog, the listener and update(), so
 * they always hold the latest value chosen on screen or reported by the device.
 */
package com.pb.camera.more.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.MyCheckBox;
import com.pb.camera.work.ControlTask;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;

/**
 * 移动侦测设置fragment
 */
public class MoveDetectSetFragment extends BaseSetFragment implements View.OnClickListener {
    private static final String TAG = "MoveDetectSetFragment";

    /**
     * Inflated view that every findViewById call in initView and initListener reads, so it must be
     * set before either runs.
     */
    private View mRootView;
    private MyCheckBox mCBRecoder;
    private static final int CLOSE_MOVEDETECT = 0x01;
    private static final int CHANGE_TO_MOVE_DETECT_RECORD = 0x02;

    /**
     * Marker with no members placed on the actionType parameter of showUselessActionWarning; by
     * itself it does not restrict which int values are passed.
     */
    @Retention(RetentionPolicy.RUNTIME)
    private @interface ActionLimit {
    }

    private MyCheckBox mCBMoveDetect;
    private MyCheckBox mCBRecordFullTime;
    private MyCheckBox mCBRecordDetect;
    private MyCheckBox mCBUpload;
    private LinearLayout mRecordSensitive;
    private TextView mTVSensitive;
    /**
     * Label text of the radio button last clicked in the sensitivity dialog, shown in mTVSensitive
     * once the user confirms; it stays null until a radio button is clicked.
     */
    private String mSensitivie;
    /**
     * 0 means motion detection is off; otherwise it is one of the LEVEL_ values or the sensitivity
     * the device reported.
     */
    private int mDetectSensitive;
    private MyCheckedListener mMyCheckedListener;

    /**
     * The four levels are multiples of 25, so dividing by 25 maps them to buckets 4, 3, 2 and 1 in
     * setSensitiveText and in onClick.
     */
    private static final int LEVEL_MOST_HIGH = 100;
    private static final int LEVEL_HIGH = 75;
    private static final int LEVEL_MIDDLE = 50;
    private static final int LEVEL_LOW = 25;
    private boolean mIsMoveDetect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is assigned before super.onCreateView so that it already holds the layout when
        // initView and initListener look up their views in it.
        mRootView = inflater.inflate(R.layout.fragment_move_detect_set, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        initData();
        return mRootView;
    }

    @Override
    protected void initListener() {
        // This row is looked up here rather than in initView; it only gets a click listener once
        // motion detection is known to be on.
        mRecordSensitive = (LinearLayout) mRootView.findViewById(R.id.lv_record_sensitive);
        mMyCheckedListener = new MyCheckedListener();
        // All five boxes share one listener, which tells them apart by view id.
        mCBMoveDetect.setOnCheckedChangeListener(mMyCheckedListener);
        mCBRecordFullTime.setOnCheckedChangeListener(mMyCheckedListener);
        mCBRecordDetect.setOnCheckedChangeListener(mMyCheckedListener);
        mCBRecoder.setOnCheckedChangeListener(mMyCheckedListener);
        mCBUpload.setOnCheckedChangeListener(mMyCheckedListener);
    }

    @Override
    public void initData() {
        // Skips the device query when this fragment has already loaded its settings once;
        // setInited is called from update() after the motion-detect reply arrives.
        if (isInited) {
            Logger.d(TAG, "alread inited does't init anymore");
            return;
        }
        mProgressDialog.show();
        TaskHelper.exec(new TaskHelper.Task() {
            // Written on the background thread in execute and read in callback after it finishes.
            int result1, result2;

            @Override
            public void execute() throws Exception {
                mProgressDialog.setMessage(R.string.geting_info);
                // Message 1 is posted 10 seconds ahead; callback removes it only when both queries
                // fail.
                mHandler.sendEmptyMessageDelayed(1, 10000L);
                result1 = ControlTask.getMotionDetect(avIndex);
                result2 = ControlTask.getRecordMode(avIndex);
                // If either query returned -20010, both are sent once more; a second failure is
                // not retried.
                if (result1 == -20010 || result2 == -20010) {
                    result1 = ControlTask.getMotionDetect(avIndex);
                    result2 = ControlTask.getRecordMode(avIndex);
                }
            }

            @Override
            public void callback(Exception e) {
                // The failure toast appears only when both calls are negative; if only one fails,
                // the dialog stays open until update() gets a reply or message 1 fires.
                if (result1 < 0 && result2 < 0) {
                    Toast.makeText(getActivity(), R.string.get_failed, Toast.LENGTH_SHORT).show();
                    mHandler.removeMessages(1);
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void initView() {
        mCBMoveDetect = (MyCheckBox) mRootView.findViewById(R.id.iv_move_detect);
        mTVSensitive = (TextView) mRootView.findViewById(R.id.tv_sensitive_level);
        mCBRecoder = (MyCheckBox) mRootView.findViewById(R.id.cb_record);
        mCBRecordDetect = (MyCheckBox) mRootView.findViewById(R.id.rb_move_detect_recoeder);
        mCBRecordFullTime = (MyCheckBox) mRootView.findViewById(R.id.rb_full_time_recoeder);
        mCBUpload = (MyCheckBox) mRootView.findViewById(R.id.cb_upload);
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A reply from the get-motion-detect query: a sensitivity above 0 means detection is on.
        // The box is set with setUnListenChecked, and the sensitivity row becomes clickable.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp) {
            mProgressDialog.dismiss();
            if (((AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp) data).sensitivity > 0) {
                mCBMoveDetect.setUnListenChecked(true);
                mRecordSensitive.setOnClickListener(this);
                mDetectSensitive = ((AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp) data).sensitivity;
                setSensitiveText();
            }
            // Initialization counts as finished once the motion-detect reply arrives, whatever its
            // value.
            setIsIniting(false);
            setInited(); // 标志已经初始化了...
        }
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectResp) {
            // Each set reply removes pending message 0 on mHandler and closes the progress dialog
            // opened by the matching set call.
            mHandler.removeMessages(0);
            mProgressDialog.dismiss();
            if (((AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectResp) data).result != 0) {
                Toast.makeText(getActivity(), R.string.set_failed, Toast.LENGTH_SHORT).show();
            }
        }
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetRecordResp) {
            mHandler.removeMessages(0);
            mProgressDialog.dismiss();
            if (((AVIOCTRLDEFs.SMsgAVIoctrlSetRecordResp) data).result != 0) {
                Toast.makeText(getActivity(), R.string.set_failed, Toast.LENGTH_SHORT).show();
            }
        }
        // Upload replies only close the dialog; their result is not checked.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetUploadInfoResp) {
            mHandler.removeMessages(0);
            mProgressDialog.dismiss();
        }
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlGetRecordResp) {
            mProgressDialog.dismiss();
            // recordType 1 is full-time and 2 is motion-detect recording. The active option's box
            // is disabled so it can't be unchecked directly, and the master record box is checked
            // in either case.
            if (((AVIOCTRLDEFs.SMsgAVIoctrlGetRecordResp) data).recordType == 1) { // 全时录像
                mCBRecordFullTime.setUnListenChecked(true);
                mCBRecordFullTime.setEnabled(false);
                mCBRecoder.setUnListenChecked(true);
            }
            if (((AVIOCTRLDEFs.SMsgAVIoctrlGetRecordResp) data).recordType == 2) { // 移动侦测录像
                mCBRecordDetect.setUnListenChecked(true);
                mCBRecordDetect.setEnabled(false);
                mCBRecoder.setUnListenChecked(true);
            }
            setIsIniting(true);
        }
    }

    private void setSensitiveText() {
        // Integer division picks the label, for example 60 / 25 = 2 gives middle and 100 / 25 = 4
        // gives most high. Values under 25 or from 125 up fall through and leave the text as it
        // was.
        switch (mDetectSensitive/25) {
            case 1:
                mTVSensitive.setText(R.string.low);
                break;
            case 2:
                mTVSensitive.setText(R.string.middle);
                break;
            case 3:
                mTVSensitive.setText(R.string.high);
                break;
            case 4:
                mTVSensitive.setText(R.string.most_high);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_record_sensitive:
                // Saved so the dialog can tell whether a different level was confirmed, and so
                // Cancel can restore it.
                final int preChange = mDetectSensitive;
                // The dialog opens only while the master record box is checked.
                if (mCBRecoder.isChecked()) { // 启用
                    View layoutView = View.inflate(getActivity(),
                            R.layout.select_sensitive_dialog, null);
                    RadioGroup radioGroup = (RadioGroup) layoutView.findViewById(R.id.rg_sensitive);
                    // Each radio click comes back to this onClick and updates mDetectSensitive and
                    // mSensitivie right away, before the user confirms.
                    layoutView.findViewById(R.id.rb_detect_record_low).setOnClickListener(this);
                    layoutView.findViewById(R.id.rb_detect_record_middle).setOnClickListener(this);
                    layoutView.findViewById(R.id.rb_detect_record_high).setOnClickListener(this);
                    layoutView.findViewById(R.id.rb_detect_record_most_high).setOnClickListener(this);
                    // Preselects the radio button for the current level using the same 25-step
                    // buckets as setSensitiveText.
                    switch (mDetectSensitive / 25) {
                        case 1:
                            radioGroup.check(R.id.rb_detect_record_low);
                            break;
                        case 2:
                            radioGroup.check(R.id.rb_detect_record_middle);
                            break;
                        case 3:
                            radioGroup.check(R.id.rb_detect_record_high);
                            break;
                        case 4:
                            radioGroup.check(R.id.rb_detect_record_most_high);
                            break;
                    }
                    new HDAlertDialogBuilder(getActivity()).setView(layoutView)
                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing is sent when the confirmed level equals the one held when
                            // the dialog opened.
                            boolean modfied = preChange != mDetectSensitive;
                            if (modfied) {
                                mProgressDialog.show();
                                progressSetting();
                                mTVSensitive.setText(mSensitivie);
                                TaskHelper.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // mSensitivie is null only when no radio button has ever
                                        // been clicked; in that case the label is cleared and no
                                        // command is sent.
                                        if (mSensitivie != null)
                                            ControlTask.setMotionDetect(avIndex, mDetectSensitive);
                                    }
                                });
                            }
                        }
                    }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Undoes the level the radio clicks wrote while the dialog was open.
                            mDetectSensitive = preChange;
                        }
                    }).show();
                }
                break;
            case R.id.rb_detect_record_low:
                // The level is stored at once, and the clicked button's label is kept for display
                // after confirmation.
                mDetectSensitive = LEVEL_LOW;
                getTextLevel(v);
                break;
            case R.id.rb_detect_record_middle:
                mDetectSensitive = LEVEL_MIDDLE;
                getTextLevel(v);
                break;
            case R.id.rb_detect_record_high:
                mDetectSensitive = LEVEL_HIGH;
                getTextLevel(v);
                break;
            case R.id.rb_detect_record_most_high:
                mDetectSensitive = LEVEL_MOST_HIGH;
                getTextLevel(v);
                break;
        }

    }

    private void getTextLevel(View view) {
        // Only called with the dialog's radio buttons, so the cast holds for every caller in this
        // class.
        mSensitivie = ((RadioButton) view).getText().toString();
    }

    private void showUselessActionWarning(@ActionLimit final int actionType) {
        // CLOSE_MOVEDETECT warns that motion detection was turned off while motion-detect
        // recording is selected, and its positive button switches to full-time recording. Any
        // other value warns that motion-detect recording was chosen while detection is off, and
        // its positive button turns detection on.
        new HDAlertDialogBuilder(getContext()).setMessage(actionType == CLOSE_MOVEDETECT ? R.string.uselessAction_close_movedetect : R
                .string.uselessAction_change_record_method)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .setPositiveButton(actionType == CLOSE_MOVEDETECT ? R.string.change_to_full_time_record : R.string.open_move_detect, new
                        DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (actionType == CLOSE_MOVEDETECT) {
                            // setChecked is used here rather than setUnListenChecked, so the
                            // change runs through MyCheckedListener like a tap and sends the
                            // matching command.
                            mCBRecordFullTime.setChecked(true);
                        } else {
                            mCBMoveDetect.setChecked(true);
                        }
                    }
                })
                .show();
    }

    /**
     * @description: 复选框选中监听类
     */
    class MyCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Every case except an unchecked motion-detect-record box shows the progress dialog
            // and sends one command on a background thread; closing the dialog is left to the set
            // reply handled in update().
            switch (buttonView.getId()) {
                case R.id.iv_move_detect:
                    mIsMoveDetect = isChecked;
                    mProgressDialog.show();
                    progressSetting();
                    TaskHelper.exec(new TaskHelper.Task() {

                        @Override
                        public void execute() throws Exception {
                            progressSetting();
                            if (isChecked) { // 选中动态检测复选框
                                // Turning detection on with no stored level uses 50, so the first
                                // enable after a disable shows middle. Turning it off sends 0 and
                                // clears the stored level.
                                mDetectSensitive = mDetectSensitive == 0 ? 50 : mDetectSensitive;
                                ControlTask.setMotionDetect(avIndex, mDetectSensitive);
                            } else {
                                ControlTask.setMotionDetect(avIndex, 0);
                                mDetectSensitive = 0;
                            }
                        }

                        @Override
                        public void callback(Exception e) {
                            // Runs after the command has been sent. Turning detection off clears
                            // the label, blocks the sensitivity row and warns if motion-detect
                            // recording is still selected.
                            if (!isChecked) {
                                mTVSensitive.setText(null);
                                mCBMoveDetect.setUnListenChecked(false);
                                if (mCBRecordDetect.isChecked()) {
                                    showUselessActionWarning(CLOSE_MOVEDETECT);
                                }
                                mRecordSensitive.setOnClickListener(null);
                            } else {
                                setSensitiveText();
                                // Turning detection on restores the label and row, unchecks
                                // full-time, and checks motion-detect recording with setChecked,
                                // which runs the rb_move_detect_recoeder case and sends record
                                // mode 2.
                                mRecordSensitive.setOnClickListener(MoveDetectSetFragment.this);
                                mCBRecordFullTime.setUnListenChecked(false);
                                mCBRecordDetect.setChecked(true);
                            }
                        }
                    });
                    break;
                case R.id.cb_record:
                    mProgressDialog.show();
                    progressSetting();
                    TaskHelper.exec(new Runnable() {
                        @Override
                        public void run() {
                            // 选中时录像方式变为移动侦测时录像, 否则为全时录像
                            if (isChecked) {
                                ControlTask.setRecordMode(avIndex, 2);
                            } else {
                                ControlTask.setRecordMode(avIndex, 1);
                            }
                        }
                    });
                    // The boxes are updated right away rather than after the command completes.
                    // Unchecking clears and disables both recording options, and checking selects
                    // motion-detect recording and leaves full-time enabled as the way to switch.
                    if (!isChecked) {
                        mCBRecordDetect.setUnListenChecked(false);
                        mCBRecordDetect.setEnabled(false);
                        mCBRecordFullTime.setUnListenChecked(false);
                        mCBRecordFullTime.setEnabled(false);
                    } else {
                        mCBRecordDetect.setUnListenChecked(true);
                        mCBRecordDetect.setEnabled(false);
                        mCBRecordFullTime.setEnabled(true);
                    }
                    break;
                case R.id.rb_move_detect_recoeder:
                    // Only a check is acted on; an uncheck of this box sends nothing and shows no
                    // dialog.
                    if (isChecked) { // 单选被选中
                        mProgressDialog.show();
                        progressSetting();
                        // The two recording options behave as one choice: checking this one
                        // unchecks full-time without going through the listener.
                        mCBRecordFullTime.setUnListenChecked(false);
                        TaskHelper.exec(new TaskHelper.Task() {
                            @Override
                            public void execute() throws Exception {
                                if (isChecked) {
                                    ControlTask.setRecordMode(avIndex, 2);
                                }
                            }

                            @Override
                            public void callback(Exception e) {
                                // isChecked is always true here, so motion-detect becomes disabled
                                // and full-time becomes selectable.
                                mCBRecordDetect.setEnabled(!isChecked);
                                mCBRecordFullTime.setEnabled(isChecked);

                                // Warns when motion-detect recording is chosen while detection
                                // itself is off.
                                if (isChecked && !mCBMoveDetect.isChecked()) {
                                    showUselessActionWarning(CHANGE_TO_MOVE_DETECT_RECORD);
                                }
                            }
                        });
                    }
                    break;
                case R.id.rb_full_time_recoeder:
                    // Unlike the motion-detect-record case, this runs on both check and uncheck;
                    // the mode command is sent only when checked, but the dialog opens and the
                    // other option is cleared either way.
                    mProgressDialog.show();
                    progressSetting();
                    mCBRecordDetect.setUnListenChecked(false);
                    TaskHelper.exec(new TaskHelper.Task() {
                        @Override
                        public void execute() throws Exception {
                            if (isChecked) {
                                ControlTask.setRecordMode(avIndex, 1);
                            }
                        }

                        @Override
                        public void callback(Exception e) {
                            // Once full-time is checked, it is disabled and the motion-detect
                            // option is enabled, mirroring the motion-detect-record case.
                            mCBRecordDetect.setEnabled(isChecked);
                            mCBRecordFullTime.setEnabled(!isChecked);
                        }
                    });

                    break;
                case R.id.cb_upload:
                    mProgressDialog.show();
                    progressSetting();
                    TaskHelper.exec(new Runnable() {
                        @Override
                        public void run() {
                            // Upload is sent as 1 for on and 0 for off.
                            if (isChecked)
                                ControlTask.setUploadModle(avIndex, 1);
                            else
                                ControlTask.setUploadModle(avIndex, 0);
                        }
                    });
                    break;
            }
        }
    }
}
