/*
 * Shows a camera's device details (model, firmware version, vendor, free and total storage) and
 * lets the user rename the device, format its storage and open the firmware update screen.
 * initData sends a device-info request on a worker task, and the reply arrives later through the
 * observer method update, which fills the list rows and then starts a firmware version check that
 * can show an update marker. Loading is guarded by the inherited isInited flag, so each reload
 * path calls setNotInited before initData. A 20-second delayed message after a format request and
 * EventBus hardware-change events both trigger such reloads.
 */
package com.pb.camera.more.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.adapter.CamerInfoAdapter;
import com.pb.camera.application.App;
import com.pb.camera.manager.EventManager;
import com.pb.camera.more.UpdateActivity;
import com.pb.camera.more.utils.CheckFirmwareVersion;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.widgets.FourCharLimitListener;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CommApis;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Communication state such as uID, avIndex, devType and the progress dialog comes from the
 * superclass; this class only adds the info list, the rename and format dialogs and the update
 * entry.
 */
public class DeviceSetFragment extends BaseSetFragment implements View.OnClickListener {

    protected static final String TAG = "DeviceSetFragment";

    private View mRootView;
    private ImageView mIvUpdateHint;
    private ListView mListInfoView;
    private List<String> mListValues;
    private CamerInfoAdapter mAdapter;
    /**
     * Message code for the format timeout; it is posted with a 20-second delay when formatting
     * starts and handled by handler below.
     */
    private static final int COMMAND_FORMAT = 1;

    private String mDownLoadUrl; // 下载链接地址
    private Bundle mUpdateBundle;//更新信息
    private String mCurrentVersion;
    private String mLastestVersion;
    private static final int UPDATE_REQUEST = 0xff;
    /**
     * Set to true on the worker thread just before the format command is sent; update clears it
     * once the reported storage looks empty.
     */
    private boolean mIsFormating = false;
    private String mModel;//设备类型
    private String mModelShow;//显示设备类型
    private String mDevType;
    private String mDevSecondType;
    /**
     * The model field of the device-info reply can carry extra parts joined by this separator, in
     * the form model#type#secondType.
     */
    private static final String SPLIT_KEY_WORD = "#";
    private int mCheckCount = 0;
    private boolean isUpdateInfoGetFailed;//版本信息获取失败
    // 格式化超时后重新加载设备信息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == COMMAND_FORMAT) {
                setNotInited();
                initData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_device_set, container, false);
        mIvUpdateHint = (ImageView) mRootView.findViewById(R.id.iv_update_hint);
        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }


    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.lv_firmware_update).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {

        mListInfoView = (ListView) mRootView. findViewById(R.id.lv_camer_info);
        mRootView.findViewById(R.id.ll_rename).setOnClickListener(this);
        // Passing false lets the parent view intercept touch events again over the info list.
        mListInfoView.getParent().requestDisallowInterceptTouchEvent(false);
        mRootView.findViewById(R.id.lv_format).setOnClickListener(this);
    }

    /**
     * Each real load makes a new list and adapter, so rows from an earlier load are dropped. This
     * method only sends the request; the rows are filled in update when the reply arrives.
     */
    @Override
    public void initData() {
        if (isInited) {
            Logger.d(TAG, "already inited, doesn't init anymore");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity(), false);
        }

        mProgressDialog.show();
        mListValues = new ArrayList<String>();
        mAdapter = new CamerInfoAdapter(getActivity(), mListValues);
        mListInfoView.setAdapter(mAdapter);

        TaskHelper.exec(new TaskHelper.Task() {
            // Written by execute on the worker thread and read by callback afterwards.
            boolean result;
            @Override
            public void execute() throws Exception {
                progressGettingInfo();
                // On failure, avIndex is refreshed from the connection manager's map for this uID
                // and the request is sent once more. The flag then holds the retry's
                // result.
                result = ControlTask.getDeviceInfo(avIndex);
                if(!result) {
                    // If the map has no entry for uID, parseInt throws, result stays false and the
                    // callback shows the failure toast.
                    avIndex = Integer.parseInt(ConnectManager.getConnectmanager().mAvIndexMap.get(uID));
                    result = ControlTask.getDeviceInfo(avIndex);
                }
            }

            @Override
            public void callback(Exception e) {
                // Only a failed send is handled here. On success the progress dialog stays up
                // until update has processed the reply and the version check has answered.
                if (!result) {
                    Toast.makeText(getActivity(), R.string.get_failed, Toast.LENGTH_SHORT).show();
                    mHandler.removeMessages(1);
                    mProgressDialog.dismiss();
                }
                Logger.d(TAG, result ? "Success" : "Failed");
            }
        });

    }

    /**
     * Runs for every observed event. A device-info reply marks the fragment as inited, fills the
     * five rows, checks whether a format has finished, and then starts the firmware version check.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof EventManager.InitFallEvent) {
            if (isIniting) {
                initData();
            }
        }
        super.update(observable, data);
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) {
            setIsIniting(false);
            setInited();
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp = (AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) data;

            mModel = CommApis.ByteToString(deviceInfoResp.model);
            // For example "A#B#C" splits into three parts, giving model "A" and types "B" and "C".
            // A plain "A", or "A#B", leaves the full string as the model and keeps the types from
            // an earlier reply, or null.
            String[] strings = mModel.split(SPLIT_KEY_WORD);
            if (strings.length > 2) {
                mModel = strings[0];
                mDevType = strings[1];
                mDevSecondType = strings[2];
            }

            // The shown model is a copy of the model, except for one model string that is
            // displayed under a different label.
            mModelShow = new String(mModel);
            if (mModel.equals("PSH_H_V1.1")) {
                mModelShow = "PBS0201";
            }

            mCurrentVersion = deviceInfoResp.version;
            if (mListValues == null) {
                mListValues = new ArrayList<String>();
            }
            // Row order is model, version, vendor, free, total. Rows are appended, so each reload
            // relies on initData having supplied a fresh list.
            mListValues.add(mModelShow);
            mListValues.add(mCurrentVersion);
            // The vendor bytes are decoded with the platform charset, and trim removes the
            // trailing NUL padding together with the spaces.
            mListValues.add(new String(deviceInfoResp.vendor).trim());
            mListValues.add(String.valueOf(deviceInfoResp.free) + "M");
            mListValues.add(String.valueOf(deviceInfoResp.total) + "M");

            // Formatting counts as done when used space is at most 100, for example total 30000
            // and free 29950 gives 50. The timeout message stays queued, so a reload still follows
            // 20 seconds after the format began.
            if (Math.abs(deviceInfoResp.total - deviceInfoResp.free) <= 100 && mIsFormating) {
                mProgressDialog.dismiss();
                mIsFormating = false;
                Toast.makeText(getContext(), R.string.format_success, Toast.LENGTH_SHORT).show();
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // With isIniting true again, a later InitFallEvent calls initData, which returns early
            // while isInited holds.
            setIsIniting(true);

            // The progress dialog is dismissed in both result paths, so it stays visible until
            // this check answers.
            CheckFirmwareVersion checkFirmwareVersion = new CheckFirmwareVersion();
            checkFirmwareVersion.checkUpdate(mModel, mCurrentVersion, new ChannleWorkInterface<Bundle>() {
                @Override
                public Bundle onSuccess(Bundle bundle) {

                    // The bundle is stored even when null; onClick passes it to the update screen
                    // only when it is present.
                    mUpdateBundle = bundle;
                    mProgressDialog.dismiss();

                    if (bundle != null) {
                        // The view change is posted to the UI thread because this callback is not
                        // assumed to run there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The red dot appears only when the bundle's "new-version" flag is
                                // true; otherwise it is hidden.
                                if (bundle != null && bundle.getBoolean("new-version", false)) {
                                    // 显示红点
                                    mIvUpdateHint.setVisibility(View.VISIBLE);
                                } else {
                                    mIvUpdateHint.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    return null;
                }

                @Override
                public void onFailed(String t) {
                    mProgressDialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.check_lastest_version_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, mDevType, mDevSecondType);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    /**
     * Builds a rename dialog around an EditText whose FourCharLimitListener watches the typing.
     * Confirm is checked again, because the listener alone does not stop the dialog from closing
     * with any text.
     */
    private void onDialogRenameClick() {
        final EditText editText = new EditText(getActivity());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(params);
        editText.setHint(R.string.four_character_limit);
        editText.setPadding(30, 30, 30, 30);

        editText.addTextChangedListener(new FourCharLimitListener(editText));
        new HDAlertDialogBuilder(getActivity())
                .setTitle(R.string.rename)
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(editText.getText())) {
                            Toast.makeText(getActivity(), R.string.cannot_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String newName = editText.getText().toString().trim();
                        // The length is counted after trim, so " abcd " becomes "abcd" (4) and is
                        // accepted, while "abcde" is rejected.
                        if (newName.length() > 4) {
                            Toast.makeText(getActivity(), R.string.four_character_limit, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        doRenameDevice(newName);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Sends the new name to the server together with the device id, the user id and the device
     * type. Only on success is the name also changed in the local room device manager, for the
     * device's group and dids.
     */
    private void doRenameDevice(final String newName) {
        DrPengChannleWork.renameDevice(uID, App.getInstance().getUserId_2(), devType, newName, new ChannleWorkInterface() {
            @Override
            public Object onSuccess(Object o) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                        GlobalRoomDeviceManager.getInstance().getDeviceManager(equiment.getGroupid())
                                .renameDevice(newName, equiment.getDids());
                    }
                });
                return null;
            }

            @Override
            public void onFailed(String t) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.rename_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // 监听修改设备信息
    @Subscribe
    public void onEvent(EventManager.UpdateHardWareEvent event) {
        // Any event with a device id triggers a full reload; the id is not compared with uID.
        if (event.deviceId != null) {
            setNotInited();
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lv_firmware_update:
                intent = new Intent(getActivity(), UpdateActivity.class);
                intent.putExtra("UUID", uID);
                intent.putExtra("devType", devType);
                // The current avIndex is added to the update info so the update screen can use the
                // same channel. It is sent only after a version check has returned a bundle.
                if (mUpdateBundle != null) {
                    mUpdateBundle.putInt("avIndex", avIndex);
                    intent.putExtra("updateInfo", mUpdateBundle);
                }
                intent.putExtra("currentVersion", mCurrentVersion);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_rename:
                onDialogRenameClick();
                break;
            case R.id.lv_format:
                new HDAlertDialogBuilder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.format_sdcard_hint)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mProgressDialog.show();
                                mProgressDialog.setMessage(R.string.formating);
                                // The timeout is posted before the command is sent, so a reload
                                // happens even if the device never reports empty storage.
                                handler.sendEmptyMessageDelayed(COMMAND_FORMAT, 20 * 1000);
                                TaskHelper.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is set on the worker thread before sending, so
                                        // a reply that arrives afterwards is treated as a format
                                        // result.
                                        mIsFormating = true;
                                        ControlTask.sendFormat(avIndex);
                                    }
                                });
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending format-timeout message so no reload runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
