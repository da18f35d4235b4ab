/*
 * Holds state shared across the network-setup screens in a lazily created singleton. Its main
 * content is one flag telling whether the device type belongs to the self‑reCamera group. Screens
 * set the flag from a type code, and the singleton is dropped when setup ends.
 */
package com.pb.camera.setwifi;

import com.pb.camera.bean.DeviceMode;

/**
 * 配网流程的全局参数单例，使用完后通过setInstance(null)释放
 */
public class SetWifiConstants {

    private SetWifiConstants(){}

    private static SetWifiConstants instance = null;

    private boolean isSelfReCamera = false;

    /**
     * Passing null discards the shared state; the next getInstance builds a fresh object with the
     * flag false.
     */
    public static void setInstance(SetWifiConstants instance) {
        SetWifiConstants.instance = instance;
    }

    public static synchronized SetWifiConstants getInstance(){
        if(instance == null){
            instance = new SetWifiConstants();
        }
        return instance;
    }

    public boolean isSelfReCamera() {
        return isSelfReCamera;
    }

    public void setIsSelfReCamera(boolean ifSelfReCamera) {
        this.isSelfReCamera = ifSelfReCamera;
    }

    /**
     * Also overwrites isSelfReCamera as a side effect, true only for "0E04". Codes are matched
     * case-sensitively, so "0e04" is not a camera here.
     */
    public boolean isCameraDevice(DeviceMode mDevice){
        isSelfReCamera = mDevice.getDevtype().equals("0E04") ;
        return mDevice.getDevtype().equals("0005") ||
                mDevice.getDevtype().equals("000B") ||
                mDevice.getDevtype().equals("000D") ||
                mDevice.getDevtype().equals("0E03") ||
                mDevice.getDevtype().equals("0E04");


    }

    /**
     * "0E04" and "3588" match in any letter case, while "0E06" and "3590" must match exactly. For
     * example "0e06" gives false.
     */
    public void setIsSelfReCamera(String deviceType) {
        if(deviceType == null){
            isSelfReCamera = false;
        }else{
            isSelfReCamera = deviceType.equalsIgnoreCase("0E04") ||
                    deviceType.equalsIgnoreCase("3588") ||
                    "0E06".equals(deviceType) ||
                    "3590".equals(deviceType);
        }
    }

    /**
     * Only ever sets the flag to true; for any other type the previous value is kept rather than
     * reset.
     */
    public void setIsSelfReCamera(DeviceMode mDevice) {
        if(mDevice.getDevtype().equals("0E04") ||
                mDevice.getDevtype().equals("3588")){
            isSelfReCamera = true;
        }
    }
}
