/*
 * Carries a shared-device reply with an integer error code, a message and a list of CamerasBean
 * entries, each holding one shared camera's state, account, alias, id, owner, password, type and
 * outdate strings.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * description：用户分享设备
 */
public class ShareBean {

    public int errcode;
    public String errmsg;
    public List<CamerasBean> cameras;

    public static class CamerasBean {
        public String state;
        public String account;
        public String dalias;
        public String dids;
        public String outdate;
        public String userid;
        public String camerpwd;
        public String devtype;
    }
}
