/*
 * Lists warning messages, each row showing a time and a text built from the name, the quoted alias
 * and the aname. A date header appears only above the first message of each run of equal dates.
 * The constructor and notifyDataSetChanged record in dateList where the 10-character date prefix
 * of mtime changes, and getView shows the header only at those indexes. mtime is read as a date in
 * its first 10 characters and a time from index 11. The adapter reads the caller's list directly.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.WarningResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterWaring extends BaseAdapter {
    private Context context;
    private List<WarningResult.WarningMessages> listWarning;
    //保存时间集合
    private List<Integer> dateList;
    /**
     * Date of the last row scanned. It is reset before each rescan, so every scan starts fresh.
     */
    private String preDate = null;

    public AdapterWaring(Context context, List<WarningResult.WarningMessages> listWarning) {
        this.context = context;
        this.listWarning = listWarning;
        this.dateList = new ArrayList<>();
        for (WarningResult.WarningMessages warningMessages : listWarning) {
            // mtime shorter than 10 characters makes substring throw.
            String wDate = warningMessages.getMtime().substring(0, 10);
            if (!wDate.equals(preDate)) {
                preDate = wDate;
                int showPosition = listWarning.indexOf(warningMessages);
                this.dateList.add(showPosition);
            }

        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Clears the old headers and the last-seen date so the scan below rebuilds from the
        // current list.
        this.dateList.clear();
        preDate = null;
        super.notifyDataSetChanged();
        for (WarningResult.WarningMessages warningMessages : listWarning) {
            String wDate = warningMessages.getMtime().substring(0, 10);
            if (!wDate.equals(preDate)) {
                preDate = wDate;
                int showPosition = listWarning.indexOf(warningMessages);
                this.dateList.add(showPosition);
            }
        }
    }

    @Override
    public int getCount() {
        return listWarning.size();
    }

    @Override
    public Object getItem(int position) {
        return listWarning.get(position);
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
                    from(context).inflate(R.layout.warning_message_wei_item, null);
            TextView tv_warning_date = (TextView) view.findViewById(R.id.tv_warning_date);
            TextView tv_warning_time = (TextView) view.findViewById(R.id.tv_warning_time);
            TextView tv_warning_desc = (TextView) view.findViewById(R.id.tv_warning_desc);
            viewHolder = new ViewHolder(tv_warning_date, tv_warning_time, tv_warning_desc);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        WarningResult.WarningMessages warningMessages = listWarning.get(position);
        String mTime = warningMessages.getMtime();
        String wDate = mTime.substring(0, 10);
        // Index 10 is the separator, so the time is the rest after it.
        String wTime = mTime.substring(11);
        if (dateList.contains(position)) {
            viewHolder.tv_warning_date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_warning_date.setVisibility(View.GONE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // A date equal to today (device default time zone) shows the fixed today label; other
        // dates drop the year prefix and keep only month and day.
        if (date.equals(wDate)) {
            viewHolder.tv_warning_date.setText("今天");
        } else {
            viewHolder.tv_warning_date.setText(wDate.substring(5));
        }

        // Even rows put the time first and odd rows swap it with the message text, so rows
        // alternate sides.
        if (position % 2 == 0) {
            viewHolder.tv_warning_time.setText(wTime);
            viewHolder.tv_warning_desc.setText(warningMessages.getName() + "的" + "“" + warningMessages.getAlias() + "”" + warningMessages.getAname());
        } else {
            viewHolder.tv_warning_time.setText(warningMessages.getName() + "的" + "“" + warningMessages.getAlias() + "”" + warningMessages.getAname());
            viewHolder.tv_warning_desc.setText(wTime);
        }
        return view;
    }

    /**
     * Caches the row's three text views in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_warning_date;
        TextView tv_warning_time;
        TextView tv_warning_desc;

        public ViewHolder(TextView tv_warning_date, TextView tv_warning_time,
                          TextView tv_warning_desc) {
            this.tv_warning_date = tv_warning_date;
            this.tv_warning_time = tv_warning_time;
            this.tv_warning_desc = tv_warning_desc;
        }
    }
}
