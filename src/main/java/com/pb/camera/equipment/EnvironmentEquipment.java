/*
 * Equipment for environment devices that also carries a mid and mname. The DeviceMode constructor
 * copies alias, ids, type, flag, group name and group id from the record, while the no-argument
 * constructor only logs.
 */
package com.pb.camera.equipment;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Equipment;

@SuppressLint("ParcelCreator")
public class EnvironmentEquipment extends Equipment {

    // mid,mname为环境设备独有属性
    private String mid;
    private String mname;

    public EnvironmentEquipment() {
        super();
        Log.i("123", "EnvironmentEquipment.class环境设备类");
    }

    /**
     * device must not be null, because every field is read from it without a check.
     */
    public EnvironmentEquipment(DeviceMode device) {
        dalias = device.getDalias();
        dids = device.getDevid();
        dtypes = device.getDevtype();
        flag = device.getFlag();
        groupname = device.getGname();
        groupid = device.getDevgroupId();
        mid = device.getMid();
        mname = device.getMname();
    }

    public String getMid() {
        return mid;
    }

    public String getMname() {
        return mname;
    }

}
