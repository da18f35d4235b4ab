/*
 * Presenter contract covering registration by name, the gesture view it drives, activity
 * navigation and a first-gesture-created notification.
 */
package com.pb.camera.minterface;

import android.content.Intent;

public interface IPresenter {
    void register(String name);

    void setIGestureView(IGestureView iGestureView);

    void startActivity(Intent intent, Class clz, boolean isGesture);

    void onGestureFirstCreated();
}
