/*
 * Sends GET requests to delete, rename or reload the devices of a group, and reports each result
 * through one of three listener interfaces. Each request ends in one of three ways: success, when
 * the parsed errcode equals JsonAnalyle.sucess; a server error, which passes that errcode on; or a
 * transport failure, which passes the HttpException and message. On success, delete and rename
 * also update the cached RoomDeviceManager for the device's group before notifying, so local state
 * follows the server. Listeners are optional: if one is unset, its outcomes are dropped.
 */
package com.pb.camera.mvp.equipmentmanager;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.RoomEquipment;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Url;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.List;

/**
 * 设备管理model层
 *
 */
public class EquipmentManagerModule {
    /**
     * Set through the setters below; each may be null, and every callback checks for null before
     * using it.
     */
    private DeleteListener mDeleteListener;
    private RenameListener mRenameListener;
    private RefreshListener mRefreshListener;

    /**
     * One HttpUtils instance is shared by all three requests.
     */
    private HttpUtils httpUtils = new HttpUtils();

    public void setmRenameListener(RenameListener mRenameListener) {
        this.mRenameListener = mRenameListener;
    }

    public void setmDeleteListener(DeleteListener mDeleteListener) {
        this.mDeleteListener = mDeleteListener;
    }

    public void setmRefreshListener(RefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
    }



    /**
     * 删除设备
     *
     * @param equipment
     */
    public void deleteEquipment(final Equipment equipment, boolean idDelete) {
        // The flag sent to the server: "1" when idDelete is true, otherwise "0". For example,
        // deleteEquipment(eq, true) puts "1" into the URL.
        String fg = "0";//0不勾选，1勾选
        if (idDelete) {
            fg = "1";
        }
        // The URL carries the current user id, the group id, the device ids, the device types and
        // the flag.
        final String url = Url.removeEquipment1(App.getInstance().getUserId_2(), equipment.getGroupid(), equipment.getDids(), equipment.getDtypes(), fg);
        Log.i("123", "删除设备的地址" + url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123", "删除设备的结果" + responseInfo.result.toString());
                String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                if (JsonAnalyle.sucess.equals(errcode)){
                    // The cache changes only after the server confirms. If no manager exists for
                    // this group, the cache step is skipped but success is still reported.
                    RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(equipment.getGroupid());
                    if (rdm != null){
                        rdm.deleteDevice(equipment.getDids());
                    }
                    // The listener runs after the cache update, so a view that refreshes on this
                    // callback no longer sees the removed device.
                    if(mDeleteListener != null) mDeleteListener.onDeleteSucess();
                }else{
                    if(mDeleteListener != null) mDeleteListener.onDeleteError(errcode);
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
                // Network-level failure, kept apart from onDeleteError, which carries the server's
                // errcode.
                if(mDeleteListener != null) mDeleteListener.onDeleteFail(error, msg);
            }
        });
    }

    /**
     * 重命名设备
     *
     * @param newName
     */
    public void renameEquipment(final String newName, final Equipment equipment) {
        // The rename URL has no group id; the group id is used only to find the local cache entry
        // on success.
        String url = Url.replaceEquipmentOtherName1(App.getInstance().getUserId_2(), equipment.getDids(), newName, equipment.getDtypes());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        Log.i("123", "重命名设备结果" + responseInfo.result.toString());
                        String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                        if (JsonAnalyle.sucess.equals(errcode)) {
                            RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(equipment.getGroupid());
                            if (rdm != null) {
                                // Only the cached name of the devices matching getDids() changes;
                                // the cached list itself keeps its size.
                                rdm.renameDevice(newName, equipment.getDids());
                            }
                            if(mRenameListener != null) mRenameListener.onRenameSucess();

                        } else {
                            if(mRenameListener != null) mRenameListener.onRenameError(errcode);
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
                        if(mRenameListener != null) mRenameListener.onRenameFail(error, msg);
                    }
                }

        );
    }

    /**
     * 刷新设备
     *
     * @param gid
     */
    public void refreshEquipment(String gid) {
        // Refresh leaves the local cache untouched and hands the parsed device list straight to
        // the listener.
        String url = Url.requestGroupEquipment(gid, App.getInstance().getUserId_2());
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123", "下拉的结果" + responseInfo.result.toString());
                // The whole body is parsed into RoomEquipment, and both the errcode and the device
                // list are read from that one object.
                RoomEquipment re = (RoomEquipment) JsonUtil.parseJsonToBean(responseInfo.result.toString(), RoomEquipment.class);
                if (JsonAnalyle.sucess.equals(re.getErrcode())) {
                    if(mRefreshListener != null) mRefreshListener.onRefreshSucess(re.getData());
                } else {
                    if(mRefreshListener != null) mRefreshListener.onRefreshError(re.getErrcode());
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
                if(mRefreshListener != null) mRefreshListener.onRefreshFail(error, msg);
            }
        });
    }


    /**
     * Outcomes of refreshEquipment: the device list on success, the server errcode on error, or
     * the transport exception and message.
     */
    public interface RefreshListener{
        void onRefreshSucess(List<Equipment> equipments);
        void onRefreshError(String errcode);
        void onRefreshFail(Exception e, String msg);
    }

    public interface RenameListener{
        void onRenameSucess();
        void onRenameError(String errcode);
        void onRenameFail(Exception e, String msg);
    }

    public interface DeleteListener{
        void onDeleteSucess();
        void onDeleteError(String errcode);
        void onDeleteFail(Exception e, String msg);
    }
}
