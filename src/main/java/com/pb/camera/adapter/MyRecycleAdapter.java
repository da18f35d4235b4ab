/*
 * Shows equipment as toggleable rows and reports which rows were ticked. isSelected runs parallel
 * to the equipment list, one slot per index, holding 1 for selected and 0 otherwise. A row click
 * flips its slot and the selected image. onBindViewHolder redraws from the slot so that recycled
 * rows show the right state. getWarnEquipment collects the entries whose slot is 1.
 */
package com.pb.camera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyViewHolder> {

    private List<Equipment> mAllOtherEquipmentList;//选择该控制模式特有权限下报警设备列表
	private int[] isSelected;//每一个设备项被选中的情况
	private LayoutInflater mInflater;
	
	public MyRecycleAdapter(List<Equipment> allOtherEquipmentList,LayoutInflater inflater) {
		super();
		this.mAllOtherEquipmentList = allOtherEquipmentList;
		// The selection array is sized only once, here. If the passed list later grows, binding or
		// clicking a row past the array's end throws.
		this.isSelected = new int[allOtherEquipmentList == null ? 0 : allOtherEquipmentList.size()];
		this.mInflater = inflater;
		
	}
	
	public MyRecycleAdapter(LayoutInflater inflater){
		this.mAllOtherEquipmentList=new ArrayList<Equipment>();
		List<Equipment> mAllOtherDEList = GlobalRoomDeviceManager.getInstance().getmAllOtherDevices();
		List<Equipment> mAllCameraDEList = GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices();
		// Builds its own list from GlobalRoomDeviceManager, with the manager's other devices first
		// and its camera devices after them.
		for(int i=0;i<mAllOtherDEList.size();i++){
			mAllOtherEquipmentList.add(mAllOtherDEList.get(i));
		}
		for(int i=0;i<mAllCameraDEList.size();i++){
			mAllOtherEquipmentList.add(mAllCameraDEList.get(i));
		}
		isSelected=new int[mAllOtherEquipmentList.size()];
		this.mInflater=inflater;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.recycleview_item, parent, false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	@Override
	public void onBindViewHolder(final MyViewHolder holder,final int position) {
		Equipment eq = mAllOtherEquipmentList.get(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 // Toggles the stored slot and the image together. For example, a first tap on row
				 // 2 sets isSelected[2] to 1 and selects the image, and a second tap sets it back
				 // to 0.
				 if (isSelected[position] == 1) {
					 holder.imageSelected.setSelected(false);
					 isSelected[position] = 0;
				} else if (isSelected[position] == 0) {
					holder.imageSelected.setSelected(true);
					isSelected[position] = 1;
				}
			}
		});
		holder.textEquipmentName.setText(eq.getGroupname()+"."+eq.getDalias());
		
		// Sets the image from the stored slot in both branches because a recycled holder may still
		// show a previous row's selection.
		if(isSelected[position] == 1){
			holder.imageSelected.setSelected(true);
		}
		else{
			holder.imageSelected.setSelected(false);
		}
	}

	@Override
	public int getItemCount() {
		return (mAllOtherEquipmentList == null || mAllOtherEquipmentList.size() == 0) ? 0 : mAllOtherEquipmentList.size();
	}
	
	/**
	 * Returns selected entries in list order, so slots {1,0,1} give entries 0 and 2. The list is
	 * empty when nothing is ticked.
	 */
	public List<Equipment> getWarnEquipment() {
		List<Equipment> selectedEquipmentList =new ArrayList<Equipment>();
		for (int i=0;i<isSelected.length;i++) {
			if (isSelected[i] == 1) {
				selectedEquipmentList.add(mAllOtherEquipmentList.get(i));
			}
		}
		return selectedEquipmentList;
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView textEquipmentName;
		public ImageView imageSelected;
		public MyViewHolder(View itemView) {
			super(itemView);
			textEquipmentName = (TextView) itemView.findViewById(R.id.recycleview_item_name);
			imageSelected = (ImageView) itemView.findViewById(R.id.recycleview_item_image);
		}
	}

}
