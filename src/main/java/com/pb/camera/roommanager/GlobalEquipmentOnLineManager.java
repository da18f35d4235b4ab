/*
 * Process-wide singleton that keeps an Integer status per key in a Hashtable. The constants 0 to 3
 * name the camera states: not initialised, online, offline and flushing.
 */
package com.pb.camera.roommanager;

import java.util.Hashtable;

public class GlobalEquipmentOnLineManager {
	private static GlobalEquipmentOnLineManager mOnlinemMapManager=null;
	public final static int Camera_NoInitial=0;
	public final static int Camera_OnLine=1;
	public final static int Camera_OffLine=2;
	public final static int Camera_Flushing=3;
	 private  Hashtable<String, Integer>mGlobalOnlineTable=new Hashtable<String, Integer>();
	/**
	 * 获取管理类 如果为空直接创建 
	 */
	public static GlobalEquipmentOnLineManager getEquipmentOnLineManager(){
		if(mOnlinemMapManager==null){
			synchronized (GlobalEquipmentOnLineManager.class) {
			 // Checking again inside the lock stops two threads that both saw null from each
			 // creating an instance.
			 if(mOnlinemMapManager!=null)return mOnlinemMapManager;
		     mOnlinemMapManager=new GlobalEquipmentOnLineManager();	
			}
		}
		return mOnlinemMapManager;
	}
	 private GlobalEquipmentOnLineManager(){
		
	}
	 public Integer put(String roomId,Integer onLineMap){
		  return mGlobalOnlineTable.put(roomId, onLineMap);
	 }
     public Integer get(String roomId){
		 return mGlobalOnlineTable.get(roomId);
     }
	 public Hashtable<String, Integer> getGlobalOnlineTable(){
		 return mGlobalOnlineTable;
	 }
}
