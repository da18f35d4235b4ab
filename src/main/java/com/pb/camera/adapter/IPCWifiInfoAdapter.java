/*
 * Lists Wi-Fi scan results of the cameras' access points. Each row shows the SSID and a signal
 * level derived from the RSSI. The caller's list is read on every refresh, and a null list shows
 * no rows. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;

import java.util.List;

/**
 * The cameras' own access points found by a Wi-Fi scan: the SSID and the signal strength.
 */
public class IPCWifiInfoAdapter extends BaseAdapter {

    private final List<ScanResult> mScanResults;
    private final LayoutInflater mInflater;

    public IPCWifiInfoAdapter(List<ScanResult> scanResults, Context context) {
        mScanResults = scanResults;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null scan list shows no rows.
        return mScanResults == null ? 0 : mScanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mScanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its two TextViews in the tag, which avoids repeated findViewById
        // calls.
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ipc_wifi_info, parent, false);
            holder = new ViewHolder();
            holder.ssid = (TextView) convertView.findViewById(R.id.tv_ipc_wifi_ssid);
            holder.level = (TextView) convertView.findViewById(R.id.tv_ipc_wifi_level);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ScanResult scanResult = mScanResults.get(position);
        holder.ssid.setText(scanResult.SSID);
        // Signal strength on a 0 to 4 scale.
        holder.level.setText("信号 " + WifiManager.calculateSignalLevel(scanResult.level, 5) + "/4");
        return convertView;
    }

    static class ViewHolder {
        TextView ssid;
        TextView level;
    }
}
