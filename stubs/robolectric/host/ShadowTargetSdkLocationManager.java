/*
 * The Robolectric host's LocationManager, taking GpsStatus listeners as a device does for this
 * app: they are refused only for apps that target above Android 11 (Robolectric alone refuses them
 * on every API level above 30, whatever the target). The host reports no GPS status, so an
 * accepted listener is never called. Named in robolectric.properties.
 */
package host;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowTargetSdkLocationManager extends ShadowLocationManager {

    private static boolean targetsAboveR() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return !targetsAboveR() || super.addGpsStatusListener(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (targetsAboveR()) {
            super.removeGpsStatusListener(listener);
        }
    }
}
