/*
 * Tears down session state on a background thread. Both entry points clear the room-device,
 * home-mode, room and camera hardware-info caches and the connection index maps. existApp then
 * kills the process. quiteAccount instead stops every AV client and session recorded in those maps
 * and resets the user id.
 */
package com.pb.camera.roommanager;

import com.pb.camera.application.App;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.IOTCInit;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

//应用退出,退出登入，断开后台连接,清除登入后所获得的数据
public class ExistApp {
	/**
	 * 退出应用
	 */
   public static  void existApp(){
	   new Thread(new Runnable(){
		@Override
		public void run() {
			//清除房间信息
			GlobalRoomDeviceManager.getInstance().clear();
			HomeModeManager.getInsatance().clear();
			//清除房间信息
			RoomManager.getRoomManager().clear();
			//清除可以连接的摄像机的缓存
			CameraHardWareInfoManager.getInstance().clearInfo();
			ConcurrentHashMap<String, String>mAvIndexMap= ConnectManager.getConnectmanager().mAvIndexMap;
			ConcurrentHashMap<String, String>mSidMap= ConnectManager.getConnectmanager().mSidMap;
			mAvIndexMap.clear();
			mSidMap.clear();
			HomeModeManager.getInsatance().clear();
			//退出应用
			android.os.Process.killProcess(android.os.Process.myPid());  
			System.exit(1);
		}
	   }).start();
	 
   }
   /**
    * 退出登录
    */
   public static  void quiteAccount(){
	   new Thread(new Runnable(){
		@Override
		public void run() {
			HomeModeManager.getInsatance().clear();
			//清除房间信息
			GlobalRoomDeviceManager.getInstance().clear();
			HomeModeManager.getInsatance().clear();
			//清除房间信息
			RoomManager.getRoomManager().clear();
			//清除可以连接的摄像机的缓存
			CameraHardWareInfoManager.getInstance().clearInfo();
			//关闭连接
			ConcurrentHashMap<String, String>mAvIndexMap= ConnectManager.getConnectmanager().mAvIndexMap;
			ConcurrentHashMap<String, String>mSidMap= ConnectManager.getConnectmanager().mSidMap;
			// The maps are read before they are cleared because their values are the integer
			// handles passed to the stop calls. A value that is not numeric makes parseInt throw,
			// which ends the thread before the user id is reset.
			Set<Map.Entry<String, String>> aventry=mAvIndexMap.entrySet();
			for(Map.Entry<String, String> entry:aventry){
				IOTCInit.stopAvClient(Integer.parseInt(entry.getValue()));
			}
			Set<Map.Entry<String, String>> sidentry=mSidMap.entrySet();
			for(Map.Entry<String, String> entry:sidentry){
				IOTCInit.stopSid(Integer.parseInt(entry.getValue()));
			}
			//清除用户数据
			App.getInstance().setUserId("");
			mAvIndexMap.clear();
			mSidMap.clear();
		}
	   }).start();
	 
   }
}
