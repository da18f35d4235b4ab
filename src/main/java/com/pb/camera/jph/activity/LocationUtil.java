/*
 * Wraps the Android LocationManager so a caller gets location fixes through one LocationHelper
 * callback object. The constructor stores the context and helper and builds two listeners that
 * forward location, provider-status and GPS-status events to that helper. initLocationListener
 * picks the best enabled provider, registers both listeners and reports whether a cached fix
 * exists. getLocationSet instead registers on the passive provider and returns a cached fix,
 * falling back to the network provider. removeLocationListener unregisters both listeners, and has
 * nothing to remove until one of the two setup methods has assigned the manager.
 */
package com.pb.camera.jph.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;

public class LocationUtil {
    private static String TAG = LocationUtil.class.getSimpleName();
    private Context context;
    private MyLocationListener myLocationListener;
    private MyGpsStatusListener myGpsStatusListener;
    /**
     * Null until initLocationListener or getLocationSet assigns it; getProvider dereferences it,
     * so it must only be called after that assignment.
     */
    private LocationManager locationManager;
    private LocationHelper locationHelper;

    private LocationUtil() {

    }

    public LocationUtil(Context context, LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
        this.context = context;
        myLocationListener = new MyLocationListener();
        myGpsStatusListener = new MyGpsStatusListener();
    }

    /**
     * Reads the outer locationManager when each event arrives; it is registered only in
     * initLocationListener, after that field is set.
     */
    public class MyGpsStatusListener implements GpsStatus.Listener {
        /**
         * 状态发生变化的函数
         */
        @Override
        public void onGpsStatusChanged(int event) {
            // Passing null lets the manager create a fresh GpsStatus for every event instead of
            // refilling an existing one.
            GpsStatus pGpsStatus = locationManager.getGpsStatus(null);
            locationHelper.UpdateGPSStatus(pGpsStatus);
        }
    }


    public class MyLocationListener implements LocationListener {
        /**
         * 当位置发生变化
         */
        @Override
        public void onLocationChanged(Location location) {
            locationHelper.UpdateLocation(location);
        }

        /**
         * 当状态发生变化
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            locationHelper.UpdateStatus(provider, status, extras);
        }

        /**
         * Provider enable and disable events are dropped, so the helper never hears about them.
         */
        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Callback contract the caller implements; every forwarded event ends up in one of these three
     * methods.
     */
    public interface LocationHelper {
        public void UpdateLocation(Location TempLocation);

        public void UpdateStatus(String provider, int status, Bundle extras);

        public void UpdateGPSStatus(GpsStatus pGpsStatus);
    }

    /**
     * Returns true only when a permission is held, an enabled provider matched, and that provider
     * already has a last-known fix; updates may still be registered when it returns false.
     */
    public boolean initLocationListener() {
        boolean Getlocation = false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        String providerStr = getProvider();

        Logger.d(TAG, "第一次获取位置信息1");
        // The notice is shown only when both fine and coarse permissions are denied; either one
        // alone lets registration proceed.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getResources().getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
        } else if (providerStr != null) {
            // Updates arrive at most every 2000 ms and only after at least 10 m of movement.
            locationManager.requestLocationUpdates(providerStr, 2000, 10, myLocationListener);

            locationManager.addGpsStatusListener(myGpsStatusListener);

            Location location = locationManager.getLastKnownLocation(providerStr);

            Logger.d(TAG, "第一次获取位置信息");
            if (location != null) {
                Logger.d(TAG, "位置精度" + location.getLatitude() + "位置纬度" + location.getLongitude());
                Getlocation = true;
            }
            Logger.d(TAG, "第一次获取位置信息000" + Getlocation);
        }


        return Getlocation;
    }

    public Location getLocationSet() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        Location location = null;
        Logger.d(TAG, "定位信息locationManager不是空");

        //4,获取提供者
        String provider = getProvider();
        Logger.d(TAG, "定位信息提供者" + provider);
        // The provider from getProvider is only logged; the passive provider, which reuses fixes
        // requested by other apps, always replaces it.
        provider = LocationManager.PASSIVE_PROVIDER;

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getResources().getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
        } else {

            //5,注册监听器
            locationManager.requestLocationUpdates(provider, 2000, 10, myLocationListener);
            // Returns a cached fix, which may be null, rather than waiting for the listener to
            // fire.
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                Logger.d(TAG, "定位基准点的位置" + location.getLatitude() + "纬度" + location.getLongitude());
            } else {
                Logger.d(TAG, "GPS定位不到,换用网络");
                // The network fallback only reads its cached fix; no listener is registered on the
                // network provider.
                provider = LocationManager.NETWORK_PROVIDER;
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        return location;
    }

    public void removeLocationListener() {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getResources().getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
        } else {
            // Skips removal when neither setup method has run, because the manager field is still
            // null then.
            if (locationManager != null) {
                locationManager.removeUpdates(myLocationListener);
                locationManager.removeGpsStatusListener(myGpsStatusListener);
            }
        }
    }

    /**
     * 获得位置提供者
     */
    private String getProvider() {
        //3,设置位置参数
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);// 位置精度，高
        c.setAltitudeRequired(false);// 是否要求海拔
        c.setPowerRequirement(Criteria.POWER_MEDIUM);// 耗电量，中
        c.setSpeedRequired(true);// 是否要求速度
        c.setCostAllowed(true);// 是否花费
        // Asks for high accuracy, medium power, speed and allows cost; true limits the result to
        // providers that are currently enabled.
        String provider = locationManager.getBestProvider(c, true);// 参数二表示，只返回enable的值

        return provider;
    }
}
