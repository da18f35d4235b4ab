/*
 * Shows a camera's current and latest firmware versions from the launching intent and runs a
 * two-phase over-the-air update on the device's AV channel. In the first phase the device is told
 * to download the file, and in the second it is told to apply it. Device replies arrive from the
 * shared ReceiveTask observable in update(). These start background pollers (checkDownLoad,
 * checkUpdate) that query status every 3 s until a reply clears the matching flag, the loop runs
 * out, or the activity is destroyed. idDowloaded decides which phase the update button starts, and
 * success in the second phase reports back and closes the screen.
 */
package com.pb.camera.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pb.camera.R;
import com.pb.camera.manager.EventManager;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.ReceiveTask;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

public class UpdateActivity extends Activity implements Observer {

    private TextView mTVCurrentVersion;
    private TextView mTVLastestVersion;
    private Button mBtnUpdate;
    private String mCurrentVersion, mLastestVersion;
    private String mUpdateUrl;
    private String mModel;
    private int avIndex;
    private LinearLayout mLvUpdateParent;
    /**
     * Becomes true when download polling ends on the success branch, so the next button press
     * sends the apply-update command instead of the download request.
     */
    private boolean idDowloaded = false;
    private String updateFreatrue;
    private String mDeviceType;
    private ProgressDialog mProgressDialog;
    private TextView mTvUpdateDetail;
    public static final int UPDATE_SUCCESS = 255;
    private String uuid;
    public static final String JUMP_FROM_HOME_PAGE = "jumpFromHome";
    public static final String UPDATE_NEW_FEATURE = "update";
    private boolean isFromHomePage;
    private static final String TAG = "UpdateActivity";
    /**
     * Set when a download poller starts; cleared by update() when the device reports result 0, or
     * by the poller's callback.
     */
    private boolean isDownloading = false;
    private boolean isUpdateing = false;
    private TaskHelper.Task checkDownLoadTask;
    private TaskHelper.Task checkUpdateTask;
    /**
     * Volatile because background poll loops read it while onDestroy writes it on the UI thread.
     */
    private volatile boolean mDestroyed = false;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which initView calls after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // initView must precede initData, because initData writes into the views it looks up.
        initView();
        initData();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        setContentView(R.layout.activity_frimware);
        mProgressDialog = new ProgressDialog(this, false);
        Toolbar toolbar =
                (Toolbar) findViewById(R.id.toolbar_title);
        mTvUpdateDetail = (TextView) findViewById(R.id.tv_update_detail);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.update_firmware);
        mTVCurrentVersion = (TextView) findViewById(R.id.tv_current_name);
        mTVLastestVersion = (TextView) findViewById(R.id.tv_lastest_name);
        mBtnUpdate = (Button) findViewById(R.id.btn_update);
        mLvUpdateParent = (LinearLayout) findViewById(R.id.lv_parent_update_info);
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mUpdateUrl is only filled when the intent carried an "updateInfo" bundle;
                // without it a click does nothing.
                if (mUpdateUrl != null) {
                    TaskHelper.exec(new TaskHelper.Task() {
                        boolean result;

                        @Override
                        public void execute() throws Exception {
                            // Second press after a finished download sends the apply command;
                            // otherwise the device is sent model, version and URL to start
                            // downloading.
                            if (idDowloaded) {
                                result =
                                        ControlTask.processUpdate(avIndex);
                                ControlTask.checkUpdateStatus(avIndex);
                                mProgressDialog.setMessage(R.string.updateing);
                            } else {
                                result =
                                        ControlTask.checkUpdateStatus(avIndex, mModel, mLastestVersion, mUpdateUrl);
                                mProgressDialog.setMessage(R.string.downloading_file);
                            }

                        }

                        @Override
                        public void callback(Exception e) {
                            // The progress dialog is only shown when the command was accepted;
                            // replies later drive the pollers that dismiss it.
                            if (result) {
                                mProgressDialog.show();
                            } else {
                                Toast.makeText(UpdateActivity.this, R.string.send_update_control_failed, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        uuid = intent.getStringExtra("UUID");
        mDeviceType = intent.getStringExtra("devType");
        isFromHomePage = intent.getBooleanExtra(JUMP_FROM_HOME_PAGE, false);
        Bundle bundleInfo = intent.getBundleExtra("updateInfo");
        mCurrentVersion = intent.getStringExtra("currentVersion");
        // A present bundle means an update is available; its absence shows the current version as
        // latest and disables the button.
        if (bundleInfo != null) {
            mLastestVersion = bundleInfo.getString("lastestVersion");
            mTVLastestVersion.setText(mLastestVersion);
            mUpdateUrl = bundleInfo.getString("downloadUrl");
            mModel = bundleInfo.getString("model");
            avIndex = bundleInfo.getInt("avIndex");
            updateFreatrue = bundleInfo.getString(UPDATE_NEW_FEATURE);
            mTvUpdateDetail.setText(updateFreatrue);
            // The receive loop is started here only when coming from the home page, matching the
            // pauseTask call in onDestroy.
            if (isFromHomePage) {
                ReceiveTask.getDefault().startReceiveTask(avIndex);
            }
            mBtnUpdate.setEnabled(true);
            ReceiveTask.getDefault().addObserver(this);
        } else {
            mTVLastestVersion.setText(intent.getStringExtra("currentVersion"));
            mTvUpdateDetail.setText(R.string.already_lastest_version);
            mBtnUpdate.setBackgroundResource(R.color.common_grey_color);
            mBtnUpdate.setEnabled(false);
        }
        mTVCurrentVersion.setText(mCurrentVersion);
        fetchUpdateInfo();
    }

    private void fetchUpdateInfo() {
        // Remote notes are fetched only when the bundle gave no feature text, for the latest
        // version if known, else the current one.
        if (updateFreatrue == null) {
            if (mLastestVersion == null) {
                // With no newer version the update-info panel is hidden, though the notes text is
                // still requested.
                mLvUpdateParent.setVisibility(View.GONE);
            }
            DrPengChannleWork.fetchUpdateInfo(mDeviceType, mLastestVersion == null ? mCurrentVersion : mLastestVersion, new ChannleWorkInterface<String>() {
                @Override
                public String onSuccess(final String s) {
                    Logger.d(TAG, s);
                    // The reply may arrive off the UI thread, so the text view is updated through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvUpdateDetail.setText(s);
                        }
                    });
                    return null;
                }

                @Override
                public void onFailed(final String t) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UpdateActivity.this, R.string.fetch_updateInfo_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A config reply with result 0 means the device accepted the file details, so the download
        // is started and then polled.
        if (data instanceof AVIOCTRLDEFs.ACCESS_OTA_FILE_CONFIG_RESP_CLASS) {
            if (((AVIOCTRLDEFs.ACCESS_OTA_FILE_CONFIG_RESP_CLASS) data).result ==
                    0) {
                ControlTask.downLoadFile(avIndex);
                checkDownLoad();
            }
        }
        if (data instanceof AVIOCTRLDEFs.ACCESS_OTA_FILE_DOWNLOAD_RESP_CLASS) {
            checkDownLoad();
        }
        if (data instanceof AVIOCTRLDEFs.ACCESS_OTA_FILE_OK_CHECK_RESP_CLASS) {
            // Status result 1 keeps polling; checkDownLoad does nothing if a poller already runs.
            // Result 0 clears isDownloading, which ends the loop and leads to the success branch.
            if (((AVIOCTRLDEFs.ACCESS_OTA_FILE_OK_CHECK_RESP_CLASS) data).result ==
                    1) {
                checkDownLoad();
            } else if (((AVIOCTRLDEFs.ACCESS_OTA_FILE_OK_CHECK_RESP_CLASS) data).result ==
                    0) {
                isDownloading = false;
            }
        }
        if (data instanceof AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_RESP_CLASS) {
            checkUpdate();
        }
        if (data instanceof AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_CHECK_RESP_CLASS) {
            // Result 0 clears isUpdateing so the poll loop stops and its callback takes the
            // success path; result 1 ensures a poller is running.
            if (((AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_CHECK_RESP_CLASS) data).result ==
                    0) {
                isUpdateing = false;
            } else if (((AVIOCTRLDEFs.ACCESS_OTA_DEVICE_UPDATE_CHECK_RESP_CLASS) data).result ==
                    1) {
                checkUpdate();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets running poll loops exit at their next check and makes their callbacks return
        // without touching the UI.
        mDestroyed = true;
        ReceiveTask.getDefault().deleteObserver(this);
        if (isFromHomePage) {
            ReceiveTask.getDefault().pauseTask();
        }
    }

    /**
     * Synchronized with the flag check so several replies arriving together start only one poller.
     */
    private synchronized void checkDownLoad() {
        if (!isDownloading) {
            isDownloading = true;
            checkDownLoadTask = new TaskHelper.Task() {
                int count = 0;

                @Override
                public void execute() throws Exception {
                    // At most 100 polls 3 s apart, about 300 s. When the flag is already false,
                    // the short-circuit stops count from being incremented, so count equals the
                    // number of polls sent.
                    while (isDownloading && !mDestroyed && count++ < 100) {
                        ControlTask.checkDownloadStatus(avIndex);
                        Thread.sleep(3000);
                    }
                }

                @Override
                public void callback(Exception e) {
                    if (mDestroyed) {
                        return;
                    }
                    // When the loop runs out, count is 101 and the flag is still set, so the
                    // failure toast shows. When update() cleared the flag, for example after 25
                    // polls, the else branch marks the download done.
                    if (count >= 20 && isDownloading) {
                        Toast.makeText(UpdateActivity.this, R.string.downloading_file_failed_hint, Toast.LENGTH_SHORT).show();
                        isDownloading = false;
                        mProgressDialog.dismiss();
                    } else {
                        mBtnUpdate.setText(R.string.update);
                        idDowloaded = true;
                        mProgressDialog.dismiss();
                        isDownloading = false;
                    }
                }
            };
            TaskHelper.exec(checkDownLoadTask);
        }
    }

    private synchronized void checkUpdate() {
        if (!isUpdateing) {
            isUpdateing = true;
            checkUpdateTask = new TaskHelper.Task() {
                int count = 0;

                @Override
                public void execute() throws Exception {
                    while (isUpdateing && !mDestroyed && count++ < 100) {
                        ControlTask.checkUpdateStatus(avIndex);
                        Thread.sleep(3000);
                    }
                }

                @Override
                public void callback(Exception e) {
                    if (mDestroyed) {
                        return;
                    }
                    // Dismissed before either outcome so the dialog never outlives the poll.
                    mProgressDialog.dismiss();
                    if (count >= 20 && isUpdateing) {
                        Toast.makeText(UpdateActivity.this, R.string.update_failed, Toast.LENGTH_SHORT).show();
                        isUpdateing = false;
                    } else {
                        // Announces the device's uid on the event bus and returns UPDATE_SUCCESS
                        // to the caller before closing.
                        EventBus.getDefault().post(new EventManager.UpdateHardWareEvent(uuid));
                        Toast.makeText(UpdateActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
                        setResult(UPDATE_SUCCESS);
                        isUpdateing = false;
                        finish();
                    }
                }
            };
            TaskHelper.exec(checkUpdateTask);
        }
    }
}
