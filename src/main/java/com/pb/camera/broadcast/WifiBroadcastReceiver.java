/*
 * Reports Wi-Fi connects and disconnects to the single WifiStatuInterface set through
 * setInterface, and drops broadcasts until one is set. On a connected network it passes the SSID
 * read from WifiManager; on a fully disconnected one it calls onDisconnect. Intermediate states
 * such as connecting report nothing.
 */
package com.pb.camera.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi 连接状态变化（WifiManager.NETWORK_STATE_CHANGED_ACTION）
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {
    private WifiStatuInterface mInterface;

    public WifiBroadcastReceiver() {
    }

    public void setInterface(WifiStatuInterface wifiStatuInterface) {
        mInterface = wifiStatuInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored, as are all broadcasts while no listener is set.
        if (mInterface == null || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // With no NetworkInfo extra there is no state to report.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        if (info.isConnected()) {
            // The SSID comes from the current connection info, not from the broadcast.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mInterface.onConnect(wifiManager.getConnectionInfo().getSSID());
        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
            mInterface.onDisconnect();
        }
    }

    public interface WifiStatuInterface {
        /**
         * @param ssid 系统给出的带引号的网络名
         */
        void onConnect(String ssid);

        void onDisconnect();
    }
}
