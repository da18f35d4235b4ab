/*
 * IHandleSelectWifi strategy that joins a camera's own access point and then moves on to
 * SettingCameraWifiActivity. handleWifi shows a progress dialog and configures a WifiSettingProxy
 * with the chosen network, context, previous network ID, this object as finish listener, and a
 * prepared next intent. It then asks WifiAdmin to connect, and onFinishConnect closes the dialog.
 * getAvailableWifi keeps only SSIDs starting with IPC and prompts the user when none exist.
 * onActivityStop detaches listeners and ends the proxy; onActivityResume starts the next screen if
 * the proxy reports a jump and the phone is on the selected network.
 */
package com.pb.camera.setwifi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.broadcast.WifiSettingProxy;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;

import java.util.ArrayList;

public class HandleIPCWifi implements IHandleSelectWifi,WifiSettingProxy.OnFinishConnectListener {
    private static final String TAG = "HandleIPCWifi";
    private Activity mActivity;
    private WifiSettingProxy mWifiProxy;
    private ScanResult mSelectedScanResult;
    private Intent mNextMoveintent;
    private WifiAdmin mWifiAdmin;
    private AlertDialog mConfirmDialog;
    private ProgressDialog mConnectProgressDialog;

    public HandleIPCWifi(Activity activity) {
        mActivity = activity;
        mConnectProgressDialog = new ProgressDialog(activity,false);
    }

    @Override
    public void handleWifi(ScanResult scanResult,WifiAdmin wifiAdmin) {
        mWifiAdmin = wifiAdmin;
        mSelectedScanResult = scanResult;
        mConnectProgressDialog.show();
        mConnectProgressDialog.setMessage(R.string.change_to_tareget_wifi);
        mWifiProxy = new WifiSettingProxy();
        mWifiProxy.setSelectedScanResult(scanResult);
        mWifiProxy.setmContext(mActivity);
        // The network the phone uses before switching is handed to the proxy as the saved ID.
        mWifiProxy.setSaveWifiID(wifiAdmin.getNetworkId());
        mWifiProxy.setmOnFinishConnectListener(this);
        mWifiProxy.init();
        mNextMoveintent = new Intent(mActivity, SettingCameraWifiActivity.class);
        // SINGLE_TOP reuses an existing SettingCameraWifiActivity at the top of the stack instead
        // of adding a second one.
        mNextMoveintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UUID and DeviceType are copied from the hosting activity's intent; a missing extra is
        // passed on as null.
        mNextMoveintent.putExtra("UUID", mActivity.getIntent().getStringExtra("UUID"));
        mNextMoveintent.putExtra("DeviceType", mActivity.getIntent()
                .getStringExtra("DeviceType"));
        mNextMoveintent.putExtra("wifiSSID", scanResult.SSID);
        // The proxy holds this intent, and onActivityResume also starts it directly when the proxy
        // reports isJumped.
        mWifiProxy.setIntent(mNextMoveintent);

        // Every camera access point is joined with the fixed key "12345678". false means the join
        // request failed at once; the progress dialog is then closed.
        boolean result = wifiAdmin.connectWifi(scanResult, "12345678");
        if(!result){
            mConnectProgressDialog.dismiss();
            Toast.makeText(mActivity, R.string.ap_set_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Only WifiAdmin is released here; the proxy is ended in onActivityStop.
        if (mWifiAdmin != null) {
            mWifiAdmin.unregister();
        }
    }

    @Override
    public void onActivityStop() {
        // mWifiProxy and mWifiAdmin are both set in handleWifi, so when the proxy is non-null the
        // admin is too.
        if (mWifiProxy != null) {
            mWifiAdmin.unregister();
            // Clearing the scan callback and the finish listener stops them from reaching this
            // handler while stopped; onActivityResume reattaches the listener.
            mWifiAdmin.mScanResultAvailableIterface = null;
            mWifiProxy.setmOnFinishConnectListener(null);
        }
        if (mWifiProxy != null) {
            mWifiProxy.finishProxy();
            WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            // The network ID the phone is on at stop time is recorded with setTartWifiID.
            mWifiProxy.setTartWifiID(wifiManager.getConnectionInfo().getNetworkId());
        }
        // The progress dialog is closed whether or not a connection was started.
        mConnectProgressDialog.dismiss();
    }

    @Override
    public void onActivityResume() {
        // The && order means mWifiAdmin and mWifiProxy are touched only after handleWifi has run.
        // The SSID is compared in quoted form, e.g. IPC_01 matches "IPC_01".
        if (mSelectedScanResult != null && mWifiAdmin.getmWifiInfo().getSSID().equals("\"" + mSelectedScanResult.SSID + "\"")) {
            if (mWifiProxy.isJumped()) {
                mActivity.startActivity(mNextMoveintent);
                // Resetting the flag keeps a later resume from launching the next screen again.
                mWifiProxy.setIsJumped(false);
            }
        }
        if (mWifiProxy != null) {
            mWifiProxy.setmOnFinishConnectListener(this);
            mWifiProxy.setIsMoveForward(false);
        }
    }

    @Override
    public ArrayList<ScanResult> getAvailableWifi(ArrayList<ScanResult> mScanResults) {
        ArrayList<ScanResult> mIPCWifiList = new ArrayList<ScanResult>();
        for (ScanResult mScanResult : mScanResults) {
            // Only names beginning with IPC pass, since startsWith implies contains: IPC123 is
            // kept, MyIPC is dropped.
            if (mScanResult.SSID.contains("IPC")) {
                if (mScanResult.SSID.startsWith("IPC")) {
                    mIPCWifiList.add(mScanResult);
                    Logger.d(TAG,mScanResult.SSID);
                }
            }
        }
        // With no camera networks, a dialog shows the makesure_you_have_reset message. Cancel
        // finishes the activity and confirm just closes the dialog. The isShowing check stops
        // repeated scans from stacking dialogs.
        if(mIPCWifiList.size() == 0){
            if(mConfirmDialog == null || !mConfirmDialog.isShowing()){
                mConfirmDialog = new HDAlertDialogBuilder(mActivity).setMessage(R.string.makesure_you_have_reset).
                        setPositiveButton(R.string.confirm, null).
                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        }).show();
            }
        }
        return mIPCWifiList;
    }

    @Override
    public void onFinishConnect() {
        if(mConnectProgressDialog != null){
            mConnectProgressDialog.dismiss();
        }
    }
}
