/*
 * Holds one process-wide pair of string maps whose values are integer handles, so
 * stopAndClearAllSid can pass every stored value to IOTCInit and then empty both maps.
 */
package com.pb.camera.work;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接管理（停止所有连接用）
 * */
public class ConnectManager {
	public static ConnectManager mConnectManager; // 操作类对象

	/** 存放所有播放视频的keySID, valueSessionID */
	public ConcurrentHashMap<String, String> mSidMap = new ConcurrentHashMap<String, String>();

	/** 存放所有监听视频的key:sessid ,value :avIndex */
	public ConcurrentHashMap<String, String> mAvIndexMap = new ConcurrentHashMap<String, String>();

	private ConnectManager() {

	}

	/**
	 * synchronized keeps two threads from each creating an instance on first use.
	 */
	public synchronized static ConnectManager getConnectmanager() {
		if (mConnectManager == null) {
			mConnectManager = new ConnectManager();
		}
		return mConnectManager;
	}

	/**
	 * 停止所有的连接
	 */
	public void stopAndClearAllSid() {
		// Values are parsed with Integer.parseInt; any exception, such as one from a non-numeric
		// value, is swallowed and skips the remaining entries and the clear that follows.
		try {
			// 需要释放掉资源----> sid-->avClint 资源
			if (mSidMap != null) {
				Set<Map.Entry<String, String>> indexSet = mSidMap.entrySet();
				for (Map.Entry<String, String> keyValue : indexSet) {
					IOTCInit.stopAvClient(Integer.parseInt(keyValue.getValue()));
				}
				// ConcurrentHashMap iteration does not throw on concurrent change, so an entry
				// added during the loop may be cleared without being stopped.
				mSidMap.clear();
			}

			if (mAvIndexMap != null) {
				Set<Map.Entry<String, String>> sidSet = mAvIndexMap.entrySet();
				for (Map.Entry<String, String> keyValue : sidSet) { // 停止监听----》sid
					IOTCInit.stopSid(Integer.parseInt(keyValue.getValue()));
				}
				mAvIndexMap.clear();
			}
		} catch (Exception e) {
		}

	}

}
