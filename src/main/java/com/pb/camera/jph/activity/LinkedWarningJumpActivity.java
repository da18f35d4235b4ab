/*
 * Shows the day's recorded events of a connected camera beside the current home mode of the
 * related gateway. onCreate resolves the gateway from a room or device id, builds both lists, then
 * initData finds the AV channel index for the UID and requests today's events on a background
 * task. Replies arrive as Observer updates from ReceiveTask (registered in onResume, removed in
 * onStop). They collect in mStEvents until a reply carries the end flag or a three-second timeout
 * fires, and then they are handed to the recorder list. In parallel, the gateway's mode name is
 * fetched, its definition downloaded and turned into a ConditionMode for the warning list. Tapping
 * an event opens PlayCurrentViewActivity at that event's time.
 */
package com.pb.camera.jph.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.adapter.EquipmentWarnAdapter;
import com.pb.camera.adapter.RecorderAdapter;
import com.pb.camera.application.App;
import com.pb.camera.bean.CsAndAs;
import com.pb.camera.bean.Equipment;
import com.pb.camera.h264.PlayCurrentViewActivity;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.mvp.roommode.HomeModeModule;
import com.pb.camera.roommanager.AndConditionMode;
import com.pb.camera.roommanager.ConditionMode;
import com.pb.camera.roommanager.HomeModeManager;
import com.pb.camera.roommanager.OrConditionMode;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.utils.TimeUtils;
import com.pb.camera.view.DividerItemDecoration;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.ReceiveTask;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 关联报警信息
 *
 */
public class LinkedWarningJumpActivity extends Activity implements Observer, RecorderAdapter.OnClickListener {

    /**
     * Stays null when no gateway is found; the mode lookup is then skipped and mCondition is never
     * set.
     */
    private Equipment           mGateEquipment;
    private String              roomId;
    private String              deviceId;
    private RecyclerView        mRecycleView;
    private EquipmentWarnAdapter mAdapter;
    private TextView             mConditionNameText;
    private TextView             mModeNameText;
    private String mModeName;
    private Object allEvent;

    private static final String TAG = "LinkedWarningJumpActivity";
    private static final int DELAY_END_RECV = 0;
    private ConditionMode      mCondition;
    private String didType;
    private  String isJump;

    /**
     * Accumulates events across several list-event replies. It is filled in update and given to
     * the recorder adapter in finishAddEvents.
     */
    private List<AVIOCTRLDEFs.SAvEvent> mStEvents;
    private RecyclerView mRecordRecyclView;
    private RecorderAdapter mRecorderAdapter;
    private Calendar mRequestingCalendar; //请求的日历实例
    private int mAvIndex;


    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * DELAY_END_RECV is the fallback that shows the collected events even when no reply carries
     * endflag 1.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == DELAY_END_RECV){
                finishAddEvents();
            }
        }
    };

    private ProgressDialog mProgressDialog;
    private String uuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_warning_jump);
        // Order matters: initView reads mGateEquipment set by getArguments, and initData uses the
        // recorder list and progress dialog created in initView.
        getArguments(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deleteObserver in onStop, so replies that arrive while the page is stopped
        // are not collected.
        ReceiveTask.getDefault().addObserver(this);
    }

    private void initView() {

        mConditionNameText = (TextView) findViewById(R.id.tv_model_condition_name);
        mModeNameText = (TextView) findViewById(R.id.tv_model_title_no_inhome);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleview);
        mRecordRecyclView = (RecyclerView) findViewById(R.id.rv_recorder);

        findViewById(R.id.ib_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new DividerItemDecoration(this, 1));
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // This compares the last visible position with the last item index to decide whether
                // the parent may intercept touches.
                if (lastVisibleItemPosition == mAdapter.getItemCount() - 1) {
                    mRecycleView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    mRecycleView.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        });

        mRecordRecyclView.setLayoutManager(new LinearLayoutManager(this));
        mRecordRecyclView.addItemDecoration(new DividerItemDecoration(this, 1));

        // The mode lookup needs a gateway UID; without a gateway, the mode views keep their layout
        // text.
        if (mGateEquipment != null) {
            getHomeModeNameFromNet(mGateEquipment.getUids());
        }

        mProgressDialog = new ProgressDialog(this,false);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        String uuidTranslate = (String) extras.get(PlayCurrentViewActivity.UIDTRANSLATE);
        // The UID is upper-cased before the lookup in mAvIndexMap, e.g. "abc1" becomes "ABC1". The
        // same form is kept in uuId for playback.
        uuidTranslate = uuidTranslate.toUpperCase();
        mStEvents = new ArrayList<AVIOCTRLDEFs.SAvEvent>();
        String avIndex = ConnectManager.getConnectmanager().mAvIndexMap.get(uuidTranslate);
        // A missing index means the camera has no open channel. Only a toast is shown, so no
        // receive task, adapter or event request exists, and isJump, didType and uuId stay null.
        if(avIndex == null){
            Toast.makeText(this,R.string.camera_not_online,Toast.LENGTH_SHORT).show();
        } else {
            mAvIndex = Integer.parseInt(avIndex);
            // The receive task for this channel starts before getAllEvent sends the request, so
            // its replies can reach update.
            ReceiveTask.getDefault().startReceiveTask(mAvIndex);
            mRecorderAdapter = new RecorderAdapter(this,null,null);
            mRecorderAdapter.setOnClickListener(this);
            mRecordRecyclView.setAdapter(mRecorderAdapter);
            getAllEvent();
            Bundle bundle = getIntent().getExtras();
            // isJump and didType are passed unchanged to PlayCurrentViewActivity in onClick.
            isJump = bundle.get(PlayCurrentViewActivity.ISJUMP).toString();
            didType = bundle.get(PlayCurrentViewActivity.DIDTYPE).toString();
            uuId = uuidTranslate;
        }
    }

    /**
     * 从网络获取当前模式
     */
    private void getHomeModeNameFromNet(String gategewayId) {
        String url = Constants.getCurrentHomeMode(App.getInstance().getUserId_2(), gategewayId);
        HomeModeManager.getInsatance().getCurrentHomeModeFromNet(url, gategewayId, new HomeModeManager.OnGetCurrentHomeModeListener() {
            @Override
            public void onGetCurrentHomeMode(final String modeName) {
                Log.i("123", "设备当前模式" + modeName);
                // A null or empty name shows a toast and skips the download.
                if (modeName == null || "".equals(modeName)) {
                    runInUI("获取模式失败", null);
                    return;
                }
                getHomeModeInfo(modeName);
            }
        });
    }

    /**
     * 下载模式
     */
    private void getHomeModeInfo(final String modeName) {
        HomeModeModule module = new HomeModeModule(modeName, mGateEquipment);
        module.setOnDowmnLoadCallBack(new HomeModeModule.OnDowanLoadHomeModeListener() {
            @Override
            public void onDownloadSucess(final CsAndAs csAndAs) {
                runInUI(null, new Runnable() {
                    @Override
                    public void run() {
                        mModeName = modeName;
                        // Only the displayed label of one mode is swapped; the original modeName
                        // was already given to HomeModeModule for the download.
                        if ("睡眠模式".equals(modeName)) {
                            mModeName = "休息模式";
                        }
                        mModeNameText.setText(mModeName);
                        handleDownLoadHomeMode(csAndAs);
                    }
                });
            }

            @Override
            public void onDownloadError(String error) {

            }

            @Override
            public void onFail(Exception e, String error_code) {
                runInUI(getString(R.string.net_error), null);
            }
        });
        module.downLoadHomeMode();
    }

    /**
     * 展示模式
     */
    public void handleDownLoadHomeMode(CsAndAs csAndAs) {
        // Choosing the condition type: a null download result or a null condition list gives
        // OrConditionMode, 0 or 1 conditions give AndConditionMode, and 2 or more give
        // OrConditionMode. For example, 3 conditions give Or. With a null csAndAs, no conditions
        // are parsed and the condition text is left unchanged.
        if (csAndAs == null) {
            mCondition = new OrConditionMode(mGateEquipment);
            mCondition.setModeName(mModeName);
            initListView();
            return;
        }
        if (csAndAs.getConditions() == null) {
            mCondition = new OrConditionMode(mGateEquipment);
        } else if (csAndAs.getConditions().size() < 2) {
            mCondition = new AndConditionMode(mGateEquipment);
        } else {
            mCondition = new OrConditionMode(mGateEquipment);
        }
        mCondition.analyseHomeConditionJson(csAndAs.getConditions());
        mCondition.setModeName(mModeName);

        mConditionNameText.setText(mCondition.getModeDescribe());
        initListView();
    }

    private void initListView() {
        mAdapter = new EquipmentWarnAdapter(getLayoutInflater(), mCondition);
        mRecycleView.setAdapter(mAdapter);
    }

    private void initRecycleHeight() {
        mAdapter.getItemCount();
    }

    /**
     * Posts to the UI thread, where a non-null string is shown as a toast first and then done
     * runs. Either argument may be null. Any exception thrown while posting is dropped.
     */
    private void runInUI(final String string, final Runnable done) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (string != null) {
                        Toast.makeText(LinkedWarningJumpActivity.this, string, Toast.LENGTH_SHORT).show();
                    }
                    if (done != null) {
                        done.run();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    private void getArguments(Bundle savedInstanceState) {
        // A restored state bundle takes priority over the intent. roomId and deviceId are both
        // saved, so both are available after a restore.
        if (savedInstanceState == null) {
            // Without saved state, the intent extras supply both ids.
            savedInstanceState = getIntent().getExtras();
        }
        roomId = savedInstanceState.getString("roomId");
        deviceId = savedInstanceState.getString("deviceId");
        Equipment gateEquipment;
        // roomId takes precedence: the gateway is looked up by room, and if none is found the
        // method returns with mGateEquipment null. deviceId is used only when there is no roomId.
        if (roomId != null) {
            gateEquipment = EquipmentHelper.hasGateEquipment(roomId);
            if (gateEquipment == null) {
                Log.i("123", "没有找到该房间或没有找到网关设备");
                return;
            }
        } else {
            gateEquipment = EquipmentHelper.findEquipmentByDeviceId(deviceId);
        }
        mGateEquipment = gateEquipment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("roomId", roomId);
        outState.putString("deviceId", deviceId);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only list-event responses are handled, and other ReceiveTask notifications are ignored.
        // Of those, only events with code 1 or 4 are kept, and one already in mStEvents (by
        // contains) is skipped. A reply with endflag 1 ends collection at once; otherwise the
        // delayed DELAY_END_RECV message does.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlListEventResp) {
            AVIOCTRLDEFs.SMsgAVIoctrlListEventResp event = (AVIOCTRLDEFs.SMsgAVIoctrlListEventResp) data;
            for (AVIOCTRLDEFs.SAvEvent e : event.stEvents) {
                if (e.event == 1 || e.event == 4) {
                    if (!mStEvents.contains(e)) {
                        mStEvents.add(e);
                    }
                }
            }
            if(event != null && event.endflag == 1) {
                finishAddEvents();
            }
        }
    }

    private void finishAddEvents() {
        // update runs off the main thread, so the UI work is posted. Removing the pending
        // DELAY_END_RECV stops the timeout from running this again after the end flag.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG,"is main thread ? :" + (Looper.getMainLooper() == Looper.myLooper()));
                mHandler.removeMessages(DELAY_END_RECV);
                mProgressDialog.dismiss();
                mRecorderAdapter.resetDependece(mStEvents);
            }
        });
    }

    /**
     *  获取所有事件
     */
    public void getAllEvent() {
        mProgressDialog.show();
        TaskHelper.exec(new TaskHelper.Task() {
            // Starts at -1, so an exception in execute before the first request leaves a negative
            // result that callback reports as failure.
            int result = -1;
            @Override
            public void execute() throws Exception {
                Logger.d(TAG,"request the record event");
                mRequestingCalendar = Calendar.getInstance();
                // The range runs from the day's start to now. The camera's event stamps are UTC, so
                // the current time is already in its frame and the end needs no shift.
                long stamp = TimeUtils.getZeroClockStamp(mRequestingCalendar) * 1000;
                result = ControlTask.getListEvent(mAvIndex, stamp,
                        mRequestingCalendar.getTimeInMillis(), (byte) 1, (byte)0);
                int retryCount = 0;
                // Retries only while the result is -20021, at most 5 more times, sleeping one
                // second after each retry: at most 6 calls in all. Any other value ends the loop
                // at once.
                while(result == -20021 && retryCount++ < 5){
                    result = ControlTask.getListEvent(mAvIndex, stamp,
                            mRequestingCalendar.getTimeInMillis(), (byte) 1, (byte)0);
                    Thread.sleep(1000);
                }
            }
            @Override
            public void callback(Exception exception) {
                // Failure is reported only while the dialog is still showing. On success the
                // dialog stays up until finishAddEvents runs, which the three-second message
                // ensures even if no reply carries the end flag.
                if(result < 0 && mProgressDialog.isShowing()){
                    Logger.d(TAG,"request event is failed and the request the result is : " + result);
                    Toast.makeText(LinkedWarningJumpActivity.this,R.string.request_event_failed,Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                } else {
                    mHandler.sendEmptyMessageDelayed(DELAY_END_RECV,3 * 1000);
                    Logger.d(TAG,"send request control success");
                }
            }
        });
    }

    @Override
    public void onClick(RecorderAdapter.MyViewHolder holder, AVIOCTRLDEFs.SAvEvent sAvEvent, int position) {
        // Built from the event's utctime fields without zero padding, e.g. hour 7 and minute 4
        // give "7:4". It is passed to playback as MOVETIME.
        String format = (int) sAvEvent.utctime.year + "-"
                + (int) sAvEvent.utctime.month + "-"
                + (int) sAvEvent.utctime.day + " "
                + (int) sAvEvent.utctime.hour + ":"
                + (int) sAvEvent.utctime.minute + ":"
                + (int) sAvEvent.utctime.second;
        Intent intent = new Intent(LinkedWarningJumpActivity.this, PlayCurrentViewActivity.class);
        Bundle b = new Bundle();
        b.putString(PlayCurrentViewActivity.UIDTRANSLATE, uuId);
        b.putString(PlayCurrentViewActivity.ISJUMP, isJump);
        b.putString(PlayCurrentViewActivity.DIDTYPE, didType);
        b.putString(PlayCurrentViewActivity.MOVETIME, format);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        // Removed in onStop rather than onDestroy to mirror the registration in onResume.
        ReceiveTask.getDefault().deleteObserver(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so finishAddEvents does not touch the views after the page is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
