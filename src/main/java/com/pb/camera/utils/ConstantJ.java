/*
 * Holds two process-wide static values: a play position that starts at -1 and a shared Canvas
 * reference, read and written through static accessors.
 */
package com.pb.camera.utils;

import android.graphics.Canvas;

public class ConstantJ {

	public static int playPosition=-1;
	private static Canvas canvas;

	public static Canvas getCanvas() {
		return canvas;
	}
	public static void setCanvas(Canvas canvas) {
		ConstantJ.canvas = canvas;
	}
	

}
