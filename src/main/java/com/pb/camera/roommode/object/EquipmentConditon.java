/*
 * Parcelable holder for an equipment name and a time string. Both fields are public and are also
 * exposed through getters and setters.
 */
package com.pb.camera.roommode.object;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentConditon implements Parcelable {
    public String equupmentName;
    public String euqipmetTime;

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public String getEquupmentName() {
        return equupmentName;
    }

    public void setEquupmentName(String equupmentName) {
        this.equupmentName = equupmentName;
    }

    public String getEuqipmetTime() {
        return euqipmetTime;
    }

    public void setEuqipmetTime(String euqipmetTime) {
        this.euqipmetTime = euqipmetTime;
    }
}
