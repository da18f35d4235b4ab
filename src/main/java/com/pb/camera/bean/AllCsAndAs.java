/*
 * Holds a server reply of an error message, an error code and a list of CsAndAs entries. It is
 * built either from all three values or empty, to be filled later through the setters.
 */
package com.pb.camera.bean;

import com.pb.camera.utils.JsonAnalyle;

import java.util.List;

public class AllCsAndAs {
    private String errmsg;
    private String errcode;
    private List<CsAndAs> data;

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getErrcode() {
        // Returns the stored code after passing it through JsonAnalyle.checkErrcode, so the result
        // is whatever that call makes of the raw value rather than the field itself.
        return JsonAnalyle.checkErrcode(errcode);
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public List<CsAndAs> getData() {
        return data;
    }

    public void setData(List<CsAndAs> data) {
        this.data = data;
    }

    public AllCsAndAs(String errmsg, String errcode, List<CsAndAs> data) {
        this.errmsg = errmsg;
        this.errcode = errcode;
        this.data = data;
    }

    public AllCsAndAs() {
    }
}
