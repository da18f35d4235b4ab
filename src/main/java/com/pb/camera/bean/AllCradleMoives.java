/*
 * Holds a server reply of an error code, an error message and a list of CradleMoive items, with a
 * getter and setter for each and a toString for logging. Every getter returns the stored value
 * unchanged, so errcode comes back exactly as it was set.
 */
package com.pb.camera.bean;

import java.util.List;

public class AllCradleMoives {
    private String errcode;
    private String errmsg;
    private List<CradleMoive> data;

    public AllCradleMoives(String errcode, String errmsg, List<CradleMoive> data) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.data = data;
    }

    public AllCradleMoives() {
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<CradleMoive> getData() {
        return data;
    }

    public void setData(List<CradleMoive> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so each element's text comes from
        // CradleMoive's toString.
        return "AllCradleMoives{" +
                "errcode='" + errcode + '\'' +
                ", errmsg='" + errmsg + '\'' +
                ", data=" + data +
                '}';
    }
}
