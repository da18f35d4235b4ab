/*
 * Fills the camera-info rows by pairing each value with the label at the same index from
 * MyContants.getCamerInfoKeys. Labels are read once in the constructor, while the caller's value
 * list is read on every refresh. The row count is capped by the shorter list.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.constants.MyContants;

import java.util.List;

/**
 * The camera's information rows on the device settings page: a label from
 * MyContants.getCamerInfoKeys beside the value at the same index. The caller fills the value list
 * later and calls notifyDataSetChanged.
 */
public class CamerInfoAdapter extends BaseAdapter {

    private final List<String> mValues;
    /**
     * Raw list, so getView turns each element into text with String.valueOf.
     */
    private final List mKeys;
    private final LayoutInflater mInflater;

    public CamerInfoAdapter(Context context, List<String> values) {
        mValues = values;
        mKeys = MyContants.getCamerInfoKeys(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The shorter list sets the count, so no index runs past either list; e.g. 5 values and 8
        // labels give 5 rows.
        return mValues == null ? 0 : Math.min(mValues.size(), mKeys.size());
    }

    @Override
    public Object getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its two TextViews in the tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_camer_info, parent, false);
            holder = new ViewHolder();
            holder.key = (TextView) convertView.findViewById(R.id.tv_camer_info_key);
            holder.value = (TextView) convertView.findViewById(R.id.tv_camer_info_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.key.setText(String.valueOf(mKeys.get(position)));
        holder.value.setText(mValues.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView key;
        TextView value;
    }
}
