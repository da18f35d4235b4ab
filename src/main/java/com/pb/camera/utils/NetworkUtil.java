/*
 * Reports whether mobile data is on by looking up a ConnectivityManager method by name through
 * reflection and calling it.
 */
package com.pb.camera.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * 移动数据是否打开（ConnectivityManager.getMobileDataEnabled，args 为其参数）；无法读取时为 false
     */
    public static boolean getMobileDataState(Context context, Object[] args) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?>[] argTypes = null;
            if (args != null) {
                argTypes = new Class<?>[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Parameter types come from the arguments' runtime classes. A boxed Integer
                    // does not match an int parameter, and a null element throws here; either way
                    // the result is false. A null args array looks up the no-argument method.
                    argTypes[i] = args[i].getClass();
                }
            }
            Method method = cm.getClass().getMethod("getMobileDataEnabled", argTypes);
            return (Boolean) method.invoke(cm, args);
        } catch (Exception e) {
            // A missing method, a non-Boolean result or any other failure all give false, so false
            // means either off or unknown.
            return false;
        }
    }
}
