/*
 * Converts between clock-style text and numbers, and formats Unix timestamps with
 * SimpleDateFormat.
 */
package com.pb.camera.more.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 时间显示格式
     */
    public static String FORMAT_MODE_1 = "HH:mm";
    public static String FORMAT_MODE_2 = "MM:dd";

    /**
     * 将字符串时间转化为long类型
     * @param time，字符串时间
     * @return
     */
    public static long getTime(String time) {

        // Text such as 08:30 gives 8*60+30 = 510; text without a colon gives 0, and non-numeric
        // parts throw NumberFormatException.
        long mLongTime = 0;
        if (time.contains(":")) {
            String[] split = time.split(":");
            mLongTime = (((long) (Long.parseLong(split[0]) * 60)) + Long.parseLong(split[1]));
        }
        return mLongTime;
    }

    /**
     * 根据秒数获取对应的String类型时间，格式为0:00
     * @param time
     * @return
     */
    public static String getStringTime(long time) {

        String returnString;
        // Seconds become m:ss or h:mm:ss: 125 gives 2:05, and 3725 gives hour 1, hour_end 2 (the
        // minutes) and min_end 5 (the seconds), so 1:02:05.
        if (time <= 0) {
            returnString = "0:00";
        } else {
            String hour = "";
            if (time >= 3600) {
                int hourNumber = (int) (time / 3600);
                hour = hourNumber + (time / 60 % 60 < 10 ? ":0" : ":");
            }

            long min_end = time % 60;
            long hour_end = time / 60 % 60;
            if (min_end < 10) {
                returnString = hour + String.valueOf(hour_end) + ":0" + min_end;
            } else {
                returnString = hour + String.valueOf(hour_end) + ":" + min_end;
            }
        }
        return returnString;
    }


    //将时间戳转化成指定格式时间
    public static String stampsToReal(String formatMode, long timestamps) {

        SimpleDateFormat format = new SimpleDateFormat(formatMode);
        String result;
        // -1 formats the current time; other values are taken as seconds and multiplied by 1000
        // for Date.
        if ((long) timestamps == -1) {
            result = format.format(new Date());
        } else {
            Date date = new Date(timestamps * 1000);
            result = format.format(date);
        }
        return result;
    }
}
