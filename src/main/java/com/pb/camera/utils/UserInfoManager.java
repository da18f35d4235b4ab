/*
 * Keeps the signed-in user's account fields (account, password, gesture, openid, email, mobile,
 * userid) in two places: the SharedPreferences file "itisforlife" and the setters of the App
 * singleton. initUserInfo copies the file into App, and updateUserInfo writes a UserInfo into
 * memory first and then into the file. The password and gesture updaters write one key to both
 * places, while changePhone writes only the file. Every read falls back to the string "default"
 * for a missing key, and all methods use the same file name and key strings, so a renamed key must
 * change everywhere.
 */
package com.pb.camera.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pb.camera.application.App;
import com.pb.camera.bean.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @description 用户信息保存的工具类,保存账号,密码,手势密码,手机号,邮箱等信息
 *
 */
public class UserInfoManager {

    //修改用户密码
    public static void updateUserPassword(String newPassword) {
        Application application = App.getInstance();
        //修改app单例里的用户密码
        updateUserPassword(application, newPassword);
    }

    //修改用户密码
    private static void updateUserPassword(Application application, String newPassword) {
        // A null or non-App instance makes the method return silently, changing neither the file
        // nor memory.
        if (application != null && application instanceof App) {
            App App = (App) application;
            SharedPreferences pre = application.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("password", newPassword);
            // commit writes to disk synchronously on the calling thread before the in-memory copy
            // changes; its boolean success result is ignored.
            editor.commit();
            //修改app单例里的用户密码
            App.setPassword(newPassword);
        }
    }

    //更新账户手势密码
    public static void updateGesturePassword(String newGesture) {
        Application application = App.getInstance();
        //修改app单例里的账号手势密码
        updateGesturePassword(application, newGesture);
    }

    //更新账户手势密码
    private static void updateGesturePassword(Application application, String newGesture) {
        // Same guard as the password update: a null or non-App instance leaves the stored and
        // in-memory gesture untouched.
        if (application != null && application instanceof App) {
            App App = (App) application;
            SharedPreferences pre = application.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("gesture", newGesture);
            editor.commit();
            //修改app内存单例里的账号手势密码
            App.setGesture(newGesture);
        }
    }

    //初始化单例的用户信息
    public static void initUserInfo(Application application) {
        if (application != null && application instanceof App) {
            App App = (App) application;
            // Each missing key yields "default", so on a fresh install every App field holds
            // "default" rather than null.
            SharedPreferences pre = application.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
            //获取账号
            String account = pre.getString("account", "default");
            //获取密码
            String password = pre.getString("password", "default");
            //获取手势
            String gesture = pre.getString("gesture", "default");
            //获取微信openId
            String openId = pre.getString("openid", "default");
            //获取邮箱
            String email = pre.getString("email", "default");
            //获取手机号
            String mobile = pre.getString("mobile", "default");
            //获取用户id
            String userid = pre.getString("userid", "default");
            // userid is passed before email and mobile to match the private overload's parameter
            // order; since every parameter is a String, a swapped argument would compile and
            // silently store values in the wrong fields.
            updateAppUserInfo(account, password, gesture, userid, email, mobile, openId, App);
        }
    }

    //更新单例保存的用户的账号信息
    private static void updateAppUserInfo(String account, String password, String gesture, String userId,
                                          String email, String mobile, String openId, App application) {
        application.setAccount(account);
        application.setPassword(password);
        application.setOpenId(openId);
        application.setGesture(gesture);
        application.setMobile(mobile);
        application.setEmail(email);
        application.setUserId(userId);
    }

    //更新单例保存的用户的账号信息
    public static void updateAppUserInfo(String account, String password, String gesture, String userId, String email, String mobile, String openId) {
        App application = App.getInstance();
        // Changes only the in-memory copy; call saveUserMessage too if the values must survive a
        // restart.
        updateAppUserInfo(account, password, gesture, userId, email, mobile, openId, application);
    }

    //将用户信息保存到sharePreferences中
    public static void saveUserMessage(String account, String password, String gesture, String userId, String email, String mobile, String openId) {
        App application = App.getInstance();
        SharedPreferences pre = application.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("account", account);
        editor.putString("password", password);
        editor.putString("gesture", gesture);
        editor.putString("openid", openId);
        editor.putString("email", email);
        editor.putString("userid", userId);
        editor.putString("mobile", mobile);
        // All seven keys go out in one commit, so a later initUserInfo or getUserInfo reads back
        // exactly these values; a null argument removes its key in Android, which then reads back
        // as "default".
        editor.commit();

    }

    //密码加密
    public static String passwordEncode(String passWord) {
        String password = Encryption.encode(passWord);
        return password;
    }

    //url转码
    public static String urlEncode(String str) {
        String account = "";
        try {
            // Form-style UTF-8 encoding, e.g. "a b@c" becomes "a+b%40c", so the value can be
            // placed in the query strings built elsewhere.
            account = URLEncoder.encode(
                    new String(str), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The empty string is returned only when the encoding call throws.
        return account;
    }

    //修改用户电话号码,重新设置新的电话号码
    public static void changePhone(String mobile) {
        App application = App.getInstance();
        SharedPreferences pre = application.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("mobile", mobile);
        // Only the stored mobile changes; App's in-memory mobile keeps its old value until
        // initUserInfo or updateAppUserInfo runs again.
        editor.commit();
    }


    //获取用户信息，需传入Context对象
    public static UserInfo getUserInfo(Context context){
        UserInfo userInfo = new UserInfo();
        // Reads the file through the caller's Context rather than App, so the result reflects the
        // last commit even when the App fields have not been refreshed.
        SharedPreferences pre = context.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);

        userInfo.account = pre.getString("account","default");
        userInfo.password = pre.getString("password","default");
        userInfo.gesture = pre.getString("gesture","default");
        userInfo.openid = pre.getString("openid","default");
        userInfo.email = pre.getString("email","default");
        userInfo.mobile = pre.getString("mobile","default");
        userInfo.userid = pre.getString("userid","default");
        return userInfo;
    }

    //更新用户信息
    public static void updateUserInfo(UserInfo userInformation){
        // A null argument leaves both copies unchanged; otherwise memory is updated before the
        // file, using the same field-to-key mapping as saveUserMessage.
        if (userInformation == null){
            //判断如果userInformation为空，则不予以处理
            return;
        }
        //更新内存单例中的用户信息
        updateAppUserInfo(
                userInformation.account,
                userInformation.password,
                userInformation.gesture,
                userInformation.userid,
                userInformation.email,
                userInformation.mobile,
                userInformation.openid,
                App.getInstance());
        //更新本地存储中的用户信息
        saveUserMessage(
                userInformation.account,
                userInformation.password,
                userInformation.gesture,
                userInformation.userid,
                userInformation.email,
                userInformation.mobile,
                userInformation.openid);
    }

}
