/*
 * Mutable, Serializable holder that the add flow fills in step by step through its setters. flag,
 * mid and mname have getters but no setters, so only deserialization or reflection can fill them.
 */
package com.pb.camera.bean;

import java.io.Serializable;

/**
 * 正在添加的设备：扫描得到的编号和类型，以及添加流程中选定的名称和房间
 */
public class DeviceMode implements Serializable {
    private String devid;
    private String devtype;
    private String dalias;
    private String devgroupId;
    private String gname;
    /**
     * On an instance built with the no-argument constructor, flag, mid and mname stay null, since
     * no code here assigns them.
     */
    private String flag;
    private String mid;
    private String mname;

    public DeviceMode() {
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getDalias() {
        return dalias;
    }

    public void setDalias(String dalias) {
        this.dalias = dalias;
    }

    public String getDevgroupId() {
        return devgroupId;
    }

    public void setDevgroupId(String devgroupId) {
        this.devgroupId = devgroupId;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getFlag() {
        return flag;
    }

    public String getMid() {
        return mid;
    }

    public String getMname() {
        return mname;
    }
}
