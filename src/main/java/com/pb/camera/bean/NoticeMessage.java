/*
 * Push notification fields as Gson parses them from JSON. The key jump is mapped onto jumpType
 * through SerializedName, and getJump's value is meant to be compared with the jump and move_jump
 * constants.
 */
package com.pb.camera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 一条极光推送通知（推送附加字段 jump, alert, devid, groupid, type, upName, time）
 */
public class NoticeMessage {
    /**
     * jump 取此值：联动报警，跳到 LinkedWarningJumpActivity
     */
    public static String jump = "1";
    /**
     * jump 取此值：移动侦测，跳到 PlayCurrentViewActivity
     */
    public static String move_jump = "2";

    /**
     * Gson fills this field from the JSON key named in the annotation: renaming the field keeps
     * parsing working, but changing the annotation value breaks it.
     */
    @SerializedName("jump")
    private String jumpType;
    private String alert;
    private String devid;
    private String groupid;
    private String type;
    private String upName;
    private String time;

    public String getJump() {
        return jumpType;
    }

    public String getAlert() {
        return alert;
    }

    public String getDevid() {
        return devid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getType() {
        return type;
    }

    public String getUpName() {
        return upName;
    }

    public String getTime() {
        return time;
    }
}
