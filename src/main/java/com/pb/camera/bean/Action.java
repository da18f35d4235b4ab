/*
 * Models one device command as plain strings: product type, device id, command code, display name
 * and a delay value. Two actions are equal when their device id and command code match; the other
 * three fields are ignored, so a hash-based set or map keeps at most one action per
 * device-and-code pair.
 */
package com.pb.camera.bean;

//用于器材的简单命令
public class Action {
    private String productType;//产品ID
    private String devId; //设备ID
    private String ctrlName;//操作名称
    private String ctrl;//操作码
    private String time;//动作延迟

    /**
     * The display name is not a constructor argument, so it stays null until setCtrlName is
     * called.
     */
    public Action(String productType, String devId, String ctrl, String time) {
        this.productType = productType;
        this.devId = devId;
        this.ctrl = ctrl;
        this.time = time;

    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getCtrl() {
        return ctrl;
    }

    public void setCtrl(String ctrl) {
        this.ctrl = ctrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCtrlName() {
        return ctrlName;
    }

    public void setCtrlName(String ctrlName) {
        this.ctrlName = ctrlName;
    }

    @Override
    public boolean equals(Object anObject) {
        if (anObject != null && anObject instanceof Action) {
            Action action = (Action) anObject;
            if (this.devId.equals(action.getDevId()) && this.ctrl.equals(action.getCtrl())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with null counted as 0, so equal
        // actions share a hash; for example devId "a" and ctrl "b" give 31 * 97 + 98 = 3105.
        int result = devId != null ? devId.hashCode() : 0;
        result = 31 * result + (ctrl != null ? ctrl.hashCode() : 0);
        return result;
    }
}
