/*
 * Keeps process-wide state for the app: the logged-in user's fields, a lock-pattern helper, the
 * decoder choice, and lists of activities kept current by lifecycle callbacks. onCreate publishes
 * the instance for getInstance and registers the callbacks before any activity starts. It then
 * brings up the device platform, user info, image loading, crash reporting and push, and starts
 * location. The callbacks track activities between resume and stop, raise isPausedReceiveTask when
 * none remain visible, and clear it on the next resume. Helpers give screen size, status bar
 * height and a character filter.
 */
package com.pb.camera.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pb.camera.lock.LockPatternUtils;
import com.pb.camera.roommanager.InitialApp;
import com.pb.camera.utils.LocationUtils;
import com.pb.camera.utils.Logger;
import com.pb.camera.work.BuglyManger;
import com.pb.camera.work.JpushManger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;


public class App extends Application {
    /**
     * Set in onCreate and read by getInstance.
     */
    private static App mInstance;
    private static final String TAG = "App";
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 密码
     */
    private String password;
    /**
     * 微信id
     */
    private String openId;
    /**
     * 用户昵称
     */
    private String account;
    /**
     * 用户邮箱
     */
    private String email;
    /**
     * 用户手势密码
     */
    private String gesture;

    private LockPatternUtils mLockPatternUtils;

    /**
     * Stays true until setmUseNewDecoder changes it.
     */
    private boolean mUseNewDecoder = true;

    /**
     * 获取所有的Activity
     */
    public ArrayList<Activity> getAllActivity() {
        // Returns the tracked list itself, not a copy, so callers see later additions and removals
        // made by the lifecycle callbacks.
        return mAllActivitys;
    }

    /**
     * 获取用户ID
     */
    public String getUserId_2() {
        return userId;
    }

    /**
     * 设置用户ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取邮件地址
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置邮件地址
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getGesture() {
        return gesture;
    }

    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取App的变量
     */
    public static App getInstance() {
        if (null != mInstance) {
            return mInstance;
        } else {
            return new App();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String model = Build.MODEL;
        String brand = Build.BRAND;
        Logger.d(TAG, "手机品牌" + brand + "手机型号" + model);

        // Published before the rest of setup, so code run during setup can reach this instance
        // through getInstance.
        mInstance = this;
        mLockPatternUtils = new LockPatternUtils(this);

        // Registered before any activity exists, so every created activity is recorded.
        registerLifeCycleCallback();

        InitialApp.initIotcPlatform();
        InitialApp.initUserInfo(this);

        // 初始化图片加载框架
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // 异常处理，不需要处理时注释掉这两句即可！
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        //初始化bugly
        BuglyManger.getBuglyManger().initBugly(this);

        //初始化极光推送
        JpushManger.getJpushMangerr().initJpush(this);
        // JPush is initialised before it is started, then asked for permission, given a notice
        // limit, and cleared of old notices.
        JpushManger.getJpushMangerr().startJpush(getApplicationContext());
        JpushManger.getJpushMangerr().requestPermission(getApplicationContext());
        JpushManger.getJpushMangerr().setMaxReceiveNotices(getApplicationContext());
        JpushManger.getJpushMangerr().clearAllNotices(getApplicationContext());

        LocationUtils.getInstance().startLoction();
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        try {

            final int localStatusBarHeight;
            // Looks up the platform's internal status_bar_height dimension id by reflection, then
            // resolves it to pixels with the given context's resources; any failure along the way,
            // such as the class or field being absent, yields 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            localStatusBarHeight = context.getResources().getDimensionPixelSize(x);

            return localStatusBarHeight;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 字符过滤
     *
     * @param str String
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Removes slash, colon, asterisk, question mark, angle brackets, pipe, double quote,
        // newline and tab, then trims; for example " a/b:c? " becomes "abc". The backslash in the
        // pattern only escapes the colon, so backslashes are kept.
        String regEx = "[/\\:*?<>|\"\n\t]"; // 要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        String replaceString = p.matcher(str).replaceAll("").trim();
        return replaceString;
    }

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    /**
     * 生命周期
     */
    private ArrayList<Activity> mAllActivitys = new ArrayList<Activity>();
    private ArrayList<Activity> mAllAliveActivitys = new ArrayList<Activity>();
    private boolean isPausedReceiveTask;

    /**
     * 获取手机宽度
     */
    public int getWindowWidht() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取手机高度
     */
    public int getWindowHeigth() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    private void registerLifeCycleCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity stays listed until it is destroyed, whether it is visible
                // or not.
                mAllActivitys.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "Activity: " + activity.getLocalClassName() + " -- started.");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "Activity: " + activity.getLocalClassName() + " -- resumed.");
                synchronized (this) {
                    // Resumed activities form the visible set that decides the receive-task flag.
                    addAliveActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "Activity: " + activity.getLocalClassName() + " -- paused.");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "Activity: " + activity.getLocalClassName() + " -- stoped.");
                // Stop, not pause, drops an activity from the visible set, so moving between two
                // activities keeps the set non-empty, because the new one resumes before the old
                // one stops.
                checkActivitiesToPauseReceiveTask(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d(TAG, "Activity: " + activity.getLocalClassName() + " -- saved.");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (this) {
                    Logger.d(TAG, "Activity: " + activity.getLocalClassName() + " -- destoryed.");
                    mAllActivitys.remove(activity);
                }
            }
        });
    }


    private void addAliveActivity(Activity a) {
        // A resume into an empty visible set while paused clears the flag; for example, [] with
        // the flag true becomes [A] with the flag false.
        if (isPausedReceiveTask && mAllAliveActivitys.size() == 0) {
            isPausedReceiveTask = false;
        }

        // Skips duplicates, since an activity can resume again after a pause without having
        // stopped.
        if (!mAllAliveActivitys.contains(a)) {
            mAllAliveActivitys.add(a);
        }
    }

    private void checkActivitiesToPauseReceiveTask(Activity a) {
        synchronized (this) {
            removeAliveActivity(a);
            // The flag rises only when the last visible activity stops: with [A, B], stopping A
            // leaves [B] and no change, and stopping B leaves [] and sets it.
            if (mAllAliveActivitys.size() == 0) {
                isPausedReceiveTask = true;
            }
        }
    }

    private void removeAliveActivity(Activity a) {
        mAllAliveActivitys.remove(a);
    }

    /**
     *是否使用新的软解码库*/
    public boolean ismUseNewDecoder() {
        return mUseNewDecoder;
    }

    public void setmUseNewDecoder(boolean mUseNewDecoder) {
        this.mUseNewDecoder = mUseNewDecoder;
    }

}
