// Stand-in for MXCHIP's EasyLink SDK helper com.mxchip.wifiman.EasyLinkWifiManager: the name of
// the Wi-Fi the phone is on, read through Android's WifiManager.
package com.mxchip.wifiman;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EasyLinkWifiManager {
    private final WifiManager mWifiManager;

    public EasyLinkWifiManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The current SSID without the quotes Android puts around it; "" when not on a Wi-Fi. */
    public String getCurrentSSID() {
        WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
