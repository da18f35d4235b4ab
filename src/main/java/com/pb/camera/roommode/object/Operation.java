/*
 * Comparison codes "0" to "4" for linkage conditions, plus the text fragments used when formatting
 * timed-linkage strings passed in from elsewhere.
 */
package com.pb.camera.roommode.object;

//操作
public class Operation {
    //等于
    public final static String euqal="0";
    //大于
    public final static String more="1";
    //小于
    public final static String less="2";
    //大于等于
    public final static String moreEqual="3";
    //小于等于
    public final static String lessEqual="4";
    //和传过来的定时联动字符串format
     public final static String string_more="秒后";
    public final static String string_less="秒内";
    public final static String string_equal="同时";
    public final static String string_or="或者";

}
