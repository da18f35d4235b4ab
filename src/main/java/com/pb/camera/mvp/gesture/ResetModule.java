/*
 * Sends a new gesture password for the logged-in user and updates the locally stored gesture once
 * the server accepts it. It shares the IGertureModule contract with RegisterModule, so register
 * here sets the gesture. The user id comes from App, the gesture is URL-encoded into a GET URL,
 * and the raw result is forwarded to the RequestCallBack supplied by the presenter. A null
 * gesture, or one that cannot be encoded, sends nothing and triggers no callback.
 */
package com.pb.camera.mvp.gesture;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.minterface.IGertureModule;
import com.pb.camera.minterface.IPresenter;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.UserInfoManager;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResetModule implements IGertureModule {

    private IPresenter mPresenter;
    private RequestCallBack mRequestCallBack;
    /**
     * Saved so the asynchronous handler can store the gesture that was actually sent.
     */
    private String mGesture;

    @Override
    public void register(String gesture) {
        if (gesture != null) {
            String encodeData = urlEncode(gesture);
            if (encodeData != null) {
                mGesture = gesture;
                String url = Constants.settingGesture(App.getInstance().getUserId_2(), encodeData);
                // A new client is created for each call rather than kept in a field.
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        if (mRequestCallBack != null) {
                            // The presenter hears about the reply before the stored gesture is
                            // updated.
                            mRequestCallBack.onSuccess(responseInfo);
                        }
                        String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                        // Only errcode "0" updates the saved gesture, and it is the raw gesture
                        // that is stored, not its encoded form.
                        if (errcode.equals("0")) {
                            UserInfoManager.updateGesturePassword(mGesture);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (mRequestCallBack != null) {
                            mRequestCallBack.onFailure(error, msg);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setPresenter(IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setRequestCallBack(RequestCallBack callBack) {
        mRequestCallBack = callBack;
    }

    /**
     * Returns null on UnsupportedEncodingException, and register treats that as a reason to skip
     * the request.
     */
    private String urlEncode(String data) {
        String outcome = null;
        try {
            outcome = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("===", "编码错误");
            e.printStackTrace();
        }
        return outcome;
    }

}
