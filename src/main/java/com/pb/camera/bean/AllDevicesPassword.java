/*
 * Holds a server reply of an error code, an error message and a list of DevicePassword entries. It
 * is built either from all three values or empty, to be filled later through the setters.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

public class AllDevicesPassword {
    private String errcode;
    private String errmsg;
    private List<DevicePassword> data;

    public AllDevicesPassword(String errcode, String errmsg, List<DevicePassword> data) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.data = data;
    }

    public AllDevicesPassword() {
    }

    public String getErrcode() {
        // Passes the raw code through JsonAnalyle.checkErrcode instead of returning the field as
        // it was stored by setErrcode.
        return JsonAnalyle.checkErrcode(errcode);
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

    public List<DevicePassword> getData() {
        return data;
    }

    public void setData(List<DevicePassword> data) {
        this.data = data;
    }
}
