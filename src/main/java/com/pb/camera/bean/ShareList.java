/*
 * Holds a share-list reply: a list of accounts, each with its own list of devices. The outer class
 * and both nested classes implement Serializable, so the whole tree can be placed in an Intent or
 * Bundle as one object, and any field type added to it must be serializable too.
 */
package com.pb.camera.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：分享设备列表
 */
public class ShareList implements Serializable {

    public String errcode;
    public String errmsg;
    public List<CamerasBean> cameras;

    public static class CamerasBean implements Serializable {
        /**
         * isOwner starts true on each new CamerasBean and stays true unless it is set to false.
         */
        public boolean isOwner = true;
        public String userid;
        public String account;
        public List<DevsBean> devs;

        public static class DevsBean implements Serializable {
            public String devtype;
            public String stime;
            public String devid;
            public String devname;
        }
    }
}
