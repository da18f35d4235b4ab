/*
 * Camera type that returns attribute "9", operation "0", value "1" and a picture-changed name;
 * CloudGateCamera extends it with preset actions.
 */
package com.pb.camera.equipment;

import android.annotation.SuppressLint;

/**
 * 智能摄像头 不带有云台
 */
@SuppressLint("ParcelCreator")
public class GateCamera extends NormalCamera {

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
