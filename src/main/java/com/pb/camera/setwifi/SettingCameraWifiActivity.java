/*
 * Lets the user pick a Wi-Fi network and type its password for a camera, then passes the chosen
 * ScanResult, the password, the upper-cased UUID and the device type to the next setup screen.
 * Each onResume calls initData, which does its work once per start cycle because onStop clears
 * mIsInited. initData fills the network list from WifiAdmin's cached strongest result, or starts a
 * scan and waits for onScanResultAvailable. When isSelfResearchCam() is false, it also searches
 * the LAN in the background and checks the first device found against the expected UUID. A
 * network-state receiver then closes the screen if the phone joins a network other than mSSID.
 */
package com.pb.camera.setwifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.broadcast.WifiBroadcastReceiver;
import com.pb.camera.more.utils.UIUtils;
import com.pb.camera.selectroom.spinner.AbstractSpinerAdapter;
import com.pb.camera.selectroom.spinner.SpinerPopWindow;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.widgets.PasswordEditText;
import com.pb.camera.work.IOTCInit;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.List;

public class SettingCameraWifiActivity extends BaseSetWifiActivity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener,
        TextWatcher, WifiBroadcastReceiver.WifiStatuInterface, WifiAdmin.ScanResultAvailableIterface{
    private static final String TAG = "SettingCameraWifiActivity";

    private TextView tv_wifi_name;
    private PasswordEditText et_wifi_password;
    private ImageButton bt_see_password;
    private ImageView iv_switch_wifi;
    /**
     * Parallel to mWifiNamesList: onItemClick uses the same position in both lists, so they must
     * come from the same refreshAvailableWifi call.
     */
    private List<ScanResult> mListScanResult;
    private ScanResult mScanResult;
    private List<String> mWifiNamesList;
    /**
     * Set from the "wifiSSID" extra only when isSelfResearchCam() is false; while it stays null,
     * onConnect never shows its dialog.
     */
    private String mSSID;
    private String mInputPassword;
    private String uuid;

    private ProgressDialog mProgressDialog;
    private SpinerPopWindow mSpinerPopWindow;
    private WifiAdmin mWifiAdmin;
    private WifiBroadcastReceiver mWifiBroadcastReceiver;
    private AlertDialog mWrongWifiDialog;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * No code in this class assigns it, so OnNextStep forwards 0 as "avIndex".
     */
    private int mAvIndex;
    private boolean mIsWaitingToQuit;
    /**
     * With mIsIniting, keeps initData from running twice in one start cycle; onStop resets this
     * flag so the next onResume reloads everything.
     */
    private boolean mIsInited;
    private boolean mIsIniting;
    private IOTCInit iotcInit;
    /**
     * Counts LAN search calls; the callback sets it back to 0 so a later preJudge gets two
     * attempts again.
     */
    private int judgeCount = 0;
    public boolean mIsStopped = false;
    private boolean mIsNotifyPerssion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this must
        // come before super.onCreate and setContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsStopped = false;
        initData();
    }

    private void initView() {
        onCreateView();
        setContent(R.layout.activity_setting_camera_wifi);
        onStep(4);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        et_wifi_password = (PasswordEditText) findViewById(R.id.et_wifi_password);
        et_wifi_password.setTag("1");
        iv_switch_wifi = (ImageView) findViewById(R.id.iv_switch_wifi);

        mSpinerPopWindow = new SpinerPopWindow(getApplicationContext());
        mSpinerPopWindow.setItemListener(this);
        mProgressDialog = new ProgressDialog(this, false);
        bt_see_password = (ImageButton) findViewById(R.id.bt_see_password);
        findViewById(R.id.bt_see_password).setOnClickListener(this);
    }

    private void initData() {
        if (!(mIsIniting || mIsInited)) {
            mIsIniting = true;
            Intent intent = getIntent();
            // The caller must supply a "UUID" extra; it is upper-cased here, so both the
            // comparison in preJudge and the value sent on use that form.
            uuid = intent.getStringExtra("UUID").toUpperCase();
            setDefalutWifi();
            if (!isSelfResearchCam()) {
                preJudge();
                mSSID = intent.getStringExtra("wifiSSID");
            }
            mIsIniting = false;
            mIsInited = true;
        }
    }

    private void setDefalutWifi() {
        mWifiNamesList = new ArrayList<>();
        mWifiAdmin = new WifiAdmin(this);

        // A static strongest network left by an earlier scan is reused at once; otherwise a scan
        // is started and the dialog stays up until onScanResultAvailable.
        if (WifiAdmin.mStrongestWifi != null) {
            mScanResult = WifiAdmin.mStrongestWifi;
            refreshAvailableWifi();
        } else {
            mWifiAdmin.startScan();
            mWifiAdmin.mScanResultAvailableIterface = this;
            showProgressDialog();
        }
    }

    private void preJudge() {
        mProgressDialog.show();
        mProgressDialog.setMessage(R.string.check_wifi_info);

        TaskHelper.exec(new TaskHelper.Task() {
            st_LanSearchInfo2[] st_lanSearchInfos;

            @Override
            public void execute() throws Exception {
                // Search the LAN for the camera, trying at most twice
                while (st_lanSearchInfos == null && judgeCount < 2) {
                    // The loop ends on the first non-null result, even an empty array, or after
                    // the second call.
                    st_lanSearchInfos = IOTCAPIs.IOTC_Lan_Search2(new int[1], 3000);
                    judgeCount++;
                }
            }

            @Override
            public void callback(Exception e) {
                // Runs after execute; the exception argument is not checked, so a failed or empty
                // search simply lets the user continue.
                mProgressDialog.dismiss();
                Logger.d(TAG, "end judge wifi the result");
                judgeCount = 0;
                // Only the first device found is compared; a mismatch shows a dialog whose confirm
                // button finishes this screen.
                if (st_lanSearchInfos != null && st_lanSearchInfos.length > 0) {
                    String gettedUUID = new String(st_lanSearchInfos[0].UID);
                    Logger.d(TAG, "select device id is :" + gettedUUID);
                    Logger.d(TAG, "device id should be :" + uuid);
                    Assert.notNull(gettedUUID);
                    if (!gettedUUID.equals(uuid)) {
                        mProgressDialog.dismiss();
                        mWrongWifiDialog = new AlertDialog.Builder(SettingCameraWifiActivity.this)
                                .setTitle(R.string.connect_device_failed)
                                .setMessage(R.string.wrong_connected_wifi)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    private void initListener() {
        tv_wifi_name.setOnClickListener(this);
        et_wifi_password.setOnClickListener(this);
        et_wifi_password.addTextChangedListener(this);
        iv_switch_wifi.setOnClickListener(this);

        mWifiBroadcastReceiver = new WifiBroadcastReceiver();
        // Network state broadcasts reach onConnect and onDisconnect through setInterface;
        // onDestroy unregisters this receiver, which pairs with the single registration made from
        // onCreate.
        IntentFilter intentFilter = new IntentFilter((WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(mWifiBroadcastReceiver, intentFilter);
        mWifiBroadcastReceiver.setInterface(this);

    }


    @Override
    public void onClick(View v) {
        // The name field and password field also send clicks here, but neither has a case, so
        // those clicks do nothing.
        switch (v.getId()) {
            case R.id.iv_switch_wifi:
                showSpinWindow();
                break;
            case R.id.bt_see_password:
                // Flipping the selected state together with the field's visibility keeps the eye
                // icon in step with whether the password shows.
                bt_see_password.setSelected(!bt_see_password.isSelected());
                et_wifi_password.reverseHiddenStatus();
                break;
        }
    }

    @Override
    protected void onFinish() {

    }

    @Override
    public void OnNextStep(View view) {
        // A null or empty password only shows a dialog with a button that dismisses it, and the
        // screen stays put.
        if (TextUtils.isEmpty(mInputPassword)) {
            new HDAlertDialogBuilder(this)
                    .setMessage(R.string.input_password_empty_hint)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, null)
                    .show();

        } else if (isSelfResearchCam()) {

            Intent intent = new Intent(this, GenerateDimensionCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("wifiConfig", mScanResult);
            bundle.putString("wifiPassword", mInputPassword);
            bundle.putString("UUID", uuid);
            bundle.putString("DeviceType", getIntent().getStringExtra("DeviceType"));
            intent.putExtra("wifiInfo", bundle);
            startActivity(intent);
        } else {
            // Same extras as the branch above, plus the AV index for the connect screen.
            final Intent intent = new Intent(this, ConnectCameraNetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("wifiConfig", mScanResult);
            bundle.putString("wifiPassword", mInputPassword);
            bundle.putString("UUID", uuid);
            bundle.putString("DeviceType", getIntent().getStringExtra("DeviceType"));
            bundle.putInt("avIndex", mAvIndex);
            intent.putExtra("wifiInfo", bundle);
            startActivity(intent);
        }
    }

    private void showSpinWindow() {
        // The popup matches the name field's width; with more than 10 networks, its height is the
        // window height minus the field's top y minus twice the field height. For a 1920 window,
        // top 400 and field height 100, that gives 1920 - 400 - 200 = 1320.
        mSpinerPopWindow.setWidth(tv_wifi_name.getWidth());
        if (mWifiNamesList.size() > 10) {
            int[] locations = new int[2];

            tv_wifi_name.getLocationInWindow(locations);
            int height = UIUtils.getWindowHegiht(this) - locations[1] - tv_wifi_name.getHeight() * 2;
            mSpinerPopWindow.setHeight(height);
        }
        mSpinerPopWindow.showAsDropDown(tv_wifi_name);
    }

    @Override
    public void onItemClick(int pos, View view) {
        if (pos >= 0 && pos <= mWifiNamesList.size()) {
            String selectWifiName = mWifiNamesList.get(pos);
            tv_wifi_name.setText(selectWifiName);
            mScanResult = mListScanResult.get(pos);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps mInputPassword equal to the field's whole text after every edit; OnNextStep reads
        // it.
        mInputPassword = s.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProgressDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        // Stopping the client is handed to TaskHelper rather than done inline on the main thread.
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (iotcInit != null) {
                    iotcInit.stopClient();
                }
            }
        });
        unregisterReceiver(mWifiBroadcastReceiver);
    }

    @Override
    public void onConnect(String ssid) {
        // The reported SSID is compared in quoted form, so the target is wrapped too: mSSID Cam
        // becomes "Cam". Self-research cameras have no camera network (mSSID null) to leave.
        String targetSSID = "\"" + mSSID + "\"";
        if (mSSID != null && !ssid.equals(targetSSID)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.disconnect_with_ipc)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingCameraWifiActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing this makes the next onResume read the UUID again, reload the network list and
        // repeat the LAN check.
        mIsInited = false;
        mIsStopped = true;
    }

    @Override
    public void onScanResultAvailable() {
        // The strongest network becomes the default selection before the list is rebuilt.
        mScanResult = WifiAdmin.mStrongestWifi;
        refreshAvailableWifi();
    }

    private void refreshAvailableWifi() {
        mWifiNamesList = mWifiAdmin.getWifiNames();
        mListScanResult = mWifiAdmin.getWifiList();

        // A missing or empty list triggers checkPositionPerssmion from the base class, and the
        // popup is still refreshed afterwards with whatever list came back.
        if (mWifiNamesList == null || mListScanResult == null || mWifiNamesList.size() == 0 || mWifiNamesList.size() == 0) {
            checkPositionPerssmion();
        }
        Logger.d(TAG, "end scan wifi ");
        // Index 0 is passed as the initial selection.
        mSpinerPopWindow.refreshData(mWifiNamesList, 0);

        if (mScanResult != null) {
            tv_wifi_name.setText(mScanResult.SSID);
        }

        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        // Each setDefalutWifi creates a new WifiAdmin, so this one is released once its results
        // have been read.
        mWifiAdmin.unregister();
    }

    private boolean isPermissionNotify = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is never cleared, so only the first permission result in this activity's life
        // is handled, including the call to super. For request codes 2 and 3, a grant starts a new
        // scan and a denial shows the scanning dialog.
        if(!isPermissionNotify){
            isPermissionNotify = true;
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode) {
                case 2:
                case 3:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mWifiAdmin.startScan();
                    } else {
                        showProgressDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Shared by setDefalutWifi and the denied-permission path; both show the same scanning
     * message.
     */
    public void showProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.setMessage(R.string.scan_wifi_info);
            mProgressDialog.show();
        }
    }
}
