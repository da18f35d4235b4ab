/*
 * Holds a server reply of an error code, an error message and a list of ShareCamera entries named
 * cameras. It is built either from all three values or empty, to be filled later through the
 * setters.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

public class AllShareCamera {
    private String errcode;
    private String errmsg;
    private List<ShareCamera> cameras;

    public AllShareCamera(String errcode, String errmsg, List<ShareCamera> cameras) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.cameras = cameras;
    }

    public AllShareCamera() {
    }

    public String getErrcode() {
        // Passes the raw code through JsonAnalyle.checkErrcode, so the getter does not simply
        // return the stored field.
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

    public List<ShareCamera> getCameras() {
        return cameras;
    }

    public void setCameras(List<ShareCamera> cameras) {
        this.cameras = cameras;
    }
}
