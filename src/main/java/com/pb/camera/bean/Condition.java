/*
 * Read-only holder filled from JSON; it has no setters and does not split its colon-separated
 * fields itself.
 */
package com.pb.camera.bean;

/**
 * 情景的触发条件。各字段是冒号分隔的列表，同一下标对应同一个设备
 */
public class Condition {
    private String devId;
    private String time;
    private String timeOper;

    public String getDevId() {
        return devId;
    }

    public String getTime() {
        return time;
    }

    public String getTimeOper() {
        return timeOper;
    }
}
