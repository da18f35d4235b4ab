package com.pb.camera;

import android.content.Context;

import com.pb.camera.application.App;
import com.pb.camera.constants.MyContants;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.Url;
import com.pb.camera.work.HttpUtilsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.Request;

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

    /** A GET to the stand-in, as the app sends it (path and query), returning the body. */
    static String get(String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url("https://" + backend.host() + pathAndQuery).build();
        return HttpUtilsHelper.getHelper().client.newCall(request).execute().body().string();
    }

    /** Registers a user on the stand-in as the app's register flow does; returns its userid. */
    static String newUser(String phone, String account, String password, String gesture) throws Exception {
        String app = "/cgi-bin/appserver/AppAction?function=";
        get(app + "Getcode&m=" + phone + "&p=1");
        get(app + "ValidateCode&m=" + phone + "&v=" + backend.lastSmsCode(phone));
        String reply = get(app + "Register&m=" + phone + "&u=" + account + "&p="
                + URLEncoder.encode(Encryption.encode(password), "utf-8") + "&e=&t=test&g=" + gesture + "&r=android");
        return reply.replaceAll(".*\"userid\":\"?([^\",}]*).*", "$1");
    }

    /** Registers a user and leaves the app signed in as LogInActivity leaves it; returns the userid. */
    static String signedIn(String phone, String account, String password, String gesture) throws Exception {
        String userid = newUser(phone, account, password, gesture);
        App app = App.getInstance();
        app.setAccount(account);
        app.setPassword(Encryption.encode(password));
        app.setGesture(gesture);
        app.setMobile(phone);
        app.setEmail("");
        app.setOpenId("");
        app.setUserId(userid);
        RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("password", Encryption.encode(password))
                .putString("gesture", gesture).putString("userid", userid).putString("mobile", phone)
                .putString("email", "").putString("openid", "").putString("initial", "true").commit();
        return userid;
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
