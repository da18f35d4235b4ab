/*
 * Shows the condition devices chosen for an alarm linkage, one row per selected equipment in the
 * ConditionMode. Each row gives the device's display name and, below it, the time entry at the
 * same index, or "或者" when the mode is an OrConditionMode. The last row always gets an empty time
 * text.
 */
package com.pb.camera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.ConditionMode;
import com.pb.camera.roommanager.OrConditionMode;

/**
 * 描述：告警联动中，条件设备列表Adapter
 */
public class EquipmentWarnAdapter extends RecyclerView.Adapter<EquipmentWarnAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private ConditionMode conditionMode;

    public EquipmentWarnAdapter(LayoutInflater mInflater, ConditionMode conditionMode) {
        this.mInflater = mInflater;
        this.conditionMode = conditionMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_equipment_warn_adapter, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = getName(position);
        holder.mConditionNameText.setText(name);
        // The time list is read at every position, including the last, so it needs at least as
        // many entries as the selected equipments.
        String time = getDisplayTime((String) conditionMode.getTimeList().get(position), position);
        holder.mConditionIntervalTimeText.setText(time);

    }

    @Override
    public int getItemCount() {
        // A null mode or a null selection gives zero rows.
        return (conditionMode != null && conditionMode.getSelectedEquipments() != null) ? conditionMode.getSelectedEquipments().size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mConditionNameText;
        public TextView mConditionIntervalTimeText;

        public ViewHolder(View itemView) {
            super(itemView);
            mConditionNameText = (TextView) itemView.findViewById(R.id.equipment_name);
            mConditionIntervalTimeText = (TextView) itemView.findViewById(R.id.equipment_time);
        }
    }

    /**
     * 显示底部列表时间区间
     * @param time 时间字符串
     * @param position item位置
     * @return 区间表示字符串
     */
    private String getDisplayTime(String time, int position) {
        // With three devices, rows 0 and 1 show their time, or "或者" for an OrConditionMode, and
        // row 2 shows nothing.
        if (position != getItemCount() - 1) {
            if (conditionMode instanceof OrConditionMode) {
                time = "或者";
            }
        } else {
            time = "";
        }
        return time;
    }

    private String getName(int position) {
        // Items of the selected list are cast to Equipment, so the mode must hold only Equipment
        // there.
        Equipment eq = (Equipment) conditionMode.getSelectedEquipments().get(position);
        return eq.getTransformationName();
    }
}
