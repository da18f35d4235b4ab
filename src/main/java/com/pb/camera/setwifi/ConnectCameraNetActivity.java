/*
 * Last step of the Wi-Fi setup: opens an AV channel to the camera named by UUID, then sends it the
 * chosen Wi-Fi network and password. onCreate builds the step-5 page. For cameras that are not
 * self-research ones, initData also binds the process to Wi-Fi, starts connectCamera and registers
 * a Wi-Fi state receiver. A working channel leads to connectWifi, which sends the set-wifi command
 * and then switches the phone to WifiSettingProxy.saveWifiID. Each later onConnect tries to upload
 * a fixed password until one upload succeeds. onDestroy unregisters the listeners and posts a
 * ResetPassword event if that upload never succeeded.
 */
package com.pb.camera.setwifi;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pb.camera.HomePageActivity;
import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.broadcast.WifiBroadcastReceiver;
import com.pb.camera.broadcast.WifiSettingProxy;
import com.pb.camera.manager.EventManager;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.NetworkUtil;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.IOTCInitHelper;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import org.greenrobot.eventbus.EventBus;

/**
 * @des 连接摄像连接界面
 */
public class ConnectCameraNetActivity extends BaseSetWifiActivity implements View.OnClickListener,WifiBroadcastReceiver.WifiStatuInterface {
    private static final String TAG = "ConnectCameraNetActivity";
    /**
     * Camera id read from the wifiInfo bundle. It stays null for self-research cameras, because
     * initData never runs for them.
     */
    private String uuid;
    private String deviceType;
    private AnimationDrawable animationDrawable;

    private ImageView imageView;

    private WifiBroadcastReceiver mWifiBroadcastReceiver;
    private WifiAdmin mWifiAdmin;
    /**
     * Channel index returned by IOTCInitHelper.startAvIndex. A negative value marks a failed
     * connect, and connectWifi sends its command over this channel.
     */
    private int mAvIndex;
    private Intent mBackHomePageIntent;
    private Bundle mBundle;
    private boolean mIsSetting;
    /**
     * Set once the password upload succeeds. It stops further uploads in onConnect and suppresses
     * the ResetPassword event in onDestroy.
     */
    private boolean mIsUploadSuccess = false;
    private boolean mIsSendOutEvent = false;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Self-research cameras get only the page. No network binding, camera connect or receiver
        // is set up for them, so uuid, mBundle and mWifiAdmin stay null.
        if(!isSelfResearchCam()) {
            initData();
        }
    }

    private void initView() {
        onCreateView();
        setContent(R.layout.activity_net_camera_connect);
        onStep(5);
        findViewById(R.id.btn_voice_success).setOnClickListener(this);
        imageView=(ImageView)findViewById(R.id.iv_play);
        imageView.setImageResource(R.drawable.connect_wifi_animation);

        animationDrawable=(AnimationDrawable) imageView.getDrawable();
    }

    /**
     * AnimationDrawable.start is called here rather than in onCreate, because in onCreate the
     * drawable is not yet attached to a shown window.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (animationDrawable!=null){
            animationDrawable.start();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mWifiAdmin = new WifiAdmin(this);
        // The bundle must carry UUID and DeviceType, plus wifiConfig (a ScanResult) and
        // wifiPassword, which connectCamera's success path reads later.
        mBundle = intent.getBundleExtra("wifiInfo");
        uuid = mBundle.getString("UUID");
        deviceType = mBundle.getString("DeviceType");

        //切换连接wifi
        try {
            setDefaultNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectCamera();
        //注册连接状态广播监听
        mWifiBroadcastReceiver = new WifiBroadcastReceiver();
        // The receiver reports Wi-Fi state changes back through onConnect and onDisconnect.
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(mWifiBroadcastReceiver, intentFilter);
        mWifiBroadcastReceiver.setInterface(this);
    }

    /**
     * 适配5.0以上wifi
     */
    private void setDefaultNetwork() throws Exception {
        final ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // On API 21 and later, waits for an unrestricted Wi-Fi network and binds the whole process
        // to it, so sockets use Wi-Fi rather than another network. Older releases only set a Wi-Fi
        // preference.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build();
            connectManager.registerNetworkCallback(request, mNetworkCallback = new ConnectivityManager.NetworkCallback() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                 public void onAvailable(Network network) {
                    // API 21–22 use the static setProcessDefaultNetwork. API 23 and later use
                    // bindProcessToNetwork and also report the network as having working
                    // connectivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < 23) {
                        // The bound network is the first Wi-Fi network found by getValideNetWork,
                        // which is not necessarily the network passed to onAvailable.
                        boolean isSuccess = ConnectivityManager.setProcessDefaultNetwork(getValideNetWork(connectManager));
                        Logger.d(TAG, "bind netWork is success ?" + isSuccess);
                        Logger.d(TAG, network.toString());
                        Logger.d(TAG, "the default network is" + ConnectivityManager.getProcessDefaultNetwork());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isSuccess = connectManager.bindProcessToNetwork(getValideNetWork(connectManager));
                        Logger.d(TAG, "bind netWork is success ?" + isSuccess);
                        Logger.d(TAG, network.toString());
                        connectManager.reportNetworkConnectivity(getValideNetWork(connectManager), true);
                        Logger.d(TAG, "the default network is" + connectManager.getBoundNetworkForProcess());
                    }
                }
            });
        } else {
            connectManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * Walks getAllNetworks and returns the first network whose type is Wi-Fi. Returns null when
     * there is none, and binding null removes any existing process binding.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Network getValideNetWork(ConnectivityManager connectManager){
        Network validNetwork = null;
        Network[] networks = connectManager.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            NetworkInfo netInfo = connectManager.getNetworkInfo(networks[i]);
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.d(TAG, netInfo.toString());
                validNetwork = networks[i];
                break;
            }
        }
        return validNetwork;
    }

    private void connectCamera() {
        TaskHelper.exec(new TaskHelper.Task() {
            @Override
            public void execute() throws Exception {

                // Any open channel for this uuid is stopped first, so the new channel starts with
                // the initial password stored in the next step.
                if (uuid != null) {
                    IOTCInitHelper.stopAvIndex(uuid);
                    // The camera was reset for this setup, so it takes its initial password.
                    DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.put(uuid.toUpperCase(), DevicesPasswordManger.initial_password);
                    mAvIndex = IOTCInitHelper.startAvIndex(uuid, false);
                }
            }

            @Override
            public void callback(Exception e) {
                // Failure covers a thrown exception, a missing uuid or a negative channel index.
                // Before the user is asked anything, checkWifi rejoins
                // WifiSettingProxy.targetWifiID if the phone has left it.
                if (e != null || uuid == null || mAvIndex < 0) {
                    //尝试从新连接
                    checkWifi();
                    // For error -19 with mobile data on, checkDataConnect shows its own dialog and
                    // this dialog is skipped. Any other error, or -19 with data off, falls through
                    // to the retry dialog.
                    if (mAvIndex == -19 && checkDataConnect()) {
                        return;
                    }

                    Logger.e(TAG, "connect camera failed : " + mAvIndex);
                    // The dialog cannot be cancelled, so the user must choose either retry
                    // (connectCamera again) or cancel (back to SettingCameraNetActivity).
                    new HDAlertDialogBuilder(ConnectCameraNetActivity.this).setMessage(R.string.connect_device_failed_retry_ask).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectCamera();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToSelectWifi();
                        }
                    }).show();


                } else {
                    Toast.makeText(ConnectCameraNetActivity.this, R.string.connect_device_success, Toast.LENGTH_SHORT).show();
                    Logger.d(TAG, "connect camera success");
                    // The network and password the camera should join come from the same wifiInfo
                    // bundle as the UUID.
                    ScanResult scanResult = mBundle.getParcelable("wifiConfig");
                    String password = mBundle.getString("wifiPassword");
                    connectWifi(scanResult, password);
                }
            }
        });
    }

    private void checkWifi() {
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        WifiInfo wifiInfo = wifiAdmin.getmWifiInfo();

        // Compares the trimmed current SSID with the target name. Any mismatch triggers a
        // reconnect by that name.
        if (!wifiInfo.getSSID().trim().equals(WifiSettingProxy.targetWifiID)) {
            Logger.d(TAG, "reconnect:" + WifiSettingProxy.targetWifiID);
            wifiAdmin.connectConfiguration(WifiSettingProxy.targetWifiID);
        }
    }

    /**
     * 向摄像头发送控制命令连接到指定的wifi
     */
    private void connectWifi(final ScanResult scanResult, final String password) {
        TaskHelper.exec(new TaskHelper.Task() {
            boolean result;

            @Override
            public void execute() throws Exception {
                mIsSetting = true;
                // Sends the chosen network and password to the camera over the open channel.
                // Afterwards the phone switches to saveWifiID whatever setWifi returned, unless
                // setWifi throws.
                result = ControlTask.setWifi(mAvIndex, scanResult, password);
                mWifiAdmin.connectConfiguration(WifiSettingProxy.saveWifiID);
            }

            @Override
            public void callback(Exception e) {

                if (result) {
                    Logger.d(TAG, "send set wifi control order is success");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is registered only in initData, hence the null check for self-research
        // cameras.
        if (mWifiBroadcastReceiver != null) {
            unregisterReceiver(mWifiBroadcastReceiver);
        }

        // Unregistered only on API 21 and later, the only case where setDefaultNetwork registered
        // a callback.
        if (mNetworkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }

        // If the password upload never succeeded, listeners are told to reset this camera's
        // password. For self-research cameras, uuid is null at this point.
        if(!mIsSendOutEvent && !mIsUploadSuccess){
            EventBus.getDefault().post(new EventManager.ResetPassword(uuid));
            mIsSendOutEvent = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice_success:
                // The channel is closed on a background task. SetNetEvent is posted and the home
                // page is opened straight away, without waiting for the channel to close.
                TaskHelper.exec(new Runnable() {
                    @Override
                    public void run() {
                        if (uuid != null) {
                            IOTCInitHelper.stopAvIndex(uuid);
                        }
                    }
                });

                EventBus.getDefault().post(new EventManager.SetNetEvent(uuid));
                mBackHomePageIntent = new Intent(this, HomePageActivity.class);
                mBackHomePageIntent.putExtra("UUID", uuid);
                mBackHomePageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mBackHomePageIntent);
                break;
        }
    }

    @Override
    protected void onFinish() {
    }

    /**
     * The wizard's main button goes back to the Wi-Fi selection page rather than forward.
     */
    @Override
    public void OnNextStep(View view) {
        backToSelectWifi();
    }

    private void backToSelectWifi() {

        // Passes the same UUID and DeviceType back, so SettingCameraNetActivity receives the same
        // camera.
        Intent intent = new Intent(ConnectCameraNetActivity.this, SettingCameraNetActivity.class);
        intent.putExtra("UUID", uuid);
        intent.putExtra("DeviceType", deviceType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Called by WifiBroadcastReceiver on each reported connection. Once an upload has succeeded,
     * later calls return immediately.
     */
    @Override
    public void onConnect(String ssid) {
        if (mIsUploadSuccess)
            return;

        Equipment searchedEquiment = null;

        // Matches the camera list against the lower-case uuid using getDids. If several cameras
        // match, the last one wins; with no match, nothing is uploaded and the next onConnect
        // tries again.
        for(Equipment equipment : GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices()){
            if(equipment.getDids().equals(uuid.toLowerCase())){
                searchedEquiment = equipment;
            }
        }

        if(searchedEquiment != null){
            // The fixed password is uploaded in the form returned by Encryption.encodeDes, while
            // its plain form is stored locally only on success.
            String desNewPassword = Encryption.encodeDes("12345678");
            DrPengChannleWork.upLoadPassword(uuid, searchedEquiment.getDtypes(), desNewPassword, new ChannleWorkInterface() {
                @Override
                public Object onSuccess(Object successBean) {
                    try {
                        Logger.d(TAG, "upload password is success");
                        mIsUploadSuccess = true;
                        DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.put(uuid, "12345678");
                        // runOnUiThread keeps the toast on the UI thread, whichever thread calls
                        // onSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConnectCameraNetActivity.this, R.string.auto_recover_password_success, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onFailed(String failed) {
                    // A failed upload leaves mIsUploadSuccess false. The next onConnect then
                    // retries, and onDestroy still posts ResetPassword.
                    Logger.e(TAG, "upload password is failed");
                }
            });
        }


    }

    @Override
    public void onDisconnect() {
    }
    
    
    private boolean checkDataConnect(){
    	// Returns true only when mobile data is on and the dialog asking the user to turn it off
    	// has been shown. The dialog's retry button calls connectCamera again.
    	if(NetworkUtil.getMobileDataState(this, null)){
    		new HDAlertDialogBuilder(this).setMessage(R.string.please_close_data_connect).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					connectCamera();
				}
			}).show();
    		
    		return true;
    	}
    	
    	return false;
    }
}
