/*
 * Sends the gateway's home-mode requests over HTTP GET and turns each JSON response into a result
 * for one listener. Download fetches the user's modes and picks the entry for this mode and
 * gateway. Upload sends a URL the caller has already built, and delete removes a mode by its alert
 * id. The mode name and gateway given to the constructor feed every URL and match. Each operation
 * has its own listener field, read only when the response comes back, so a null listener means
 * that result is dropped.
 */
package com.pb.camera.mvp.roommode;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.Action;
import com.pb.camera.bean.AllCsAndAs;
import com.pb.camera.bean.CsAndAs;
import com.pb.camera.bean.Equipment;
import com.pb.camera.minterface.IRoomModeModule;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

/**
 *网络处理，只处理结果的自身解析，不处理加载框，不负责通知界面结果
 */
public class HomeModeModule implements IRoomModeModule {

    /**
     * One HttpUtils, made in the constructor, is shared by all three requests.
     */
    private HttpUtils httpUtils;
    private String mModeName;
    /**
     * Gateway the modes belong to. Its Dids go into the download URL and its Uids and Dtypes into
     * the delete URL. Both Uids and Dids are accepted when matching a downloaded action's device
     * id.
     */
    private Equipment mGateEquipment;
    /**
     * These stay null until their setters are called; every callback below checks for null and
     * otherwise does nothing.
     */
    private OnDowanLoadHomeModeListener onDowmnLoadCallBack;
    private OnUpLoadHomeModeListener onUploadCallBack;
    private OnDeleteHomeModeListener onDeleteHomeModeListener;


    public HomeModeModule(String modeName, Equipment gateEquipment) {
        mModeName = modeName;
        mGateEquipment = gateEquipment;
        httpUtils = new HttpUtils();
    }

    public void setOnDowmnLoadCallBack(OnDowanLoadHomeModeListener onDowmnLoadCallBack) {
        this.onDowmnLoadCallBack = onDowmnLoadCallBack;
    }

    public void setOnUploadCallBack(OnUpLoadHomeModeListener onUploadCallBack) {
        this.onUploadCallBack = onUploadCallBack;
    }

    public void setOnDeleteHomeModeListener(OnDeleteHomeModeListener onDeleteHomeModeListener) {
        this.onDeleteHomeModeListener = onDeleteHomeModeListener;
    }

    /**
     * 下载回家模式
     *
     */
    @Override
    public void downLoadHomeMode() {
        // The gateway's Dids serve as the media id in the query, and the user id comes from the
        // App singleton.
        String mediaId = mGateEquipment.getDids();
        String url = Constants.getCameraModeMessage(App.getInstance().getUserId_2(), mModeName, mediaId);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123", "设备模式" + responseInfo.result.toString());
                // A null bean means the body could not be parsed into AllCsAndAs. That case is
                // reported as error code "-1", which is kept apart from codes the server returns.
                AllCsAndAs csAndAs = JsonUtil.parseJsonToBean(responseInfo.result.toString(), AllCsAndAs.class);
                if (csAndAs == null) {
                    if (onDowmnLoadCallBack != null) {
                        onDowmnLoadCallBack.onDownloadError("-1");
                        return;
                    }
                } else {
                    String errorCode = csAndAs.getErrcode();
                    if ("0".equals(errorCode)) {
                        boolean sucess = false;
                        // Only an errcode of "0" reaches this scan. An empty or missing data list
                        // falls through to the null result below.
                        if (csAndAs.getData() != null && csAndAs.getData().size() > 0) {
                            for (int j = 0; j < csAndAs.getData().size(); j++) {
                                // An entry qualifies when its model name contains this mode name
                                // anywhere, so a longer model name that includes it also matches,
                                // and when it has at least one action. Only the first action is
                                // then checked against the gateway.
                                if (csAndAs.getData().get(j).getModel_name().contains(mModeName) && csAndAs.getData().get(j).getActions() != null
                                        && csAndAs.getData().get(j).getActions().size() > 0) {
                                    Action action = csAndAs.getData().get(j).getActions().get(0);
                                    // Device ids compare case-insensitively against either the
                                    // gateway's Uids or its Dids.
                                    if (action.getDevId().equalsIgnoreCase(mGateEquipment.getUids()) || action.getDevId().equalsIgnoreCase(mGateEquipment.getDids())) {
                                        sucess = true;
                                        if (onDowmnLoadCallBack != null) {
                                            onDowmnLoadCallBack.onDownloadSucess(csAndAs.getData().get(j));
                                        }
                                        // The first matching entry wins, and later entries are not
                                        // examined.
                                        break;
                                    }

                                }
                            }
                        }
                        // When no entry matched, the result is reported as success with null
                        // rather than as an error.
                        if (!sucess) {
                            if (onDowmnLoadCallBack != null) {
                                onDowmnLoadCallBack.onDownloadSucess(null);
                            }
                        }

                    } else {
                        //此处错误码是从接口中获取的
                        if (onDowmnLoadCallBack != null) {
                            // Any errcode other than "0" is passed on unchanged.
                            onDowmnLoadCallBack.onDownloadError(errorCode);
                            return;
                        }
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures go to onFail. This is separate from onDownloadError, which
                // covers unparsable or non-zero responses.
                if (onDowmnLoadCallBack != null) {
                    onDowmnLoadCallBack.onFail(error, msg);
                }
            }
        });
    }

    /**
     * 上传回家模式
     */
    @Override
    public void upLoadHomeMode(String modeUrl) {

        // The caller supplies the complete URL; nothing from the mode name or gateway is added
        // here.
        httpUtils.send(HttpRequest.HttpMethod.GET, modeUrl, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123", "模式结果" + responseInfo.result.toString());
                 // The errcode is not judged here. Any value, including a failure code, goes to
                 // onUploadSucess and the listener decides.
                 String errorCode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                if (onUploadCallBack != null) {
                    onUploadCallBack.onUploadSucess(errorCode);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (onUploadCallBack != null) {
                    onUploadCallBack.onFail(error, msg);
                }
            }
        });

    }

    /**
     * 删除请求事件
     */
    @Override
    public void deleteHomeMode(String alertId) {
        // Targets the mode by alert id, scoped to the current user and to the gateway's Uids and
        // device type.
        String deleteUrl = Constants.deleteCameraMode(alertId, App.getInstance().getUserId_2(), mGateEquipment.getUids(), mGateEquipment.getDtypes());
        httpUtils.send(HttpRequest.HttpMethod.GET, deleteUrl, new RequestCallBack<String>() {


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // As with upload, the errcode is forwarded without being checked.
                String errorCode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                if (onDeleteHomeModeListener != null) {
                    onDeleteHomeModeListener.onDeleteSucess(errorCode);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (onDeleteHomeModeListener != null) {
                    onDeleteHomeModeListener.onFail(error, msg);
                }
            }
        });
    }

    /**
     * onUploadSucess receives the server errcode whether or not it means success; onFail covers
     * transport errors.
     */
    public interface OnUpLoadHomeModeListener {
        public void onFail(Exception error, String msg);

        public void onUploadSucess(String errorCode);

    }

    /**
     * onDownloadSucess receives null when no entry matched the mode name and gateway.
     */
    public interface OnDowanLoadHomeModeListener {
        public void onDownloadError(String errorCode);

        public void onDownloadSucess(CsAndAs csaa);

        public void onFail(Exception error, String msg);
    }

    public interface OnDeleteHomeModeListener {
        public void onDeleteSucess(String errorCode);

        public void onFail(Exception error, String msg);
    }


}
