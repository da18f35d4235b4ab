/*
 * Connects the gesture screen to a gesture module for the sign-up flow. It checks the gesture,
 * shows a progress dialog, asks the module to register, and reacts to the result the module
 * forwards. setIGestureView must be called before register, since it stores the view and installs
 * this presenter as the module's callback. A reply with errcode "0" opens the home page, any other
 * code shows its mapped message, and a network failure shows a retry dialog.
 */
package com.pb.camera.mvp.gesture;

import android.content.Intent;

import com.pb.camera.HomePageActivity;
import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.minterface.IGertureModule;
import com.pb.camera.minterface.IGestureView;
import com.pb.camera.minterface.IPresenter;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

public class RegisterPresenter implements IPresenter,RequestCallBack {

    private IGertureModule mGertureModule;
    private IGestureView mGestureView;

    public RegisterPresenter(IGertureModule gertureModule) {
        mGertureModule = gertureModule;
    }
    @Override
    public void setIGestureView(IGestureView gestureView) {
        mGestureView = gestureView;
        mGertureModule.setPresenter(this);
        mGertureModule.setRequestCallBack(this);
    }

    @Override
    public void register(String gesture) {
        // Null or empty gestures are ignored: no dialog is shown and no request is sent.
        if(gesture!=null&&(!gesture.equals(""))){
            mGestureView.showProgressDialog();
            mGertureModule.register(gesture);
        }
    }

    @Override
    public void onGestureFirstCreated() {
    }

    @Override
    public void startActivity(Intent intent, Class className, boolean isfinfish) {
        Intent mIntent = new Intent();
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mGestureView.startActivity(mIntent, HomePageActivity.class, true);
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        mGestureView.dismissProgressDialog();
        String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
        if(!errcode.equals("0")){
            String msg = JsonAnalyle.getErrMsg(errcode);
            // When no message is mapped for the code, nothing is shown beyond closing the progress
            // dialog.
            if(msg!=null&&!msg.equals("")){
                mGestureView.showToast(msg);
                mGestureView.showErrorDialog("注册失败", msg);
            }
        }else{
            startActivity(null,null,true);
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
        mGestureView.dismissProgressDialog();
        mGestureView.showToast(App.getInstance().getString(R.string.net_error));
        mGestureView.showErrorDialog("网络不给力注册失败", "是否重试");
    }
}
