/*
 * Manages the devices of an environment room. mRoomDevices holds every device that passes
 * checkDevice, and mOtherDevices holds only the environment devices. Devices arrive through
 * intiDevices during the initial load or through addDevice. For type "6", addDevice instead starts
 * a server fetch that replaces the room's lists when it succeeds.
 */
package com.pb.camera.roommanager;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.AllEnvironment;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.mvp.environment.EnvironmentModule;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.utils.JsonAnalyle;

public class EnvironmentRoomDeviceManager extends RoomDeviceManager{

	public EnvironmentRoomDeviceManager(Room room) {
		super(room);
	}

	/**
	 * Returns false for null, an already present device or a failed checkDevice. A checked device
	 * stays in mRoomDevices even if it is not an environment device, but only environment devices
	 * reach mOtherDevices and return true. Unlike addDevice, it fires no add notification.
	 */
	@Override
	public boolean intiDevices(Equipment eq) {
		boolean reslult=false;
		if(eq==null)return reslult;
		if(mRoomDevices.contains(eq))return reslult;
		eq.setGroupid(mRoom.getGids());
		if(!checkDevice(eq)){return reslult;}
		mRoomDevices.add(eq);
		if(EquipmentHelper.isEnvironmentDevice(eq)){
			reslult=true;
			mOtherDevices.add(eq);
		}else{
			Log.i("123", "环境房间禁止添加非环境设备"+eq.getDtypes()+eq.getDalias());
		}
		return reslult;
	}

	@Override
	public boolean addDevice(Equipment eq) {
		boolean result=false;
		eq=EquipmentHelper.toEquipment(eq);
		if(eq == null)return result;
		eq.setGroupid(mRoom.getGids());
		eq.setGroupname(mRoom.getName());
		Log.i("123", "添加环境设备"+eq.getDtypes()+eq.getDalias());
		// Type "6" is not stored directly: an asynchronous fetch with up to three attempts starts,
		// and true is returned before any result arrives.
		if("6".equals(eq.getDtypes())){
	    	addEnvironmentEquipment(eq, 3);
	    	result=true;
	    }else{
	    	if(mRoomDevices.contains(eq))return result;
			if(!checkDevice(eq))return result;
			mRoomDevices.add(eq);
			if(EquipmentHelper.isEnvironmentDevice(eq)){
				result=true;
				mOtherDevices.add(eq);
				onDeviceAdd(eq);
			}else{
				Log.i("123", "环境房间禁止添加非环境设备");
			}
	    }
		return result;
	}
	/**
	 * 拉后台信息进行同步
	 */
   private void addEnvironmentEquipment(final Equipment equipment,final int conut){
	    	if("6".equals(equipment.getDtypes())){
	    	EnvironmentModule mModule=new EnvironmentModule();
	    	Room environemtRoom=RoomManager.getRoomManager().getEnvironemtRoom();
	    	// Each failure or error code retries with conut minus one, so a start of 3 gives at
	    	// most three requests. Nothing is fetched when no environment room exists.
	    	if(environemtRoom!=null&&conut>0){
	    		mModule.getEnvironmentDevice(App.getInstance().getUserId_2(), environemtRoom.getGids(), new EnvironmentModule.OnGetEnvironemntDevice() {
					
					@Override
					public void onSucess(AllEnvironment result) {
						// A response with a non-success code or no data is dropped without a
						// retry.
						if(!JsonAnalyle.sucess.equals(result.errcode)||result.getData()==null)return;
						// mOtherDevices is replaced by the server list, while mRoomDevices gets each
						// returned device once, replacing any entry with the same id.
						EnvironmentRoomDeviceManager.this.mOtherDevices.clear();
						EnvironmentRoomDeviceManager.this.mOtherDevices.addAll(result.getData());
						for(Equipment equipment2:result.getData()){
							for(int i=EnvironmentRoomDeviceManager.this.mRoomDevices.size()-1;i>=0;i--){
								if(EnvironmentRoomDeviceManager.this.mRoomDevices.get(i).getDids().equals(equipment2.getDids()))
									EnvironmentRoomDeviceManager.this.mRoomDevices.remove(i);
							}
							EnvironmentRoomDeviceManager.this.mRoomDevices.add(equipment2);
							equipment2.setGroupname(EnvironmentRoomDeviceManager.this.mRoom.getName());
							equipment2.setGroupid(EnvironmentRoomDeviceManager.this.mRoom.getGids());
							if(DeviceType.isEnvironmentGate(equipment2.getDtypes())){
						    	onDeviceAdd(equipment2);
							}
						}
						
					}
					
					@Override
					public void onFail(Exception e, String msg) {
						addEnvironmentEquipment(equipment, conut-1);
					}
					
					@Override
					public void onErrcode(String errcode) {
						addEnvironmentEquipment(equipment, conut-1);
					}
				});
	    	}
		}
	}
	@Override
	public boolean deleteDevice(String did) {
		boolean result=false;
		for(int i=0;i<mRoomDevices.size();i++){
			if(!mRoomDevices.get(i).getDids().equals(did))
				continue;
			Equipment equipment2= mRoomDevices.remove(i);
			// Deleting a plain device only drops it from mOtherDevices. Deleting an environment
			// gateway or a type "2" device, when mOtherDevices exists, empties both room lists and
			// withdraws the room's other devices from the global list.
			if(!EquipmentHelper.isEnvironmentGate(equipment2)&&!"2".equals(equipment2.getDtypes())){
				if(mOtherDevices!=null)
					mOtherDevices.remove(equipment2);
			}else{
				if(mOtherDevices!=null){
					GlobalRoomDeviceManager.getInstance().getmAllOtherDevices().removeAll(mOtherDevices);
					mOtherDevices.clear();
					mRoomDevices.clear();
				}
			}
			result=true;
			onDeviceDelete(equipment2);
			break;
		}
		return result;
	}

}
