/*
 * Holds one environment reading: an error code and message, a device type, a time and six value
 * fields. The value and time getters return "-" in place of null so callers can show them
 * directly, while devType, errcode and errmsg get no such substitution.
 */
package com.pb.camera.bean;

/**
 * description：环境数据
 */
public class EnvironmentData {
    public String errcode;
    public String errmsg;
    public String devType;
    public String val_pm;
    public String val_hum;
    public String val_tmp;
    public String val_lit;
    public String mtime;
    public String val_voc;
    public String val_vol;

    /**
     * Reading the public field val_pm directly skips the "-" fallback; only this getter applies
     * it, and the same holds for each sibling getter.
     */
    public String getVal_pm() {
        return null == val_pm ? "-" : val_pm;
    }

    public String getVal_tmp() {
        return null == val_tmp ? "-" : val_tmp;
    }

    public String getVal_hum() {
        return null == val_hum ? "-" : val_hum;
    }

    public String getVal_voc() {
        return null == val_voc ? "-" : val_voc;
    }

    public String getVal_lit() {
        return null == val_lit ? "-" : val_lit;
    }

    public String getVal_vol() {
        return null == val_vol ? "-" : val_vol;
    }

    public String getMtime() {
        return null == mtime ? "-" : mtime;
    }

    public String getDevType() {
        return devType;
    }


}
