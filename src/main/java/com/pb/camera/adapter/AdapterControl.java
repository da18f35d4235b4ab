/*
 * Lists control messages, each row showing a time and a description, with a date header only above
 * the first row of each run of equal dates. The constructor and notifyDataSetChanged scan the list
 * and record in dateList each index where the 10-character date prefix of create_date changes;
 * getView shows the header only at those indexes. create_date is read as a date in its first 10
 * characters and a time from index 11 on. The adapter keeps the caller's list, so callers change
 * that list and then call notifyDataSetChanged.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.ControlResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterControl extends BaseAdapter {
    private Context context;
    private List<ControlResult.ControlMessages> listControl;
    //保存时间集合
    private List<Integer> dateList;
    /**
     * Date of the last row scanned. It is reset before each scan, so every scan starts fresh.
     */
    private String preDate = null;

    public AdapterControl(Context context, List<ControlResult.ControlMessages> listControl) {
        this.context = context;
        this.listControl = listControl;
        this.dateList = new ArrayList<>();
        for (ControlResult.ControlMessages controlMessages : listControl) {
            // create_date shorter than 10 characters throws here.
            String wDate = controlMessages.getCreate_date().substring(0, 10);
            if (!wDate.equals(preDate)) {
                preDate = wDate;
                // indexOf returns the first element equal to this one, which matches the loop
                // index when elements are distinct.
                int showPosition = listControl.indexOf(controlMessages);
                this.dateList.add(showPosition);
            }

        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The headers are rebuilt before super.notifyDataSetChanged, so rows redrawn by the
        // refresh see the current date runs.
        this.dateList.clear();
        preDate = null;
        for (ControlResult.ControlMessages controlMessages : listControl) {
            String wDate = controlMessages.getCreate_date().substring(0, 10);
            if (!wDate.equals(preDate)) {
                preDate = wDate;
                int showPosition = listControl.indexOf(controlMessages);
                this.dateList.add(showPosition);
            }

        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listControl.size();
    }

    @Override
    public Object getItem(int position) {
        return listControl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.
                    from(context).inflate(R.layout.control_message_wei_item, null);
            TextView tv_control_date = (TextView) view.findViewById(R.id.tv_control_date);
            TextView tv_control_time = (TextView) view.findViewById(R.id.tv_control_time);
            TextView tv_control_desc = (TextView) view.findViewById(R.id.tv_control_desc);
            viewHolder = new ViewHolder(tv_control_date, tv_control_time, tv_control_desc);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        ControlResult.ControlMessages controlMessages = listControl.get(position);
        String mTime = controlMessages.getCreate_date();
        String wDate = mTime.substring(0, 10);
        // Index 10 is the separator between date and time, so the time is everything after it.
        String wTime = mTime.substring(11);
        if (dateList.contains(position)) {
            viewHolder.tv_control_date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_control_date.setVisibility(View.GONE);
        }
        // Today's date is formatted with the device's default time zone. A match shows the fixed
        // today label; any other date drops the 5-character year prefix and shows only month and
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        if (date.equals(wDate)) {
            viewHolder.tv_control_date.setText("今天");
        } else {
            viewHolder.tv_control_date.setText(wDate.substring(5));
        }

        // Even rows put the time in the first text view and odd rows swap the two, so consecutive
        // rows mirror each other.
        if (position % 2 == 0) {
            viewHolder.tv_control_time.setText(wTime);
            viewHolder.tv_control_desc.setText("" + controlMessages.getDescription());
        } else {
            viewHolder.tv_control_time.setText("" + controlMessages.getDescription());
            viewHolder.tv_control_desc.setText(wTime);
        }


        return view;
    }

    /**
     * Holds the row's three text views in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_control_date;
        TextView tv_control_time;
        TextView tv_control_desc;

        public ViewHolder(TextView tv_control_date, TextView tv_control_time,
                          TextView tv_control_desc) {
            this.tv_control_date = tv_control_date;
            this.tv_control_time = tv_control_time;
            this.tv_control_desc = tv_control_desc;
        }
    }
}
