/*
 * Edits the recording window with two 24-hour TimePickers. Both pickers start from the times
 * parsed out of CameraSet. Each change to the start time writes CameraSet.recodingStartTime and
 * moves the end picker to one minute later. The end listener rejects a time that is not after the
 * start, with a toast and a reset to the start time; otherwise it writes
 * CameraSet.recodingEndTime. onCreate finds the views first, then loads the values, then attaches
 * the listeners.
 */
package com.pb.camera.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.manager.CameraSet;

public class TimePickActivity extends Activity {

    private TimePicker mTimePickerStart;
    private TimePicker mTimePickerEnd;
    /**
     * The start fields mirror the start picker and are what the end listener compares against.
     */
    private int mFromHourTime;
    private int mFromMinTime;
    private int mEndHourTime;
    private int mEndMinTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Listeners are attached after initData, so the initial setCurrentHour/Minute calls
        // neither rewrite CameraSet nor move the end picker.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        if (CameraSet.recodingStartTime != null){
        // Splits the "H:mm" text on ':'. For example, "8:05" gives hour 8 and minute 5, since
        // parseInt accepts the leading zero. A value without ':' throws here.
        mFromHourTime = Integer.parseInt(CameraSet.recodingStartTime.split(":")[0]);
        mFromMinTime = Integer.parseInt(CameraSet.recodingStartTime.split(":")[1]);
        }
        if (CameraSet.recodingEndTime != null){
            mEndHourTime = Integer.parseInt(CameraSet.recodingEndTime.split(":")[0]);
            mEndMinTime = Integer.parseInt(CameraSet.recodingEndTime.split(":")[1]);
        }
        // When a CameraSet string is null its fields stay 0, so that picker shows 00:00.
        mTimePickerStart.setCurrentHour(mFromHourTime);
        mTimePickerStart.setCurrentMinute(mFromMinTime);
        mTimePickerEnd.setCurrentHour(mEndHourTime);
        mTimePickerEnd.setCurrentMinute(mEndMinTime);
    }

    private void initView() {
        setContentView(R.layout.activity_time_picker);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.time_select);
        mTimePickerStart = (TimePicker) findViewById(R.id.tp_from);
        mTimePickerStart.setIs24HourView(true);
        mTimePickerEnd = (TimePicker) findViewById(R.id.tp_to);
        mTimePickerEnd.setIs24HourView(true);
    }

    private void initListener() {
        mTimePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mFromHourTime = hourOfDay;
                mFromMinTime = minute;
                // Pads minutes below 10, so 9:05 is stored as "9:05" rather than "9:5"; hours are
                // not padded, so 7:30 stays "7:30".
                if (minute < 10){
                    CameraSet.recodingStartTime=hourOfDay+":0"+minute;
                } else {
                    CameraSet.recodingStartTime=hourOfDay+":"+minute;
                }
                // Drags the end picker to one minute after the start time; each set call fires the
                // end listener below before the next line runs.
                int nextMinutes = mFromHourTime * 60 + mFromMinTime + 1;
                // For example, a start of 8:30 gives 511 minutes, which sets the end to hour 8
                // (511/60), minute 31 (511%60). The %24 wraps 23:59 to hour 0.
                mTimePickerEnd.setCurrentHour(nextMinutes / 60 % 24);
                mTimePickerEnd.setCurrentMinute(nextMinutes % 60);
            }
        });
        mTimePickerEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Compares on a single day: with a start of 8:30, the ends 7:59 and 8:30 are
                // rejected and 8:31 is accepted. Any end after midnight counts as earlier than the
                // start.
                if (hourOfDay < mFromHourTime||(hourOfDay==mFromHourTime&&minute<=mFromMinTime)){
                    Toast.makeText(TimePickActivity.this, R.string.invalide_selected_time,
                            Toast.LENGTH_SHORT).show();
                { mTimePickerEnd.setCurrentHour(mFromHourTime);
                    mTimePickerEnd.setCurrentMinute(mFromMinTime);
                }
                // Returning skips the assignments below for the rejected time.
                return;}
                mEndHourTime=hourOfDay;
                mEndMinTime=minute;
                // Uses the same minute padding as the start, so 18:07 is stored as "18:07".
                if (minute<10){
                    CameraSet.recodingEndTime=hourOfDay+":0"+minute;
                } else {
                    CameraSet.recodingEndTime=hourOfDay+":"+minute;
                }
            }
        }
        );
    }

    public void finishActivity(View v){
        finish();
    }
}
