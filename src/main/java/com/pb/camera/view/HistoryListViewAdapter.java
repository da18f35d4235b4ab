/*
 * Lists the equipment of a ConditionMode as swipeable rows, each showing a name and a time label
 * taken from a parallel time list by index. Only one row stays slid open at a time, and opening
 * another shrinks the last. Tapping a row's time opens one reused number-picker dialog. Confirming
 * it writes the chosen label into the time list and onto that row. Deleting a row goes through the
 * ConditionMode, then the list is refreshed.
 */
package com.pb.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.ConditionMode;
import com.pb.camera.roommanager.OrConditionMode;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class HistoryListViewAdapter extends BaseAdapter {
    private List<Equipment> mConditionEquipments;
    private Context context;
    private LayoutInflater mInflater;
    private SwipeItemView mLastSlideViewWithStatusOn;
    /**
     * Read by the same position as mConditionEquipments, so it must be at least as long as the
     * equipment list.
     */
    private List<String> mTimeList;
    private ConditionMode mConditionMode;
    private Dialog mDiloag;
    private String[] mTimes;
    /**
     * Changed only by the picker's value listener, so confirming without scrolling reuses the last
     * index, which starts at 0.
     */
    private int mNumberPickerSelectedIndex;
    private int currrentClick;
    private ViewHolder mCurrentHolder;

    public HistoryListViewAdapter(Context context, ConditionMode conditionMode) {
        mInflater = LayoutInflater.from(context);
        mConditionEquipments = conditionMode.getSelectedEquipments();
        mTimeList = conditionMode.getTimeList();
        this.context = context;
        mConditionMode = conditionMode;
        // 60 picker labels: the first 30 mean "within 1–30 seconds" and the last 30 mean "after
        // 1–30 seconds"; the picker index selects the label.
        mTimes = new String[]{
                "1秒内", "2秒内", "3秒内", "4秒内", "5秒内", "6秒内", "7秒内", "8秒内", "9秒内",
                "10秒内", "11秒内", "12秒内", "13秒内", "14秒内", "15秒内", "16秒内", "17秒内",
                "18秒内", "19秒内", "20秒内", "21秒内", "22秒内", "23秒内", "24秒内", "25秒内",
                "26秒内", "27秒内", "28秒内", "29秒内", "30秒内",
                "1秒后", "2秒后", "3秒后", "4秒后", "5秒后", "6秒后", "7秒后", "8秒后", "9秒后",
                "10秒后", "11秒后", "12秒后", "13秒后", "14秒后", "15秒后", "16秒后", "17秒后",
                "18秒后", "19秒后", "20秒后", "21秒后", "22秒后", "23秒后", "24秒后", "25秒后",
                "26秒后", "27秒后", "28秒后", "29秒后", "30秒后"
        };

    }

    public int getCount() {
        return mConditionEquipments != null ? mConditionEquipments.size() : 0;
    }

    public Object getItem(int position) {
        return mConditionEquipments.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        SwipeItemView slideView = (SwipeItemView) convertView;
        ViewHolder holder;
        if (slideView == null) {
            holder = new ViewHolder();
            View itemView = mInflater.inflate(R.layout.history_listview_items, null);
            slideView = new SwipeItemView(context);
            slideView.setContentView(itemView);
            holder.equipmentName = (TextView) itemView.findViewById(R.id.equipment_name);
            holder.equipmentTime = (TextView) itemView.findViewById(R.id.equipment_time);
            holder.deleteHolder = (TextView) slideView.findViewById(R.id.delete);
            // When a row slides, any other row that was left open is shrunk; the row is remembered
            // once it reports the open status.
            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                public void onSlide(View view, int status) {
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }
                    // 2: the item has been slid open
                    if (status == 2) {
                        mLastSlideViewWithStatusOn = (SwipeItemView) view;
                    }
                }
            });
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        // Binding any row also shrinks the list's focused item, so no row is shown half open after
        // a rebind.
        if (CustomSwipeListView.mFocusedItemView != null) {
            CustomSwipeListView.mFocusedItemView.shrink();
        }
        holder.equipmentName.setText(getName(position));
        holder.equipmentTime.setText(getDisplayTime(mTimeList.get(position), position));

        final ViewHolder clickedHolder = holder;
        holder.equipmentTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCurrentHolder = clickedHolder;
                // The position comes from the tag set at the end of getView, not from the captured
                // position. The last row has no time, so it never opens the picker.
                currrentClick = Integer.parseInt(view.getTag().toString());
                if (currrentClick != (getCount() - 1)) {
                    showDialog();
                }
            }
        });
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the position captured at bind time; notifyDataSetChanged rebinds the rows
                // so the captured positions match again.
                mConditionMode.deleteConditionEquipmen(position);
                notifyDataSetChanged();
            }
        });
        holder.equipmentTime.setTag("" + position);
        return slideView;
    }

    /**
     * Swaps both lists and the mode together, since getView reads them by the same index.
     */
    public void resetEuqipments(List<Equipment> conditionEquipment, List<String> timeList, ConditionMode conditionMode) {
        mConditionEquipments = conditionEquipment;
        mTimeList = timeList;
        mConditionMode = conditionMode;
        notifyDataSetChanged();
    }


    /**
     * The last row always shows an empty label. In an OrConditionMode every other row shows the
     * word for "or" instead of a time. With 3 rows, rows 0 and 1 show "或者" and row 2 shows "".
     */
    private String getDisplayTime(String time, int position) {
        if (position != (getCount() - 1)) {
            if (mConditionMode instanceof OrConditionMode) {
                time = "或者";
            }
        } else {
            time = "";
        }
        return time;
    }

    private String getName(int position) {
        Equipment eq = mConditionEquipments.get(position);
        Log.i("123", "模式名字" + eq.getTransformationName());
        return eq.getTransformationName();
    }


    /**
     * Runs only once. Later taps reshow the same dialog, so the picker keeps its last position.
     * The dialog is shown before setContentView so its window and views exist when they are looked
     * up. The picker range 0..59 matches the mTimes indexes.
     */
    private void createDialog() {
        mDiloag = new Dialog(context, R.style.mdialog);
        mDiloag.show();
        mDiloag.setContentView(R.layout.dialog_activity_remove_home_equipmet);
        View view = mDiloag.getWindow().getDecorView();
        NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
        np.setDisplayedValues(mTimes);
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);
        np.addNumberPickerMove(true);
        np.setMinValue(0);
        np.setMaxValue(mTimes.length - 1);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mNumberPickerSelectedIndex = newVal;
            }
        });
        View viewCancle = view.findViewById(R.id.cancle);
        viewCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDiloag.dismiss();
            }
        });
        View viewCertain = view.findViewById(R.id.certain);
        viewCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the time list at the tapped position and updates the row held when
                // it was tapped, without rebinding the list.
                mTimeList.set(currrentClick, mTimes[mNumberPickerSelectedIndex]);
                mCurrentHolder.equipmentTime.setText(mTimes[mNumberPickerSelectedIndex]);
                mDiloag.dismiss();
            }
        });

    }

    private void showDialog() {
        // Nothing opens when the mode is null or does not allow interval times to be set.
        if (mConditionMode != null && mConditionMode.canSetConditionIntervalTime()) {
            if (mDiloag == null) {
                createDialog();
            } else {
                if (!mDiloag.isShowing()) {
                    mDiloag.show();
                }
            }

        }
    }


    private static class ViewHolder {
        public TextView equipmentName;
        public TextView equipmentTime;
        public TextView deleteHolder;
    }


}
