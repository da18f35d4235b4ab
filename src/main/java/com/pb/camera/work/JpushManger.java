/*
 * Singleton facade over the JPush SDK's static JPushInterface calls. Its methods forward to the
 * SDK to initialize it with debug logging and to report activity resume and pause. Others stop and
 * resume push, clear notifications, register a user alias, request permission, and set the
 * notification limit and layout. The only state it keeps is the last alias-result text, held in
 * logs.
 */
package com.pb.camera.work;

import android.content.Context;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;

import java.util.Set;

/**
 * 单例模式设计,极光推送管理者
 */
public class JpushManger {
    private static JpushManger mJpushManger = null;
    private static String TAG = "JpushManger";
    private static String logs = null;

    /**
     * Lazily creates the shared instance on first use.
     */
    public static JpushManger getJpushMangerr() {
        if (mJpushManger == null) {
            mJpushManger = new JpushManger();
        }
        return mJpushManger;
    }

    public void initJpush(Context ctx) {
        // Debug mode is switched on before init, so SDK logging is enabled in every build.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(ctx);

    }

    public void setmJpush(Context ctx) {
        JPushInterface.onResume(ctx);
    }

    public void startJpush(Context ctx) {
        JPushInterface.resumePush(ctx);
    }

    public void stopJpush(Context ctx) {
        JPushInterface.stopPush(ctx);
    }

    /**
     * 将历史通知栏里面所有和极光推送有关的信息全部删除
     *
     * @param ctx
     */
    public void clearAllNotices(Context ctx) {
        JPushInterface.clearAllNotifications(ctx);
    }

    /**
     * 删除本地通知
     *
     * @param ctx
     */
    public void clearAllLocaleNotices(Context ctx) {

        JPushInterface.clearLocalNotifications(ctx);
    }

    /**
     * 为极光推送设置别名，用户ID与设备一一对应使用
     */
    public void setJupshWithAlias(Context ctx, String sequ) {

        final String sequence = sequ;
        Logger.d("LoadActivity", "注册极光的用户别名 id" + sequence);
        // Code 0 is reported as success and 6002 as a timeout, and any other code is logged as a
        // generic failure. The outcome is only logged and stored in logs, never returned to the
        // caller.
        JPushInterface.setAlias(ctx, sequence, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {

                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        Logger.d(TAG, logs);
                        break;

                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                        Logger.d(TAG, logs);

                        break;

                    default:
                        logs = "Failed with errorCode = " + code;
                        Logger.d(TAG, logs);

                }
            }


        });
    }

    /**
     * 暂停推送
     *
     * @param ctx
     */
    public void removePushJush(Context ctx) {
        // Pairs with setmJpush, which calls onResume, to report the activity lifecycle to the SDK.
        JPushInterface.onPause(ctx);
    }


    public void requestPermission(Context ctx) {
        JPushInterface.requestPermission(ctx);
    }


    //设置最多接收极光推送的通知数为5
    public void setMaxReceiveNotices(Context ctx) {
        JPushInterface.setLatestNotificationNumber(ctx, 5);

    }

    //设置通知的风格
    public void setNoticesStyle(Context ctx) {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(ctx, R.layout.my_notices_layout,
                0, 0, R.id.text_info);
        // Registers the custom layout, with its text placed in text_info, as notification builder
        // 2.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }


}
