/*
 * Read-only reply listing rooms; the errcode goes through JsonAnalyle.checkErrcode before it is
 * returned.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

/**
 * function=SelectGroup 的回复：用户的全部房间
 */
public class AllRoom {
    private String errcode;
    private List<Room> data;

    public String getErrcode() {
        return JsonAnalyle.checkErrcode(errcode);
    }

    public List<Room> getData() {
        return data;
    }
}
