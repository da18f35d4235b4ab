/*
 * View contract for home modes: progress-dialog control, the downloaded CsAndAs result, toasts by
 * text or resource id, and the delete outcome.
 */
package com.pb.camera.minterface;

import com.pb.camera.bean.CsAndAs;

public interface IRoomModeView {

    void showProgressDialog();

    void dismissProgressDialog();

    void handleDownLoadHomeMode(CsAndAs csAndAs);
    void showToast(String s);
    void showToast(int res);

    void onDeleteSucess(String s);

    void onDeleteError(String errorMsg);
}
