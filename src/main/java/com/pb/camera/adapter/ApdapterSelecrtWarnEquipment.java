/*
 * Lists door-access camera devices (dtype "11") followed by the other devices from
 * GlobalRoomDeviceManager, so the user can pick which equipment a warning setting covers. Two int
 * arrays keep one flag per list position. mSelected is flipped by row taps, and mLastSelected
 * holds the last committed state. Either getSelectedEquipment overload commits the current flags
 * into mLastSelected, and resetSelectedEquipment rolls mSelected back to that state.
 * getSelectedCameraEquipment and getSelectedOtherEquipment only read the flags.
 */
package com.pb.camera.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;

import java.util.ArrayList;
import java.util.List;

//用于告警设置界面，选择设备
public class ApdapterSelecrtWarnEquipment extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Camera devices come first, then other devices; position i here matches index i in both flag
     * arrays, and the list is not changed after the constructor.
     */
    private List<Equipment> mAllEquipment;
    private Activity ac;
    /**
     * Edited directly by onClick; mLastSelected is the committed copy that resetSelectedEquipment
     * restores from.
     */
    private int[] mSelected;
    private int[] mLastSelected;

    public ApdapterSelecrtWarnEquipment(Activity ac , List<Equipment> eqList){
        this.ac = ac;
        mAllEquipment = new ArrayList<>();
        //先取门禁类型的摄像设备，再加上其他设备
        mAllEquipment.addAll(getAllGateCameraEquipment(GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices()));
        mAllEquipment.addAll(GlobalRoomDeviceManager.getInstance().getmAllOtherDevices());
        // Both arrays are sized once to the combined list, so every later loop over
        // mSelected.length indexes mAllEquipment safely.
        mSelected = new int[mAllEquipment.size()];
        mLastSelected = new int[mAllEquipment.size()];
        //0 表示已选中，1 表示未选中
        for(int i = 0 ; i <  mAllEquipment.size() ; i++){
            Equipment eq = mAllEquipment.get(i);
            // eqList must not be null; a device starts selected when eqList.contains finds it, so
            // matching depends on Equipment's equals.
            if(!eqList.contains(eq)){
                mSelected[i] = 1;
                mLastSelected[i] = 1;
            }else{
                mSelected[i] = 0;
                mLastSelected[i] = 0;
            }
        }
    }


    //过滤出门禁类型的设备
    protected List<Equipment> getAllGateCameraEquipment(List<Equipment> allCameraEquipment) {
        List<Equipment> el = new ArrayList<>();
        for(int i = 0 ; i < allCameraEquipment.size() ; i++){
            Equipment eq = allCameraEquipment.get(i);
            // getDtypes() must not return null here; only the exact string "11" is kept, so any
            // other camera type is left out of the picker.
            if(eq.getDtypes().equals("11")){
                el.add(eq);
            }
        }
        return el;
    }


    @Override
    public int getCount() {
        return mAllEquipment != null ? mAllEquipment.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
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
            holder.textDeviceName = (TextView) view.findViewById(R.id.dialog_listview_item_day);
            // The listener is attached only when a row is inflated; recycled rows keep it, and
            // onClick finds its row through the holder tag.
            view.setOnClickListener(this);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rewritten on every bind, because a recycled view may now show another row and onClick
        // toggles whatever index this holds.
        holder.position = i;
        view.setTag(holder);
        if(mSelected[i] == 0){
            holder.imageSelect.setVisibility(View.VISIBLE);
        }else{
            holder.imageSelect.setVisibility(View.INVISIBLE);
        }

        Equipment eq = mAllEquipment.get(i);
        // Group name and alias are joined with no separator.
        holder.textDeviceName.setText(eq.getGroupname() + eq.getDalias());
        return view;
    }

    /**
     * Returns the live mSelected array rather than a copy, so writes by the caller change the
     * adapter's selection.
     */
    public int[] getAllSelectedDays() {
        return mSelected;
    }

    /**
     * 获取选择的设备
     * @param cameraEuqipment
     * @param otherEquipment
     * @return
     */
    public List<Equipment> getSelectedEquipment(List<Equipment> cameraEuqipment , List<Equipment> otherEquipment){
        List<Equipment> eqList = new ArrayList<>();
        for(int i = 0 ; i < mSelected.length ; i++ ){
            if(mSelected[i] == 0){
                Equipment eq = mAllEquipment.get(i);
                eqList.add(eq);
                if(eq.getDtypes().equals("11")){
                    cameraEuqipment.add(eq);
                }else if(!eq.getDtypes().equals("5")){
                    otherEquipment.add(eq);
                }
                mLastSelected[i] = 0;
            }else{
                mLastSelected[i] = 1;
            }
        }
        return eqList;
    }

    /**
     * 获取选择的设备
     * @return
     */
    public List<Equipment> getSelectedEquipment(){
        List<Equipment> eqList = new ArrayList<>();
        for(int i = 0 ; i < mSelected.length ; i++ ){
            if(mSelected[i] == 0){
                Equipment eq = mAllEquipment.get(i);
                eqList.add(eq);
                mLastSelected[i] = 0;
            }else{
                mLastSelected[i] = 1;
            }
        }
        return eqList;
    }


    /**
     * 获取选择的设备(摄像设备)
     * @return
     */
    public List<Equipment> getSelectedCameraEquipment(){
        List<Equipment> eqList = new ArrayList<>();
        for(int i = 0 ; i < mSelected.length ; i++ ){
            if(mSelected[i] == 0){
                Equipment eq = mAllEquipment.get(i);
                if(eq.getDtypes().equals("11")){
                    eqList.add(eq);
                }
            }
        }
        return eqList;
    }

    /**
     * 获取选择的设备(非摄像设备)
     * @return
     */
    public List<Equipment> getSelectedOtherEquipment(){
        List<Equipment> eqList = new ArrayList<>();
        for(int i = 0 ; i < mSelected.length ; i++ ){
            if(mSelected[i] == 0){
                Equipment eq = mAllEquipment.get(i);
                if(!eq.getDtypes().equals("11") && !eq.getDtypes().equals("5")){
                    eqList.add(eq);
                }
            }
        }
        return eqList;
    }

    /**
     * 重置选择器选择的选项
     * @param eqList
     */
    public void resetSelectedEquipment(List<Equipment> eqList) {
        for(int i = 0 ; i < mSelected.length ; i++ ){
            mSelected[i] = mLastSelected[i];
        }
        notifyDataSetChanged();
    }

    //切换设备的选中状态
    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int pos = holder.position;
        // Only the values 0 and 1 are flipped; the image is updated in place, without
        // notifyDataSetChanged.
        if(mSelected[pos] == 0){
            holder.imageSelect.setVisibility(View.INVISIBLE);
            mSelected[pos] = 1;
        }else if (mSelected[pos] == 1){
            holder.imageSelect.setVisibility(View.VISIBLE);
            mSelected[pos] = 0;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    /**
     * Stored as each row view's tag so onClick can reach both the image and the row index.
     */
    private class ViewHolder {
        public ImageView imageSelect;
        public TextView textDeviceName;
        int position;
    }
}
