/*
 * Lists nearby Wi‑Fi networks so the user can pick one during network setup, and hands the chosen
 * network to a strategy object picked from the launching intent. At creation it records whether
 * the location permission check passed. On each resume it starts a scan, but only if that check
 * passed. A scan shows a progress dialog, arms a 10 s timeout that dismisses it, and registers
 * this activity as the scan callback. When results arrive, the strategy filters them into the
 * list. An empty result instead raises a dialog that can send the user to the system settings
 * page, after which empty results are simply listed.
 */
package com.pb.camera.setwifi;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pb.camera.R;
import com.pb.camera.adapter.IPCWifiInfoAdapter;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.PermissionRequest;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectCameraActivity extends BaseSetWifiActivity implements AdapterView.OnItemClickListener, WifiAdmin.ScanResultAvailableIterface {

    private static final String TAG = "SelectCameraActivity";

    public static final String GENERATE_TAG = "generate";
    /**
     * Chosen from the GENERATE_TAG boolean extra (default false); true selects HandleGenerateWifi,
     * otherwise HandleIPCWifi.
     */
    private boolean isGenerate = false;

    private ListView mLVIPCWifi;
    private WifiAdmin mWifiAdmin;

    private List<ScanResult> mScanResults;
    private ArrayList<ScanResult> mShowScanResult;
    private ProgressDialog mScanProgressDialog;
    private ScanResult mSelectedScanResult;
    private IHandleSelectWifi mHandleSelectWifi;
    private AlertDialog mConfirmDialog;
    private static final int GETTING_WIFIINFO_DELAYED = 1;
    /**
     * Runs on the main thread and fires only the 10 s scan timeout, so the progress dialog cannot
     * stay up if no scan result ever arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETTING_WIFIINFO_DELAYED) {
                mScanProgressDialog.dismiss();

            }
        }
    };

    /**
     * Makes onRequestPermissionsResult act on the first delivery only; later results on this
     * instance are ignored, including the super call.
     */
    private boolean isPermissionNotify = false;
    /**
     * Computed once in initData, so a permission granted later does not enable the scan in init
     * until the activity is recreated; the permission-result callback scans directly instead.
     */
    private boolean mCheckResult;
    /**
     * Set when the user confirms the settings dialog, so later empty scans build an empty list
     * instead of reopening the dialog.
     */
    private boolean mIsNotifyPerssion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        onCreateView();
        initView();
        initData();

    }

    private void initData() {
        mCheckResult = checkPositionPerssmion();
        mWifiAdmin = new WifiAdmin(this);
        // Must run before any lifecycle callback that uses mHandleSelectWifi; onResume, onStop and
        // onDestroy all call it.
        isGenerate = getIntent().getBooleanExtra(GENERATE_TAG, false);
        if (isGenerate) {
            mHandleSelectWifi = new HandleGenerateWifi(this);
        } else {
            mHandleSelectWifi = new HandleIPCWifi(this);
        }
    }

    private void initView() {
        onStep(3);
        setContent(R.layout.activity_select_camera);
        mLVIPCWifi = (ListView) findViewById(R.id.lv_ipc_wifi);
        mLVIPCWifi.setOnItemClickListener(this);
        mScanProgressDialog = new ProgressDialog(this, false);

    }

    private void init() {
        if(mCheckResult){
            scanIPCWifi();
        }
    }

    /**
     * Used on resume, on the next-step button and after a granted permission. Calling it while the
     * dialog is already visible only updates its message and restarts the timeout.
     */
    private void scanIPCWifi() {
        if(!mScanProgressDialog.isShowing()){
            mScanProgressDialog.show();
        }
        mScanProgressDialog.setMessage(R.string.getting_wifi_info);
        //保证10s内只有一次延时事件的消息
        handler.removeMessages(GETTING_WIFIINFO_DELAYED);
        handler.sendEmptyMessageDelayed(GETTING_WIFIINFO_DELAYED, 10000);
        mWifiAdmin.startScan();
        mWifiAdmin.mScanResultAvailableIterface = this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the filtered list, such as extra header or footer rows, are ignored.
        if (position < mShowScanResult.size()) {
            mSelectedScanResult = mShowScanResult.get(position);
            mHandleSelectWifi.handleWifi(mSelectedScanResult, mWifiAdmin);
        }
    }

    public void finishActivity(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandleSelectWifi.onActivityDestroy();
        // Drops a pending timeout so it cannot touch the progress dialog after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScanProgressDialog.dismiss();
        mHandleSelectWifi.onActivityStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandleSelectWifi.onActivityResume();
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
        // Scanning on each resume refreshes the list after the user returns, for example from the
        // settings page.
        init();
    }


    @Override
    protected void onFinish() {
        mWifiAdmin.unregister();

    }

    @Override
    public void OnNextStep(View view) {
        scanIPCWifi();
    }

    @Override
    public void onScanResultAvailable() {
        mWifiAdmin.unregister();
        mScanProgressDialog.dismiss();
        Logger.d(TAG, "scan wifi info is over!");
        mScanResults = mWifiAdmin.getWifiList();
        // Only an empty list seen before the user confirmed the dialog triggers it. Devices below
        // API 23 get a message covering both permission and location, newer ones a location
        // message.
        if(mScanResults.size()==0&&!mIsNotifyPerssion) {
            String message = "";
            if(Build.VERSION.SDK_INT < 23){
                message = getResources().getString(R.string.request_camera_permission_failed_or_location_unsure);
            }else{
                message = getResources().getString(R.string.request_camera_failed_location_unsure);
            }
            showEmptyListFailed(message);
            mWifiAdmin.unregister();
            mWifiAdmin.mScanResultAvailableIterface = null;
        }else{
            // The strategy receives a copy, so filtering cannot alter mScanResults. Clearing the
            // callback afterwards means a later broadcast is ignored until scanIPCWifi registers
            // again.
            mShowScanResult = mHandleSelectWifi.getAvailableWifi(new ArrayList<>(mScanResults));
            IPCWifiInfoAdapter adapter = new IPCWifiInfoAdapter(mShowScanResult, this);
            mLVIPCWifi.setAdapter(adapter);
            mWifiAdmin.mScanResultAvailableIterface = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isPermissionNotify) {
            isPermissionNotify = true;
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only request codes 2 and 3 are handled here. A grant is judged by the first result
            // alone; an empty grantResults array counts as a refusal.
            if(requestCode==2||requestCode==3){
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    scanIPCWifi();
                }else{
                    showEmptyListFailed(getResources().getString(R.string.request_location_permission_failed));
                }
            }
        }
    }

    private AlertDialog permissionDialog;
    private void showEmptyListFailed(String message) {
        // A new dialog is built only when none is visible, so repeated failures never stack
        // dialogs.
        if(permissionDialog==null||!permissionDialog.isShowing()){
            permissionDialog = new HDAlertDialogBuilder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean result = PermissionRequest.gotoSecurityCenter(SelectCameraActivity.this);
                            // If gotoSecurityCenter returns false the activity finishes; otherwise
                            // it stays so the next resume rescans.
                            SelectCameraActivity.this.mIsNotifyPerssion = true;
                            if(!result){
                                finish();
                            }
                        }
                    }).show();
        }
    }

}
