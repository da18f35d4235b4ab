/*
 * Lists all other devices of the room that a given camera belongs to as swipeable rows that can be
 * deleted or renamed, each with a colored online and voltage status. The rows come from the global
 * room device manager, looked up by the camera's group id, and can be rebuilt by
 * myNotifyDatebaseChanged or replaced outright by resetEquipments. getView wraps each row layout
 * in a SwipeItemView, closes the previously opened row when another slides, and builds the status
 * text with appendString. Delete and rename taps go to the EquipmentManagerListener from
 * setEquipmentManager, which is also told through onNoneEquipment when a refresh finds the room
 * empty.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 描述：设备管理Adapter，每个设备可以滑动删除，重命名
 */
public class EquipmentManagerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Unlike the environment adapter, no device type is filtered out here.
     */
    private List<Equipment> mAllOtherEquipmentList;
    /**
     * Only its group id is used, to find the room and to stamp onto equipment handed to the
     * listener.
     */
    private Equipment mCameraEquipment;
    private EquipmentManagerListener equipmentManager;
    private SwipeItemView mLastSlideViewWithStatusOn;

    public void setEquipmentManager(EquipmentManagerListener equipmentManager) {
        this.equipmentManager = equipmentManager;
    }

    public EquipmentManagerAdapter(Equipment cameraEquipment, Context context, LayoutInflater mInflater) {
        this.mInflater = mInflater;
        this.mCameraEquipment = cameraEquipment;
        this.mContext = context;
        this.mAllOtherEquipmentList = new ArrayList<>();
        Log.i("123", "房间id" + mCameraEquipment.getGroupid());
        RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(mCameraEquipment.getGroupid());
        if (rdm != null && rdm.getmOtherDevices() != null) {
            // The manager's devices are copied into this adapter's own list, so later changes to
            // the manager list show only after a refresh.
            this.mAllOtherEquipmentList.addAll(rdm.getmOtherDevices());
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

                    // Closes the row that was open before whenever a different row reports a
                    // slide, so the most recently opened row is the one left open.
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
            convertView = slideView;
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Closes the list's focused swipe row on each bind, so a recycled container does not
        // appear already open.
        if (CustomSwipeListView.mFocusedItemView != null) {
            CustomSwipeListView.mFocusedItemView.shrink();
        }
        Equipment eq = mAllOtherEquipmentList.get(position);
        String equipmentName = eq.getDalias();
        holder.textEquipmentName.setText(equipmentName);
        // Both state and voltage go into a single text view, colored by spans instead of
        // setTextColor.
        SpannableString spannableString = appendString(eq.getDevState(), eq.getVoltage());
        holder.textEquipmentOnline.setText(spannableString);

        String devType = eq.getDtypes();
        setIcon(devType, holder.equipmentTypeImage);
        final MyViewHolder finalHolder = holder;
        // Handlers are set again on each bind so a recycled row reports its current position.
        holder.deleteHolderText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finalHolder.slideView.shrink();
                Equipment mCurrentEquipment = mAllOtherEquipmentList.get(position);
                // Gives the selected equipment the camera's group id before the listener receives
                // it.
                mCurrentEquipment.setGroupid(mCameraEquipment.getGroupid());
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
                mCurrentEquipment.setGroupid(mCameraEquipment.getGroupid());
                if (equipmentManager != null) {
                    equipmentManager.onRenameEquipment(mCurrentEquipment);
                }
            }
        });
        return convertView;
    }

    /**
     * 对方在线状态+设备低压状态拼接
     *
     * @param onLine   对方在线状态
     * @param volState 电压状态
     * @return spannableString
     */
    private SpannableString appendString(String onLine, String volState) {
        // Only the string "1" counts as online, and the voltage is shown only when online. Online
        // with voltage "1" gives "在线  设备电压低", 9 characters: characters 0 to 1 green and 2 to 8
        // red. Any other voltage gives "在线  设备电压正常", 10 characters, all green. Offline gives "离线",
        // 2 characters in red.
        String text = "";
        int onLineColor, volColor = Color.BLUE;
        if ("1".equals(onLine)) {
            text += "在线";
            onLineColor = Color.GREEN;
            if ("1".equals(volState)) {
                text += "  设备电压低";
                volColor = Color.RED;
            } else {
                text += "  设备电压正常";
                volColor = Color.GREEN;
            }
        } else {
            text += "离线";
            onLineColor = Color.RED;
        }
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(onLineColor), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // For offline text the range is 2 to 2, an empty span, so the default blue never shows.
        spannableString.setSpan(new ForegroundColorSpan(volColor), 2, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void myNotifyDatebaseChanged() {

        RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(mCameraEquipment.getGroupid());
        if (rdm != null) {
            // The list is replaced only when the room's manager exists, and a null device list
            // then leaves it empty without calling onNoneEquipment.
            this.mAllOtherEquipmentList = new ArrayList<>();
            if (rdm.getmOtherDevices() != null) {
                this.mAllOtherEquipmentList.addAll(rdm.getmOtherDevices());
                if (mAllOtherEquipmentList.size() == 0 && equipmentManager != null) {
                    equipmentManager.onNoneEquipment();
                }
            }
        }
        // Runs even when no manager is found, redrawing the rows already held.
        notifyDataSetChanged();
    }

    public void resetEquipments(List<Equipment> eList) {
        // Keeps the caller's list itself, not a copy, so later edits to it by the caller show on
        // the next redraw; a null list gives a count of zero.
        this.mAllOtherEquipmentList = eList;
        notifyDataSetChanged();
        // Signals an empty room only for a non-null empty list.
        if (eList != null && eList.size() == 0 && equipmentManager != null) {
            equipmentManager.onNoneEquipment();
        }
    }

    /**
     * Cached child views of one swipe row, stored as the container's tag.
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
     * Implemented by the owning screen to handle delete, rename and the case of no devices.
     */
    public interface EquipmentManagerListener {

        void onDeleteEquipment(Equipment equipment);

        void onRenameEquipment(Equipment equipment);

        void onNoneEquipment();
    }

    /**
     * -1 means there is no drawable for the type, and the image is cleared.
     */
    private void setIcon(String devType, ImageView imageView) {
        int resId = DeviceType.getEquipmentDrawableResId(devType);
        Log.i("123", devType + resId);
        if (resId != -1) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

}
