package com.pb.camera;

import com.pb.camera.constants.MyContants;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.Url;
import com.pb.camera.work.HttpUtilsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;

/** Base of the app's tests: the backend stand-in for the class, host settings, and idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static Backend backend;

    @BeforeClass
    public static void startServer() throws Exception {
        backend = startBackend();
    }

    @AfterClass
    public static void stopServer() {
        backend.stop();
    }

    /** Starts the stand-in and points every host setting of the app at it. */
    static Backend startBackend() throws Exception {
        Backend b = Backend.start();
        Url.SERVER = Constants.SERVER = Constants.ALERT_SERVER = Constants.PICTURE_SERVER
                = Constants.REPLY_SERVER = b.host();
        MyContants.IMAGE_SERVER = MyContants.CAM_INFO_SERVER = b.httpHost();
        return b;
    }

    /** Runs the main looper over the given (fake) time, letting background work finish in between. */
    static void idle(long time, TimeUnit unit) {
        for (long step = 0; step < unit.toMillis(time); step += 100) {
            settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /** Lets the HTTP calls in flight end and runs what they posted to the main thread. */
    static void settle() {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (HttpUtilsHelper.getHelper().client.dispatcher().runningCallsCount() == 0) break;
            sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the condition holds (at most 10 s of real time). */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle();
            sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
