/*
 * Holds the reply for the top carousel: an error code, a message and a list of DataBean entries,
 * each a flat set of public string fields for one carousel item. The outer fields are public and
 * also have getters and setters that read and write them unchanged.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * description：顶部轮播图消息
 */
public class CarrouselBean {

    public String errcode;
    public String errmsg;
    public List<DataBean> data;

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * DataBean is static, so it can be created without an enclosing CarrouselBean instance.
     */
    public static class DataBean {
        public String rec_is;
        public String c_time;
        public String rec_sort;
        public String c_userid;
        public String id;
        public String isDynamic;
        public String rec_url;
        public String rec_title;
        public String rec_pic_url;
        public String rec_type;
    }
}
