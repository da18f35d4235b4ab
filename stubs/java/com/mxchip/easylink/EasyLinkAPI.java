// Stand-in for MXCHIP's EasyLink SDK (com.mxchip.easylink.EasyLinkAPI), which broadcasts the Wi-Fi
// name and password so that a gateway in configuration mode can join the network. No gateway can
// be reached here: it records what it would broadcast and runs a sender thread that sends nothing.
package com.mxchip.easylink;

import android.content.Context;
import android.util.Log;

public class EasyLinkAPI {
    private static final String TAG = "EasyLinkAPI";

    private String mSsid;
    private String mPassword;
    private Thread mSender;
    private volatile boolean mSending;

    public EasyLinkAPI(Context context) {
    }

    /** Starts broadcasting ssid and password until {@link #stopEasyLink()}; a running broadcast is replaced. */
    public void startEasyLink(Context context, String ssid, String password) {
        stopEasyLink();
        mSsid = ssid;
        mPassword = password;
        mSending = true;
        mSender = new Thread(new Runnable() {
            @Override
            public void run() {
                int rounds = 0;
                while (mSending) {
                    rounds++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                Log.d(TAG, "stopped after " + rounds + " rounds for ssid " + mSsid);
            }
        }, "EasyLinkSender");
        mSender.setDaemon(true);
        mSender.start();
        Log.d(TAG, "broadcasting ssid " + ssid + " (password of " + (password == null ? 0 : password.length()) + " characters)");
    }

    public void stopEasyLink() {
        mSending = false;
        if (mSender != null) {
            mSender.interrupt();
            mSender = null;
        }
    }
}
