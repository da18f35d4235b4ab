/*
 * Drives the screen for setting a new gesture password against a gesture module. Attaching the
 * view installs this presenter as the module's callback and sets a red header prompting for a new
 * gesture. onGestureFirstCreated switches the header text and colour to the confirm-gesture
 * prompt. After a request, errcode "0" calls startActivity, while a mapped error or a network
 * failure shows a retry dialog. SetGesturePresenter reuses all of this and overrides only
 * startActivity.
 */
package com.pb.camera.mvp.gesture;

import android.content.Intent;
import android.graphics.Color;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.minterface.IGertureModule;
import com.pb.camera.minterface.IGestureView;
import com.pb.camera.minterface.IPresenter;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

public class ResetPresenter implements IPresenter,RequestCallBack{

    /**
     * Protected so SetGesturePresenter can open its own screen through the view.
     */
    protected IGestureView mGestureView;
    private IGertureModule mGertureModule;

    public ResetPresenter(IGertureModule gertureModule) {
        mGertureModule = gertureModule;
    }

    @Override
    public void setIGestureView(IGestureView gestureView) {
        mGestureView = gestureView;
        mGertureModule.setPresenter(this);
        mGertureModule.setRequestCallBack(this);
        mGestureView.setHeaderText(App.getInstance().getString(R.string.set_new_gesture));
        mGestureView.setHeaderColo(Color.RED);
    }

    @Override
    public void register(String gesture) {
        if(gesture!=null&&(!gesture.equals(""))){
            mGestureView.showProgressDialog();
            mGertureModule.register(gesture);
        }
    }

    @Override
    public void startActivity(Intent intent, Class className, boolean finish) {
        // Ignores its arguments and passes a null intent and class, with finish set to true, to
        // the view.
        mGestureView.startActivity(null,null,true);
    }

    @Override
    public void onGestureFirstCreated() {
        mGestureView.setHeaderColo(Color.parseColor(App.getInstance().getString(R.string.textcolor_makesure_gesture_)));
        mGestureView.setHeaderText(App.getInstance().getString(R.string.please_makesure_gesture));
    }


    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        mGestureView.dismissProgressDialog();
        String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
        if(!errcode.equals("0")){
            String msg = JsonAnalyle.getErrMsg(errcode);
            if(msg!=null&&!msg.equals("")){
                mGestureView.showToast(msg);
                // Unlike RegisterPresenter, the server message goes only to the toast; the dialog
                // always asks whether to retry.
                mGestureView.showErrorDialog("设置失败", "是否重试");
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
        // Unlike RegisterPresenter's failure path, no toast is shown: only the progress dialog is
        // closed and a retry dialog is opened.
        mGestureView.showErrorDialog("设置失败", "是否重试");
    }
}
