/*
 * Lists device notices with a date header only above the first notice of each run of equal dates,
 * in the same way as the control message list. The constructor and notifyDataSetChanged record in
 * dateList the indexes where the 10-character date prefix of mtime changes, and getView shows the
 * header only there. Each row's text combines the notice's name and alias with a state word. That
 * word is picked from the device type and the switch value. The adapter reads the caller's list
 * directly, so changes to it must be followed by notifyDataSetChanged.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.NoticeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterEvents extends BaseAdapter {
    private Context context;
    private List<NoticeInfo> listEvents;
    //保存时间集合
    private List<Integer> dateList;
    /**
     * Date of the last row scanned. It is reset before each rescan, so every scan starts a fresh
     * run.
     */
    private String preDate = null;

    public AdapterEvents(Context context, List<NoticeInfo> listEvents) {
        this.context = context;
        this.listEvents = listEvents;
        this.dateList = new ArrayList<>();
        for (NoticeInfo noticeInfo : listEvents) {
            // mtime must have at least 10 characters, or substring throws.
            String wDate = noticeInfo.getMtime().substring(0, 10);
            if (!wDate.equals(preDate)) {
                preDate = wDate;
                int showPosition = listEvents.indexOf(noticeInfo);
                this.dateList.add(showPosition);
            }

        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Rebuilds the header indexes from the current list contents.
        this.dateList.clear();
        preDate = null;
        for (NoticeInfo noticeInfo : listEvents) {
            String wDate = noticeInfo.getMtime().substring(0, 10);
            if (!wDate.equals(preDate)) {
                preDate = wDate;
                int showPosition = listEvents.indexOf(noticeInfo);
                this.dateList.add(showPosition);
            }

        }
    }

    @Override
    public int getCount() {
        return listEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return listEvents.get(position);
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
                    from(context).inflate(R.layout.events_message_wei_item, null);
            TextView tv_control_date = (TextView) view.findViewById(R.id.tv_event_item_date);
            TextView tv_control_time = (TextView) view.findViewById(R.id.tv_event_item_time);
            TextView tv_control_desc = (TextView) view.findViewById(R.id.tv_event_item_desc);
            viewHolder = new ViewHolder(tv_control_date, tv_control_time, tv_control_desc);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        NoticeInfo noticeInfo = listEvents.get(position);
        String mTime = noticeInfo.getMtime();
        String wDate = mTime.substring(0, 10);
        // Index 10 separates the date and the time, so the time starts at index 11.
        String wTime = mTime.substring(11);
        if (dateList.contains(position)) {
            viewHolder.tv_control_date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_control_date.setVisibility(View.GONE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // Compares against today's date in the device default time zone; any other date shows only
        // month and day after the 5-character year prefix.
        if (date.equals(wDate)) {
            viewHolder.tv_control_date.setText(context.getString(R.string.today_notice));
        } else {
            viewHolder.tv_control_date.setText(wDate.substring(5));
        }
        // Device types other than 8, 9, 15 and 16 leave this null, and the string concatenation
        // below then writes the text "null".
        String noticeMessage = null;
        // A switch on a String throws NullPointerException if the device type is null.
        switch (noticeInfo.getDevtype()) {
            case "8":
                // "0".equals is null-safe, so a null switch value takes the else branch.
                if ("0".equals(noticeInfo.getMswitch())) {
                    noticeMessage = context.getString(R.string.notice_have_person_no);
                } else {
                    noticeMessage = context.getString(R.string.notice_have_person);
                }

                break;
            // Types 9 and 15 share one pair of state words.
            case "9":
            case "15":
                if ("0".equals(noticeInfo.getMswitch())) {
                    noticeMessage = "关闭";
                } else {
                    noticeMessage = "打开";
                }
                break;
            case "16":
                if ("0".equals(noticeInfo.getMswitch())) {
                    noticeMessage = "正常";
                } else {
                    noticeMessage = "报警";
                }
                break;
        }

        // Joins the name and the alias with a fixed particle; the state word is appended when the
        // row is filled.
        String title = noticeInfo.getName() + "的" + noticeInfo.getAlias();

        // Even rows put the time first and odd rows swap it with the message, alternating the
        // layout.
        if (position % 2 == 0) {
            viewHolder.tv_control_time.setText(wTime);
            viewHolder.tv_control_desc.setText(title + noticeMessage);
        } else {
            viewHolder.tv_control_time.setText(title + noticeMessage);
            viewHolder.tv_control_desc.setText(wTime);
        }


        return view;
    }

    /**
     * Caches the row's three text views in the view tag for recycled rows.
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
