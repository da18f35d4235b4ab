/*
 * Starts the backend, resolves the launcher activity from the manifest and follows the screens
 * that activity starts by itself, at most five, idling six seconds on each. Each opened screen is
 * printed, then the visible non-empty texts of the last one, and the backend is stopped.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): starts the backend stand-in, points the app's host settings at it,
 * launches the manifest's MAIN/LAUNCHER activity with App created from the manifest, follows the
 * screens it opens by itself and reports the one it reached. Run with
 * {@code mvn -B -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = AppTestCase.startBackend();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity; with none it throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = null;
        // Ends when a screen starts nothing or after five hops, so screens that keep opening
        // others cannot loop forever.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("[start] opened " + cls.getName());
            // Six seconds lets each screen's timers and background requests run before its started
            // intent is read.
            AppTestCase.idle(6, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[start] reached " + activity.getClass().getName() + ", showing:" + texts);
        backend.stop();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // An invisible view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
