/*
 * Logs connectivity changes without keeping any state: on each broadcast it logs whether mobile or
 * Wi-Fi is connected and, for the connectivity-change action, the type name of the active network.
 */
package com.pb.camera.jph.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pb.camera.utils.Logger;

public class NetConnectChangeReceiver extends BroadcastReceiver {

    private  static  String TAG="NetConnectChangeReceiver";

    /**
     * Public no-argument constructor, which the system needs to create a receiver declared in the
     * manifest.
     */
    public NetConnectChangeReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        //获得ConnectivityManager对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取移动数据连接的信息
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //获取WIFI连接的信息
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Logged as unavailable only when both mobile and Wi-Fi are missing or not connected;
        // either one connected logs success.
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            Logger.d(TAG,"网络不可以用");
        } else {
            Logger.d(TAG,"网络连接成功");
        }

        //判断网络状态
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.d("mylog", "网络状态已经改变");
            ConnectivityManager connectivityManager1 = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager1.getActiveNetworkInfo();
            // The type name is logged only for an active network that reports itself available;
            // otherwise the no-network message is logged.
            if (info != null && info.isAvailable()) {
                String name = info.getTypeName();
                Logger.d("mylog", "当前网络名称：" + name);

            } else {
                Logger.d("mylog", "没有可用网络");

            }
        }

    }
}
