/*
 * Wraps one Baidu LocationClient that reports the current city with the administrative suffix
 * removed. If a CityChangeListener is set, the city goes to it, and location stops once the
 * listener returns true. If none is set, the city is stored in mCity and location stops after the
 * first fix. Each stop unregisters the shared listener, so startLoction registers it again before
 * starting.
 */
package com.pb.camera.utils;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pb.camera.application.App;

public class LocationUtils {
    public LocationClient locationClient = null;
    public CityChangeListener mCityListener;
    private static LocationUtils mLocationUtils;


    /**
     * 实现实位回调listener
     */
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
                Log.i("123", "" + location.getCity());
                // The order of replaces matters: "特别行政区" and "地区" go before the bare "区",
                // otherwise "香港特别行政区" would leave "香港特别行政". For example, "深圳市" becomes "深圳".
                String city = location.getCity().replace("特别行政区", "").replace("地区", "").replace("市", "").replace("省", "").replace("区", "");
                if (mCityListener != null) {
                    boolean isCall = mCityListener.onCityChange(city);
                    Log.i("123", "定位" + isCall);
                    // A false return keeps the client running, so with the 5-second scan span the
                    // listener gets the next fix and is asked again.
                    if (isCall) {
                        locationClient.unRegisterLocationListener(this);
                        stopLoaction();
                        mCityListener = null;
                    }
                } else {
                    // mCity is only written on this path, so getCity returns null until a fix
                    // arrives while no CityChangeListener is set.
                    mCity = city;
                    if (mCityListener == null) {
                        locationClient.unRegisterLocationListener(this);
                        stopLoaction();
                    }
                }
            }
        }
    };


    private LocationUtils() {
        // Registration happens at construction and again on each start, after the listener may
        // have unregistered itself.
        locationClient = new LocationClient(App.getInstance());
        locationClient.registerLocationListener(myListener);
        setLocationOption();
    }

    public static LocationUtils getInstance(){
        if(mLocationUtils == null){
            mLocationUtils = new LocationUtils();
        }
        return mLocationUtils;
    }

    public void startLoction(){
    	// Unregistering first means the listener is registered exactly once, whether or not it
    	// removed itself after an earlier fix.
    	locationClient.unRegisterLocationListener(myListener);
    	locationClient.registerLocationListener(myListener);
    	locationClient.start();
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Requests a fresh fix every 5000 ms until stopLoaction is called.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);   
        locationClient.setLocOption(option);
    }

    private void stopLoaction() {
        locationClient.stop();
    }

    public interface CityChangeListener {
        boolean onCityChange(String city);
    }

    public String mCity;

    public String getCity() {
        return mCity;
    }
}
