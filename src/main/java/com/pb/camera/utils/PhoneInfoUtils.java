/*
 * Thin accessors for the device brand and model from android.os.Build, plus a brand constant to
 * compare against.
 */
package com.pb.camera.utils;

import android.os.Build;

public class PhoneInfoUtils {

	/**
	 * 获取手机硬件品牌
	 * @return
     */
	public static String getBrand() {
		String brand = android.os.Build.BRAND;
		return brand;
	}

	/**
	 * 获取手机型号
	 * @return
     */
	public static String getModel() {
		String mtype = android.os.Build.MODEL;
		return mtype;
	}

	// 华为
	public static final String HUA_WEI = "Huawei";
}
