// Stand-in for MXCHIP's EasyLink SDK (com.mxchip.easylink.EasyLinkAPI), which broadcasts the Wi-Fi
// name and password so that a gateway in configuration mode can join the network. No radio is sent
// here: while the sender thread runs, the credentials stay "on the air" (onAir()) for a gateway in
// configuration mode to hear; that gateway then joins the Wi-Fi and reports to the server itself.
package com.mxchip.easylink;

import android.content.Context;
import android.util.Log;

public class EasyLinkAPI {
    private static final String TAG = "EasyLinkAPI";

    /** The Wi-Fi name and password being broadcast now, or null. */
    private static volatile String[] sOnAir;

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
        sOnAir = new String[]{ssid, password};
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

    /** What a gateway in configuration mode hears now: {ssid, password}, or null when nothing is sent. */
    public static String[] onAir() {
        return sOnAir;
    }

    public void stopEasyLink() {
        if (mSending) {
            sOnAir = null;
        }
        mSending = false;
        if (mSender != null) {
            mSender.interrupt();
            mSender = null;
        }
    }
}
