/*
 * Connects a room-mode screen to HomeModeModule. Each request shows the view's progress dialog and
 * hands the work to the module. Each module callback hides the dialog and turns the result into
 * view calls or toasts. The presenter registers itself as all three module listeners, so one
 * onFail serves download, upload and delete.
 */
package com.pb.camera.mvp.roommode;

import com.pb.camera.R;
import com.pb.camera.bean.CsAndAs;
import com.pb.camera.bean.Equipment;
import com.pb.camera.minterface.IRoomModePresenter;
import com.pb.camera.minterface.IRoomModeView;
import com.pb.camera.utils.JsonAnalyle;

public class HomeModePresenter implements IRoomModePresenter, HomeModeModule.OnDowanLoadHomeModeListener, HomeModeModule.OnUpLoadHomeModeListener, HomeModeModule.OnDeleteHomeModeListener {

    private String mModeName;
    private Equipment mEquipment;
    private IRoomModeView mRoomModeView;
    private HomeModeModule mRoomModeModule;

    public HomeModePresenter(String modeName, Equipment gateEquipment, IRoomModeView roomModeView) {
        mModeName = modeName;
        mEquipment = gateEquipment;
        mRoomModeView = roomModeView;
        // The module gets the same mode name and gateway, and this presenter is registered before
        // any request can be sent.
        mRoomModeModule = new HomeModeModule(modeName, gateEquipment);
        mRoomModeModule.setOnDowmnLoadCallBack(this);
        mRoomModeModule.setOnUploadCallBack(this);
        mRoomModeModule.setOnDeleteHomeModeListener(this);
    }

    @Override
    public void downLoadHomeMode() {

        mRoomModeView.showProgressDialog();
        mRoomModeModule.downLoadHomeMode();
    }

    /**
     * 上传回家模式
     *
     * @param modeUrl
     */
    @Override
    public void upLoadHomeMode(String modeUrl) {

        mRoomModeView.showProgressDialog();
        mRoomModeModule.upLoadHomeMode(modeUrl);
    }

    /**
     * 删除回家模式
     */
    @Override
    public void deleteHomeMode(String alertId) {

        mRoomModeView.showProgressDialog();
        mRoomModeModule.deleteHomeMode(alertId);
    }

    /**
     * Shared by all three operations because their listener interfaces declare the same onFail
     * signature; it shows a generic network-error string.
     */
    @Override
    public void onFail(Exception error, String msg) {

        mRoomModeView.dismissProgressDialog();
        mRoomModeView.showToast(R.string.net_error);
    }


    @Override
    public void onDownloadError(String errorCode) {
        mRoomModeView.showToast("获取模式失败");
        mRoomModeView.dismissProgressDialog();
    }

    @Override
    public void onDownloadSucess(CsAndAs csAndAs) {

        // csAndAs is null when the server had no entry matching this mode and gateway, and the
        // view receives that null unchanged.
        mRoomModeView.handleDownLoadHomeMode(csAndAs);
        mRoomModeView.dismissProgressDialog();

    }

    @Override
    public void onUploadSucess(String errorCode) {

        // A null errcode shows no toast, but the dialog is still dismissed below.
        if (errorCode != null) {
            if (JsonAnalyle.sucess.equals(errorCode)) {
                mRoomModeView.showToast("提交成功");
            } else {
                mRoomModeView.showToast("提交失败");
            }
        }
        mRoomModeView.dismissProgressDialog();
    }


    @Override
    public void onDeleteSucess(String errorCode) {
        // Dismissed first, so the dialog closes even when errorCode is null and nothing else
        // happens.
        mRoomModeView.dismissProgressDialog();
        if (errorCode != null) {
            if (JsonAnalyle.sucess.equals(errorCode)) {
                mRoomModeView.onDeleteSucess(errorCode);
                mRoomModeView.showToast("删除成功");
            } else {
                // Failure codes go to the view with no toast shown here.
                mRoomModeView.onDeleteError(errorCode);
            }
        }
    }
}
