/*
 * Checks a server for a newer app version. getTheLatestVersion sends a GET; on success it
 * validates the JSON with JsonAnalyle, reads its "version" and "info" fields and compares that
 * version with the installed versionName. checkVersion reports the outcome to the
 * HasNewVersionListener, which is only notified if set before the response arrives. Network
 * failures and rejected JSON are only logged or ignored, so the listener hears nothing in those
 * cases.
 */
package com.pb.camera.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.Map;

public class UpdateAppUtils {


    private Context context;
    private HttpUtils httpUtils;
    private HasNewVersionListener versionListener;

    public UpdateAppUtils(Context context) {
        this.context = context;
        httpUtils = new HttpUtils();
    }


    /**
     * @param url 后台服务器获取最新版本信息的链接
     */
    public void getTheLatestVersion(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }


            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("123", "获取最新版本的信息" + responseInfo.result);

                // A false result from jsonAnalyse ends handling without notifying the listener.
                boolean result = JsonAnalyle.jsonAnalyse(
                        responseInfo.result.toString(), null, null, null);
                if (!result) {
                    return;
                } else {
                    Map<String, Object> updateapp = JsonAnalyle
                            .getUpdateAPPInfo(responseInfo.result.toString());
                    String new_version = updateapp.get("version").toString();
                    String old_version = getVersionName();
                    String info = updateapp.get("info").toString();
                    checkVersion(old_version, new_version, info);
                }

            }


            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("123", "获取最新版本的信息失败" + error.getMessage());

            }
        });
    }


    /**
     * 获取当前程序的版本
     */
    private String getVersionName() {
        // Returns this package's versionName, or null if the package lookup fails, which makes
        // checkVersion return false.
        PackageManager pm = context.getPackageManager();
        PackageInfo packinfo = null;
        String version = null;
        try {
            packinfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packinfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param old_versionName 老版本
     * @param new_versionName 最新版本
     * @param info            版本信息
     * @return 是否有新版本，结果同时通过回调通知外部
     */
    private boolean checkVersion(String old_versionName, String new_versionName,
                                 String info) {

        Log.i("123", "new" + new_versionName + "old" + old_versionName);
        // Null on either side returns false without a listener call; every other path notifies the
        // listener exactly once.
        if (old_versionName == null || new_versionName == null) {
            return false;
        }
        // Segments are split on literal dots and compared numerically from left to right: old
        // 1.2.9 against new 1.3 finds 3 > 2 at the second segment and reports an update.
        String[] old_res = old_versionName.split("\\.");
        String[] new_res = new_versionName.split("\\.");
        boolean update_flag = false;
        // The common length is compared first; with an equal prefix, extra remote segments mean an update.
        int length = Math.min(old_res.length, new_res.length);
        int i = 0;
        for (; i < length; i++) {
            // A non-numeric segment such as 2-beta throws NumberFormatException and is reported as
            // no update.
            try {
                int old_t = Integer.parseInt(old_res[i]);
                int new_t = Integer.parseInt(new_res[i]);
                if (new_t > old_t) {
                    update_flag = true;
                    if (versionListener != null) {
                        versionListener.onHasNewVersion(new_versionName, info,
                                update_flag);
                    }
                    return update_flag;
                } else if (new_t < old_t) {
                    // A lower remote segment stops the loop with i below length, which makes the
                    // check after the loop false; old 1.3 against new 1.2.5 gives no update.
                    break;
                }
            } catch (Exception e) {
                update_flag = false;
                if (versionListener != null) {
                    versionListener.onHasNewVersion(new_versionName, info,
                            update_flag);
                }
                return update_flag;
            }
        }
        // Reached with an equal common prefix or after a break. Old 1.2 against new 1.2.1 gives i
        // == 2 and a longer remote list, so an update, while equal versions give false.
        update_flag = i == length && new_res.length > old_res.length;
        if (versionListener != null) {
            versionListener.onHasNewVersion(new_versionName, info,
                    update_flag);
        }
        return update_flag;
    }


    public void setVersionListener(HasNewVersionListener versionListener) {
        this.versionListener = versionListener;
    }

    public interface HasNewVersionListener {
        void onHasNewVersion(String new_version, String info, boolean hasNew);
    }

}
