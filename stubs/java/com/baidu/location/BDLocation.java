// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix made by the
// LocationClient stand-in from Android's last known location (WGS84 degrees as Android gives them,
// not converted to Baidu's coordinate types) and, when asked for, the city from Android's Geocoder.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    BDLocation(double latitude, double longitude, String city) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The city as the Geocoder names it (e.g. "北京市"), or null without address or when unknown. */
    public String getCity() {
        return mCity;
    }
}
