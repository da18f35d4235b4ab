/*
 * Curtain equipment kind with fixed values: attribute "7", operation "0", value "1", and a
 * someone-at-the-curtain display name.
 */
package com.pb.camera.equipment;

import android.annotation.SuppressLint;

import com.pb.camera.bean.Equipment;

/**
 * 窗帘设备
 */
@SuppressLint("ParcelCreator")
public class Curtain extends Equipment {
	@Override
	public String getAttr() {
		return "7";
	}

	@Override
	public String getOperation() {
		return "0";
	}

	@Override
	public String getValue() {
		return "1";
	}

	@Override
	public String getTransformationName() {
		return "幕帘有人";
	}
}
