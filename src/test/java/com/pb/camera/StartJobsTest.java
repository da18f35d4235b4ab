/*
 * Drives LoadActivity under Robolectric and checks where it sends the user and which picture it
 * shows. Each test builds a fresh activity with start(), moves time on with idle, and reads the
 * next started intent from the activity's shadow. The account test writes its preferences and
 * clears App's user id before start, because the activity reads them while it is being set up. The
 * advert test needs its first start to leave the "loadpicture" preferences and the cached image,
 * which its second start then uses.
 */
package com.pb.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.pb.camera.application.App;
import com.pb.camera.utils.Encryption;
import com.pb.camera.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen: routing (J1) and the advert picture (J2). */
public class StartJobsTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so timers
     * and fetches begun in those callbacks are already running when the test gets it.
     */
    private static LoadActivity start() {
        return Robolectric.buildActivity(LoadActivity.class).setup().get();
    }

    // J1: nothing saved → after the countdown, LogInActivity (whereFrom=load)
    @Test
    public void j1_noAccountGoesToLoginAfterCountdown() {
        LoadActivity load = start();
        // Three seconds in, the countdown has not ended and nothing is started yet. The next three
        // seconds, six in all, pass its end.
        idle(3, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(load).getNextStartedActivity());
        idle(3, TimeUnit.SECONDS);
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("load", next.getStringExtra("whereFrom"));
        assertEquals("0", next.getStringExtra("errorMessage"));
        // The splash calls finish() when it routes, so it does not stay on the back stack behind
        // the login screen.
        assertTrue(load.isFinishing());
    }

    // J1: a saved account → tapping the countdown opens the gesture unlock, with App filled from prefs
    @Test
    public void j1_savedAccountGoesToGestureUnlock() throws Exception {
        String userid = signedIn("13900000101", "splash01", "secret01", "1236");
        RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE)
                .edit().putString("openid", "wx-101").commit();
        // With the in-memory id cleared, the checks below show that LoadActivity itself reloaded
        // it from preferences, not that it kept what signedIn set.
        App.getInstance().setUserId(null);
        LoadActivity load = start();
        // Tapping the countdown skips the wait, so an intent is ready without idling.
        load.findViewById(R.id.activity_load_time).performClick();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        // Because the check is an exact equality, CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertEquals(userid, App.getInstance().getUserId_2());
        // App holds the password in its encoded form, not as typed.
        assertEquals(Encryption.encode("secret01"), App.getInstance().getPassword());
        assertEquals("wx-101", App.getInstance().getOpenId());
    }

    // J2: the advert is fetched and cached on the first start, shown on the next, and opens its page
    @Test
    public void j2_advertCachedShownNextStartAndOpensPage() {
        LoadActivity first = start();
        ImageView image = (ImageView) first.findViewById(R.id.activity__load_gif);
        // With no advert cached yet, the view shows the GIF.
        assertTrue(image.getDrawable() instanceof GifDrawable);
        SharedPreferences sp = first.getSharedPreferences("loadpicture", Context.MODE_PRIVATE);
        // The advert is fetched in the background, so the test waits for its URL to be saved
        // before working out the cache path.
        waitUntil(() -> sp.contains("rec_pic_url"));
        String pic = sp.getString("rec_pic_url", null);
        // This uses the same root as the app: external storage when it is mounted, otherwise the
        // files dir. The file name is the MD5 of the picture URL plus ".png".
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : first.getFilesDir();
        File cached = new File(root, "AndroidIma/" + Encryption.MD5(pic) + ".png");
        waitUntil(() -> cached.length() > 0);
        // A loaded advert does not stop the first start from routing to login after six seconds.
        idle(6, TimeUnit.SECONDS);
        assertEquals(LogInActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        LoadActivity second = start();
        image = (ImageView) second.findViewById(R.id.activity__load_gif);
        // The second start decodes the cached file as a bitmap in place of the GIF.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        Intent web = shadowOf(second).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(sp.getString("rec_url", null), web.getStringExtra("url"));
        // The advert page must point at the test backend's host.
        assertTrue(web.getStringExtra("url").startsWith("https://" + backend.host() + "/"));
        assertEquals(sp.getString("title", null), web.getStringExtra("title"));
        // the countdown pauses while the page is open
        idle(6, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }
}
