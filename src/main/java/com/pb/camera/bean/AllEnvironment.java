/*
 * Carries a cloud reply of error code, message and a list of Equipment items; it has getters only,
 * so writes go straight to the public fields.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * description：云端环境数据返回体
 */
public class AllEnvironment {
    public String errcode;
    public String errmsg;
    public List<Equipment> data;

    public String getErrcode() {
        return errcode;
    }


    public String getErrmsg() {
        return errmsg;
    }


    public List<Equipment> getData() {
        return data;
    }

}
