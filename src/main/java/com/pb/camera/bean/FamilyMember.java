/*
 * Unlike the other replies, errcode here is a plain int and is returned unchecked.
 */
package com.pb.camera.bean;

/**
 * 家庭成员请求的回复，只读 errcode
 */
public class FamilyMember {
    private int errcode;

    public int getErrcode() {
        return errcode;
    }
}
