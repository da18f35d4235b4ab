/*
 * Callback contract for a gesture-creation request: failure, success, progress-dialog control, and
 * a boolean hook that receives the created image's URL.
 */
package com.pb.camera.minterface;

import android.app.Activity;

import com.pb.camera.work.HttpException;
import com.pb.camera.work.ResponseInfo;

public interface CreateGestureInterface {
    void onFail(HttpException e, String s, Activity activity);

    void onSucess(ResponseInfo<String> stringResponseInfo, Activity activity);

    void showProgressDialog();

    void dismissProgressDialog();

    boolean onCraeteGestureSucess(String imageUrl, Activity activity);
}
