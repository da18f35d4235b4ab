// Stand-in for the JPush client's cn.jpush.android.api.JPushInterface (2.x API). There is no push
// service here: it keeps the alias and the settings in memory and reaches nothing remote. Pushes
// reach the app as the broadcast its own receiver handles. It shows no notifications itself, so
// the clear calls have nothing to remove.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    /** The broadcasts the push service sends the app's receiver, and their extras. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The notification's text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** The push's custom fields, as a JSON object. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean sDebugMode;
    private static boolean sInitialized;
    private static boolean sStopped;
    private static boolean sInForeground;
    private static int sLatestNotificationNumber = 5;
    private static String sAlias;
    private static final SparseArray<CustomPushNotificationBuilder> sBuilders = new SparseArray<>();

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        sInitialized = true;
        sStopped = false;
        log("init");
    }

    public static void onResume(Context context) {
        sInForeground = true;
    }

    public static void onPause(Context context) {
        sInForeground = false;
    }

    public static void resumePush(Context context) {
        sStopped = false;
        log("push resumed");
    }

    public static void stopPush(Context context) {
        sStopped = true;
        log("push stopped");
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void clearLocalNotifications(Context context) {
    }

    /** The real client asks for the permissions it needs; the stand-in needs none. */
    public static void requestPermission(Context context) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        sLatestNotificationNumber = maxNum;
    }

    public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
        sBuilders.put(builderId, builder);
    }

    /** Keeps the alias and answers gotResult(0, alias, null) on the main thread, as the service would. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        sAlias = alias;
        log("alias " + alias);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    private static void log(String msg) {
        if (sDebugMode) {
            Log.d(TAG, msg + (sInitialized ? "" : " (not initialised)"));
        }
    }
}
