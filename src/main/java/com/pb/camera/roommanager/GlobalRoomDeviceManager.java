/*
 * Keeps one RoomDeviceManager per room plus two flat lists: all cameras and all other devices
 * across rooms. Rooms are registered by initialRooms, onAddRoom or initialAllDevices, which also
 * sorts each loaded device into a flat list and passes it to its room's manager. Device events
 * update the flat lists and are forwarded to the one listener set by
 * setGlobalDeviceChangeListener.
 */
package com.pb.camera.roommanager;

import com.pb.camera.bean.AllDevice;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.minterface.RoomChangeListener;
import com.pb.camera.minterface.RoomDeviceChangeListener;

import java.util.ArrayList;
import java.util.List;

public class GlobalRoomDeviceManager implements RoomChangeListener,RoomDeviceChangeListener {
/**
 * 全局房间设备管理类
 */
private List<RoomDeviceManager> mDeviceManagerList=new ArrayList<RoomDeviceManager>();
/**
 * Created lazily by getInstance without locking. clear and resetGlobalDeviceManager set it back to
 * null, so the next getInstance builds an empty instance.
 */
private static GlobalRoomDeviceManager  mGlobalDeviceManager=null;
private RoomDeviceChangeListener mGlobalDeviceChangeListener;
private List<Equipment>mAllOtherDevices=new ArrayList<Equipment>();
private List<Equipment>mAllCameraDeivices=new ArrayList<Equipment>();

/**
 *  重置设备管理类
 */
public static void resetGlobalDeviceManager(){
	if(mGlobalDeviceManager!=null){
		mGlobalDeviceManager.clear();
	}
	mGlobalDeviceManager=null;
}
private GlobalRoomDeviceManager(){}

public static GlobalRoomDeviceManager getInstance(){
	if(mGlobalDeviceManager==null){
		mGlobalDeviceManager=new GlobalRoomDeviceManager();
	}
	return mGlobalDeviceManager;
}
/**
 * 添加房间设备管理类
 * @param roomDeiceManager
 * @return
 */
public boolean addRoomDecviceManager(RoomDeviceManager roomDeiceManager){
	// Duplicates are found with List.contains. On success the room's current devices are merged
	// into the flat lists, with no check for entries already there.
	boolean result=false;
	if(mDeviceManagerList.contains(roomDeiceManager))
		return result;
	mDeviceManagerList.add(roomDeiceManager);
	mAllOtherDevices.addAll(roomDeiceManager.getmOtherDevices());
	mAllCameraDeivices.addAll(roomDeiceManager.getmCameraDevices());
	result=true;
	return result;
}

/**
 * 删除房间管理类
 * @param roomDeiceManager
 * @return
 */
 public boolean removeDeviceManager(RoomDeviceManager roomDeiceManager){
	boolean result=false;
	if(mDeviceManagerList.contains(roomDeiceManager))
	{
		mDeviceManagerList.remove(roomDeiceManager);
		mAllOtherDevices.removeAll(roomDeiceManager.getmOtherDevices());
		mAllCameraDeivices.removeAll(roomDeiceManager.getmCameraDevices());
		result=true;
	}
	return result;
}
 /**
  * 获得房间管理类
  * @param roomId
  * @return
  */
public RoomDeviceManager getDeviceManager(String roomId){
	RoomDeviceManager temp=null;
	for(int i=0;i<mDeviceManagerList.size();i++){
		temp=mDeviceManagerList.get(i);
		if(roomId.equals(temp.getmRoom().getGids())){
			return temp;
		}
	}
	return null;

}
private void removeDevice(Equipment eq){
	if(EquipmentHelper.isCameraEuqipment(eq)){
		mAllCameraDeivices.remove(eq);
	}else{
		mAllOtherDevices.remove(eq);
	}
}
/**
 * For a camera already listed, the old entry is removed and eq is appended at the end. A
 * non-camera already present is left as it is.
 */
private void addDevice(Equipment eq){
	if(EquipmentHelper.isCameraEuqipment(eq)){
		if(mAllCameraDeivices.contains(eq)){
			mAllCameraDeivices.remove(eq);
		}
		mAllCameraDeivices.add(eq);
	}else{
		if(mAllOtherDevices.contains(eq))
		{return;}
		mAllOtherDevices.add(eq);
	}
}



public void initialAllDevices(AllDevice  initials){
	List<Equipment>equipments=initials.getData();
	RoomDeviceManager preRdm=null;
	for(int i=0;i<equipments.size();i++){
		Equipment equipment=equipments.get(i);
		// Each device is sorted into a flat list before its room is resolved. A device with no
		// type therefore still reaches its room manager but no flat list.
		initialDevice(equipment);
		// Consecutive devices of one room reuse the previous manager only when the group id is the
		// identical String object. Otherwise the lookup below compares ids ignoring case.
		if(preRdm!=null&&preRdm.getmRoom().getGids()==equipment.getGroupid()){
			  preRdm.intiDevices(equipment);
			  continue;
		}
		RoomDeviceManager rdm= containsRoom(equipment.getGroupid());
		if(rdm==null){
			Room r=new Room();
			r.setName(equipment.getGroupname());
			r.setGids(equipment.getGroupid());
			// Relies on RoomManager.addRoom leading to a manager for the new id being registered
			// here. If the lookup still finds none, a NullPointerException is thrown.
			RoomManager.getRoomManager().addRoom(r);
			rdm=containsRoom(equipment.getGroupid());
			if(rdm!=null){rdm.intiDevices(equipment);}
			else{{throw new NullPointerException("rdm null");}}
		}else{
			rdm.intiDevices(equipment);
		}
		preRdm=rdm;
	}
	
}
private void initialDevice(Equipment equipment){
	if(equipment==null)return;
	String divTypes=equipment.getDtypes();
	if(divTypes==null) return;
	if(EquipmentHelper.isCameraEuqipment(equipment)){
		if(!mAllCameraDeivices.contains(equipment))
			mAllCameraDeivices.add(equipment);
	}else{
		if(!this.mAllOtherDevices.contains(equipment))
			mAllOtherDevices.add(equipment);
	}
}
private RoomDeviceManager containsRoom(String homeId){
	if(mDeviceManagerList!=null){
		for(int i=0;i<mDeviceManagerList.size();i++){
			RoomDeviceManager rdm=mDeviceManagerList.get(i);
			// Matching ignores case, unlike getDeviceManager, which needs an exact match and
			// throws if roomId is null.
			if(rdm.getmRoom().getGids().equalsIgnoreCase(homeId))
				return rdm;
		}
	}
	return null;
}

public void clear(){
	mDeviceManagerList.clear();
	mAllCameraDeivices.clear();
	mAllOtherDevices.clear();
	mGlobalDeviceChangeListener=null;
	// Clearing also drops the static instance, so callers that keep this object hold an emptied,
	// detached manager.
	mGlobalDeviceManager=null;
}
//房间设备更改监听
@Override
public void onRoomDelete(Room room) {
	//删除设备Manager
	RoomDeviceManager dm= getDeviceManager(room.getGids());
	if(dm!=null){
		mAllCameraDeivices.removeAll(dm.getmCameraDevices());
		mAllOtherDevices.removeAll(dm.getmOtherDevices());
		dm.clear();
		mDeviceManagerList.remove(dm);
	}
}

@Override
public void onRoomRename(Room room) {
	if(room==null)return;
	RoomDeviceManager rmd= getDeviceManager(room.getGids());
	if(rmd!=null){
		if(rmd.getmOtherDevices()!=null){
			for(Equipment equipment:rmd.getmOtherDevices()){
				equipment.setGroupname(room.getName());
			}
		}
		// Camera names are updated only when the other-device list is non-null as well.
		if(rmd.getmCameraDevices()!=null&&rmd.getmOtherDevices()!=null){
			for(Equipment equipment:rmd.getmCameraDevices()){
				equipment.setGroupname(room.getName());
			}
		}
	}

}

@Override
public void onAddRoom(Room room) { 
	if(mDeviceManagerList==null)
		mDeviceManagerList=new ArrayList<RoomDeviceManager>();
	// The manager is added directly, not through addRoomDecviceManager, so any devices it already
	// holds are not merged into the flat lists.
	if(null==getDeviceManager(room.getGids()))
	  {mDeviceManagerList.add(new RoomDeviceManager(room));}
}
/**
 *  GlobalRoomDeviceManager 从已经拉取回的房间的设备信息中初始化房间列表 
 */
public void initialRooms(List<Room> rooms) {
	for(int i=0;i<rooms.size();i++){
		Room room=rooms.get(i);
		RoomDeviceManager rdm= containsRoom(room.getGids());
		if(rdm==null){
			rdm=new RoomDeviceManager(room);
			addRoomDecviceManager(rdm);
		}
	}
	
}
//删除设备消息，需要向上一级传递
@Override
public void onDeviceDelete(Equipment eq, RoomDeviceManager rdm) {
	// The flat lists are updated before forwarding, so the outer listener already sees them
	// changed.
	removeDevice(eq);
	if(mGlobalDeviceChangeListener!=null){
	   mGlobalDeviceChangeListener.onDeviceDelete(eq, rdm);
	}
}
//设备重命名消息，需要向上一级传递
@Override
public void onDeviceRename(Equipment eq, RoomDeviceManager rdm) {
	if(mGlobalDeviceChangeListener!=null){
	  mGlobalDeviceChangeListener.onDeviceRename(eq, rdm);
	}
}
//添加设备消息，需要向上一级传递
@Override
public void onDeviceAdd(Equipment eq, RoomDeviceManager rdm) {
	addDevice(eq);
	if(mGlobalDeviceChangeListener!=null){
	 mGlobalDeviceChangeListener.onDeviceAdd(eq, rdm);
	}
}

/**
 * 获得所有摄像机类设备
 * @return
 */
public List<Equipment> getmAllCameraDeivices() {
	// Returns the live list, so changing it changes this manager's state. DeviceManagerUtils
	// copies it before appending.
	return mAllCameraDeivices;
}
/**获得除摄像机之外的设备
 * 
 * @return
 */
public List<Equipment> getmAllOtherDevices() {
	return mAllOtherDevices;
}
//设置监听
public void setGlobalDeviceChangeListener(RoomDeviceChangeListener roomDeviceChangeListener){
	this.mGlobalDeviceChangeListener=roomDeviceChangeListener;
}


}
