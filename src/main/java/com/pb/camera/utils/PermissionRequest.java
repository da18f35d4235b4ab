/*
 * Opens a screen where the user can grant this app's permissions. It first tries a brand-specific
 * security screen, currently only for Meizu, and falls back to the system's app details settings.
 * It returns whether any activity was started.
 */
package com.pb.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pb.camera.application.App;

public class PermissionRequest {

    public static boolean gotoSecurityCenter(Context context) {
        boolean isGoto = gotoSecurity(context);
        if (!isGoto) {
            try {
                Intent localIntent = new Intent();
                // NEW_TASK lets startActivity work when the given context is not an Activity, such
                // as an application context.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", App.getInstance().getPackageName(), null));
                context.startActivity(localIntent);
                isGoto = true;
            } catch (Exception e) {
                // Reached when, for example, no activity handles the intent; the caller gets
                // false.
                isGoto = false;
                e.printStackTrace();
            }
        }
        return isGoto;
    }

    private static boolean gotoSecurity(Context context) {
        boolean isGoto = false;

        Intent intent = null;
        // The brand match ignores case, and the intent stays null on any other brand, so this
        // returns false without trying to start anything.
        if (PhoneInfoUtils.getBrand().equalsIgnoreCase("meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        }

        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.pb.camera");
            try {
                context.startActivity(intent);
                isGoto = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isGoto;
    }
}
