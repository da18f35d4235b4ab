/*
 * Strategy for a picked network: handleWifi acts on it, getAvailableWifi filters the scan list,
 * and three hooks mirror the host activity's lifecycle.
 */
package com.pb.camera.setwifi;

import android.net.wifi.ScanResult;

import java.util.ArrayList;

interface IHandleSelectWifi {
    void handleWifi(ScanResult scanResult, WifiAdmin wifiAdmin);
    void onActivityDestroy();
    void onActivityStop();
    void onActivityResume();
    ArrayList<ScanResult> getAvailableWifi(ArrayList<ScanResult> currentDatas);
}
