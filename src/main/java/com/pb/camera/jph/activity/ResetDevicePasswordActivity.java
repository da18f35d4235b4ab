/*
 * Lets the user change a connected camera's password and then report the new password to a server.
 * On creation it reads the device uid and type from the intent extras and looks up the channel
 * index and session id that ConnectManager holds for that uid. It then probes the device in the
 * background and closes the screen if the probe fails. Submitting validates the fields and asks
 * the device to change its password in the background; only on success is the password stored
 * locally, DES-encoded and sent by GET. While alive, the activity observes ReceiveTask and
 * detaches from it in onDestroy.
 */
package com.pb.camera.jph.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.utils.TransferSetPasswordOutCome;
import com.pb.camera.utils.Url;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.ReceiveTask;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

/**
 * 重置密码界面
 */
public class ResetDevicePasswordActivity extends Activity implements Observer {
    private ImageButton ib_back_home;//返回键
    private EditText et_old_password;//旧密码
    private EditText et_replace_password;//更换密码
    private EditText et_commit_password;//确认密码
    private RelativeLayout rl_old_password;//旧密码的容器 旧密码为默认密码时隐藏
    private Button btn_submit;//提交数据
    private HttpUtils httpUtils;
    /**
     * Parsed from the string kept in ConnectManager.mAvIndexMap for deviceId; stays 0 when the
     * extras lack uid or dType.
     */
    private int avIndex;//设备的通道
    /**
     * Session id parsed from ConnectManager.mSidMap; stopped together with avIndex once the server
     * accepts the new password.
     */
    private int mSid;
    private String deviceId;//设备ID
    private String deviceType;//设备类型
    private String TAG = "ResetDevicePasswordActivity";
    private DevicesPasswordManger mDevicesPasswordManger;
    private ConnectManager mConnectManager;
    /**
     * Password recorded in DevicesPasswordManger for this device; the user's old-password entry
     * must equal it, and it is what the device is sent as the old password.
     */
    private String oldPassword;
    private ProgressDialog mProgressDialog;
    /**
     * Shared singleton told the outcome: execute(true) after the device accepts the change,
     * execute(false) when the probe or the change fails.
     */
    private TransferSetPasswordOutCome instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device_password);
        // initView must run first because initData reads and hides views and disables the submit
        // button.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ib_back_home = (ImageButton) findViewById(R.id.ib_back_home);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_replace_password = (EditText) findViewById(R.id.et_replace_password);
        et_commit_password = (EditText) findViewById(R.id.et_commit_password);
        rl_old_password = (RelativeLayout) findViewById(R.id.rl_old_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // Shown while the device call and upload run, and dismissed in each failure branch and on
        // any server response.
        mProgressDialog = new ProgressDialog(this, false);
        mProgressDialog.setMessage("修改中...");
    }

    private void initData() {
        instance = TransferSetPasswordOutCome.getInstance();
        httpUtils = new HttpUtils();
        mDevicesPasswordManger = DevicesPasswordManger.getDevicesPasswordManger();
        mConnectManager = ConnectManager.getConnectmanager();
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getString("uid");
        deviceType = bundle.getString("dType");
        if (deviceId != null && deviceType != null) {
            // Both entries must be non-empty strings because they are parsed with Integer.parseInt
            // below; an empty entry means no connection is recorded, so the user is asked to
            // refresh and the screen closes.
            if (TextUtils.isEmpty(mConnectManager.mAvIndexMap.get(deviceId)) || TextUtils.isEmpty(mConnectManager.mSidMap.get(deviceId))) {
                Toast.makeText(this, getString(R.string.notice_refresh_device_state), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            avIndex = Integer.parseInt(mConnectManager.mAvIndexMap.get(deviceId));
            mSid = Integer.parseInt(mConnectManager.mSidMap.get(deviceId));
            oldPassword = mDevicesPasswordManger.mPasswordMap.get(deviceId);
            // When the stored password is 12345678 the field is prefilled, so the old-password
            // check at submit passes without the user typing it.
            if ("12345678".equals(oldPassword)) {
                et_old_password.setText("12345678");
                rl_old_password.setVisibility(View.GONE);
            }
            Logger.d(TAG, "获取到的设备id" + deviceId
                    + "设备类型" + deviceType
                    + "设备通道" + avIndex);
            // Probes the device on avIndex off the UI thread; a false result is treated as
            // offline, reported to the singleton as failure, and the screen closes.
            TaskHelper.exec(new TaskHelper.Task() {
                private boolean isAvindexGanUse = false;

                @Override
                public void execute() throws Exception {
                    // If getDeviceInfo throws, the flag keeps its false default and the device is
                    // treated as offline.
                    isAvindexGanUse = ControlTask.getDeviceInfo(avIndex);
                }

                @Override
                public void callback(Exception e) {
                    if (isAvindexGanUse == false) {
                        Toast.makeText(ResetDevicePasswordActivity.this, "设备离线,请下拉刷新设备状态", Toast.LENGTH_SHORT).show();
                        instance.execute(false);
                        finish();
                    }
                }
            });
        } else {
            // Without uid or type the submit button is disabled, but the screen stays open and the
            // listeners below are still attached.
            Toast.makeText(this, "设备信息获取失败,请稍后重试", Toast.LENGTH_SHORT).show();
            btn_submit.setEnabled(false);
        }
        // Starts receiving on avIndex and registers this activity, so update sees the device's
        // messages until onDestroy removes it.
        ReceiveTask receiveTask = ReceiveTask.getDefault();
        receiveTask.startReceiveTask(avIndex);
        receiveTask.addObserver(this);
        ib_back_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: no field empty, old entry equals the stored password, new
                // and confirm match, then length 6 to 10 after trimming; for example "12345" fails
                // the last check and "1234567890" passes.
                final String oldPasswordE = et_old_password.getText().toString().trim();
                final String newPassword = et_replace_password.getText().toString().trim();
                String commitPassword = et_commit_password.getText().toString().trim();
                if (TextUtils.isEmpty(oldPasswordE) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(commitPassword)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ResetDevicePasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (!oldPassword.equals(oldPasswordE)) {
                    Toast.makeText(ResetDevicePasswordActivity.this, "旧密码输入错误", Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(commitPassword)) {
                    Toast.makeText(ResetDevicePasswordActivity.this, "新密码不一致", Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() < 6 || newPassword.length() > 10) {
                    Toast.makeText(ResetDevicePasswordActivity.this, "新密码需要6-10位", Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDialog.show();
                    // The device change runs off the UI thread, and the server upload starts only
                    // from its success path, so a refused change is not uploaded.
                    TaskHelper.exec(new TaskHelper.Task() {
                        private boolean isSetPasswordSuccess = false;

                        @Override
                        public void execute() throws Exception {
                            // If setDevicePassword throws, the flag stays false and the failure
                            // branch runs.
                            isSetPasswordSuccess = ControlTask.setDevicePassword(avIndex, oldPassword, newPassword);
                            Logger.d(TAG, "调用摄像头更换密码结果及时" + isSetPasswordSuccess);
                        }

                        @Override
                        public void callback(Exception e) {
                            Logger.d(TAG, "调用摄像头更换密码结果" + isSetPasswordSuccess);
                            if (isSetPasswordSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The local record is replaced before the upload, so it
                                        // holds the new password whatever the server answers.
                                        mDevicesPasswordManger.mPasswordMap.put(deviceId, newPassword);
                                        instance.execute(true);
                                        String desNewPassword = Encryption.encodeDes(newPassword);
                                        upLoadPassword(deviceId, deviceType, desNewPassword);
                                    }
                                });
                            } else {
                                instance.execute(false);
                                mProgressDialog.dismiss();
                                Toast.makeText(ResetDevicePasswordActivity.this, "修改密码失败,请稍后重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Sends the DES-encoded password, with the device id and type, in a GET URL built by
     * Url.upLoadPassword. An empty or "{}" body shows a server error and keeps the screen open. An
     * errcode of "0" stops the channel and session and finishes. Any other errcode shows an upload
     * failure and finishes. A network failure only dismisses the dialog and shows a toast.
     */
    public void upLoadPassword(String dId, String dType, final String newPassword) {
        //对加密后的新密码进行URL编码
        String newPasswordEncoder = urlEncode(newPassword);
        String upLoadPasswordUrl = Url.upLoadPassword(dId, dType, newPasswordEncoder);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                upLoadPasswordUrl,
                new RequestCallBack() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        mProgressDialog.dismiss();
                        Logger.d(TAG, "上传服务器新密码结果是" + responseInfo.result);
                        String result = responseInfo.result.toString();
                        if (TextUtils.isEmpty(result) || "{}".equals(result)){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ResetDevicePasswordActivity.this, "服务器出错,重置摄像头重新入网", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            // Success requires the parsed errcode to equal the string "0".
                            if ("0".equals(JsonUtil.parseJsonToMap(result).get("errcode"))){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The connection is stopped only on this branch; the other
                                        // server outcomes leave the channel and session open.
                                        IOTCInit.stopAvClient(avIndex);
                                        IOTCInit.stopSid(mSid);
                                        Toast.makeText(ResetDevicePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(ResetDevicePasswordActivity.this, "上传服务器失败,重置摄像头重新入网", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.dismiss();
                                Toast.makeText(ResetDevicePasswordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
    /**
     * URL-encodes as UTF-8 so reserved characters survive in the query; for example "a+b/c="
     * becomes "a%2Bb%2Fc%3D". Returns null only on UnsupportedEncodingException, which UTF-8 does
     * not raise on a standard Java platform.
     */
    private String urlEncode(String data) {
        String outcome = null;
        try {
            outcome = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("===", "编码错误");
            e.printStackTrace();
        }
        return outcome;
    }


    @Override
    public void update(Observable observable, Object data) {
        // Observer callback from ReceiveTask: only set-password responses are examined and their
        // result code is logged; other messages are ignored.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdResp) {
            Logger.d(TAG, "设置密码的结果" + (int) ((AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdResp) data).result);
            if (((AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdResp) data).result == 0) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer first stops this destroyed activity from receiving further
        // updates; the pause of the shared receive task is then handed to a background task.
        ReceiveTask receiveTask = ReceiveTask.getDefault();
        receiveTask.deleteObserver(this);
        TaskHelper.exec(new Runnable() {
            public void run() {
                ReceiveTask.getDefault().pauseTask();
            }
        });
    }

}
