/*
 * Reply carrying a mode id; unlike most replies it has setters, and getErrcode returns the value
 * only after JsonAnalyle.checkErrcode.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

/**
 * function=AloneCameraCtrl 的回复：模式的编号
 */
public class ModeId {
    private String errcode;
    private String modelId;

    public ModeId() {
    }

    public String getErrcode() {
        return JsonAnalyle.checkErrcode(errcode);
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
