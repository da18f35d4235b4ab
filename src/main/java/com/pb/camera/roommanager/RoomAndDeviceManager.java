/*
 * A facade over the RoomManager and GlobalRoomDeviceManager singletons for adding, renaming and
 * deleting rooms, adding and removing devices per room, and managing their change listeners.
 * Per-room calls find the room's RoomDeviceManager and throw when none exists. Private helpers
 * keep a local password map and read and write the session and AV index maps held by the
 * ConnectManager singleton.
 */
package com.pb.camera.roommanager;

import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.minterface.RoomChangeListener;
import com.pb.camera.minterface.RoomDeviceChangeListener;
import com.pb.camera.work.ConnectManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomAndDeviceManager {
	private RoomManager mRoomManager;
	private GlobalRoomDeviceManager mGlobalRoomDeviceManager;
	/**
	 * Created lazily by addPasswprd; it stays null until then.
	 */
	private HashMap<String, String> mPasswordMap;
	private ConnectManager mConnectManager;
	public RoomAndDeviceManager(){
		// Runs first so mConnectManager is set before any sid or avIndex helper uses it.
		this.getConnectManager();
		this.mRoomManager=RoomManager.getRoomManager();
		this.mGlobalRoomDeviceManager=GlobalRoomDeviceManager.getInstance();
	}
	
	/**
	 * 添加一个房间
	 * @param room
	 * @return
	 */
	public boolean addRoom(Room room){
		return this.mRoomManager.addRoom(room);
	}
	
	/**
	 * 根据房间信息添加一个房间
	 * @param roomMap
	 * @return
	 */
	public boolean addRoom(Map<String, Object> roomMap){
		return this.mRoomManager.addRoom(roomMap);
	}
	
	/**
	 * 重新命名房间
	 * @param homeid
	 * @param homeName
	 */
	public void renameRoom(String homeid,String homeName){
		this.mRoomManager.renameRoom(homeid,homeName);
	}
	
	/**
	 * 删除房间
	 * @param id
	 */
	public void deleteRoom(String id){
		this.mRoomManager.deleteRoom(id);
	}
	
	
	
	/**
	 * 获取所有摄像头设备
	 * @return 返回摄像头设备
	 */
	private List<Equipment> getAllCameraEquipment(){
		return this.mGlobalRoomDeviceManager.getmAllCameraDeivices();
	}
	
	
	/**
	 * 所有非摄像头设备
	 * @return 返回非摄像头设备
	 */
	private List<Equipment> getAllOtherEquipment(){
		return this.mGlobalRoomDeviceManager.getmAllOtherDevices();
	}
	
	/**
	 * 在特定的房间里面添加设备  
	 * @param equipment
	 * @param roomId
	 */
	public boolean addEquipment(Equipment equipment,String roomId){
		// An unknown roomId throws IllegalStateException; a false return comes only from the
		// RoomDeviceManager itself.
		RoomDeviceManager rdm=this.mGlobalRoomDeviceManager.getDeviceManager(roomId);
		if(rdm!=null){
			return rdm.addDevice(equipment);
		}else{
			throw new IllegalStateException("房间id不存在");
		}
	}
	
	/**
	 * 删除实体设备
	 * @param deviceId
	 */
	public boolean deleteEquipment(String deviceId,String roomId){
		RoomDeviceManager rdm=this.mGlobalRoomDeviceManager.getDeviceManager(roomId);
		if(rdm!=null){
			return rdm.deleteDevice(deviceId);
		}else{
			throw new IllegalStateException("房间id不存在");
		}
	}
	
	/**
	 * 增加房间的监听
	 * @param listener
	 */
	public void addRoomChangeListener(RoomChangeListener listener){
		this.mRoomManager.addRoomChangeListener(listener);
	}
	/**
	 * 移除房间的监听
	 * @param listener 房间改变的监听
	 */
	public void removeRoomChangeListener(RoomChangeListener listener){
		this.mRoomManager.removeRoomChangeListener(listener);
	}
	
	/**
	 * 添加监听
	 * @param listener
	 * @param roomId
	 */
	public void addDeviceChangeListener(RoomDeviceChangeListener listener,String roomId){
		RoomDeviceManager rdm=this.mGlobalRoomDeviceManager.getDeviceManager(roomId);
		if(rdm!=null){
			rdm.addDeviceChangedListener(listener);
		}else{
			throw new IllegalStateException("房间id不存在");
		}
	}
	
	/**
	 * 删除监听
	 * @param listener
	 * @param roomId
	 */
	public void deleteDeviceChangeListener(RoomDeviceChangeListener listener,String roomId){
		RoomDeviceManager rdm=this.mGlobalRoomDeviceManager.getDeviceManager(roomId);
		if(rdm!=null){
			rdm.deleteDeviceChangedListener(listener);
		}else{
			throw new IllegalStateException("房间id不存在");
		}
	}
	
	
	
	
	/**
	 * 获取设备密码
	 * @param deviceId
	 * @return
	 */
	private String getPassword(String deviceId){
		// Returns null both while the map does not exist yet and for an unknown id.
		return mPasswordMap!=null?mPasswordMap.get(deviceId):null;
	}
	
	private String updatePassword(String deviceId,String newPassword){
		// While the map is null, the password is not stored and null is returned; otherwise
		// HashMap.put returns the password it replaced.
		return mPasswordMap!=null?mPasswordMap.put(deviceId, newPassword):null;
		
	}
	/**
	 * 添加设备密码 
	 * @param passwordMap 设备id。与对应的密码
	 */
	private void addPasswprd(Map<String, String> passwordMap){
		if(mPasswordMap==null){
			mPasswordMap=new HashMap<String, String>();
		}
		// Merges into the existing map; ids that are already present get the new password.
		mPasswordMap.putAll(passwordMap);
	}
	
	
	private String getSid(String deviceId){
		// Works directly on the map owned by the shared ConnectManager, so changes are seen by
		// every user of that singleton.
		return mConnectManager.mSidMap.get(deviceId);
	}
	private String updateSid(String deviceId,String newSid){
		return mConnectManager.mSidMap.put(deviceId, newSid);
	}
	
	private String getAvindex(String deviceId){
		return mConnectManager.mAvIndexMap.get(deviceId);
	}
	private String updateAvindex(String deviceId,String newAvIndex){
		return mConnectManager.mAvIndexMap.put(deviceId, newAvIndex);
	}
	
	/**
	 * Clears both the session and AV index entries for the device in one call.
	 */
	private void removeSidAndAvIndex(String deviceId){
		mConnectManager.mSidMap.remove(deviceId);
		mConnectManager.mAvIndexMap.remove(deviceId);
	}

	private ConnectManager getConnectManager() {
		// Caches the ConnectManager singleton the first time it is asked for.
		if (mConnectManager == null) {
			mConnectManager = ConnectManager.getConnectmanager();
		}
		return mConnectManager;
	}

	
	
}
