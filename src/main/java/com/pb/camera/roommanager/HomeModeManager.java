/*
 * Keeps the app-wide state and network calls for home modes: one lazily created instance holds an
 * HTTP helper and two in-memory maps, one from uid plus mode name to mode id and one from a device
 * key to its current mode name. Turning a mode on takes two steps. First getHomeModeId resolves
 * the mode id from the cache or a GET request, then startHomeMode sends it, and a successful start
 * records the new current mode. Whole-house switching is handed to the HomeModeSwitch singleton,
 * which reads and writes these same maps. Results reach callers only through the listener
 * interfaces.
 */
package com.pb.camera.roommanager;

import android.util.Log;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.ModeId;
import com.pb.camera.bean.ModeName;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.HashMap;

/**
 * HomeMode操作
 * <ul>
 * <li>开启离家模式和回家模式</li>
 * <li>获取模式id</li>
 * <li>获取当前模式名称</li>
 * </ul>
 */
public class HomeModeManager {
    /**
     * Mode name texts that HomeModeSwitch also matches literally when choosing a batch and
     * checking a gate's current mode.
     */
    public static String remove_home = "离家模式";
    public static String go_home = "回家模式";
    /**
     * Order values sent with a start request: a name containing 回家模式 sends end_homemode, any other
     * name sends statr_homemode; HomeModeSwitch keeps its own copies with the same values.
     */
    public static String statr_homemode = "10";
    public static String end_homemode = "11";
    /**
     * Integer codes returned by getHomeModeIntByName, which only ever yields 1 to 4 and never
     * home_mode_nogate.
     */
    public static int home_mode_nogate = 0;
    public static int home_mode_nomode = 1;
    public static int home_mode_sleep = 2;
    public static int home_mode_remove = 3;
    public static int home_mode_gohome = 4;
    /**
     * Created on the first getInsatance call and set to null by clear, so the next call builds a
     * fresh instance with empty caches.
     */
    private static HomeModeManager mHomeModeManager;
    private HttpUtils httpUtils;
    /**
     * Mode id cache keyed by uid concatenated with the mode name, e.g. uid "a1" with 离家模式 gives
     * key "a1离家模式"; null until the first id is stored.
     */
    private HashMap<String, String> mHomeModeIdMap;
    /**
     * Current mode name per device key, written after a successful start or current-mode query;
     * the start paths use the device uids as the key.
     */
    private HashMap<String, String> mHomeModeNameMap;
    /**
     * Only stored and returned by this class; nothing here calls it.
     */
    private HomeModeSwitch.OnChnageHomeModeListener mChnageHomeModeListener;


    private HomeModeManager() {
        httpUtils = new HttpUtils();
    }

    /**
     * 获取HomeModeManager实例
     *
     * @return HomeModeManager实例
     */
    public static HomeModeManager getInsatance() {
        if (mHomeModeManager == null) {
            mHomeModeManager = new HomeModeManager();
        }
        return mHomeModeManager;
    }


    /**
     * 开启离家模式和回家模式，首先获取模式id,然后再发送到服务器端
     *
     * @param modeName 模式名字
     */
    public void startAllEquipmentHomeMode(String modeName,
                                          StartHomeModeManagerListener startHomeModeManagerListener) {
        // The switch singleton sends requests for every gate. The listener set next is read only
        // when each gate's result arrives, and it replaces any listener from an earlier batch.
        HomeModeSwitch homeModeSwitch = HomeModeSwitch.getInstaance();
        homeModeSwitch.name(modeName);
        homeModeSwitch.setmListener(startHomeModeManagerListener);
    }

    /**
     * 开启某一个设备下的某个ModelId
     */
    public void startHomeMode(String modeId, final String dtype, final String uids, final String name, OnUploadHomeModeListener onUploadHomeModeListener) {
        //上传参数
        String order = getStartModeOrder(name);
        // The order argument comes from getStartModeOrder, so a name containing 回家模式 sends "11"
        // and any other name sends "10".
        String uploadUrl = Constants.startHomeMode(App.getInstance().getUserId_2(), name, uids,
                dtype, modeId, order);
        // The before-callback runs synchronously, before the request is queued.
        if (onUploadHomeModeListener != null) {
            //上传模式开启之前回调
            onUploadHomeModeListener.beforeUpLoadHomeMode();
        }
        Log.i("123", "开启模式的url" + uploadUrl);
        // MyUploadListener receives the uids as its key, so a successful start records the mode
        // name under the device uids, the same key HomeModeSwitch reads.
        httpUtils.send(HttpRequest.HttpMethod.GET, uploadUrl, new MyUploadListener(name, uids, onUploadHomeModeListener));
    }

    /**
     * 获取某个模式的id
     *
     * @param dtype 网关dtype
     * @param uid   网关id或者是门锁设备id
     * @param name  模式名字
     */
    public void getHomeModeId(String dtype, String uid, String name, OnGetHomeModeIdListener onGetHomeModeIdListener) {
        //获取id之前的回调
        if (onGetHomeModeIdListener != null) {
            onGetHomeModeIdListener.beforeGetHomeModeId();
        }

        // The cache is checked first; on a hit the listener gets a ModeId marked successful at
        // once and no request is sent.
        String id = getHomeModeId(uid, name);
        if (id != null && onGetHomeModeIdListener != null) {
            ModeId mode = new ModeId();
            mode.setErrcode(JsonAnalyle.sucess);
            mode.setModelId(id);
            if (onGetHomeModeIdListener != null) {
                onGetHomeModeIdListener.onSucess(mode);  //将ModelId返回
            }
        } else {
            String url;
            // For a go-home name the request carries an empty mode name, and the success handler
            // keeps go-home ids out of the cache, so they are fetched again on every call.
            if (name.contains(App.getInstance().getString(R.string.home_mode_gohome))) {
                url = Constants.getCameraModeId(App.getInstance().getUserId_2(), uid, "");
            } else {
                url = Constants.getCameraModeId(App.getInstance().getUserId_2(), uid, name);
            }
            final String finalUrl = url;
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    url, new RequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            Log.i("123", "获取模式id" + responseInfo.result + finalUrl);
                            ModeId modeId = null;
                            // Parsing may give null; the listener still gets onSucess with that
                            // null, or with a ModeId whose errcode is not "0", so callers must
                            // check both.
                            modeId = JsonUtil.parseJsonToBean(responseInfo.result.toString(),
                                    ModeId.class);
                            if (modeId != null) {
                                if (modeId.getErrcode().equals("0")) {  //获取到模式id 存入缓存
                                    final String model_id = modeId.getModelId();
                                    if (!name.contains(App.getInstance().getString(R.string.home_mode_gohome))) {
                                        setHomeModeId(uid, name, model_id);
                                    }
                                }
                            }
                            //获取模式id的回调
                            if (onGetHomeModeIdListener != null) {
                                onGetHomeModeIdListener.onSucess(modeId);  //将ModelId返回
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onStart() {

                        }


                        @Override
                        public void onFailure(final HttpException e, final String s) {
                            // Only transport failures reach onFail; server error codes arrive
                            // through onSucess.
                            if (onGetHomeModeIdListener != null) {
                                onGetHomeModeIdListener.onFail(s, e);
                            }
                        }
                    });
        }
    }

    /**
     * Matches by substring, so "进入回家模式" also maps to "11"; every other non-null name maps to "10".
     */
    private String getStartModeOrder(String name) {
        String order = end_homemode;
        if (name.contains("回家模式")) {
            order = end_homemode;
        } else {
            order = statr_homemode;
        }
        return order;
    }

    /**
     * 通过设备id获取当前模式的名字
     *
     * @param url    请求地址
     * @param dtypes 网关id
     */
    public void getCurrentHomeModeFromNet(final String url, final String dtypes, final OnGetCurrentHomeModeListener onGetCurrentHomeModeListener) {
        // The caller builds the full URL. With a listener, errcode "0" caches the name under
        // dtypes and reports it; a parse failure, another errcode or a transport failure reports
        // "", which getHomeModeIntByName maps to home_mode_nomode.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.i("123", "设备的当前模式名字" + responseInfo.result);
                ModeName modeName = JsonUtil.parseJsonToBean(responseInfo.result.toString(), ModeName.class);
                if (modeName != null) {
                    if (modeName.getErrcode().equals("0")) {  //获取当前模式成功
                        setCurrentHomeModeName(dtypes, modeName.getModelName());
                        //回调
                        if (onGetCurrentHomeModeListener != null) {
                            onGetCurrentHomeModeListener.onGetCurrentHomeMode(modeName.getModelName());
                        }
                        return;
                    }
                }
                //回调
                if (onGetCurrentHomeModeListener != null) {
                    onGetCurrentHomeModeListener.onGetCurrentHomeMode("");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (onGetCurrentHomeModeListener != null) {
                    onGetCurrentHomeModeListener.onGetCurrentHomeMode("");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }
        });  // 获得现在模式名字
    }

    /**
     * Returns null both when no name map exists and when the key is absent, so a null result never
     * tells these cases apart.
     */
    public String getHomeModeByGate(String gateDtype) {
        if (mHomeModeNameMap == null) {
            return null;
        } else {
            return mHomeModeNameMap.get(gateDtype);
        }
    }

    /**
     * Returns the name previously stored for the key, or null.
     */
    public String setCurrentHomeModeName(String gateDtype, String homeModeName) {
        if (mHomeModeNameMap == null) {
            mHomeModeNameMap = new HashMap<>();
        }
        return mHomeModeNameMap.put(gateDtype, homeModeName);
    }

    /**
     * Null and "" both mean no known mode. Otherwise each resource text is tested for containing
     * the given name, in the order away, sleep, go-home, so the first match wins and a name that
     * is only part of a resource text still matches.
     */
    public int getHomeModeIntByName(String homeModeName) {
        int model = home_mode_nomode;  //默认是没有模式
        if (homeModeName == null) {
            model = home_mode_nomode;
        } else if (homeModeName.equals("")) { // 如果等于""的话，就是说获取模式名字失败
            model = home_mode_nomode;
        } else {
            String remove = App.getInstance().getResources().getString(R.string.home_mode_remove);
            String sleep = App.getInstance().getResources().getString(R.string.home_mode_sleep);
            String go = App.getInstance().getResources().getString(R.string.home_mode_gohome);
            model = home_mode_nomode;
            if (remove.contains(homeModeName)) {
                model = home_mode_remove;
            } else if (sleep.contains(homeModeName)) {
                model = home_mode_sleep;
            } else if (go.contains(homeModeName)) {
                model = home_mode_gohome;
            }
        }
        return model;
    }

    /**
     * Uses the same uid + name concatenation as setHomeModeId; null when nothing is cached.
     */
    public String getHomeModeId(String uid, String name) {
        if (mHomeModeIdMap != null) {
            return mHomeModeIdMap.get(uid + name);
        } else {
            return null;
        }
    }

    public String setHomeModeId(String uid, String name, String id) {
        if (mHomeModeIdMap == null) {
            mHomeModeIdMap = new HashMap<>();
        }
        return mHomeModeIdMap.put(uid + name, id);
    }

    /**
     * Returns the removed id, or null when the key is absent or the map was never created.
     */
    public String removeHomeModeId(String uid, String name) {
        if (mHomeModeIdMap == null) {
            return null;
        } else {
            return mHomeModeIdMap.remove(uid + name);
        }
    }

    /**
     * 清空内存
     */
    public void clear() {
        // After this the instance has no HTTP helper and must not send again; the static reference
        // is nulled, so getInsatance builds a replacement.
        httpUtils = null;
        if (mHomeModeIdMap != null) {
            mHomeModeIdMap.clear();
            mHomeModeIdMap = null;
        }
        if (mHomeModeNameMap != null) {
            mHomeModeNameMap.clear();
            mHomeModeNameMap = null;
        }
        mHomeModeManager = null;
    }

    /**
     * Drops only current mode names and keeps cached ids, so the next go-home batch queries each
     * gate's current mode again.
     */
    public void clearHomeModeMap() {
        if (mHomeModeNameMap != null) {
            mHomeModeNameMap.clear();
            mHomeModeNameMap = null;
        }

    }

    public void setmChnageHomeModeListener(HomeModeSwitch.OnChnageHomeModeListener mChnageHomeModeListener) {
        this.mChnageHomeModeListener = mChnageHomeModeListener;
    }

    public HomeModeSwitch.OnChnageHomeModeListener getChnageHomeModeListener() {
        return mChnageHomeModeListener;
    }

    /**
     * beforeGetHomeModeId runs first and synchronously; a cache hit then calls onSucess
     * synchronously, and otherwise onSucess or onFail follows when the request completes.
     */
    public interface OnGetHomeModeIdListener {
        public void onSucess(ModeId modeId);

        public void onFail(String algo, Exception e);

        public void beforeGetHomeModeId();
    }

    public interface OnUploadHomeModeListener {
        public void onSucess(String result);

        public void onFail(String algo, Exception e);

        public void beforeUpLoadHomeMode();
    }

    /**
     * Reported per gate by HomeModeSwitch: onSucess after a start request returns errcode "0",
     * onFail once a step's attempts run out.
     */
    public interface StartHomeModeManagerListener {
        void onSucess(Equipment equipment);

        void onFail(Equipment equipment);
    }

    public interface OnGetCurrentHomeModeListener {
        public void onGetCurrentHomeMode(String name);
    }

    /**
     * Records the current mode only when the start response has errcode "0", but passes the raw
     * response text to onSucess on any HTTP success, so callers must read the errcode themselves.
     */
    private class MyUploadListener implements RequestCallBack {

        private String name;
        private String gateDtype;
        private OnUploadHomeModeListener onUploadHomeModeListener;

        public MyUploadListener(String name, String gateDtype, OnUploadHomeModeListener onUploadHomeModeListener) {
            this.name = name;
            this.gateDtype = gateDtype;
            this.onUploadHomeModeListener = onUploadHomeModeListener;
        }

        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            Log.i("123", "开启模式的结果" + responseInfo.result);
            // 开启模式成功后，记录该网关的当前模式
            String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
            if ("0".equals(errcode)) {
                setCurrentHomeModeName(gateDtype, name);
            }
            if (this.onUploadHomeModeListener != null) {
                this.onUploadHomeModeListener.onSucess(responseInfo.result.toString());
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            if (this.onUploadHomeModeListener != null) {
                this.onUploadHomeModeListener.onFail(s, e);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStart() {

        }
    }


}
