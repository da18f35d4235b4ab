/*
 * Watches network-state broadcasts while the phone is switched to a chosen Wi-Fi network, and then
 * either moves on to a prepared screen or asks the user to switch by hand. init() registers a
 * WifiBroadcastReceiver that calls back onDisconnect and onConnect. onConnect compares the
 * reported SSID with the selected scan result and queues a delayed success or failure message on
 * mHandler. Success starts mIntent once; failure notifies the listener and shows a dialog that
 * links to the system Wi-Fi settings. Call setmContext before init, set the scan result, intent
 * and listener before broadcasts arrive, and end with finishProxy.
 */
package com.pb.camera.broadcast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.pb.camera.view.HDAlertDialogBuilder;

public class WifiSettingProxy implements WifiBroadcastReceiver.WifiStatuInterface {
    private static final int WIFI_NOTIFY = 1;
    private static final int WIFI_AUTO_CONNNECT_FAILED = 2;
    private static final int WIFI_AUTO_CONNNECT_SUCCESS = 3;
    /**
     * Static, so the value is shared by every instance; it is only written and read through the
     * setters and getter below.
     */
    public static int saveWifiID = 0;
    public static int targetWifiID = 0;

    private Context mContext;
    private WifiBroadcastReceiver mBroadcastReceiver;
    private Intent mIntent;
    private boolean mIsUnregister;
    private ScanResult mSelectedScanResult;
    private static WifiSettingProxy mDefault;
    private AlertDialog mAlertDialog;
    private String mTargetSSID;
    OnFinishConnectListener mOnFinishConnectListener;
    /**
     * Set once the user opens the system Wi-Fi settings from the dialog; while true, mismatched
     * connects schedule no failure and the dialog is not shown again.
     */
    private boolean mIsJumped = false;
    /**
     * Guards wifiConnectSuccess so mIntent is started once, even if several matching connects
     * arrive; setIsMoveForward(false) allows another start.
     */
    private boolean mIsMoveForward = false;

    public void setmContext(Context context) {
        this.mContext = context;
    }

    public int getSaveWifiID() {
        return saveWifiID;
    }

    public void setSelectedScanResult(ScanResult scanResult) {
        mSelectedScanResult = scanResult;
    }

    /**
     * A Handler built with the no-argument constructor delivers to the Looper of the thread that
     * creates this proxy, so the callbacks and the dialog run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WIFI_AUTO_CONNNECT_SUCCESS) {
                // A failure queued by an earlier mismatched connect would otherwise still fire
                // after success and show the dialog.
                mHandler.removeMessages(WIFI_AUTO_CONNNECT_FAILED);

                wifiConnectSuccess();
            } else if (msg.what == WIFI_AUTO_CONNNECT_FAILED) {
                wifiConnectFailed();
            }
        }
    };

    /**
     * Without a listener, neither the callback nor the hint dialog happens.
     */
    private void wifiConnectFailed() {
        if (mOnFinishConnectListener != null) {
            mOnFinishConnectListener.onFinishConnect();
            //自动切换wifi失败，提示界面手动设置
            showDialogHint(mContext);
        }
    }

    private void wifiConnectSuccess() {
        if (!mIsMoveForward) {
            if (mOnFinishConnectListener != null) {
                mOnFinishConnectListener.onFinishConnect();
            }

            // mIntent is non-null here because onConnect only schedules success when mIntent is
            // set.
            mContext.startActivity(mIntent);
            mIsMoveForward = true;
        }
    }

    /**
     * mContext must already be set. Each init must be paired with finishProxy, or the receiver
     * stays registered on the context.
     */
    public void init() {
        mBroadcastReceiver = new WifiBroadcastReceiver();
        mBroadcastReceiver.setInterface(this);
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mBroadcastReceiver , filter);
    }

    @Override
    public void onConnect(String ssid) {
        // The last SSID is kept even when nothing is selected, so the dialog's cancel button can
        // replay it.
        mTargetSSID = ssid;

        if (mSelectedScanResult == null) {
            return;
        }

        // The reported SSID is expected to carry surrounding double quotes. For example, a scan
        // result "Cam01" is compared as "\"Cam01\"".
        String selectedSSID = "\"" + mSelectedScanResult.SSID + "\"";
        // Failure is only considered after a disconnect has been reported. Removing first makes
        // each new mismatched connect restart the 3 s timer, so failure fires 3 s after the last
        // mismatch.
        if (isReseting && !ssid.equals(selectedSSID) && !mIsJumped) {
            mHandler.removeMessages(WIFI_AUTO_CONNNECT_FAILED);
            mHandler.sendEmptyMessageDelayed(WIFI_AUTO_CONNNECT_FAILED, 3000);
        } else if (ssid.equals(selectedSSID) && mIntent != null) {
            // Clears every pending message, including a queued failure, then reports success after
            // 1 s. Another matching connect within that second restarts the delay.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(WIFI_AUTO_CONNNECT_SUCCESS, 1000);
        }
    }

    /**
     * Set by onDisconnect and not cleared anywhere here, so once any disconnect has been seen,
     * every later mismatched connect can trigger failure.
     */
    private boolean isReseting = false;

    @Override
    public void onDisconnect() {
        isReseting = true;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * mIsUnregister makes repeated calls harmless. Clearing the handler stops a queued success or
     * failure from acting after the receiver is gone.
     */
    public void finishProxy() {
        if (!mIsUnregister) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mIsUnregister = true;
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    private int count = 0;
    /**
     * Shown only while the user has not gone to settings and no dialog from this proxy is visible.
     * BadTokenException is caught when the context's window can no longer host a dialog.
     */
    public void showDialogHint(final Context context) {
        if (!mIsJumped) {
            if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                try {
                    mAlertDialog = new HDAlertDialogBuilder(context).setTitle("切换网络失败")
                            .setMessage("自动切换网络失败，前往设置界面手动设置")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system Wi-Fi settings and sets mIsJumped, so later
                                    // mismatched connects stay silent.
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    context.startActivity(intent);
                                    mIsJumped = true;
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Replays the last SSID: if it still differs from the
                                    // selection, the 3 s failure timer restarts and the dialog
                                    // returns.
                                    onConnect(mTargetSSID);
                                }
                            })
                            .show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setIsJumped(boolean isJumped) {
        mIsJumped = isJumped;
    }

    public boolean isJumped() {
        return mIsJumped;
    }

    public void setmOnFinishConnectListener(OnFinishConnectListener mOnFinishConnectListener) {
        this.mOnFinishConnectListener = mOnFinishConnectListener;
    }

    public void setIsMoveForward(boolean isMoveForward) {
        this.mIsMoveForward = isMoveForward;
    }

    public ScanResult getSelectedScanResult() {
        return mSelectedScanResult;
    }

    public void setSaveWifiID(int setWifiID) {
        saveWifiID = setWifiID;
    }

    public void setTartWifiID(int setWifiID) {
        targetWifiID = setWifiID;
    }

    public interface OnFinishConnectListener {
        public void onFinishConnect();
    }
}
