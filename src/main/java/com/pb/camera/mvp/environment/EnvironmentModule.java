/*
 * Wraps the server calls for environment devices: listing a group's devices, deleting and renaming
 * one, reading a device's data and fetching city information. Each method builds its URL through
 * Constants, sends a GET through one shared HttpUtils, parses the JSON reply and reports through a
 * listener: onSucess when errcode equals JsonAnalyle.sucess, onErrcode for any other code, and
 * onFail for transport errors. The bean-parsing methods report system_busy when the body does not
 * parse. Delete and rename also update the in-memory room device managers before the listener
 * hears of success.
 */
package com.pb.camera.mvp.environment;

import android.util.Log;

import com.pb.camera.bean.AllEnvironment;
import com.pb.camera.bean.CityInfo;
import com.pb.camera.bean.EnvironmentData;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.mvp.mInterface.INetInterface;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EnvironmentModule {
    /**
     * Created once per module and used for every request it sends.
     */
    private HttpUtils httpUtils;

    public EnvironmentModule() {
        httpUtils = new HttpUtils();
    }

    /**
     * Success hands over the whole parsed reply; error codes and transport failures arrive through
     * the methods inherited from INetInterface.
     */
    public interface OnGetEnvironemntDevice extends INetInterface {
        void onSucess(AllEnvironment allEnvironment);
    }

    /**
     * 获取环境设备
     * @param userId
     * @param grouoId
     * @param listener
     */
    public void getEnvironmentDevice(String userId, String grouoId, final OnGetEnvironemntDevice listener) {
        String url = Constants.getEnvironmentDevice(userId, grouoId);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // A body that does not parse gives onErrcode with system_busy rather than onFail.
                AllEnvironment allEnvironment = JsonUtil.parseJsonToBean(responseInfo.result.toString(), AllEnvironment.class);
                Log.i("123","环境房间设备"+responseInfo.result.toString());
                if (allEnvironment != null) {
                    // The listener may be null; then the reply is parsed and logged but no one is
                    // told.
                    if(listener!=null) {
                        if (JsonAnalyle.sucess.equals(allEnvironment.getErrcode())){
                            listener.onSucess(allEnvironment);
                        }else{
                            listener.onErrcode(allEnvironment.getErrcode());
                        }
                    }
                } else {
                    if(listener!=null) {
                        listener.onErrcode(JsonAnalyle.system_busy);
                    }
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
                // HTTP-level failures go to onFail with the library's exception and message.
                if(listener!=null){
                    listener.onFail(error,msg);
                }
            }
        });
    }

    /**
     * Used by delete and rename, whose success carries no data.
     */
    public interface OnEnvironmentDeviceOpera extends INetInterface {
        void onSucess();
    }

    /**
     * 删除环境设备
     * @param userid
     * @param equipment
     * @param listener
     */
    public void deleteEnvironmentDevice(String userid,  final Equipment equipment, final OnEnvironmentDeviceOpera listener) {
        // The delete URL needs the equipment's group id, types and ids, so these must be set on
        // the Equipment passed in.
        String url = Constants.deleteEnvironmentDevice(userid, equipment.getGroupid(), equipment.getDtypes(), equipment.getDids());
        Log.i("123","删除环境设备"+url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123","删除环境设备结果"+responseInfo.result.toString());
                // Only the errcode field of the reply is read; no bean is built.
                String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                if (JsonAnalyle.sucess.equals(errcode)) {
                    // The local copy is looked up through the environment room rather than the
                    // equipment's own group id, and is changed only when that room exists, before
                    // the listener is told.
                    Room room = RoomManager.getRoomManager().getEnvironemtRoom();
                    if (room != null) {
                        RoomDeviceManager deviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(room.getGids());
                        deviceManager.deleteDevice(equipment.getDids());
                    }
                    if(listener!=null){
                        listener.onSucess();
                    }
                } else {
                    if(listener!=null){
                        listener.onErrcode(errcode);
                    }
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
                if (listener != null) {
                    listener.onFail(error, msg);
                }
            }
        });
    }


    /**
     * 重命名环境设备
     * @param userId
     * @param newName
     * @param equipment
     * @param listener
     */
    public void renameEnvironmentDevice(String userId,final String newName,final Equipment equipment, final OnEnvironmentDeviceOpera listener) {
        // Unlike delete, the rename URL carries no group id; the group id is used only to find the
        // local device manager.
        String url = Constants.renameEnvironmentDevice(userId,newName,equipment.getDtypes(),equipment.getDids());
        httpUtils.send(HttpRequest.HttpMethod.GET, url,  new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(),null);
                if (JsonAnalyle.sucess.equals(errcode)) {
                    // The cached name changes only when a manager exists for that group, and this
                    // happens before onSucess runs.
                    RoomDeviceManager rdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(equipment.getGroupid());
                    if(rdm!=null) {
                        rdm.renameDevice(newName, equipment.getDids());
                    }
                    if(listener!=null){
                        listener.onSucess();
                    }
                }else{
                    if(listener!=null){
                        listener.onErrcode(errcode);
                    }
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
                if(listener!=null) {
                    listener.onFail(error, msg);
                }
            }
        });
    }

    //获取环境设备的数据
    public void getEnvironmentData(String deviceId,String deviceType,
                                   final OnGetEnvironmentDate onGetEnvironmentDate){
        // Built from the device id and type alone, with no user id.
        String url = Constants.getEquipmentData(deviceId, deviceType);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // This listener is called without a null check, so callers must pass one.
                onGetEnvironmentDate.onFail(error,msg);
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123","网关的数据"+responseInfo.result.toString());

                EnvironmentData environmentData = JsonUtil.parseJsonToBean(responseInfo.result.toString(), EnvironmentData.class);
                if(environmentData!=null){
                    // Same errcode rule as the device list: success, another code, or system_busy
                    // when the bean is null.
                    if (JsonAnalyle.sucess.equals(environmentData.errcode)) {
                        onGetEnvironmentDate.onSucess(environmentData);
                    }else{
                        onGetEnvironmentDate.onErrcode(environmentData.errcode);
                    }
                }else{
                    onGetEnvironmentDate.onErrcode(JsonAnalyle.system_busy);
                }
            }
        });
    }
    public interface OnGetEnvironmentDate extends INetInterface {
        void onSucess(EnvironmentData environmentData);
    }

    //获取当前城市的数据
    public void getCurrentCityData(final String userId, final String city, final OnGetCityInfo onGetCityInfo){
        String url = Constants.getCurrentCityData(userId, city);
        // This request uses the OkHttp Callback form of send, so it handles the raw Response
        // itself.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException and its message go to onFail.
                onGetCityInfo.onFail(e,e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches the parse, and only the errcode inside the body decides
                // success. The body is read once, as a string.
                if(response!=null){
                    String result = response.body().string();
                    Log.i("123","获取当前的城市信息"+result+userId+city);
                    CityInfo cityInfo = JsonUtil.parseJsonToBean(result,CityInfo.class);
                    if(cityInfo==null){
                        onGetCityInfo.onErrcode(JsonAnalyle.system_busy);
                    }else if(JsonAnalyle.sucess.equals(cityInfo.errcode)){
                        onGetCityInfo.onSucess(cityInfo);
                    }else{
                        onGetCityInfo.onErrcode(cityInfo.errcode);
                    }
                }
            }
        });
    }
    /**
     * Receives the parsed city reply on success.
     */
    public interface OnGetCityInfo extends INetInterface{
        void onSucess(CityInfo cityInfo);
    }

}
