/*
 * Reply holding the current mode's name; errcode is read through JsonAnalyle.checkErrcode, and the
 * name is returned as sent.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

/**
 * function=QryUserSelectedModel 的回复：当前模式的名称
 */
public class ModeName {
    private String errcode;
    private String modelName;

    public String getErrcode() {
        return JsonAnalyle.checkErrcode(errcode);
    }

    public String getModelName() {
        return modelName;
    }
}
