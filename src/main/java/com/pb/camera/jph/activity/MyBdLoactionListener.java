/*
 * Adapts Baidu location callbacks to a DistanceIsParshing handler: each non-null location is
 * forwarded to LocationParshHome.
 */
package com.pb.camera.jph.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 百度定位回调：把每次定位交给 DistanceIsParshing（MyService）比较与家的距离
 */
public class MyBdLoactionListener implements BDLocationListener {
    private final DistanceIsParshing mDistanceIsParshing;

    public MyBdLoactionListener(DistanceIsParshing distanceIsParshing) {
        mDistanceIsParshing = distanceIsParshing;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location is dropped, and a null handler given to the constructor turns every
        // callback into a no-op.
        if (location != null && mDistanceIsParshing != null) {
            mDistanceIsParshing.LocationParshHome(location);
        }
    }

    public interface DistanceIsParshing {
        void LocationParshHome(BDLocation location);
    }
}
