/*
 * Turns sensor readings given as strings (PM, VOC, humidity, temperature and light) into rating
 * labels and display colours. Every method parses the text with Double.parseDouble, truncates
 * toward zero with an int cast, then walks a chain of thresholds from lowest to highest, and the
 * first band that fits wins. Any parse failure, null input included, is caught, so label methods
 * return an empty string and colour methods return -1, the value of Color.WHITE.
 */
package com.pb.camera.utils;

import android.graphics.Color;

public class EnvironemntDataUtils {

	/**
	 * Truncation decides the borderline cases: "35.9" becomes 35 and rates in the best band, while
	 * "36" falls into the next one.
	 */
	public static String getPmQuality(String pm) {
		String result = "";
		try {
			double doublePm = Double.parseDouble(pm);
			int intPm = (int) doublePm;
			if (intPm <= 35) {
				result = "优";
			} else if (intPm <= 75) {
				result = "良";
			} else if (intPm <= 117) {
				result = "轻度污染";
			} else if (intPm <= 150) {
				result = "中度污染";
			} else if (intPm < 250) {
				result = "重度污染";
			} else {
				result = "严重污染";
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Uses the same cut-offs as getPmQuality, so a label and its colour come from the same band;
	 * 249 is the last value of the fifth band because that test is < 250.
	 */
	public static int getPmColor(String value){
		int result=-1;
		try {
			double doubleValue=Double.parseDouble(value);
			int pm=(int) doubleValue;
			if (pm<=35) {
				result=Color.parseColor("#91bc36");
			}else if (pm<=75) {
				result=Color.parseColor("#e6b830");
			}else if (pm<=117) {
				result=Color.parseColor("#e88d30");
			}else if (pm<=150) {
				result=Color.parseColor("#e83030");
			}else if (pm<250) {
				result=Color.parseColor("#c1305a");
			}else {
				result=Color.parseColor("#a74cac");
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static String getVocQuality(String voc) {
		String result = "";
		try {

			double doubleVoc = Double.parseDouble(voc);
			int intVoc = (int) doubleVoc;
			// Because of truncation, "1.9" counts as 1 and gets the best label, and any value from
			// 4 up gets the last one.
			if (intVoc <= 1) {
				result = "优";
			} else if (intVoc <= 2) {
				result = "良";
			} else if (intVoc <= 3) {
				result = "中";

			} else {
				result = "差";
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static String getHumQuality(String hum) {
		String result = "";
		try {
			double doubleHum = Double.parseDouble(hum);
			int intHum = (int) doubleHum;
			// The bands are up to 30, 31 to 60, and above 60, the same limits getHumColor uses.
			if (intHum <= 30) {
				result = "空气干燥";
			} else if (intHum <= 60) {
				result = "干湿适宜";
			} else {
				result = "空气潮湿";
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public static int getHumColor(String hum){
		int result=-1;
		try {
			double doubleValue=Double.parseDouble(hum);
			int value=(int) doubleValue;
			if (value<=30) {
				result=Color.parseColor("#e88d30");
			}else if (value<=60) {
				result=Color.parseColor("#91bc36");
			}else {
				result=Color.parseColor("#2fd8c6");
			}
		} catch (Exception e) {
		}
		return   result;
	}

	public static String getTmpQuality(String tmp) {
		String result = "";
		try {
			double doubleTmp = Double.parseDouble(tmp);
			int intTmp = (int) doubleTmp;
			if (intTmp <= 16) {
				result = "有点冷";
			} else if (intTmp <= 20) {
				result = "有一点冷";
			} else if (intTmp <= 25) {
				result = "较为舒适";
			} else if (intTmp <= 25) {
				result = "28";
			} else {
				result = "有点热";
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static int getTmpColor(String tmp){
		int result=-1;
		try {
			double doubleValue=Double.parseDouble(tmp);
			int value=(int) doubleValue;
			// These colour bands (8, 18, 23, 30) are separate from the label bands in
			// getTmpQuality, so the colour and the label can place a reading differently.
			if (value<=8) {
				result=Color.parseColor("#abcaf1");
			}else if (value<=18) {
				result=Color.parseColor("#2fd8c6");
			}else if (value<=23) {
				result=Color.parseColor("#91bc36");
			}else if (value<=30) {
				result=Color.parseColor("#e88d30");
			}else {
				result=Color.parseColor("#c1305a");
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public static String getShineQuality(String shine) {
		String result = "";
		try {
			double doubleValue = Double.parseDouble(shine);
			int value = (int) doubleValue;
			// Light bands are up to 100, 101 to 600, and above 600.
			if (value <= 100) {
				result = "弱";
			} else if (value <= 600) {
				result = "中";
			} else {
				result = "强";
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the truncated whole number as text, so "23.7" gives "23" and "-0.5" gives "0";
	 * unparseable input, null included, is returned unchanged.
	 */
	public static String getIntString(String value) {
		try {
			double doubleValue = Double.parseDouble(value);
			int num = (int) doubleValue;
			value = num + "";
		} catch (Exception e) {
		}
		return value;
	}
}
