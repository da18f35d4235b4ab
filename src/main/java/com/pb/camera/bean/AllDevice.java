/*
 * Reply holding the user's devices as a list of Equipment; getErrcode returns the raw errcode only
 * after passing it through JsonAnalyle.checkErrcode.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

/**
 * function=AllDevGroup 的回复：用户的全部设备
 */
public class AllDevice {
    private String errcode;
    private List<Equipment> data;

    public String getErrcode() {
        return JsonAnalyle.checkErrcode(errcode);
    }

    public List<Equipment> getData() {
        return data;
    }

    public void setData(List<Equipment> data) {
        this.data = data;
    }
}
