/*
 * Drives playback of recorded video for one camera. It asks the device for one day's event list,
 * caches the events per day, and shows them on a time scale and in a list. To play an event it
 * sends a start command, receives a channel, opens a second AV client on that channel and switches
 * the video view onto it. Device replies arrive through update() from ReceiveTask on a non-UI
 * thread. UI changes go through mHandler message codes, and device calls run as TaskHelper tasks.
 * Callers build it through Builder (whose create() runs init()), end it with doFinishPlayAction(),
 * and can call start() to accept replies again.
 */
package com.pb.camera.h264;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.adapter.RecorderAdapter;
import com.pb.camera.manager.EventManager;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.utils.TimeUtils;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.ScalePanel;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.ReceiveTask;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ControlPlayBack implements ScalePanel.OnValueChangeListener, Observer, View.OnClickListener, RecorderAdapter.OnClickListener, VideoBufferThread.LostBufferListener, SeekBar.OnSeekBarChangeListener {
    private static final String FORMAT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "ControlPlayBack";
    private static final String TAG2 = "RECEIVED_TASK";
    private static final String DELAY_START_RECORD_MESSAGE = "正在尝试播放录像";
    /**
     * Message codes handled by mHandler. Several share a value: REFRESING_DATA and
     * BACK_TO_ORIGIN_POS are both 3, and SHOW_PROGRESS is 0 like PLAY_PAUSE_OR_RESUME.
     */
    private static final int UPDATE_PLAYING_START = 5;
    private static final int UPDATE_PLAYING_STOP = 4;
    public static final int SHOW_PROGRESS = 0;
    private static final int SHOW_TOAST = 1;
    private static final int REFRESING_DATA = 3;
    private static final int REQUEST_EVENT_TIME_OUT = 9;
    private static final int DELAY_RECV_EVENT = 6;
    private static final int OPEN_RECODER_AVINDEX_FAILED = 11;
    private static final int STARTING_PLAY_RECORD = 8;
    private static final int DELAY_RECV_PLAY_CHANNLE = 10;
    /**
     * A mScalePanelState value, not a handler code. Because it equals REFRESING_DATA, setting the
     * state to REFRESING_DATA also makes the redraw listener call backToOriginPosition.
     */
    private static final int BACK_TO_ORIGIN_POS = 3;
    private static final int CHANGE_PLAY_MODE_DELAY = 17;
    private static final int DAY_HAS_CHANGED = 13;

    /**
     * Mode values passed as the command argument of ControlTask.playRecord. REAL_TIME_MONITOR (7)
     * doubles as a handler code for returning to the live view.
     */
    private static final int PLAY_PAUSE_OR_RESUME = 0;
    private static final int PLAY_STEP_FORWARD = 2;
    private static final int PLAY_STEP_BACKWARD = 3;
    private static final int PLAY_NORMAL = 4;
    private static final int PLAY_SEEKTIME = 6;
    private static final int REAL_TIME_MONITOR = 7;
    /**
     * Speed counter starts at 2. Each confirmed step forward or backward moves it by one, and each
     * moves the speed bar by PLAY_MODE_CHANGE_UNIT.
     */
    private static final int DEFAULT_PLAY_SPEED = 2;
    private static final int PLAY_MODE_CHANGE_UNIT = 25;
    /**
     * Sent as the step parameter when the speed counter is outside 0..4, e.g. a counter of 5
     * becomes -1 before the step request.
     */
    private static final int EXCEPTION_SPEED = -1;

    @Retention(RetentionPolicy.SOURCE)
    private  @interface ModeLimit {}

    private static final int TIME_OUT = 12;
    private static final int HANDLE_SLIDE_OVER = 14;

    private static final int WAIT_TO_STOP = 15;
    private static final int RECEIVE_BUFFER = 16;

    /**
     * Values for mPlayRecordStatus, which changePlayStatus maps to the status text and to which
     * controls are enabled.
     */
    private static final int STATUS_PLAYING = 0;
    private static final int STATUS_PENDING = 1;
    private static final int STATUIS_STOP = 2;

    /**
     * Collects views, buffer threads and an optional detection time, then passes them to the
     * ControlPlayBack constructor. setContext, setVedioPlayView and setRvGoback are needed because
     * init dereferences them unconditionally; setPlayControlPause and setTvPlayingRecord are
     * needed once playback status changes.
     */
    public static final class Builder {
        public VedioPlayView mVedioPlayView;
        public ImageButton playControlPause;
        private Context mContext;
        private RecyclerView mRvGoback;
        private ScalePanel mScalePanel;
        private ImageView mIv_right_day_view;
        private ImageView mIv_left_day_view;
        private AudioBufferThread mAudioBufferThread;
        private VideoBufferThread mVideoBufferThread;
        private TextView mTvPlayingRecord;
        private ImageView mIv_center_none;
        private TextView mTvNoneRecord;
        private Date mDetectDate;
        private ImageView mRePlay;
        private ImageButton playForwardButton;
        private ImageButton playBackwardButton;
        private SeekBar seekTimeBar;
        private ProgressBar playModeProgressbar;
        private TextView playSpeedTextView;

        public Builder setRePlay(ImageView rePlay) {
            mRePlay = rePlay;
            return this;
        }

        /**
         * Parses text in the "yyyy-MM-dd HH:mm:ss" pattern. If parsing fails, the stack trace is
         * printed and mDetectDate keeps its previous value, which is null unless set before, so no
         * automatic jump to an event happens.
         */
        public Builder setmDetectTime(String mDetectTime) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME_PATTERN);
                mDetectDate = simpleDateFormat.parse(mDetectTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setIv_center_none(ImageView iv_center_none) {
            mIv_center_none = iv_center_none;
            return this;
        }

        public Builder setTvNoneRecord(TextView tvNoneRecord) {
            mTvNoneRecord = tvNoneRecord;
            return this;
        }

        public Builder setTvPlayingRecord(TextView tvPlayingRecord) {
            mTvPlayingRecord = tvPlayingRecord;
            return this;
        }

        public Builder setVedioPlayView(VedioPlayView vedioPlayView) {
            mVedioPlayView = vedioPlayView;
            return this;
        }

        public Builder setVideoBufferThread(VideoBufferThread videoBufferThread) {
            mVideoBufferThread = videoBufferThread;
            return this;
        }

        public Builder setAudioBufferThread(AudioBufferThread audioBufferThread) {
            mAudioBufferThread = audioBufferThread;
            return this;
        }

        public Builder setScalePanel(ScalePanel scalePanel) {
            mScalePanel = scalePanel;
            return this;
        }

        public Builder setIv_left_day_view(ImageView iv_left_day_view) {
            mIv_left_day_view = iv_left_day_view;
            return this;
        }

        public Builder setIv_right_day_view(ImageView iv_right_day_view) {
            mIv_right_day_view = iv_right_day_view;
            return this;
        }

        public Builder setRvGoback(RecyclerView rvGoback) {
            mRvGoback = rvGoback;
            return this;
        }

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setPlayForwardButton(ImageButton playForwardButton){
            this.playForwardButton = playForwardButton;
            return this;
        }
        public Builder setPlayControlPause(ImageButton playControlPause){
            this.playControlPause = playControlPause;
            return this;
        }
        public Builder setPlayBackwardButton(ImageButton playBackwardButton){
            this.playBackwardButton = playBackwardButton;
            return this;
        }

        public Builder setSeekTimeBar(SeekBar seekTimeBar){
            this.seekTimeBar = seekTimeBar;
            return this;
        }

        public Builder setPlayModeProgressbar(ProgressBar playModeProgressbar){
            this.playModeProgressbar = playModeProgressbar;
            return this;
        }

        public Builder setPlaySpeedTextView(TextView playSpeedTextView) {
            this.playSpeedTextView = playSpeedTextView;
            return this;
        }

        /**
         * The returned object is already registered with ReceiveTask and EventBus and has sent its
         * first event-list request, because the constructor runs init().
         */
        public ControlPlayBack create() {
            return new ControlPlayBack(this);
        }
    }

    /**
     * Re-enables handling in update(), which returns at once while isFinished is true, as
     * doFinishPlayAction leaves it.
     */
    public void start() {
        this.isFinished = false;
    }
    /**
     * AV index of the record-playback client. -1 means no client is open; stopPlayingRecord resets
     * it.
     */
    private int mRecordAvIndex=-1;
    /**
     * Channel number the device returned for the START command, or -1. playEvent treats index,
     * channel and mPlayingEvent all set as an active session to close first.
     */
    private int mPlayRecordChannle=-1;
    private int isContainAll = 0b00;
    /**
     * Event lists per requested day, keyed by the Calendar instance used for the request.
     * checkCachedList matches entries by day of month and month, and re-keys the match under the
     * current mRequestingCalendar.
     */
    private Map<Calendar,List<AVIOCTRLDEFs.SAvEvent>> mCacheMap;
    private RecorderAdapter mAdapter;
    /**
     * How many days the user has stepped back from today with the left arrow. The right arrow does
     * nothing while this is 0, so the panel cannot move past today.
     */
    private int mGobackCount;
    private TextView mTvNoneRecord;
    private boolean isFinished;
    /**
     * Day whose events are requested. update() uses it to find the cache list to fill and to
     * filter incoming events by day.
     */
    private Calendar mRequestingCalendar;
    /**
     * AV index of the live session, used to send every control command. It is refreshed by onEvent
     * when a matching AvIndexRefreshEvent arrives.
     */
    private int mRtAvindex;
    private final Date mDetectDate;
    private Context mContext;
    private ScalePanel mScalePanel;
    private RecyclerView mRvGoback;
    private ImageView mIv_right_day_view;
    private VedioPlayView mVedioPlayView;
    private ImageView mIv_left_day_view;
    private AudioBufferThread mAudioBufferThread;
    private VideoBufferThread mVideoBufferThread;
    /**
     * Pending action for the scale panel's redraw listener: DAY_HAS_CHANGED, BACK_TO_ORIGIN_POS,
     * or -1 for none.
     */
    private int mScalePanelState;
    private SoftReference<Context> mSoftReference;
    private int mSid;
    private int mPlayRecordStatus=STATUIS_STOP;
    private TextView mTvPlayingRecord;
    private ImageView mIv_center_none;
    private AVIOCTRLDEFs.SAvEvent mPlayingEvent;
    private Bitmap mBitmap;
    private final ImageView mRePlay;
    private String mUUID;
    /**
     * Midnight of mRequestingCalendar in milliseconds. TimeUtils.getZeroClockStamp is multiplied
     * by 1000, so it returns seconds.
     */
    private long zeroClockStamp;
    private ProgressDialog mProgressDialog;
    /**
     * Monitor held by PlayRecordRunnable, so two START replies cannot open record clients at the
     * same time.
     */
    Object lock = new Object();
    private int mRequestStatus=-1;
    /**
     * 当前播放速度
     */
    private int mCurrentPlayBackSpeed=DEFAULT_PLAY_SPEED;
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds this object. Background tasks post here instead of touching views directly.
     */
    private  Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==SHOW_PROGRESS){
                mProgressDialog.show();
                mProgressDialog.setMessage(R.string.request_event);
            }else if (msg.what==SHOW_TOAST  &&  msg.obj instanceof  String){
                Assert.notNull(mContext);
                Toast.makeText(mContext,(String)msg.obj,Toast.LENGTH_SHORT).show();
            }else if(msg.what==REFRESING_DATA){
                mAdapter.resetDependece((List<AVIOCTRLDEFs.SAvEvent>) msg.obj);
                if (mAdapter.getmTimeList().size()==0){
                    mRvGoback.setVisibility(View.GONE);
                        mTvNoneRecord.setVisibility(View.VISIBLE);
                    }else {
                        mRvGoback.setVisibility(View.VISIBLE);
                        mTvNoneRecord.setVisibility(View.GONE);
                    }
            }else if(msg.what==UPDATE_PLAYING_STOP){
                changePlayStatus(STATUIS_STOP);
            }else if(msg.what==OPEN_RECODER_AVINDEX_FAILED){
                Toast.makeText(mContext,R.string.open_record_AvIndex_time_out,Toast.LENGTH_SHORT).show();
            }else if(msg.what==UPDATE_PLAYING_START){
                if (mIv_center_none!=null)
                mIv_center_none.setVisibility(View.GONE);
            }
            else if(msg.what==DELAY_RECV_EVENT || msg.what==CHANGE_PLAY_MODE_DELAY)
            {
                mProgressDialog.dismiss();
            }else if(msg.what==REAL_TIME_MONITOR){
                mProgressDialog.dismiss();
                mScalePanelState=REFRESING_DATA;
                backToOriginPosition();
            }else if(msg.what==STARTING_PLAY_RECORD){
                changePlayStatus(STATUS_PENDING);
            }else if(msg.what==DELAY_RECV_PLAY_CHANNLE){
                mProgressDialog.dismiss();
                changePlayStatus(STATUIS_STOP);
               Toast.makeText(mContext,R.string.playing_record_failed,Toast.LENGTH_SHORT).show();
                backToOriginPosition();
            }else if(msg.what==REQUEST_EVENT_TIME_OUT){
                mRequestStatus = TIME_OUT;
                mProgressDialog.dismiss();
                mRvGoback.setVisibility(View.GONE);
                mTvNoneRecord.setVisibility(View.VISIBLE);
            } else if (msg.what == HANDLE_SLIDE_OVER){
                handleSlideOver((Calendar) msg.obj);
            } else if (msg.what == WAIT_TO_STOP){
                changePlayStatus(STATUIS_STOP);
            } else if (msg.what == RECEIVE_BUFFER) {
                changePlayStatus(STATUS_PLAYING);
            }
        }
    };
    /**
     * Handles a device reply to the START command on a background thread. It opens the record AV
     * client on the returned channel, sends the two stream commands, then moves the video view
     * onto the new index. Any failure tears the session down and returns to live monitoring.
     */
    class PlayRecordRunnable implements Runnable {
        private Object data;

        PlayRecordRunnable(Object data) {
            this.data = data;
        }

        @Override
        public void run() {
            synchronized (lock) {
                Logger.d("ControlPlayBack", "current thread id is " + Thread.currentThread().getId());
                mProgressDialog.setMessage(R.string.opening_record_channle);
                // Only START replies are acted on. A reply with another command leaves the
                // runnable without effect.
                if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START) {
                    // The reply's result field carries the play channel. A negative value means
                    // the device refused, which leads to the else branch.
                    mPlayRecordChannle = ((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).result;
                    if (mPlayRecordChannle >= 0) {
                        Logger.d("ControlPlayBack", "get the play channel is " + mPlayRecordChannle);
                        int[] pnServType = new int[1];
                        String password = DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.get(mUUID);
                        Logger.d("ControlPlayBack", "uuid: " + mUUID);
                        int trys = 0;
                        // At most two attempts, and only while the index is still negative. An
                        // index left non-negative by an earlier session is used as is. The call
                        // passes a timeout argument of 5.
                        while (mRecordAvIndex < 0 && trys++ < 2) {
                            mRecordAvIndex = AVAPIs.avClientStart2(mSid, "admin", password, 5, pnServType, mPlayRecordChannle, new int[1]);
                        }
                        Logger.d("ControlPlayBack", "get the record index is: " + mRecordAvIndex);

                        // Both failure messages go to the UI, and a STOP command is sent so the
                        // device ends the pending playback it started.
                        if (mRecordAvIndex < 0) {
                            mHandler.sendEmptyMessage(REAL_TIME_MONITOR);
                            mHandler.sendEmptyMessage(OPEN_RECODER_AVINDEX_FAILED);
                            ControlTask.playRecord(mRtAvindex, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mPlayingEvent);
                            return;
                        }
                        Logger.d("ControlPlayBack", "start client success!");
                        // First command on the new record index. Its failure is logged as a video
                        // stream failure, and the client is closed with stop commands sent.
                        int iRet = AVAPIs.avSendIOCtrl(mRecordAvIndex, 511, new byte[8], 8);
                        if (iRet < 0) {
                            stopPlayingRecord(true);
                            //send tingzhi huifang
                            Logger.e("ControlPlayBack", "start record video stream failed");
                            mProgressDialog.dismiss();
                            return;
                        } else {
                            Logger.d("ControlPlayBack", "start record video stream success");
                        }
                        // Second command, handled the same way. Its failure is logged as an audio
                        // stream failure.
                        if ((iRet = AVAPIs.avSendIOCtrl(mRecordAvIndex, 768, new byte[8], 8)) < 0) {
                            stopPlayingRecord(true);
                            Logger.e("ControlPlayBack", "start record audio stream failed");
                            mProgressDialog.dismiss();
                            return;
                        } else {
                            Logger.d("ControlPlayBack", "start record audio stream success");
                        }
                        // Re-reads the buffer threads from the view, because switchAvIndex
                        // restarts them and the references held here may be out of date.
                        mVideoBufferThread = mVedioPlayView.getmVideoBufferThread();
                        mAudioBufferThread = mVedioPlayView.getmAudioBufferThread();
                        switchAvIndex(mRecordAvIndex);
                        changePlayStatus(STATUS_PLAYING);
                        mProgressDialog.dismiss();
                        mHandler.sendEmptyMessage(UPDATE_PLAYING_START);
                    } else {
                        Logger.e("ControlPlayBack", "the returned channel is wrong " + mPlayRecordChannle);
                        stopPendingPlay();
                        mHandler.sendEmptyMessage(REAL_TIME_MONITOR);
                    }
                }
            }
        }
    }

    /**
     * Sends STOP for mPlayingEvent on a background task, without closing any record client.
     */
    private void stopPendingPlay(){
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                ControlTask.playRecord(mRtAvindex,AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,0,mPlayingEvent);
            }
        });
    }

    @Override
    public void onValueChange(float value) {
    }

    /**
     * 此处有两种请求 录像详情和列表事件
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        if (isFinished){
            return;
        }
        if (data!=null && data instanceof  AVIOCTRLDEFs.SMsgAVIoctrlListEventResp){
            Logger.d(TAG,"received the record event but out of syn block ");
            // A reply arrived, so the 3 s timeout is cancelled. A 1 s DELAY_RECV_EVENT takes its
            // place; it closes the dialog if no later batch removes it.
            mHandler.removeMessages(REQUEST_EVENT_TIME_OUT);
            mHandler.sendEmptyMessageDelayed(DELAY_RECV_EVENT,1000L);
            synchronized (this){
                Logger.d(TAG,"received the record event and inside of syn block ");
                AVIOCTRLDEFs.SMsgAVIoctrlListEventResp msgAVIoctrlListEventResp = (AVIOCTRLDEFs.SMsgAVIoctrlListEventResp)data;
                if (msgAVIoctrlListEventResp.endflag ==1){
                    mProgressDialog.dismiss();
                }
                List<AVIOCTRLDEFs.SAvEvent> events = mCacheMap.get(mRequestingCalendar);
                /***
                 * 此处的 事件只是判断当日的事件 不过是不是被后续事件覆盖
                 */
                for (int i = 0; i < msgAVIoctrlListEventResp.stEvents.size(); i++) {
                    AVIOCTRLDEFs.SAvEvent sAvEvent = msgAVIoctrlListEventResp.stEvents.get(i);
                    //筛选出有效的时间(判断小时是否有效） 并删除无效事件
                    if (sAvEvent.utctime.day != mRequestingCalendar.get(Calendar.DAY_OF_MONTH) && sAvEvent.utctime.month != mRequestingCalendar.get(Calendar.MONTH)&& !( sAvEvent.utctime.hour >15 && sAvEvent.utctime.day == mRequestingCalendar.get(Calendar.DAY_OF_MONTH)-1)) {
                        // The index is decremented after removal so the element that shifts into
                        // slot i is checked next.
                        msgAVIoctrlListEventResp.stEvents.remove(i--);
                    }
                }
                // New events replace equal ones already cached and are appended. A batch adding
                // nothing new ends handling here.
                if (events != null && !events.containsAll(msgAVIoctrlListEventResp.stEvents)) {
                    events.removeAll(msgAVIoctrlListEventResp.stEvents);
                    events.addAll(msgAVIoctrlListEventResp.stEvents);
                } else if (events.containsAll(msgAVIoctrlListEventResp.stEvents) || events == null) return;
                // After the merge the cache contains every event of the batch, so this check does
                // not return, and each batch that added events refreshes the panel.
                if (msgAVIoctrlListEventResp.endflag !=1 && !events.containsAll(msgAVIoctrlListEventResp.stEvents)) {
                    return;
                }
                Logger.d(TAG, "received the record event and those event is valid ");
                mHandler.removeMessages(DELAY_RECV_EVENT);
                List<AVIOCTRLDEFs.SAvEvent> eventTimes = mCacheMap.get(mRequestingCalendar);
                updateScalePanle(eventTimes);
            }
        }
        if(data!=null&&data instanceof  AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp){
            // Any play-record reply counts as the answer to a pending mode change, so its 3 s
            // timeout is cancelled.
            if (mHandler.hasMessages(CHANGE_PLAY_MODE_DELAY)) {
                mHandler.removeMessages(CHANGE_PLAY_MODE_DELAY);
            }
            mProgressDialog.dismiss();
            if (mPlayModeProgressbar != null) {
                // Speed changes are applied only when the device confirms them. A confirmed step
                // moves the counter by one and the bar by 25.
                if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STEPBACKWARD) {
                    mCurrentPlayBackSpeed--;
                    mPlayModeProgressbar.setProgress(mPlayModeProgressbar.getProgress() - PLAY_MODE_CHANGE_UNIT);
                }
                if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STEPFORWARD) {
                    mCurrentPlayBackSpeed++;
                    mPlayModeProgressbar.setProgress(mPlayModeProgressbar.getProgress() + PLAY_MODE_CHANGE_UNIT);
                }
                if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE && mPlayControlPause != null) {
                    mPlayControlPause.setSelected(true);
                } else if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command == 16 && mPlayControlPause != null) {
                    mPlayControlPause.setSelected(false);
                }
                if (mRePlaySpeedTextView != null) {
                    // The label is progress divided by 50, with 0 shown as 0.25. For example,
                    // progress 50 shows "1.0X", 100 shows "2.0X" and 25 shows "0.5X".
                    float speedPercent = mPlayModeProgressbar.getProgress() / 50f;
                    mRePlaySpeedTextView.setText((speedPercent == 0 ? 0.25 : speedPercent) + "X");
                }
            }

            //如果开始播放录像说明需要获取播放通道
            if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command==AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START){
                // The START reply cancels the 10 s no-channel timeout set by playEvent's callback.
                if (mHandler.hasMessages(DELAY_RECV_PLAY_CHANNLE))
                {
                    mHandler.removeMessages(DELAY_RECV_PLAY_CHANNLE);
                }

                mPlayRecordRunnable = new PlayRecordRunnable(data);
                // Kept as a Future. Channel setup blocks on network calls and on a 1 s sleep in
                // switchAvIndex, so it cannot run on ReceiveTask's thread.
                mPlayRecordFuture = TaskHelper.exec(mPlayRecordRunnable);
            }
        }



    }
    private Runnable mPlayRecordRunnable;
    private Future mPlayRecordFuture;

    /**
     * Turns the cached events into millisecond stamps for the scale, may jump to the detection
     * time, and posts a filtered list to the adapter through REFRESING_DATA. It is synchronized on
     * this, like the cache code, and may be called from checkCachedList while that lock is already
     * held.
     */
    private synchronized void updateScalePanle(List<AVIOCTRLDEFs.SAvEvent> eventTimes) {
        Assert.notNull(eventTimes);
        zeroClockStamp = TimeUtils.getZeroClockStamp(mRequestingCalendar) * 1000L;
        long[] timesArray = new long[eventTimes.size()];
        int count = 0;
        //由于返回的事件对应的是0时区把它转换为东8区 。将子夜换算成毫秒数并 刻度尺 更新时间
        for (int i = 0; i < eventTimes.size(); i++) {
            AVIOCTRLDEFs.SAvEvent sAvEvent = eventTimes.get(i);
            // An hour of 16 or more is passed as hour minus 24, and smaller hours unchanged. For
            // example, 18 becomes -6 and 3 stays 3. The millisecond result is then added to the
            // midnight stamp.
            timesArray[count++] = TimeUtils.getTimeMills(sAvEvent.utctime.hour + 8 >= 24 ? sAvEvent.utctime.hour - 24 : sAvEvent.utctime.hour, sAvEvent.utctime.minute, sAvEvent.utctime.second) + zeroClockStamp;
        }
        if (mScalePanel != null) {
            mScalePanel.setEventTimes(timesArray);
        }
        List<AVIOCTRLDEFs.SAvEvent> detectEvents = new ArrayList<>();
        if (mDetectDate != null) {
            handlejumpPlay(eventTimes);
        }
        //刷新Adapter的数据集
        for (AVIOCTRLDEFs.SAvEvent sAvEvent : eventTimes) {
           // Keeps only events whose type is 1 or 4, and skips any event already in the list, so
           // equal events appear once.
           if (sAvEvent.event != 1 && sAvEvent.event != 4 || detectEvents.contains(sAvEvent)) {
                continue;
            }
            detectEvents.add(sAvEvent);
        }
        Message msg = new Message();
        msg.what = REFRESING_DATA;
        msg.obj = detectEvents;
        mHandler.sendMessage(msg);
    }
    //记录是否处理过直接跳转播放
    private boolean mIshandled;
    /**
     * Plays the first event whose raw utctime hour, minute and second equal those of mDetectDate,
     * without any hour shift. mIshandled ensures this happens at most once per object, even though
     * the panel is refreshed for each batch.
     */
    private void handlejumpPlay(List<AVIOCTRLDEFs.SAvEvent> eventTimes) {
        if (!mIshandled) {
            for (AVIOCTRLDEFs.SAvEvent eventTime : eventTimes) {
                if (eventTime.utctime.hour == mDetectDate.getHours() && eventTime.utctime.minute == mDetectDate.getMinutes() && eventTime.utctime.second == mDetectDate.getSeconds()) {
                    playEvent(eventTime);
                    mIshandled = true;
                    break;
                }
            }

        }
    }
    /**
     * Copies the builder's views and threads, then runs init(). All final view fields must be set
     * before init reads them.
     */
    protected ControlPlayBack(Builder builder) {
        this.mContext = builder.mContext;
        this.mAudioBufferThread = builder.mAudioBufferThread;
        this.mIv_left_day_view = builder.mIv_left_day_view;
        this.mIv_right_day_view = builder.mIv_right_day_view;
        this.mScalePanel = builder.mScalePanel;
        this.mRvGoback = builder.mRvGoback;
        this.mVideoBufferThread = builder.mVideoBufferThread;
        this.mVedioPlayView = builder.mVedioPlayView;
        this.mTvPlayingRecord = builder.mTvPlayingRecord;
        this.mIv_center_none = builder.mIv_center_none;
        this.mTvNoneRecord = builder.mTvNoneRecord;
        this.mDetectDate = builder.mDetectDate;
        this.mRePlay = builder.mRePlay;
        this.mPlayForwardButton = builder.playForwardButton;
        this.mPlayBackwardButton = builder.playBackwardButton;
        this.mSeekTimeBar = builder.seekTimeBar;
        this.mPlayModeProgressbar = builder.playModeProgressbar;
        this.mPlayControlPause = builder.playControlPause;
        this.mRePlaySpeedTextView = builder.playSpeedTextView;
        init();
    }

    /**
     * Registration and setup run in a fixed order: listeners first, then the dialog and adapter,
     * then the live AV index and session id from ConnectManager. The first requestEvent needs
     * mRtAvindex, so it is sent before ReceiveTask starts receiving on that index.
     */
    private void init() {
        ReceiveTask.getDefault().addObserver(this);
        EventBus.getDefault().register(this);
        mRequestingCalendar= Calendar.getInstance();
        zeroClockStamp = (TimeUtils.getZeroClockStamp(mRequestingCalendar)*1000L);
        mCacheMap = new LinkedHashMap<>();
        mSoftReference = new SoftReference<Context>(mContext);
        mContext = mSoftReference.get();
        // The pause button listener is attached only when both step buttons are present.
        // validateControl, however, touches all three buttons whenever the status changes.
        if (mPlayBackwardButton != null && mPlayForwardButton != null) {
            mPlayForwardButton.setOnClickListener(this);
            mPlayBackwardButton.setOnClickListener(this);
            mPlayControlPause.setOnClickListener(this);
        }
        if (mSeekTimeBar != null) {
            mSeekTimeBar.setOnSeekBarChangeListener(this);
        }
        if (mPlayModeProgressbar != null) {
            mPlayModeProgressbar.setVisibility(View.VISIBLE);
        }
        if (mScalePanel!=null){
            mScalePanel.setValueChangeListener(this);
            // Runs after each panel redraw. It finishes a pending day change by re-applying the
            // requested day, or a pending return to the current time, then clears the state to -1.
            mScalePanel.setmOnRedrawFinsishListener(new ScalePanel.OnRedrawFinsishListener() {
                @Override
                public void onRedrawFinish() {
                    if (mScalePanelState == DAY_HAS_CHANGED) {
                        mScalePanel.setCalendar((Calendar) (mRequestingCalendar.clone()));
                        mScalePanelState = -1;
                    }
                    if (mScalePanelState == BACK_TO_ORIGIN_POS) {
                        backToOriginPosition();
                        mScalePanelState = -1;
                    }
                }
            });
        }
        if (mIv_right_day_view!=null){
            mIv_right_day_view.setOnClickListener(this);
            // Starts hidden because the panel opens on today, and there is no later day to move
            // to.
            mIv_right_day_view.setVisibility(View.INVISIBLE);
        }
        if (mRePlay!=null){
            mRePlay.setVisibility(View.VISIBLE);
            mRePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPlayingEvent!=null){
                        playEvent(mPlayingEvent);
                    }
                }
            });
        }
        if (mIv_left_day_view!=null)
        {
            mIv_left_day_view.setOnClickListener(this);
        }
        mProgressDialog = new ProgressDialog(mContext, false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back is consumed whenever it is pressed, so the dialog itself never cancels.
                // mIsCanceling prevents a second press from stopping again while the stop is in
                // progress.
                if (keyCode == KeyEvent.KEYCODE_BACK && !mIsCanceling) {
                    backToOriginPosition();
                    if (mPlayingEvent != null) {
                        mIsCanceling = true;
                        mProgressDialog.setMessage(R.string.stop_try_play_record);
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                ControlTask.playRecord(mRtAvindex, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mPlayingEvent);
                            }
                        });
                        stopPlayRecord();
                        mProgressDialog.dismiss();
                        mIsCanceling = false;
                    }
                    return true;
                }
                return false;
            }
        });
        // The last live frame is handed to the adapter before the view is switched away from the
        // live stream.
        mBitmap=mVedioPlayView.offerLastView();
        mAdapter=new RecorderAdapter(mContext,null,mBitmap);
        mAdapter.setOnClickListener(this);
        RecyclerView.LayoutManager manager=new LinearLayoutManager(mContext);
        mRvGoback.setLayoutManager(manager);
        mRvGoback.setAdapter(mAdapter);
        Logger.d(TAG,"init end !");
        // The context must be a PlayCurrentViewActivity, both for the device id here and for
        // myFinish below.
        mUUID = ((PlayCurrentViewActivity) mContext).UID;
        Assert.notNull(mUUID);
        // ConnectManager stores the AV index and session id as strings. Both must exist, or the
        // activity is closed with an error toast instead of requesting events.
        String avi = ConnectManager.getConnectmanager().mAvIndexMap.get(mUUID);
        String sid = ConnectManager.getConnectmanager().mSidMap.get(mUUID);
        if(avi != null && sid != null){
            mRtAvindex = Integer.parseInt(avi);
            mSid = Integer.parseInt(sid);

            requestEvent();
            ReceiveTask.getDefault().startReceiveTask(mRtAvindex);
        } else {
            ((PlayCurrentViewActivity) mContext).myFinish();
            Toast.makeText(mContext, R.string.error_occur_init_ont_over, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the panel's current date but sets hour and minute to the clock time now. If
     * setCalendar returns false, mScalePanelState is kept, so the redraw listener can retry when
     * it is BACK_TO_ORIGIN_POS.
     */
    private void backToOriginPosition() {
        if (mScalePanel != null) {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar calendar = (Calendar) mScalePanel.getCalendar().clone();
            calendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE));
            boolean result = mScalePanel.setCalendar(calendar);
            mScalePanelState = result ? -1 : mScalePanelState;
        }
    }

    @Override
    public void onValueChangeEnd(Calendar calendar) {
        Logger.d(TAG,"the stop time is "+calendar.get(Calendar.DAY_OF_MONTH)+"-"+calendar.get(Calendar.HOUR_OF_DAY)+"-"+calendar.get(Calendar.MINUTE));
        Logger.d(TAG,"the mRequestingCalendar time is "+mRequestingCalendar.get(Calendar.DAY_OF_MONTH)+"-"+mRequestingCalendar.get(Calendar.HOUR_OF_DAY)+"-"+mRequestingCalendar.get(Calendar.MINUTE));
        if (calendar.get(Calendar.DAY_OF_MONTH) != mRequestingCalendar.get(Calendar.DAY_OF_MONTH)) {
            handleChangeDay(calendar);
        } else {
            //说明用户一直没松手
            if (mHandler.hasMessages(HANDLE_SLIDE_OVER)) {
                mHandler.removeMessages(HANDLE_SLIDE_OVER);
            }
            Message msg = new Message();
            msg.what = HANDLE_SLIDE_OVER;
            msg.obj = calendar;
            mHandler.sendMessageDelayed(msg, 5000L);
        }
    }

    /**
     * Scans the cached events of the requested day and keeps the one with the smallest
     * TimeUtils.calculateTimeDiff. The comparison is strict, so the first of equal distances wins.
     * The panel then moves to that event and playback starts. Without a cached list, nothing
     * happens.
     */
    private void handleSlideOver(Calendar calendar) {
        List<AVIOCTRLDEFs.SAvEvent> events = mCacheMap.get(mRequestingCalendar);
        if (events == null || events.size() == 0) {
            return;
        }
        AVIOCTRLDEFs.SAvEvent minEvent = events.get(0);
        int timeDiff = TimeUtils.calculateTimeDiff(calendar, minEvent);
        for (AVIOCTRLDEFs.SAvEvent event : events) {
            int currentTimeDiff = TimeUtils.calculateTimeDiff(calendar, event);
            if (timeDiff > currentTimeDiff) {
                timeDiff = currentTimeDiff;
                minEvent = event;
            }
        }
        Calendar eventCalendar = getEventCalendar(calendar, minEvent.utctime.day, minEvent.utctime.hour, minEvent.utctime.minute, minEvent.utctime.second);
        mScalePanel.setCalendar(eventCalendar);
        playEvent(minEvent);
    }

    @Override
    public void onDayChanged(Calendar calendar) {
    }

    /**
     * A date later than now is clamped to now. The right-arrow visibility is set from month and
     * day, the day's events are requested, and the panel is moved with DAY_HAS_CHANGED so the
     * redraw listener re-applies the date. Returns true when a device request was sent, i.e. when
     * the cache was not used.
     */
    private boolean handleChangeDay(Calendar calendar) {

        if(calendar.compareTo(Calendar.getInstance()) > 0) {
            calendar = Calendar.getInstance();
            mScalePanel.setCalendar(calendar);
        }

        if (calendar.get(Calendar.MONTH)<Calendar.getInstance().get(Calendar.MONTH) || calendar.get(Calendar.DAY_OF_MONTH)<Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){
            mIv_right_day_view.setVisibility(View.VISIBLE);
        }
        if (calendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH)==Calendar.getInstance().get(Calendar.MONTH)) {
            mIv_right_day_view.setVisibility(View.INVISIBLE);
        }

        mRequestingCalendar = (Calendar) calendar.clone();
        boolean checkResult = requestEvent();
        mScalePanelState = DAY_HAS_CHANGED;
        mScalePanel.setCalendar((Calendar) mRequestingCalendar.clone());
        return !checkResult;
    }

    /**
     * Sets the given calendar's time from event fields by adding 8 to the hour. When the event's
     * day is the day before the calendar's day and the hour is above 15, 24 is also subtracted.
     * For example, day 9 hour 18 on a day-10 calendar gives 02:xx, and hour 3 gives 11:xx. The
     * calendar passed in is modified and returned.
     */
    private Calendar getEventCalendar(Calendar calendar, byte day, byte hour, byte minute, byte second) {
        Calendar previousDay = (Calendar) calendar.clone();
        previousDay.add(Calendar.DAY_OF_MONTH, -1);
        if (day == previousDay.get(Calendar.DAY_OF_MONTH) && hour > 15) {
            calendar.set(Calendar.HOUR_OF_DAY, hour + 8 - 24);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, hour + 8);
        }
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar;
    }

    /**
     * Switches playback to the given event. If a record session is open, it is stopped and closed
     * first. Then START is sent on the live index. The channel arrives later through update() and
     * PlayRecordRunnable; the callback only arms the 10 s wait for it.
     */
    private void playEvent(final AVIOCTRLDEFs.SAvEvent closestEvent) {
        mProgressDialog.show();
        TaskHelper.exec(new TaskHelper.Task() {
            boolean startPlayResult;

            @Override
            public void execute() throws Exception {
                changePlayStatus(STATUS_PENDING);
                mHandler.sendEmptyMessage(STARTING_PLAY_RECORD);
                if (mRecordAvIndex >= 0 && mPlayRecordChannle >= 0 && mPlayingEvent != null) {
                    mProgressDialog.setMessage(R.string.close_lastest_record);
                    startPlayResult = ControlTask.playRecord(mRtAvindex, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, PLAY_PAUSE_OR_RESUME, mPlayingEvent);
                    Logger.d(TAG, "send stop control order is " + (startPlayResult ? "success" : "failed"));
                    // The view leaves the record index before it is closed, as on the way back to
                    // live: its buffer threads would otherwise die on it or restart the session.
                    switchAvIndex(mRtAvindex);
                    // False skips the separate stop commands, because STOP was already sent above.
                    // Only the client is closed and the index and channel reset.
                    stopPlayingRecord(false);
                    mHandler.sendEmptyMessage(WAIT_TO_STOP);
                }
                mProgressDialog.setMessage(DELAY_START_RECORD_MESSAGE);
                startPlayResult = ControlTask.playRecord(mRtAvindex, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, PLAY_PAUSE_OR_RESUME, closestEvent);
                Logger.d(TAG, "send play control order is " + (startPlayResult ? "success" : "failed"));
                // The speed counter is reset on each new start, to match the callback centring the
                // speed bar at max/2.
                mCurrentPlayBackSpeed = DEFAULT_PLAY_SPEED;
            }

            @Override
            public void callback(Exception error) {
                if (startPlayResult) {
                    mPlayingEvent = closestEvent;
                    mPlayModeProgressbar.setProgress(mPlayModeProgressbar.getMax() / 2);

                    mHandler.sendEmptyMessageDelayed(DELAY_RECV_PLAY_CHANNLE, 10000L);

                } else {
                    // START could not be sent. Status, dialog and panel return to the live state.
                    changePlayStatus(STATUIS_STOP);
                    mProgressDialog.dismiss();
                    backToOriginPosition();
                    mHandler.sendEmptyMessage(REAL_TIME_MONITOR);
                    Toast.makeText(mContext, R.string.playing_record_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek offset sent to the device is the bar position times 15. For example, position 4
        // sends 60.
        changePlayMode(PLAY_SEEKTIME, seekBar.getProgress() * 15);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Moves the panel one day back and requests that day. The right arrow becomes visible,
            // since a later day now exists.
            case R.id.iv_left_day_view:
                mScalePanel.removeAllMessage();
                Calendar calendar = changeTimePanel(-1);
                mGobackCount++;
                if (calendar.before(Calendar.getInstance())){
                    mIv_right_day_view.setVisibility(View.VISIBLE);
                }
                if (!mIsLoadingEvent) {
                    //清楚原有的数据 然后刷新刻度尺
                    mAdapter.resetDependece(new ArrayList<AVIOCTRLDEFs.SAvEvent>());
                    mRequestingCalendar = (Calendar) calendar.clone();
                    requestEvent();
                }
                break;
            case R.id.iv_right_day_view:
                mScalePanel.removeAllMessage();
                // At today (count 0) the right arrow is ignored, so the panel never moves into the
                // future.
                if (mGobackCount == 0) {
                    return;
                }
                Calendar calendar0 = changeTimePanel(+1);
                if(calendar0.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){
                    mIv_right_day_view.setVisibility(View.INVISIBLE);
                }
                mGobackCount--;
                if (!mIsLoadingEvent) {
                    //清楚原有的数据 然后刷新刻度尺
                    mAdapter.resetDependece(new ArrayList<AVIOCTRLDEFs.SAvEvent>());
                    //改变请求日期
                    mRequestingCalendar = (Calendar) calendar0.clone();
                    requestEvent();
                }
                break;
            case R.id.iv_replay_recode_control_back:
                /**
                 * 当前为负值或者已经到最大值 可以直接调回复位速
                 */
                if (mCurrentPlayBackSpeed < DEFAULT_PLAY_SPEED * 0  || mCurrentPlayBackSpeed > DEFAULT_PLAY_SPEED * 2L){
                    mCurrentPlayBackSpeed = EXCEPTION_SPEED;
                }
                changePlayMode(PLAY_STEP_BACKWARD,mCurrentPlayBackSpeed);
                break;
            case R.id.iv_replay_recode_control_advance:
                /**
                 * 当前为负值或者已经到最大值 可以直接调回复位速
                 */
                if (mCurrentPlayBackSpeed < DEFAULT_PLAY_SPEED * 0 || mCurrentPlayBackSpeed > DEFAULT_PLAY_SPEED * 2L){
                    mCurrentPlayBackSpeed = EXCEPTION_SPEED;
                }
                changePlayMode(PLAY_STEP_FORWARD,mCurrentPlayBackSpeed);
                break;

            case R.id.iv_replay_recode_control:
                changePlayMode(PLAY_PAUSE_OR_RESUME,0);
                break;
            default:break;
        }
    }

    /**
     * Adds the offset to the panel date's day of month. A lenient Calendar rolls over month ends,
     * so day 1 minus 1 becomes the last day of the previous month. Returns null when there is no
     * panel.
     */
    private Calendar changeTimePanel(int offset) {
        Calendar calendar = null;
        if (mScalePanel != null) {
            //clone 以免刻度尺的 日期数据被直接传递下去
            calendar = (Calendar) mScalePanel.getCalendar().clone();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + offset);
            boolean result = mScalePanel.setCalendar(calendar);
            Logger.d(TAG,"change the scalePanel's middle line is"+result);
        }
        return calendar;
    }
    private boolean mIsLoadingEvent;
    /**
     *
     * @return 是否使用了缓存数据
     */
    public boolean requestEvent() {
        boolean result = false;
        mAdapter.clearEvents();
        Logger.d(TAG,"inside requestEvent method");
        if(checkCachedList()) {
            return true;
        }
        Logger.d(TAG,"cache data is not valid ,do the request ");
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        List<AVIOCTRLDEFs.SAvEvent> sAvEvents = new ArrayList<>();
        synchronized (this) {
            mCacheMap.put(mRequestingCalendar, sAvEvents);
        }
        isContainAll = 0b00;
        TaskHelper.exec(new TaskHelper.Task() {
            int result = -1;
            @Override
            public void execute() throws Exception {
                Logger.d(TAG,"request the record event");
                //设定请求最大超时时间
                mHandler.sendEmptyMessageDelayed(REQUEST_EVENT_TIME_OUT, 3000L);
                zeroClockStamp = TimeUtils.getZeroClockStamp(mRequestingCalendar) * 1000L;
                // The window is one day: 86,400,000 ms after midnight of the requested day.
                final long endZeroClockStamp = zeroClockStamp + 86400000L;
                result = ControlTask.getListEvent(mRtAvindex, zeroClockStamp, endZeroClockStamp, (byte) 0, (byte) 0);
                // If the result is -20021, the request is repeated up to five more times, with a 1
                // s sleep after each attempt.
                for (int i = 0; result == -20021 && i < 5; i++){
                    result = ControlTask.getListEvent(mRtAvindex,zeroClockStamp,endZeroClockStamp, (byte) 0, (byte) 0);
                    Thread.sleep(1000L);
                }

            }

            @Override
            public void callback(Exception error) {
                mAdapter.resetDependece(new ArrayList<AVIOCTRLDEFs.SAvEvent>());
                // The failure toast appears only while the dialog is still showing. Once the 3 s
                // timeout has already dismissed it, a failed request passes silently.
                if (result < 0 && mProgressDialog.isShowing()) {
                    Logger.d(TAG, "request event is failed and the request the result is : " + result);
                    Toast.makeText(mContext, R.string.request_event_failed, Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                } else {
                    Logger.d(TAG, "send request control success");
                }
            }
        });
        // Returns the outer flag, which stays false on this path. The int result of the inner task
        // is separate.
        return result;
    }

    /**
     * Finds a cache entry for the same day of month and month. Only a non-empty list counts, so a
     * day that returned nothing, or whose reply is still pending, is requested again. The match is
     * re-keyed under the current calendar and drawn at once.
     */
    private boolean checkCachedList() {
        synchronized (this) {
            for (Calendar calendar : mCacheMap.keySet()) {
                if (calendar.get(Calendar.DAY_OF_MONTH) == mRequestingCalendar.get(Calendar.DAY_OF_MONTH) && calendar.get(Calendar.MONTH) == mRequestingCalendar.get(Calendar.MONTH)) {
                    List<AVIOCTRLDEFs.SAvEvent> cachedList = mCacheMap.get(calendar);
                    if (cachedList != null && cachedList.size() > 0) {
                        mCacheMap.put(mRequestingCalendar, cachedList);
                        if (!mRequestingCalendar.equals(calendar)){
                            mCacheMap.remove(calendar);
                        }
                        mProgressDialog.dismiss();
                        updateScalePanle(cachedList);
                        Logger.d(TAG,"cache data is valid so use it and this method is end");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cancels the no-channel timeout and closes the record session in the background, with stop
     * commands sent.
     */
    public void stopPlayRecord() {
        Logger.d(TAG,"inside stop playRecord method");
        if (mHandler.hasMessages(DELAY_RECV_PLAY_CHANNLE))
        {
            mHandler.removeMessages(DELAY_RECV_PLAY_CHANNLE);
        }
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                stopPlayingRecord(true);
            }
        });
    }

    @Override
    public void onClick(RecorderAdapter.MyViewHolder viewholder, AVIOCTRLDEFs.SAvEvent sAvEvent, int position) {
        playEvent(sAvEvent);
        if (mScalePanel != null) {
            Calendar calendar = getEventCalendar(mScalePanel.getCalendar(), sAvEvent.utctime.day, sAvEvent.utctime.hour, sAvEvent.utctime.minute, sAvEvent.utctime.second);
            mScalePanel.setCalendar(calendar);
        }
    }
    /**
     * With stopControl true, two commands are sent on the record index, plus STOP on the live
     * index if an event is set. In every case the record client is closed and both index and
     * channel return to -1, which playEvent reads as "no session".
     */
    public  synchronized void stopPlayingRecord(boolean stopControl) {
        Logger.d(TAG,"trying to stop the playing record avIndex is"+mRecordAvIndex);
        if(stopControl) {
            AVAPIs.avSendIOCtrl(mRecordAvIndex, 767, new byte[8], 8);
            AVAPIs.avSendIOCtrl(mRecordAvIndex, 769, new byte[8], 8);
            if (mPlayingEvent != null) {
                ControlTask.playRecord(mRtAvindex, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mPlayingEvent);
            }
        }
        AVAPIs.avClientStop(mRecordAvIndex);
        Logger.d(TAG,"end stop the play record avIndex is"+mRecordAvIndex);
        mRecordAvIndex = -1;
        mPlayRecordChannle = -1;
    }

    @Override
    public void onLost() {
        if(!mHandler.hasMessages(WAIT_TO_STOP) && mPlayRecordStatus == STATUS_PLAYING) {
            mHandler.sendEmptyMessageDelayed(WAIT_TO_STOP, 3000L);
        }
    }

    @Override
    public void onReceive() {

        if (mHandler.hasMessages(WAIT_TO_STOP)) {
            mHandler.removeMessages(WAIT_TO_STOP);
            mHandler.sendEmptyMessage(RECEIVE_BUFFER);
        } else if (mPlayRecordStatus != STATUS_PLAYING){
            mHandler.sendEmptyMessage(RECEIVE_BUFFER);
        }
    }

    /**
     * Removes every pending handler message, timeouts included, so no delayed toast or state
     * change fires after this call.
     */
    public void removeAllMessage() {
        mProgressDialog.dismiss();
        mHandler.removeCallbacksAndMessages(null);
        if (mScalePanel != null) {
            mScalePanel.removeAllMessage();
        }
    }
    /**
     * The live connection may reconnect with a new AV index. It is taken over only for this
     * camera's id, so later commands use the new index.
     */
    @Subscribe
    public void onEvent(EventManager.AvIndexRefreshEvent event) {
        Assert.notNull(event);
        if (mUUID.equals(event.mUUID)) {
            this.mRtAvindex = event.mAvIndex;
        }
    }

    /**
     * Marks the object finished so update() ignores further replies, clears pending messages and
     * leaves EventBus. In the background it sends STOP, the two record-index commands, closes the
     * record client and stops the live stream.
     */
    public void doFinishPlayAction() {
        this.isFinished = true;
        removeAllMessage();
        EventBus.getDefault().unregister(this);
        mCurrentPlayBackSpeed=DEFAULT_PLAY_SPEED;
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "start to end play event");
                ControlTask.playRecord(mRtAvindex, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mPlayingEvent);
                AVAPIs.avSendIOCtrl(mRecordAvIndex, 767, new byte[8], 8);
                AVAPIs.avSendIOCtrl(mRecordAvIndex, 769, new byte[8], 8);
                AVAPIs.avClientStop(mRecordAvIndex);
                IOTCInit.stopIpcamStream(mRtAvindex);
                Logger.d(TAG, "end to end play event");
            }
        });
    }

    /**
     * Sends a mode command such as step, pause or seek for the current event. When the send
     * succeeds, CHANGE_PLAY_MODE_DELAY closes the dialog after 3 s unless a play-record reply
     * removes it first.
     */
    private void changePlayMode( int mode, final int params) {
        mProgressDialog.setMessage(R.string.change_play_record_mode);
        mProgressDialog.show();
        TaskHelper.exec(new TaskHelper.Task() {
            boolean isSetSuccess;
            @Override
            public void execute() throws Exception {
                isSetSuccess = ControlTask.playRecord(mRtAvindex, mode, params, mPlayingEvent);
            }

            @Override
            public void callback(Exception error) {
                if (!isSetSuccess) {
                    mProgressDialog.dismiss();
                } else {
                    mHandler.sendEmptyMessageDelayed(CHANGE_PLAY_MODE_DELAY, 3000L);
                }
            }
        });
    }

    public boolean isPlayingFullTimeEvent() {
        return mPlayingEvent != null && mPlayingEvent.event == AVIOCTRLDEFs.AVIOCTRL_EVENT_ALL;
    }
    /**
     * The status field is written on the calling thread, which onLost and onReceive read. View
     * changes run on the UI thread, which requires mContext to be an Activity.
     */
    private void changePlayStatus(int status){
        mPlayRecordStatus=status;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                switch (status){
                    case STATUS_PLAYING:
                        validateControl(true);
                        mTvPlayingRecord.setText(R.string.playing_record);break;
                    case STATUS_PENDING:
                        validateControl(false);
                        mTvPlayingRecord.setText(R.string.starting_play_record);break;
                    case STATUIS_STOP:
                        validateControl(false);
                        mTvPlayingRecord.setText(R.string.stop_playing_record);break;
                }
            }
        });


    }
    /**
     * While playing, the pause button is unselected and both step buttons are enabled. In the
     * other states, pause shows as selected and stepping is disabled.
     */
    private   void  validateControl(boolean flag){
        mPlayControlPause.setSelected(!flag);
        mPlayBackwardButton.setEnabled(flag);
        mPlayForwardButton.setEnabled(flag);
    }
    /**
     * Moves the video view to another AV index. It stops the view, waits 1 s, sets the index and
     * restarts the threads. The live index detaches the lost-buffer listener and resets
     * mPlayingRecordAvIndex to -1; any other index attaches this object and remembers the index.
     * Asking for the index already playing does nothing.
     */
    protected void switchAvIndex(int recordAvIndex) {
        try {
            if (mPlayingRecordAvIndex == recordAvIndex) {
                Logger.d(TAG, "the playing AvIndex is the same with pro do not start a new thread");

            } else {
                Logger.d(TAG, "stop play view");
                mVedioPlayView.stopPlayView();
                Thread.sleep(1000);
                Logger.d(TAG, "change avIndex");
                mVedioPlayView.setSuccessAvindex(recordAvIndex);
                Logger.d(TAG, "restartThread");
                mVedioPlayView.startThreads(false);
                if (recordAvIndex == mRtAvindex) {
                    mVedioPlayView.getmVideoBufferThread().setOnLostBufferListener(null);
                    mPlayingRecordAvIndex = -1;
                } else {
                    mVedioPlayView.getmVideoBufferThread().setOnLostBufferListener(this);
                    mPlayingRecordAvIndex = recordAvIndex;
                }
            }
            } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Index the view is currently showing for record playback, or -1 while it shows the live
     * index.
     */
    private int mPlayingRecordAvIndex = -1;

    private final ImageButton mPlayForwardButton;
    private final ImageButton mPlayBackwardButton;
    private final SeekBar mSeekTimeBar;
    private final ProgressBar mPlayModeProgressbar;
    private final ImageButton mPlayControlPause;
    private final TextView mRePlaySpeedTextView;
    /**
     * True only while the back-key handler is stopping playback, to block a second stop.
     */
    private boolean mIsCanceling;
}
