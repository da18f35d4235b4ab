/*
 * Describes one device through its alias, on/off state, id, type, flag, group and owner fields,
 * and implements Parcelable so it can be passed in Android Intents and Bundles. Equality and
 * hashing rest on dids alone when it is set, and on object identity when it is null. getAttr,
 * getOperation, getValue, getTransformationName, getDefaultAction and setActionCtrlName return
 * fixed defaults here, so their results change only where a subclass overrides them.
 */
package com.pb.camera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：设备
 */
public class Equipment implements Parcelable {

    /**
     * dalias : 设备别名
     * devState : 0，关闭    1，打开
     */
    public int errcode;
    protected String errmsg;

    protected int identity;

    protected String dalias;
    protected String devState;
    protected String dids;
    protected String dtypes;
    protected String flag;
    protected String groupid;
    protected String groupname;
    protected String uids;
    protected String voltage;

    public Equipment() {
    }


    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getDalias() {
        return dalias;
    }

    public void setDalias(String dalias) {
        this.dalias = dalias;
    }

    public String getDids() {
        return dids;
    }

    public void setDids(String dids) {
        this.dids = dids;
    }

    public String getDtypes() {
        return dtypes;
    }

    public void setDtypes(String dtypes) {
        this.dtypes = dtypes;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getDevState() {
        return devState;
    }

    public void setDevState(String devState) {
        this.devState = devState;
    }

    @Override
    public boolean equals(Object anObject) {
        // When dids is non-null, this object equals any Equipment whose dids string matches,
        // whatever its other fields; for example, two objects with dids "7" but different aliases
        // are equal.
        if (anObject instanceof Equipment) {
            Equipment equipment = (Equipment) anObject;
            if (null != dids) {
                return equipment.getDids().equals(dids);
            }
        }
        // If the argument is not an Equipment, or if this dids is null, Object.equals applies, so
        // only the same instance counts as equal.
        return super.equals(anObject);
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getVoltage() {
        return voltage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight strings in a fixed order that the Parcel constructor reads back in the same
        // order. Adding or reordering a field means changing both together, or values land in the
        // wrong fields.
        dest.writeString(getDalias());
        dest.writeString(getDevState());
        dest.writeString(getDids());
        dest.writeString(getDtypes());
        dest.writeString(getFlag());
        dest.writeString(getGroupid());
        dest.writeString(getGroupname());
        // errcode, errmsg, identity and voltage are not written, so a copy rebuilt from the parcel
        // has them at their defaults, 0 or null.
        dest.writeString(getUids());
    }

    /**
     * Must read the strings in exactly the order that writeToParcel wrote them.
     */
    protected Equipment(Parcel in) {
        this.dalias = in.readString();
        this.devState = in.readString();
        this.dids = in.readString();
        this.dtypes = in.readString();
        this.flag = in.readString();
        this.groupid = in.readString();
        this.groupname = in.readString();
        this.uids = in.readString();
    }


    /**
     * CREATOR is the static field Android looks up to rebuild Equipment objects from a parcel and
     * to allocate arrays of them.
     */
    public static final Creator<Equipment> CREATOR = new Creator<Equipment>() {
        @Override
        public Equipment createFromParcel(Parcel source) {
            return new Equipment(source);
        }

        @Override
        public Equipment[] newArray(int size) {
            return new Equipment[size];
        }
    };

    /**
     * 获取设备的状态
     *
     * @return 设备对应的状态
     */
    public String getAttr() {
        return "none";
    }

    /**
     * 获取设备操作
     *
     * @return 操作对应的标识
     */
    public String getOperation() {
        // Returns the same code "4" for every base Equipment, whatever its state.
        return "4";
    }

    /**
     * 获取状态对应的值
     *
     * @return 状态对应的值
     */
    public String getValue() {
        return "0";
    }


    /**
     * 获取设备默认转换后的名称
     *
     * @return 转换后的名称
     */
    public String getTransformationName() {
        return null;
    }

    /**
     * 获取默认的简单命令
     *
     * @return 默认命令
     */
    public Action[] getDefaultAction() {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * 设置简单命令
     *
     * @param action 要设置名称的命令
     * @return 命令操作是否成功
     */
    public boolean setActionCtrlName(Action action) {
        // Always reports failure and leaves the action unchanged in this base class.
        return false;
    }

    /**
     * Consistent with equals: when dids is set, the result is the hash code of dids alone. When
     * dids is null, it falls back to identity.
     */
    @Override
    public int hashCode() {
        if (null != dids) {
            return dids.hashCode();
        }
        return super.hashCode();
    }

}
