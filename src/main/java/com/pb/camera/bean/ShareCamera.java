/*
 * A camera shared with the current user: an Equipment with five extra share fields. These are
 * carried through a Parcel by appending them after the Equipment part, and getDtypes falls back to
 * the share's own devtype.
 */
package com.pb.camera.bean;

import android.os.Parcel;

/**
 * 分享给当前用户的摄像头（function=getShare 的 cameras 元素，字段同 ShareBean.CamerasBean）
 */
public class ShareCamera extends Equipment {
    /**
     * 分享已过期（state 取值："0" 分享中，"1" 已过期，"2" 已被分享者删除）
     */
    public static String camera_outdate = "1";
    /**
     * 分享已被删除
     */
    public static String camera_delete = "2";

    private String state;
    private String account;
    private String outdate;
    private String userid;
    private String devtype;

    public ShareCamera() {
    }

    public String getState() {
        return state;
    }

    public String getAccount() {
        return account;
    }

    public String getOutdate() {
        return outdate;
    }

    public String getUserid() {
        return userid;
    }

    public String getDevtype() {
        return devtype;
    }

    /**
     * 分享回复只带 devtype
     */
    @Override
    public String getDtypes() {
        // Falls back to devtype when the inherited dtypes is null, so code that reads getDtypes
        // also gets a type for shared cameras.
        return dtypes != null ? dtypes : devtype;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first and the five extra strings follow in this order; the Parcel
        // constructor must read them in exactly the same order, or values shift into the wrong
        // fields.
        super.writeToParcel(dest, flags);
        dest.writeString(state);
        dest.writeString(account);
        dest.writeString(outdate);
        dest.writeString(userid);
        dest.writeString(devtype);
    }

    protected ShareCamera(Parcel in) {
        // Reads the Equipment part first through super(in), mirroring writeToParcel.
        super(in);
        state = in.readString();
        account = in.readString();
        outdate = in.readString();
        userid = in.readString();
        devtype = in.readString();
    }

    /**
     * A separate CREATOR makes unparcelling yield a ShareCamera rather than a plain Equipment
     * without the share fields.
     */
    public static final Creator<ShareCamera> CREATOR = new Creator<ShareCamera>() {
        @Override
        public ShareCamera createFromParcel(Parcel source) {
            return new ShareCamera(source);
        }

        @Override
        public ShareCamera[] newArray(int size) {
            return new ShareCamera[size];
        }
    };
}
