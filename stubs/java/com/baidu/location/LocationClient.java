// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. While started it makes
// a fix every scanSpan ms from Android's LocationManager (the newest last known location of the GPS
// and network providers; no fix, no callback) and, with isNeedAddress, the city from Android's
// Geocoder (getLocality). The fix is made on a worker thread and delivered on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient {
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private ExecutorService mWorker;
    private volatile boolean mStarted;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            final LocationClientOption option = mOption;
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    final BDLocation location = locate(option);
                    if (location == null) {
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mStarted) {
                                return;
                            }
                            for (BDLocationListener listener : mListeners) {
                                listener.onReceiveLocation(location);
                            }
                        }
                    });
                }
            });
            if (option.scanSpan >= 1000) {
                mMainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
        mMainHandler.post(mTick);
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mTick);
    }

    private BDLocation locate(LocationClientOption option) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        Location best = null;
        for (String provider : providers) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: no fix from it
            }
        }
        // Unlike the Baidu SDK, which still calls its listeners with a BDLocation that carries an
        // error location type when it cannot get a fix, this stub treats a null here as a tick on
        // which the listeners hear nothing.
        if (best == null) {
            return null;
        }
        String city = null;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
                // no geocoding service reachable: the fix goes out without a city
            }
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), city);
    }
}
