/*
 * Follows the same gesture-setting flow as ResetPresenter, except that on success it asks the view
 * to open HomePageActivity with finish set, instead of passing nulls to the view.
 */
package com.pb.camera.mvp.gesture;

import android.content.Intent;

import com.pb.camera.HomePageActivity;
import com.pb.camera.minterface.IGertureModule;

public class SetGesturePresenter extends ResetPresenter {

    public SetGesturePresenter(IGertureModule gertureModule) {
        super(gertureModule);
    }

    @Override
    public void startActivity(Intent intent, Class className, boolean finish) {
        Intent mIntent = new Intent();
        mGestureView.startActivity(mIntent, HomePageActivity.class, true);
    }
}
