/*
 * String codes for the actions a linkage rule can ask a device to carry out, such as taking a
 * photo or raising an alarm.
 */
package com.pb.camera.roommode.object;

public class Ctrl {
    //执行拍照操作
    public final static String takePicture="1";
    //执行警报操作
    public final static String Camera_Warn="12";
    public final static String warn="7";
    public final static String Infra_Red_Warn="8";

}
