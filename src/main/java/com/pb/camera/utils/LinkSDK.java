/*
 * Keeps a per-install device ID in the static UUID field. init reads it from Settings under
 * "uuid". On first run it derives one with DriveUUIDUtil, falls back to a fixed default when that
 * fails, and saves the result. getDeviceId then returns it, and returns "" if init has not run.
 */
package com.pb.camera.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class LinkSDK  {
	private static LinkSDK instance = null;
	private static Context context = null;
	public static String UUID = "";

	public static void init(Context c){
		getInstance();
		context = c;
		if(!Settings.getInstance(context).get("uuid", "").equals(""))
		    UUID = Settings.getInstance(context).get("uuid");
		else {
			try {
				UUID = DriveUUIDUtil.getDriverUUID(context);
			} catch (Exception e) {
			}
			// An exception from the lookup leaves UUID at "", so an empty, null or
			// under-5-character result all end up as the fixed default, which is then persisted
			// and reused on later runs.
			if (TextUtils.isEmpty(UUID) || UUID.length() < 5) {
				UUID = "11-22-33-44-55:F";
			}
			Settings.getInstance(context).set("uuid", UUID);
		}
		Assert.notNEWS(UUID);
		Log.d("uuid", "uuid == " + UUID);
	}
	
	public static Context getAppContext(){
		return null;
	}


	public static String getDeviceId(){
		return UUID;
	}

	//------单例模式------
	public static LinkSDK getInstance() {
		/* 下面双重检查查询是防止线程安全问题 */
		if (instance == null) {
			synchronized (LinkSDK.class) {
				if (instance == null) {
					instance = new LinkSDK();
				}
			}
		}
		return instance;
	}

	private LinkSDK() {
	}
}
