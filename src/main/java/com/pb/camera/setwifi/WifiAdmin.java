/*
 * Wraps the system WifiManager to scan for, list and join networks. startScan registers
 * mScanReceiver for the scan-results broadcast, once per instance because mIsRegistered guards it,
 * and then asks for a scan. Each broadcast rereads getWifiList, stores the strongest network that
 * has a non-empty SSID in the static mStrongestWifi, and calls the optional callback. The receiver
 * stays registered on mContext until unregister is called, so each startScan should be paired with
 * an unregister on the same instance. connectWifi chooses the security settings from the
 * ScanResult's capabilities text before it adds and enables the network.
 */
package com.pb.camera.setwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 管理：扫描、列出附近网络、加入网络
 */
public class WifiAdmin {
    /**
     * 最近一次扫描中信号最强的网络
     */
    public static ScanResult mStrongestWifi;
    /**
     * 扫描结果到达时回调
     */
    public ScanResultAvailableIterface mScanResultAvailableIterface;

    private final Context mContext;
    private final WifiManager mWifiManager;
    /**
     * Stops registerReceiver from running twice, and stops unregisterReceiver from running on a
     * receiver that is not registered, which throws IllegalArgumentException.
     */
    private boolean mIsRegistered = false;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ScanResult> results = getWifiList();
            ScanResult strongest = null;
            for (ScanResult result : results) {
                // Networks with an empty SSID are skipped. Level is in dBm, so a larger, less
                // negative value is stronger: -45 beats -70. On a tie the result seen first is
                // kept.
                if (!TextUtils.isEmpty(result.SSID) && (strongest == null || result.level > strongest.level)) {
                    strongest = result;
                }
            }
            // When no named network is found, the strongest network from an earlier scan is kept
            // rather than cleared.
            if (strongest != null) {
                mStrongestWifi = strongest;
            }
            if (mScanResultAvailableIterface != null) {
                mScanResultAvailableIterface.onScanResultAvailable();
            }
        }
    };

    public WifiAdmin(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 注册扫描结果的广播并开始扫描
     */
    public void startScan() {
        if (!mIsRegistered) {
            mContext.registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            mIsRegistered = true;
        }
        mWifiManager.startScan();
    }

    /**
     * 注销扫描结果的广播，可重复调用
     */
    public void unregister() {
        if (mIsRegistered) {
            mContext.unregisterReceiver(mScanReceiver);
            mIsRegistered = false;
        }
    }

    public List<ScanResult> getWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // A null from getScanResults becomes an empty list, so callers and the receiver loop never
        // need a null check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * 扫描到的网络名，去掉空名和重复
     */
    public List<String> getWifiNames() {
        List<String> names = new ArrayList<String>();
        for (ScanResult result : getWifiList()) {
            // Several access points that share one SSID collapse to one entry, and first-seen
            // order is kept; contains is a linear search, so the check grows with the list.
            if (!TextUtils.isEmpty(result.SSID) && !names.contains(result.SSID)) {
                names.add(result.SSID);
            }
        }
        return names;
    }

    public WifiInfo getmWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // Returns -1 when there is no connection info, the same value addNetwork uses for failure.
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * 按扫描结果的加密方式添加网络并连接；请求立即失败时返回 false
     */
    public boolean connectWifi(ScanResult scanResult, String pwd) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys wrapped in double quotes, so MyNet is
        // stored as "MyNet".
        config.SSID = "\"" + scanResult.SSID + "\"";
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        // WPA is tested first, so capabilities such as [WPA2-PSK-CCMP][ESS] take the pre-shared
        // key branch. WEP uses key slot 0 with shared-key authentication, and anything else is set
        // up as an open network.
        if (capabilities.contains("WPA")) {
            config.preSharedKey = "\"" + pwd + "\"";
        } else if (capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = mWifiManager.addNetwork(config);
        // The short-circuit skips enableNetwork when addNetwork failed with -1. The true flag asks
        // the system to disable other networks so this one is attempted.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    public void connectConfiguration(int netId) {
        // Enables an already configured network by its id, with the same disable-others flag, and
        // ignores the result.
        mWifiManager.enableNetwork(netId, true);
    }

    public interface ScanResultAvailableIterface {
        void onScanResultAvailable();
    }
}
