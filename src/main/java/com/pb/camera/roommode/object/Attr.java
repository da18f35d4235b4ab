/*
 * String codes for the sensor readings and the photo event that a room-mode device reports. Each
 * code is a final constant held as a string, not as a number.
 */
package com.pb.camera.roommode.object;

public class Attr {
    //空气质量Pm2.5属性
    public final static String val_pm="1";
    //温度属性
    public final static String val_tmp="2";
    //湿度属性
    public final static String val_hum="3";
    //有害气体属性
    public final static String val_voc="4";
    //光强属性
    public final static String val_lit="5";
    //噪音属性
    public final static String val_vol="6";
    //磁场属性
    public final static String mag_state="7";
    //红外线属性
    public final static String irl_state="7";
    //拍照事件
    public final static String image_state="9";

}
