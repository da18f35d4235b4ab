/*
 * Camera kind built directly on Equipment rather than NormalCamera, returning attribute "9",
 * operation "0", value "1" and a picture-changed display name.
 */
package com.pb.camera.equipment;

import android.annotation.SuppressLint;

import com.pb.camera.bean.Equipment;

/**
 * 不带有云台的摄像头
 */
@SuppressLint("ParcelCreator")
public class NoGateCloundCamera extends Equipment {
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
