/*
 * Maps device-type codes to device families and to icons. Most codes are small numbers and some
 * newer devices use four-digit values, but all are held as strings and tested with equals. The
 * static predicates group the codes into camera, gateway and environment families. isGateEquipment
 * is built from isEnvironmentGate and isGateCamera, so changing either of those also changes what
 * counts as a gateway.
 */
package com.pb.camera.roommode.object;

import android.text.TextUtils;

import com.pb.camera.R;

public class DeviceType {

    //网关
    public final static String Gate_Way="0";
    //环境网关
    public final static String Environment_Control="2";

    //环境遥控
    public final static String Environment_Romote_Control = "3";
   //环境插座・
    public final static String Socket="4";
    //安防摄像头
    public final static String Camera="5";
    //双摄像头
    public final static String Double_Gate_Way="6";
    //环境传感器
    public final static String Environment_Sensor="7";
    //红外人体检测器
    public final static String Infra_Red_Hunman_Dector="8";
    //开关传感器窗
    public final static String Close_Window_Dector="9";
    //门铃报警器
    public final static String Door_Ring="10";
    //网关摄像头
    public final static String Gate_Camera="11";
    //有害气体
    public final static String Fuel_Gas="3585";
    //警报器
    public final static String Alert="3586";
    //无网关摄像头
    public final static String NoGate_Clond_Camera="3587";
    //自主研发摄像头
    public final static String Self_Research_Camera_elf="3588";

    //新摄像头
    public final static String SELF_RESEARCH_CAMERA_CAPSULE = "3590";

    public final static String Clond_Camera="13";
    //窗帘类型
    public final static String Curtain="14";

    //单按钮
    public final static String Singnal_Close_Window_Dector="15";

    //水浸传感器
    public final static String Water_Immersion="16";
    
    //纯网关
    public final static String Pure_Gate="3593";

    //烟雾传感器
    public final static String Smog="17";

    //监控猫眼
    public final static String Peep_Camera="18";


    /**
     * 判断是否为摄像头类型设备
     * @param type
     * @return
     */
    public static boolean isCameraDevice(String type) {
        // Null yields false. The accepted set is the union of isGateCamera and isNormalCamera plus
        // Peep_Camera, so "18" counts as a camera here but belongs to neither of those two groups.
        return type != null && (type.equals(Clond_Camera) || type.equals(Camera) || type.equals(Gate_Camera)
                || type.equals(NoGate_Clond_Camera) || type.equals(Self_Research_Camera_elf)
                || type.equals(SELF_RESEARCH_CAMERA_CAPSULE)
                || Peep_Camera.equals(type));
    }

    /**
     * 判断是否是摄像头设备,有网关
     * @param type
     * @return
     */
    public static boolean isGateCamera(String type){
        // Calls equals on type, so type must be non-null. Only "13" and "11" return true.
        if (type.equals(Clond_Camera) || type.equals(Gate_Camera))
            return  true;
        else
            return false;
    }

    /**
     * 判断是否是摄像头设备,无网关
     * @param type
     * @return
     */
    public static boolean isNormalCamera(String type){
        // type must be non-null because the first test calls type.equals on it. The other three
        // tests put the constant first.
        if (type.equals(Camera) || NoGate_Clond_Camera.equals(type)
                || Self_Research_Camera_elf.equals(type)
                || SELF_RESEARCH_CAMERA_CAPSULE.equals(type))
            return  true;
        else
            return false;
    }

    /**
     * 是否为环境控制设置
     * @param type
     * @return
     */
    public static boolean isEnvironmentDevice(String type){
        // Null or empty input yields false. Double_Gate_Way and Environment_Sensor count as
        // environment devices, while Curtain, Fuel_Gas and the detectors do not.
        if (!TextUtils.isEmpty(type) && (Gate_Way.equals(type) || Environment_Control.equals(type)
                || Environment_Romote_Control.equals(type) || Socket.equals(type)
                || Double_Gate_Way.equals(type) || Environment_Sensor.equals(type)))
            return  true;
        else
            return false;
    }

    public static boolean isEnvironmentEnvironmentControl(String type){
        if(!TextUtils.isEmpty(type)&&Environment_Control.equals(type))
            return  true;
        else
            return false;
    }

    public static boolean isEnvironmentGate(String type){
        if (!TextUtils.isEmpty(type)&&Gate_Way.equals(type))
            return true;
        else
            return false;
    }
    //确定为网关类型的是上面定义的
    public static boolean isGateEquipment(String type){
        // The emptiness check runs first, which keeps null away from isGateCamera. Returns true
        // for "0", "13", "11" and "3593".
        if (!TextUtils.isEmpty(type)&&(isEnvironmentGate(type)||isGateCamera(type) || Pure_Gate.equals(type)))
        return true;
        else
            return false;
    }

    /**
     * 根据设备类型返回对应的设备在使用情况中的drawable
     * @param devType
     * @return
     */
    public static int getEquipmentDrawableResId(String devType){
        // devType must be non-null. Returns -1 for any type without a usage icon, for example a
        // camera, so callers must check the result before using it as a resource id.
        if(devType.equals(Close_Window_Dector))
            return  R.drawable.close_window_dector;
        else if(devType.equals(Infra_Red_Hunman_Dector))
            return R.drawable.infra_red;
        else if(devType.equals(Water_Immersion))
            return R.drawable.water_imersion;
        else if(devType.equals(Singnal_Close_Window_Dector))
            return R.drawable.single_dector;
        else if(devType.equals(Environment_Control))
            return R.drawable.environemnt_gate;
        else if(devType.equals(Environment_Sensor))
            return R.drawable.environment_sensor;
        else if (devType.equals(Curtain))
            return R.drawable.curtain;
        else
            return -1;
    }
}
