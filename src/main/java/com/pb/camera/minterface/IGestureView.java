package com.pb.camera.minterface;

import android.content.Intent;

/**
 * Screen operations an IPresenter drives after receiving this view through setIGestureView.
 */
public interface IGestureView {
    void startActivity(Intent intent,Class clz, boolean isFirst);
    void showProgressDialog();

    /**
     * 设置 header 的 文字
     * @param s string
     */
    void setHeaderText(String s);

    /**
     * 设置 header 的 背景颜色
     * @param color color
     */
    void setHeaderColo(int color);
    void showToast(String msg);
    void showErrorDialog(String mess, String message);
    void dismissProgressDialog();
}
