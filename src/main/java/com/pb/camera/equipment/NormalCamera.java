/*
 * Plain camera equipment kind with fixed values: attribute "9", operation "0", value "1", and a
 * picture-changed display name, which GateCamera also returns.
 */
package com.pb.camera.equipment;

import android.annotation.SuppressLint;

import com.pb.camera.bean.Equipment;

/**
 * 普通摄像头设备
 */
@SuppressLint("ParcelCreator")
public class NormalCamera extends Equipment {

	@Override
	public String getAttr() {
		return "9";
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
		return "画面变化";
	}
}
