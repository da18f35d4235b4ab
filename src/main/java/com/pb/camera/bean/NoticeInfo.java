/*
 * Immutable row of the device event list, set only through the seven-argument constructor; devid
 * and id are stored but have no getters.
 */
package com.pb.camera.bean;

/**
 * 设备事件列表的一行
 */
public class NoticeInfo {
    private String name;
    private String devtype;
    private String devid;
    private String alias;
    private String mswitch;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String mtime;
    private String id;

    /**
     * Arguments map to fields purely by position, so swapping two strings here still compiles but
     * mislabels the row.
     */
    public NoticeInfo(String name, String devtype, String devid, String alias, String mswitch, String mtime, String id) {
        this.name = name;
        this.devtype = devtype;
        this.devid = devid;
        this.alias = alias;
        this.mswitch = mswitch;
        this.mtime = mtime;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDevtype() {
        return devtype;
    }

    public String getAlias() {
        return alias;
    }

    public String getMswitch() {
        return mswitch;
    }

    public String getMtime() {
        return mtime;
    }
}
