/*
 * Shows a QR code of the chosen network's SSID and password while the phone itself joins that
 * network. initData reads the ScanResult and password from the "wifiInfo" bundle and starts QR
 * generation on a TaskHelper task. It then asks WifiAdmin to connect and registers a receiver for
 * Wi-Fi and network broadcasts. The receiver sets isCorrect and re-arms a 3-second handler message
 * that logs the result. onResume raises screen brightness to full and onStop restores the saved
 * value.
 */
package com.pb.camera.setwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pb.camera.R;
import com.pb.camera.more.utils.UIUtils;
import com.pb.camera.utils.GenerateDinCode;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.ProgressDialog;

public class GenerateDimensionCodeActivity extends BaseSetWifiActivity {

    private static final String TAG = "GenerateDimensionCodeActivity ";
    private WifiManager wifiManager;
    private int currentNetWorkId;
    /**
     * SSID reported by WifiInfo at startup. WifiInfo wraps UTF-8 names in double quotes, so
     * comparisons use a quoted copy of the target SSID.
     */
    private String mCurrentSSID;
    private ScanResult mScanResult;
    private String mWifiPassword;
    private WifiAdmin wifiAdmin;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * True when the phone was already on the target network at startup; in that case the receiver
     * only sets isCorrect to false and schedules no new check.
     */
    private boolean isSettingWIfi;
    private ProgressDialog progressDialog;
    private static final int ISCORRECT_WIFI_PASSWORD = 1;
    /**
     * Written by the receiver on each qualifying broadcast and read by the handler when the
     * delayed message fires.
     */
    private boolean isCorrect;
    /**
     * Built with the no-argument constructor during activity creation, so messages are handled on
     * the main looper. Only ISCORRECT_WIFI_PASSWORD is acted on, and it just logs the current
     * isCorrect value.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ISCORRECT_WIFI_PASSWORD){
                if (!isCorrect){
                    Logger.e(TAG, "the password is not correct!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    //TODO 密码不正确
                }else {
                    Logger.d(TAG, "the password is correct!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateView();
        onStep(20);
        // initData runs after the base layout is set up, since the QR task's callback later hands
        // its ImageView to setContent.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full brightness (1.0) while the page is visible; the earlier value is kept in
        // mScreenBright for recoverScreen.
        brightenScreen();
    }

    @Override
    protected void onStop() {
        super.onStop();
        recoverScreen();
    }

    private void initData() {
        // Needs a "wifiInfo" bundle extra holding a ScanResult under "wifiConfig" and the password
        // under "wifiPassword"; without the bundle, the next line throws NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("wifiInfo");
        mScanResult = bundle.getParcelable("wifiConfig");
        mWifiPassword = bundle.getString("wifiPassword");
        // QR generation reads mWifiPassword, so the password has to be assigned before this call.
        checkSaved(mScanResult);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        currentNetWorkId = wifiManager.getConnectionInfo().getNetworkId();
        mCurrentSSID = wifiManager.getConnectionInfo().getSSID();
        if (mScanResult.SSID!= null){
            // Quoting makes the names comparable: target Home becomes "Home", which matches the
            // getSSID value when the phone is already on it.
            String mCurrentSSIDConfiged = '"'+mScanResult.SSID+'"';
            if (mCurrentSSIDConfiged.equals(mCurrentSSID)){
                Logger.d(TAG, "is the same wifi");
                isSettingWIfi = true;
            }
        }
        wifiAdmin = new WifiAdmin(this);
        // 连接目标wifi
        wifiAdmin.connectWifi(mScanResult,mWifiPassword);
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Unregistered in onDestroy. onReceive acts only on the Wi-Fi state and network state
        // actions; connectivity broadcasts pass through without effect.
        registerReceiver(myBroadcastReceiver,intentFilter);
        // First check fires 3 s after start. Each qualifying broadcast removes the pending message
        // and posts a new one, so the log appears 3 s after the last broadcast.
        handler.sendEmptyMessageDelayed(ISCORRECT_WIFI_PASSWORD,3000);
    }

    @Override
    protected void onFinish() {
        finish();
    }

    @Override
    public void OnNextStep(View view) {
        // The QR page is not finished, so going back returns to it.
        Intent intent = new Intent(this,ConnectCameraNetActivity.class);
        // 把之前获取的wifi信息传入
        intent.putExtra("wifiInfo",getIntent().getBundleExtra("wifiInfo"));
        startActivity(intent);
    }

    /**
     * Shows the progress dialog, builds the QR bitmap on a TaskHelper task, and in the callback
     * replaces the page content with an ImageView of that bitmap.
     */
    private void checkSaved(final ScanResult scanResult) {
        progressDialog = new ProgressDialog(this, false);
        progressDialog.show();
        TaskHelper.exec(new TaskHelper.Task() {
            Bitmap bitmap;

            @Override
            public void execute() throws Exception {
                progressDialog.setMessage(R.string.generating_code);
                String password = mWifiPassword;
                String ssid = scanResult.SSID;

                int widthPixels = UIUtils.getWindowWidth(GenerateDimensionCodeActivity.this);
                int heightPixels = UIUtils.getWindowWidth(GenerateDimensionCodeActivity.this);

                int outPutSize;
                if (widthPixels > heightPixels) {
                    outPutSize = UIUtils.getWindowHegiht(GenerateDimensionCodeActivity.this);
                } else {
                    outPutSize = UIUtils.getWindowHegiht(GenerateDimensionCodeActivity.this);
                }
                // Square bitmap whose side is the window height reported by UIUtils.
                bitmap = GenerateDinCode.createQRImage(ssid, password, outPutSize, outPutSize, null);
            }

            @Override
            public void callback(Exception e) {
                // Dismisses the dialog first, then installs the image as page content through
                // setContent.
                progressDialog.dismiss();
                ImageView imageView = new ImageView(GenerateDimensionCodeActivity.this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                setContent(imageView);
            }
        });
    }
    /**
     * Decides isCorrect by comparing the current SSID with the quoted target SSID after Wi-Fi
     * state or network state changes.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                String newWifiID = wifiManager.getConnectionInfo().getSSID();
                Logger.d(TAG,intent.getAction());
                Logger.d(TAG,newWifiID);
                Logger.d(TAG,wifiManager.getConnectionInfo().getSSID());
                if (isSettingWIfi){
                    String newWifiConfiged = "\""+mScanResult.SSID+"\"";
                    if (!newWifiConfiged.equals(newWifiID)){
                    }
                }
                if (!isSettingWIfi){
                    String newWifiConfiged = "\""+mScanResult.SSID+"\"";
                    // Example: target Home with getSSID "Home" sets isCorrect true. A null or any
                    // other SSID sets it false. Both paths reschedule the 3 s log.
                    if (newWifiID!= null && newWifiID.equals(newWifiConfiged)){
                        handler.removeMessages(ISCORRECT_WIFI_PASSWORD);
                        handler.sendEmptyMessageDelayed(ISCORRECT_WIFI_PASSWORD,3000);
                        isCorrect = true;
                    }else {
                        handler.removeMessages(ISCORRECT_WIFI_PASSWORD);
                        handler.sendEmptyMessageDelayed(ISCORRECT_WIFI_PASSWORD,3000);
                        isCorrect = false;
                        //TODO 密码不正确
                    }
                }else {
                    isCorrect = false;
                }

            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover an onDestroy that arrives before initData created these objects.
        if (myBroadcastReceiver != null){
            unregisterReceiver(myBroadcastReceiver);
        }
        if (wifiAdmin != null){
            wifiAdmin.unregister();
        }
    }
    /**
     * Brightness in effect before brightenScreen. The window default of -1
     * (BRIGHTNESS_OVERRIDE_NONE) means follow the system setting, so restoring it hands control
     * back to the system.
     */
    private float mScreenBright;
    public void brightenScreen(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        mScreenBright = lp.screenBrightness;
        lp.screenBrightness = 1f;
        getWindow().setAttributes(lp);
    }
    public void recoverScreen(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = mScreenBright;
        getWindow().setAttributes(lp);
    }
}
