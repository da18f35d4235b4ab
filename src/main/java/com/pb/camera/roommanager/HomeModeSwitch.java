/*
 * Switches every room's gateway to away mode, or back to home mode, in one batch and reports each
 * gateway's result to a single listener. For each gate a chain of up to three GET requests runs:
 * the current mode (go-home only), the mode id, then the start request. A step is skipped when the
 * shared HomeModeManager caches already answer it. The first request of a chain is asynchronous.
 * Later steps and retries run synchronously through the handle methods on the thread that
 * delivered the previous callback, feeding the response back into one of the three Callback
 * classes.
 */
package com.pb.camera.roommanager;

import android.text.TextUtils;
import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.ModeId;
import com.pb.camera.bean.ModeName;
import com.pb.camera.bean.Room;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeModeSwitch {
    /**
     * Same values as in HomeModeManager: "11" is sent for exactly 回家模式, "10" for any other mode.
     */
    public static String statr_homemode = "10";
    public static String end_homemode = "11";
    private static HomeModeSwitch mHomeModeSwitch;
    /**
     * Replaced by each setmListener call and read only when a gate finishes, so results still in
     * flight from an earlier batch go to the newest listener.
     */
    private com.pb.camera.roommanager.HomeModeManager.StartHomeModeManagerListener mListener;
    private HttpUtils httpUtils;
    /**
     * Captured once at construction, so it keeps the manager instance that existed then.
     */
    private HomeModeManager mHomeModeManager;
    private OnChnageHomeModeListener mOnHomeModeChangeListener;

    private HomeModeSwitch() {
        httpUtils = new HttpUtils();
        mHomeModeManager = HomeModeManager.getInsatance();
    }

    public static HomeModeSwitch getInstaance() {
        if (mHomeModeSwitch == null) {
            mHomeModeSwitch = new HomeModeSwitch();
        }
        return mHomeModeSwitch;
    }


    /**
     * Only the exact texts 离家模式 and 回家模式 start a batch; null or any other name does nothing and no
     * listener is called.
     */
    public void name(String modeName) {
        Log.i("123", "服务的名字" + modeName);
        if (modeName != null) {
            if ("离家模式".equals(modeName)) {
                allToRemoveHome();
            } else if ("回家模式".equals(modeName)) {
                allToGoHomeMode();
            }
        }
    }

    /**
     * 所有网关设备切换到离家模式
     */
    private void allToRemoveHome() {
        // Every gate is switched to away mode whatever its current mode; a gate with a cached away
        // id skips the id request.
        List<Room> rooms = RoomManager.getRoomManager().getRooms();
        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                Room room = rooms.get(i);
                Equipment gate = EquipmentHelper.hasGateEquipment(room.getGids());//只需要处理网关下的设备
                if (gate != null) {
                    String id = mHomeModeManager.getHomeModeId(gate.getUids(), "离家模式");
                    if (id == null) {
                        String url = Constants.getCameraModeId(App.getInstance().getUserId_2(), gate.getUids(), "离家模式");
                        httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyModeIdCallBack(gate, "离家模式"));
                    } else {
                        startHomeMode(id, gate, "离家模式");
                    }
                }
            }
        }
    }

    /**
     * 从离家到回家模式
     */
    private void allToGoHomeMode() {
        List<Room> rooms = RoomManager.getRoomManager().getRooms();
        if (rooms != null) {
            for (int i = 0; i < rooms.size(); i++) {
                Room room = rooms.get(i);
                Equipment gate = EquipmentHelper.hasGateEquipment(room.getGids());//只需要处理网关下的设备
                if (gate != null) {
                    String uid = gate.getUids();
                    // The current mode comes from the manager's name map keyed by gate uids; only
                    // gates in away mode go on, and gates cached in another mode are skipped with
                    // no listener call.
                    String moelName = mHomeModeManager.getHomeModeByGate(uid);
                    // Unknown mode: ask the server first; MyCurrentModeCallBack moves on to the id
                    // request only when the answer is 离家模式.
                    if (TextUtils.isEmpty(moelName)) {
                        String url = Constants.getCurrentHomeMode(App.getInstance().getUserId_2(), gate.getUids());
                        httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyCurrentModeCallBack(gate));
                    } else if ("离家模式".equals(moelName)) {  //只需要处理离家模式的设备
                        String id = mHomeModeManager.getHomeModeId(gate.getUids(), "回家模式");
                        if (TextUtils.isEmpty(id)) {
                            String url = Constants.getCameraModeId(App.getInstance().getUserId_2(), gate.getUids(), "回家模式");
                            httpUtils.send(HttpRequest.HttpMethod.GET, url, new MyModeIdCallBack(gate, "回家模式"));
                        } else {
                            startHomeMode(id, gate, "回家模式");
                        }
                    }
                }
            }
        }

    }


    /**
     * Handles the current-mode query. Errcode "0" with away mode moves synchronously to the
     * go-home id request. Errcode "0" with another mode, or an unparsable body, ends this gate
     * with no listener call. Other errcodes, null bodies and transport failures retry.
     */
    public class MyCurrentModeCallBack implements Callback {
        private Equipment equipment;
        /**
         * One budget for the first request and its retries: failures take it 3→2 (retry), 2→1
         * (retry), 1→0 (onFail), so at most three requests per instance.
         */
        private int time = 3;

        public MyCurrentModeCallBack(Equipment equipment) {
            this.equipment = equipment;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            handleErr();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response != null && response.body() != null) {
                String json = response.body().string();
                ModeName modeName = JsonUtil.parseJsonToBean(json, ModeName.class);
                Log.i("123", "当前模式" + json + Thread.currentThread().getId());
                if (modeName != null) {
                    if ("0".equals(modeName.getErrcode())) {
                        if ("离家模式".equals(modeName.getModelName())) {
                            MyModeIdCallBack myModeIdCallBack = new MyModeIdCallBack(equipment, "回家模式");
                            handleIdError(equipment, myModeIdCallBack, "回家模式");
                        }
                    } else {
                        handleErr();
                    }
                }
            } else {
                handleErr();
            }
        }

        private void handleErr() {
            time--;
            if (time > 0) {
                handleCurrentModeErr(equipment, this);
            } else {
                finishError(equipment);
            }
        }
    }


    /**
     * Handles the mode id request. Errcode "0" goes straight to a synchronous start with a fresh
     * MyUploadHomeModeListener. Errcode "50043" stops this gate with no retry and no listener
     * call. Any other errcode, a null body or a transport failure retries with this same instance.
     * The fetched id is not written to the manager's cache.
     */
    public class MyModeIdCallBack implements Callback {
        private Equipment equipment;
        private String modeName;
        private int time = 3;

        public MyModeIdCallBack(Equipment equipment, String modeName) {
            this.equipment = equipment;
            this.modeName = modeName;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            handleError();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response != null && response.body() != null) {
                String json = response.body().string();
                Log.i("123", "模式id" + json + Thread.currentThread().getId());
                ModeId modeId = JsonUtil.parseJsonToBean(json, ModeId.class);
                if (modeId != null) {
                    String errcode = modeId.getErrcode();
                    if ("0".equals(errcode)) {  //获取到模式id，开启模式
                        MyUploadHomeModeListener myUploadHomeModeListener = new MyUploadHomeModeListener(modeId.getModelId(), equipment, modeName);
                        handleStartHomeModeErr(equipment, modeName, modeId.getModelId(), myUploadHomeModeListener);
                    } else if (!"50043".equals(errcode)) {
                        handleError();
                    }

                }

            } else {
                handleError();
            }
        }

        private void handleError() {
            time--;
            if (time > 0) {
                handleIdError(equipment, this, modeName);
            } else {
                finishError(equipment);
            }
        }
    }

    /**
     * Handles the start request. Errcode "0" records modeName as the gate's current mode under its
     * uids, then notifies the batch listener and the mode-change listener, in that order. Any
     * other errcode or a transport failure retries the same start.
     */
    public class MyUploadHomeModeListener implements Callback {


        private String homeModeId;
        private Equipment equipment;
        private String modeName;
        int time = 3;

        public MyUploadHomeModeListener(String homeModeId, Equipment equipment, String modeName) {
            this.homeModeId = homeModeId;
            this.equipment = equipment;
            this.modeName = modeName;
        }

        private void handleErr() {
            time--;
            if (time > 0) {
                handleStartHomeModeErr(equipment, modeName, homeModeId, this);
            } else {
                finishError(equipment);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            handleErr();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A null response or body falls through with no retry and no listener call.
            if (response != null && response.body() != null) {
                String json = response.body().string();
                Log.i("123", "开启模式" + json + Thread.currentThread().getId());
                String errcode = JsonAnalyle.getErrcode(json, null);
                if ("0".equals(errcode)) {
                    // Recording the mode first lets a later go-home batch find this gate in away
                    // mode from the cache without a query.
                    mHomeModeManager.setCurrentHomeModeName(equipment.getUids(), modeName);
                    finishSucess(equipment);
                    if (mOnHomeModeChangeListener != null) {
                        mOnHomeModeChangeListener.onSucess(equipment, modeName);
                        Log.i("123","开始模式"+modeName);
                    }
                    Log.i("123","开始模式1"+modeName);
                } else {
                    handleErr();
                }
            }
        }
    }

    /**
     * 开启某个模式的具体逻辑代码
     */
    private void startHomeMode(String id, Equipment gate, final String modeName) {
        String url;
        // Exact match here, while HomeModeManager's order choice matches by substring.
        if (modeName.equals("回家模式")) {
            url = Constants.startHomeMode(App.getInstance().getUserId_2(), modeName, gate.getUids(),
                    gate.getDtypes(), id, end_homemode);
        } else {
            url = Constants.startHomeMode(App.getInstance().getUserId_2(), modeName, gate.getUids(),
                    gate.getDtypes(), id, statr_homemode);
        }
        // Only this first start request is asynchronous; retries reuse this listener through
        // handleStartHomeModeErr.
        MyUploadHomeModeListener myUploadHomeModeListener = new MyUploadHomeModeListener(id, gate, modeName);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, myUploadHomeModeListener);
    }


    /**
     * 同步开启模式，并把结果交给回调
     */
    private void handleStartHomeModeErr(Equipment gate, String modeName, String homeModeId, Callback callback) {
        // Builds the same URL as startHomeMode but blocks on SynSend. Only HTTP 200 reaches
        // onResponse; anything else closes the body and calls onFailure with null arguments, which
        // counts as one failed attempt.
        String url = null;
        if ("回家模式".equals(modeName)) {
            url = Constants.startHomeMode(App.getInstance().getUserId_2(), modeName, gate.getUids(),
                    gate.getDtypes(), homeModeId, end_homemode);
        } else {
            url = Constants.startHomeMode(App.getInstance().getUserId_2(), modeName, gate.getUids(),
                    gate.getDtypes(), homeModeId, statr_homemode);
        }
        Response response = httpUtils.SynSend(url);
        // An IOException thrown while the callback reads the body becomes a failed attempt; any
        // other exception is caught and ends the chain with no listener call.
        try {

            if (response != null && response.code() == 200) {
                callback.onResponse(null, response);
            } else {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                callback.onFailure(null, null);
            }
        } catch (IOException e) {
            callback.onFailure(null, e);
        } catch (Exception e) {

        }
    }

    /**
     * 同步获取设备的模式id，并把结果交给回调
     */
    private void handleIdError(Equipment equipment, Callback callback, String modelName) {
        // The callback may call back into this method to retry, so retries nest on the same thread
        // until its counter reaches zero.
        String url = Constants.getCameraModeId(App.getInstance().getUserId_2(), equipment.getUids(), modelName);
        Response syncResponse = httpUtils.SynSend(url);
        try {
            if (syncResponse == null) {
                callback.onFailure(null, null);
                return;
            }
            boolean successful = syncResponse.isSuccessful();
            Log.i("123", "code" + syncResponse.code());
            if (syncResponse.code() == 200) {
                callback.onResponse(null, syncResponse);
            } else {
                if (syncResponse.body() != null) {
                    syncResponse.body().close();
                }
                callback.onFailure(null, null);
            }

        } catch (IOException e) {
            callback.onFailure(null, e);
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern for the current-mode request, used only by MyCurrentModeCallBack retries.
     */
    private void handleCurrentModeErr(Equipment equipment, Callback callback) {
        String url = Constants.getCurrentHomeMode(App.getInstance().getUserId_2(), equipment.getUids());
        Response call = httpUtils.SynSend(url);
        try {
            if (call != null && call.code() == 200) {
                callback.onResponse(null, call);
            } else {
                if (call != null && call.body() != null) {
                    call.body().close();
                }
                callback.onFailure(null, null);
            }
        } catch (IOException e) {
            callback.onFailure(null, e);
        } catch (Exception e) {

        }
    }

    /**
     * 切换模式失败后通知监听者
     */
    private void finishError(Equipment equipment) {
        // With no listener set, the failure is dropped.
        if (mListener != null) {
            mListener.onFail(equipment);
        }
    }

    /**
     * 切换模式成功后通知监听者
     */
    private void finishSucess(Equipment equipment) {
        if (mListener != null) {
            mListener.onSucess(equipment);
        }
    }


    public void setmListener(com.pb.camera.roommanager.HomeModeManager.StartHomeModeManagerListener mListener) {
        this.mListener = mListener;
    }


    public void setHomeModeChangeListener(OnChnageHomeModeListener listener) {
        mOnHomeModeChangeListener = listener;
    }

    public interface OnChnageHomeModeListener {
        public void onSucess(Equipment equipment, String modeName);
    }
}
