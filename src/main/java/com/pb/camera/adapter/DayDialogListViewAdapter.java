/*
 * Backs a seven-row weekday picker, Monday to Sunday, in which a row shows its check image when
 * its flag is 0 and hides it when the flag is 1. Taps flip flags in mSelectedDay directly.
 * getAllSelectedDays commits those flags into mLastSelectedDay and returns the live array.
 * resetSelectedDays restores the last committed state and rebinds, so a dialog can discard
 * unconfirmed taps.
 */
package com.pb.camera.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;

public class DayDialogListViewAdapter extends BaseAdapter implements View.OnClickListener {

    private String[] days = new String[]{"每周一", "每周二", "每周三", "每周四", "每周五", "每周六", "每周日"};
    private int[] mSelectedDay;
    private int[] mLastSelectedDay;
    private Activity ac;

    /**
     * The caller's array is copied, so taps do not change it; it needs at least seven entries,
     * because getView indexes it by weekday row.
     */
    public DayDialogListViewAdapter(int[] selectedDays, Activity ac) {
        mSelectedDay = new int[selectedDays.length];
        mLastSelectedDay = new int[selectedDays.length];
        for (int i = 0; i < selectedDays.length; i++) {
            mSelectedDay[i] = selectedDays[i];
            mLastSelectedDay[i] = selectedDays[i];
        }
        this.ac = ac;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {
            view = ac.getLayoutInflater().inflate(R.layout.day_select_dialog_listview_item, viewGroup, false);
            holder = new ViewHolder();
            holder.imageSelect = (ImageView) view.findViewById(R.id.dialog_listview_item_image);
            holder.textDay = (TextView) view.findViewById(R.id.dialog_listview_item_day);
            // The click listener is set only on inflation; recycled rows keep it and find their
            // row through the tag.
            view.setOnClickListener(this);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Refreshed on every bind, because onClick flips the flag at this index.
        holder.position = i;
        view.setTag(holder);
        if (mSelectedDay[i] == 0) {
            holder.imageSelect.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelect.setVisibility(View.INVISIBLE);
        }
        holder.textDay.setVisibility(View.VISIBLE);
        holder.textDay.setText(days[i]);
        return view;
    }

    /**
     * Commits the current flags so a later resetSelectedDays keeps them, then returns the live
     * array; later taps will still change what the caller holds.
     */
    public int[] getAllSelectedDays() {
        for (int i = 0; i < mSelectedDay.length; i++) {
            mLastSelectedDay[i] = mSelectedDay[i];
        }
        return mSelectedDay;
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int pos = holder.position;
        // Values other than 0 and 1 are left as they are.
        if (mSelectedDay[pos] == 0) {
            holder.imageSelect.setVisibility(View.INVISIBLE);
            mSelectedDay[pos] = 1;
        } else if (mSelectedDay[pos] == 1) {
            holder.imageSelect.setVisibility(View.VISIBLE);
            mSelectedDay[pos] = 0;
        }
    }

    /**
     * For example, committed flags {0,1,...} tapped to {1,1,...} return to {0,1,...}, and
     * notifyDataSetChanged redraws the check images.
     */
    public void resetSelectedDays() {
        for (int i = 0; i < mSelectedDay.length; i++) {
            mSelectedDay[i] = mLastSelectedDay[i];
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public ImageView imageSelect;
        public TextView textDay;
        int position;
    }
}
