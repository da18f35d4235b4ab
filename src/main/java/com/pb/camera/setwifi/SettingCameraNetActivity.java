/*
 * First step of camera network setup. It shows a hint image and a notice dialog, and requires the
 * UUID intent extra. The next-step button forwards the UUID to PrepareCameraActivity after
 * recording in SetWifiConstants whether the DeviceType extra marks a self‑reCamera. Destroying
 * this screen releases that shared singleton, ending the setup's shared state.
 */
package com.pb.camera.setwifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Equipment;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;

public class SettingCameraNetActivity extends BaseSetWifiActivity{
    private static final String TAG = "SettingCameraNetActivity";

    private ProgressDialog mProgressDialog;
    private static final int SHOW_PROGRESS = 0;
    private static final int SHOW_TOAST = 1;
    /**
     * SHOW_PROGRESS displays the progress dialog; SHOW_TOAST shows msg.obj, which must be a
     * String.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == SHOW_PROGRESS){
                mProgressDialog.show();
            }
            if(msg.what == SHOW_TOAST){
                Toast.makeText(SettingCameraNetActivity.this,(String)msg.obj , Toast.LENGTH_SHORT).show();
            }
        }
    };
    private String mUUID;
    private DeviceMode mDeviceMode;
    private Equipment mEquipment;
    /**
     * Set true in initData; OnNextStep does nothing while it is false.
     */
    private boolean mIsNotAddByOther = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateView();
        initView();
        initData();
    }

    private void initView() {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.set_wifi_hint_1);
        setContent(imageView);
        onStep(1);
        // Shown on every creation, including after rotation; the button only dismisses it.
        HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
        builder.setTitle(R.string.title_notice_good)
                .setPositiveButton(R.string.I_Know, null)
                .show();
    }

    private void initData() {
        mProgressDialog = new ProgressDialog(this,false);
        mUUID = getIntent().getStringExtra("UUID");
        mIsNotAddByOther = true;
        // The UUID extra is mandatory for the steps that follow.
        Assert.notNull(mUUID);
    }

    @Override
    protected void onFinish() {

    }

    @Override
    public void OnNextStep(View view) {
        if (mIsNotAddByOther) {
            Intent intent = new Intent(this, PrepareCameraActivity.class);
            intent.putExtra("UUID",mUUID);
            String type = getIntent().getStringExtra("DeviceType");
            // A missing DeviceType extra sets the flag to false, so this must run before the next
            // screen reads it.
            SetWifiConstants.getInstance().setIsSelfReCamera(type);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whenever this screen is destroyed, so later setup screens that call getInstance
        // afterwards start from a default object.
        SetWifiConstants.setInstance(null);
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Holds the times of the last five touch-downs, oldest first.
     */
    private long[] mHints = new long[5];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch-down shifts the times left and stores the new one last. With downs at 1000,
        // 1100, 1200, 1300 and 1500 ms, 1500 − 1000 = 500 ≤ 600, so the fifth tap is consumed
        // rather than passed to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //用于5个点击事件的处理
            System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
            //记录每次点击的时间
            mHints[mHints.length - 1] = SystemClock.uptimeMillis();
               Logger.d(TAG,SystemClock.uptimeMillis() - mHints[0] + " ");
            //第一次点击事件的时间距离当前时间不超过600毫秒，说明连续点击了5次，消费该事件
            if (SystemClock.uptimeMillis() - mHints[0] <= 600) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
