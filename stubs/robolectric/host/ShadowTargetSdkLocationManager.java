/*
 * The Robolectric host's LocationManager, keeping GpsStatus listeners as a device does for this
 * app: they are refused only for apps that target above Android 11 (Robolectric alone refuses them
 * on every API level above 30, whatever the target). Named in robolectric.properties.
 */
package host;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowTargetSdkLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();

    private static boolean targetsAboveR() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (targetsAboveR()) {
            return super.addGpsStatusListener(listener);
        }
        synchronized (gpsStatusListeners) {
            gpsStatusListeners.add(listener);
        }
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (targetsAboveR()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        synchronized (gpsStatusListeners) {
            gpsStatusListeners.remove(listener);
        }
    }
}
