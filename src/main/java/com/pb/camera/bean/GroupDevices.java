/*
 * Carries a grouped-device reply: an integer error code, a message and a list of static DataBean
 * rows, each holding alias, state, id, type and flag strings.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * description：分组设备DataBean
 */
public class GroupDevices {

    public int errcode;
    public String errmsg;
    public List<DataBean> data;

    public static class DataBean {
        public String dalias;
        public String devState;
        public String dids;
        public String dtypes;
        public String flag;
    }
}
