/*
 * Gathers gateway cameras across all rooms. It copies the global camera list into a new list,
 * appends the global list of other devices, and keeps each entry whose type passes
 * DeviceType.isGateCamera or equals one literal type code.
 */
package com.pb.camera.roommanager;

import com.pb.camera.bean.Equipment;
import com.pb.camera.roommode.object.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerUtils {
	/**
	 * 其中能包括网关摄像机
	 */
	public static List<Equipment>getAllGateCamera(){
		List<Equipment>gateCamers=new ArrayList<>();
		List<Equipment>allGatewayDevice=new ArrayList<>(GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices());
		allGatewayDevice.addAll(GlobalRoomDeviceManager.getInstance().getmAllOtherDevices());
		for(Equipment equipment:allGatewayDevice){
	       if(DeviceType.isGateCamera(equipment.getDtypes())||"3593".equals(equipment.getDtypes())){
	    	   gateCamers.add(equipment);
	       }
		}
		return gateCamers;
	}
	

}
