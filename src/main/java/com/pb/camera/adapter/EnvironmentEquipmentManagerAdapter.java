/*
 * Lists the devices in the room of a given environment doorbell, leaving out every
 * environment-gate device, as swipeable rows that can be deleted or renamed. The rows come from
 * the global room device manager, looked up by the doorbell's group id, and are rebuilt by
 * myNotifyDatebaseChanged or replaced by resetEquipments. getView wraps each row layout in a
 * SwipeItemView and closes the previously opened row when another row slides. Delete and rename
 * taps go to the EquipmentManagerListener set through setEquipmentManager, and onNoneEquipment
 * tells it when a refresh leaves nothing to show.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.EquipmentManagerActivity;
import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.view.CustomSwipeListView;
import com.pb.camera.view.SwipeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：环境门铃设备管理Adapter，每个设备可以滑动删除，重命名
 */
public class EnvironmentEquipmentManagerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the same Equipment objects as the room manager's other-device list, minus environment
     * gates, so the setGroupid calls in the click handlers change those shared objects.
     */
    private List<Equipment> mAllOtherEquipmentList;
    /**
     * Only its group id is used, both to find the room and to stamp onto the equipment passed to
     * the listener.
     */
    private Equipment mGateEquipment;
    private EquipmentManagerListener equipmentManager;
    /**
     * The row most recently reported as slid open, so that it can be shrunk when a different row
     * starts sliding.
     */
    private SwipeItemView mLastSlideViewWithStatusOn;

    public void setEquipmentManager(EquipmentManagerListener equipmentManager) {
        this.equipmentManager = equipmentManager;
    }

    public EnvironmentEquipmentManagerAdapter(Equipment gateEquipment, Context context, LayoutInflater mInflater) {
        this.mInflater = mInflater;
        this.mGateEquipment = gateEquipment;
        this.mContext = context;
        this.mAllOtherEquipmentList = new ArrayList<>();
        // A null manager, or a null other-device list, leaves the adapter empty rather than
        // failing.
        RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(mGateEquipment.getGroupid());
        if (rdm != null && rdm.getmOtherDevices() != null) {
            Log.i("123", "11" + rdm.getmRoomDevices().size() + rdm.getmOtherDevices().size() + rdm.getmCameraDevices().size());
            for (Equipment equipment : rdm.getmOtherDevices()) {
                //去除环境门铃，不包括在所有设备中
                if (!DeviceType.isEnvironmentGate(equipment.getDtypes())) {
                    this.mAllOtherEquipmentList.add(equipment);
                }
            }
        }
    }

    public int getCount() {
        if (mAllOtherEquipmentList == null || mAllOtherEquipmentList.size() == 0)
            return 0;
        return mAllOtherEquipmentList.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.equipment_manager_recycle_item, parent, false);
            // The row layout becomes the content of this swipe container, and the delete and
            // rename buttons are looked up inside the container, not inside the inflated row.
            SwipeItemView slideView = new SwipeItemView(mContext, 1);
            holder = new MyViewHolder();
            holder.slideView = slideView;
            holder.textEquipmentName = (TextView) view.findViewById(R.id.equipment_name);
            holder.textEquipmentOnline = (TextView) view.findViewById(R.id.online);
            holder.equipmentTypeImage = (ImageView) view.findViewById(R.id.equipment_logo);
            holder.deleteHolderText = (TextView) slideView.findViewById(R.id.delete);
            holder.renameText = (TextView) slideView.findViewById(R.id.rename);
            holder.renameText.setVisibility(View.VISIBLE);
            slideView.setContentView(view);
            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {

                    // Any slide event on a different row closes the row that was open before,
                    // whatever that event's status is.
                    if (mLastSlideViewWithStatusOn != null
                            && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }

                    // 2: slid open
                    if (status == 2) {
                        mLastSlideViewWithStatusOn = (SwipeItemView) view;
                    }
                }
            });
            // The swipe container, not the inflated row, is the recycled view, and it carries the
            // holder as its tag for the else branch below.
            convertView = slideView;
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Each bind closes the list's focused swipe row, so a recycled row does not appear already
        // slid open.
        if (CustomSwipeListView.mFocusedItemView != null) {
            CustomSwipeListView.mFocusedItemView.shrink();
        }
        Equipment eq = mAllOtherEquipmentList.get(position);
        String equipmentName = eq.getDalias();
        holder.textEquipmentName.setText(equipmentName);
        String onLine = eq.getDevState();

        // The state string is compared as text with the online constant turned into a string, so
        // any other value, including an empty one, shows as offline in red.
        if (onLine.equals("" + EquipmentManagerActivity.equipment_online)) {
            holder.textEquipmentOnline.setText("在线");
            holder.textEquipmentOnline.setTextColor(Color.GREEN);
        } else {
            holder.textEquipmentOnline.setText("离线");
            holder.textEquipmentOnline.setTextColor(Color.RED);
        }

        String devType = eq.getDtypes();
        setIcon(devType, holder.equipmentTypeImage);
        // Listeners are set again on every bind because recycled rows would otherwise keep
        // handlers holding an older position.
        final MyViewHolder finalHolder = holder;
        holder.deleteHolderText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalHolder.slideView.shrink();
                // The item is looked up again at click time by the captured position, so it
                // reflects whichever list the adapter holds when tapped.
                Equipment mCurrentEquipment = mAllOtherEquipmentList.get(position);
                // Gives the equipment the room's group id before the listener receives it.
                mCurrentEquipment.setGroupid(mGateEquipment.getGroupid());
                if (equipmentManager != null) {
                    equipmentManager.onDeleteEquipment(mCurrentEquipment);
                }
            }
        });

        holder.renameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalHolder.slideView.shrink();
                Equipment mCurrentEquipment = mAllOtherEquipmentList.get(position);
                mCurrentEquipment.setGroupid(mGateEquipment.getGroupid());
                if (equipmentManager != null) {
                    equipmentManager.onRenameEquipment(mCurrentEquipment);
                }
            }
        });
        return convertView;
    }


    public void myNotifyDatebaseChanged() {

        // When no manager exists for the room, the old list stays, but notifyDataSetChanged below
        // still runs.
        RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(mGateEquipment.getGroupid());
        if (rdm != null) {
            this.mAllOtherEquipmentList = new ArrayList<>();
            if (rdm.getmOtherDevices() != null) {
                for (Equipment equipment : rdm.getmOtherDevices()) {
                    //去除环境门铃，不包括在所有设备中
                    if (!DeviceType.isEnvironmentGate(equipment.getDtypes())) {
                        this.mAllOtherEquipmentList.add(equipment);
                    }
                }
                // Fires only when the room's other-device list exists and nothing is left after
                // environment gates are removed.
                if (mAllOtherEquipmentList.size() == 0 && equipmentManager != null) {
                    equipmentManager.onNoneEquipment();
                }
            }
        }
        notifyDataSetChanged();
    }

    public void resetEquipments(List<Equipment> eList) {
        // The existing list is cleared and refilled, so the caller's list is filtered into it and
        // never held directly.
        this.mAllOtherEquipmentList.clear();
        for (Equipment equipment : eList) {
            Log.i("123", getClass().getName() + equipment.getDtypes());
            if (!DeviceType.isEnvironmentGate(equipment.getDtypes())) {
                this.mAllOtherEquipmentList.add(equipment);
            }
        }

        notifyDataSetChanged();
        // This checks the list passed in, not the filtered result: a list holding only environment
        // gates shows no rows and does not call onNoneEquipment.
        if (eList != null && eList.size() == 0 && equipmentManager != null) {
            equipmentManager.onNoneEquipment();
        }
    }

    /**
     * Cached child views of a swipe row, stored as the container's tag.
     */
    public class MyViewHolder {
        public SwipeItemView slideView;
        public TextView textEquipmentName;
        public TextView textEquipmentOnline;
        public ImageView equipmentTypeImage;
        public TextView deleteHolderText;
        public TextView renameText;
    }

    /**
     * Implemented by the screen that owns the list, to handle delete, rename and the empty case.
     */
    public interface EquipmentManagerListener {

        void onDeleteEquipment(Equipment equipment);

        void onRenameEquipment(Equipment equipment);

        void onNoneEquipment();
    }

    /**
     * -1 means there is no drawable for the type. The ImageView is then cleared.
     */
    private void setIcon(String devType, ImageView imageView) {
        int resId = DeviceType.getEquipmentDrawableResId(devType);
        if (resId != -1) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
