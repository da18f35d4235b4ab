/*
 * Plays a live camera stream on a SurfaceView and lets the user pan, pinch-zoom or send
 * cradle-head gestures over the picture. Once a connection reports its avIndex and sid (through
 * OnInitSuccess or startVideoUseAvIndex), startThreads builds the decoder and the video and audio
 * buffer workers, submits the two buffer workers to a two-thread pool and starts a render thread.
 * Decoded frames arrive through onVideoBufferUpdate into a synchronized queue; run takes them one
 * at a time, copies the pixels into mFramBitmap under mFrameLock, scales the frame and draws it
 * through matrix, which myDraw reuses to redraw the last frame after a gesture. stopPlayView tears
 * all of this down, and the break and decoder-problem callbacks call it before restarting either
 * the whole session (restartSid) or only the threads. Results reach the hosting screen through
 * listener fields set by the setOn methods, several of which are called without a null check, so
 * those must be set before playback starts.
 */
package com.pb.camera.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.PlayByteBuffer;
import com.pb.camera.g711rcd.AudioRecorder;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.IOTCInit;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VedioPlayView extends SurfaceView implements
        SurfaceHolder.Callback, AudioBufferDoneInterface,
        VideoBufferUpdateInterface, IOTCInit.InitSuccessCallBack, View.OnTouchListener,
        Runnable, AudioRecorder.TalkToCamera, VideoDecoderThread.VideoDecoderRgbFiveI,
        VideoDecoderThread.VideoDecoderProblem, VideoBufferThread.VideoBufferThreadBreakI,
        AudioBufferThread.AudioBufferThreadBreakI, IOTCInit.RestartUseUid, AudioRecorder.TalkToCameraFail {

    protected static final String TAG = "VedioPlayView";

    /**
     * Holder taken in init; both myDraw and the render thread lock canvases from it and post them
     * back through it.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Paint used for every drawBitmap call; init turns on anti-aliasing and sets a blue colour and
     * stroke style.
     */
    private Paint p = new Paint();

    // 通过这个进行添加解码的数据
    private List<PlayByteBuffer> byteBuffeList = null;

    /**
     * Created lazily in startThreads and nulled in stopPlayView, so each start after a stop builds
     * a fresh audio worker.
     */
    private AudioBufferThread mAudioBufferThread;

    /**
     * Created lazily in startThreads and nulled in stopPlayView; setViewResolutionWithAndHegh also
     * writes its selectPackage while it exists.
     */
    private VideoBufferThread mVideoBufferThread;

    /**
     * Used only when App reports the old decoder path; on the new path mDecoderTasker decodes
     * instead and this stays null.
     */
    private VideoDecoderThread videoDecoderThread;

    /**
     * Two-thread pool that runs the video and audio buffer workers; stopPlayView shuts it down and
     * nulls it, and startThreads creates a new one when needed.
     */
    private ExecutorService mBufferWorkExecuotor;

    // 初始化成功
    private boolean initIotcSuccess = false;

    /**
     * Session helper that restartSid uses to close the client and sid and then run init again; set
     * by setIniter or by startVideoUseAvIndex.
     */
    private IOTCInit mIOTCInit;

    /**
     * Starts true and is cleared only by stopPlayView; within this class it is only logged.
     */
    public boolean isFirstPlay = true;

    /**
     * -1 means no working channel: startThreads does nothing and offerLastView returns null while
     * it stays -1.
     */
    public int successAvindex = -1;

    private int successSid = -1;

    private Context mContext;

    /**
     * Non-null only between startTalking or startTalkingThread and the next stopTalking.
     */
    private AudioRecorder audioRecorder;

    /**
     * Chooses the locked canvas rectangle and the pan limits: full screen uses screenHeight as
     * width and screenWidth as height, otherwise a 4:3 strip screenWidth wide.
     */
    private boolean isFullScreen = false;

    /**
     * Keeps the render loop in run going; startPlaying sets it and stopPlaying clears it.
     */
    private boolean isPlaying = false;

    // 码流橙质量的变化
    private boolean isQuilityChange = false;

    /**
     * 链接对讲的avindex是否连接成功
     */
    public boolean isNotOpenTalkAvIndex = false;

    /**
     * Tap callbacks raised from ACTION_UP when the finger moved less than 10 px on both axes;
     * which one is called depends on isFullScreen.
     */
    public interface SingleTapUp {
        public void onMySingleTapUp();

        public void onMySingleTapUpFullScreen();
    }

    /**
     * Raised when any of the three setup queries in startVideoUseAvIndex fails and when
     * OnRestartUseUid is called.
     */
    public interface AvIndexIsFailed {
        public void onAvIndexIsFailed();
    }

    /**
     * Receives the avIndex at the start of every successful connection, before any threads start.
     */
    public interface RevertView {
        public void onRevertView(int avIndex);
    }

    /**
     * Raised by a mostly vertical drag of more than 50 px in the unzoomed, windowed view.
     */
    public interface RevertViewTrue {
        public void onRevertViewTrue();
    }

    /**
     * onLoadCurrentViewData relays the lost-most flag from the video buffer thread;
     * onLoadHaveViewPlay fires each time run takes a frame off the queue.
     */
    public interface LoadCurrentViewData {
        public void onLoadCurrentViewData(boolean LostMost);

        public void onLoadHaveViewPlay();

    }

    /**
     * Receives text from the talk recorder through onTalkToCamera.
     */
    public interface NoticeText {
        public void onNoticeText(String text);
    }

    /**
     * 通知图形类型的问题
     */
    public interface NoticeImageTypeText {
        /**
         * Called by onVideoDecoderRgbFiveI, which always passes an empty string.
         */
        public void onNoticeImageTypeText(String text);
    }

    /**
     * Receives integer codes from onTouch in cradle mode: 100 or 101 for a leftward or rightward
     * move over 100 px, 102 on every lift, 0 or 1 for a left or right swipe seen on lift, and 2
     * for a second lift within 300 ms.
     */
    public interface CradleHeadCameraTouchModle {
        public void onCradleHeadCameraTouchModle(int which);
    }

    // 点击事件
    SingleTapUp singleTapUp;

    // 当前个界面的获取图片
    LoadCurrentViewData loadCurrentViewData;

    // 截屏图片
    private Bitmap mFramBitmap;

    /**
     * Guards mFramBitmap while run copies pixels into it and scales it, and while surfaceDestroyed
     * or recycleMframBitmap recycle it, so a recycle waits until the copy is finished.
     */
    private final Object mFrameLock = new Object();

    /**
     * Volatile so a running loop sees a replacement: run exits once mRenderThread no longer refers
     * to its own thread.
     */
    private volatile Thread mRenderThread;

    /**
     * RGB 565 flag of the current mFramBitmap; a frame whose flag differs makes run allocate a new
     * bitmap.
     */
    private boolean imageQuility = false;

    /**
     * 发送指令的判断是否获取
     */
    AvIndexIsFailed avIndexIsFailed;

    /**
     * 回到播放的界面
     */
    RevertView revertView;

    RevertViewTrue revertViewTrue;
    /**
     * 提示信息的文本
     */
    NoticeText noticeText;

    /**
     * 图形质量类型的提醒文本
     */
    NoticeImageTypeText noticeImageTypeText;

    /**
     * 云台相机的控制模式
     */
    CradleHeadCameraTouchModle cradleHeadCameraTouchModle;

    /**
     * Display width read once in init; the windowed layout is derived from it alone, as a strip
     * screenWidth wide and screenWidth × 3/4 high.
     */
    private int screenWidth;

    /**
     * Display height read once in init; only full screen uses it, as the drawing width.
     */
    private int screenHeight;

    /**
     * Shared decoder singleton used instead of videoDecoderThread when App selects the new
     * decoder.
     */
    private DecoderTasker mDecoderTasker;

    // 图像的宽度和高度
    private int mWidth = 0;

    /**
     * Frame size last seen by run or set by setViewResolutionWithAndHegh; 0 until the first frame
     * or call.
     */
    private int mHeight = 0;

    // 对显示的图片进行放大和缩小
    private float rate = 1.0f;

    /**
     * Rebuilt on every draw: scale by rate about the scaled bitmap's centre, then translate so
     * that centre lands on viewCenter.
     */
    private Matrix matrix;

    /**
     * Gesture modes for the non-cradle branch of onTouch: DRAG after the first finger goes down,
     * ZOOM after a second finger lands more than 10 px away, NONE after any finger lifts.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    // 当前的手势模式
    int mode = NONE;
    /**
     * Finger distance measured at ACTION_POINTER_DOWN; the zoom ratio divides the current distance
     * by it.
     */
    float oldDist = 1f;

    /**
     * view的中心点
     */
    PointF viewCenter = new PointF();

    /**
     * 单击事件的点击状态判断
     */
    private int fX, fY;

    /**
     * 云台双击的判断
     */
    long oneTime = 0;

    /**
     * Zoom factor committed at the last ACTION_UP, which is the base the next pinch multiplies.
     */
    private float oldRate = 1.0f;

    /**
     * 绘制图片的宽高
     */
    private int bitmapWidth, bitmapHeight;

    // 连接成功的Uid
    private String successUid;

    // 测试画线框用
    private Paint paintRect;

    // 判断是否有云台控制功能；
    private boolean isCradleControl = false;


    // 云台图标宽高
    // 保存云台缓冲图片的高度；
    private int saveCradleBitmapWidth, saveCradleBitmapHeight;

    /**
     * Each of the three constructors stores the context and then calls init, which needs mContext
     * to decode the cradle drawable.
     */
    public VedioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();

    }

    public VideoBufferThread getmVideoBufferThread() {
        return mVideoBufferThread;
    }

    /**
     * Null between stopPlayView and the next startThreads call that passes its session check.
     */
    public ExecutorService getBufferWorkExecuotor() {
        return mBufferWorkExecuotor;
    }

    public AudioBufferThread getmAudioBufferThread() {
        return mAudioBufferThread;
    }


    /**
     * 实时传输宽度与高度的方法；
     *
     * @param mWidth
     * @param mHeight
     */
    public void setViewResolutionWithAndHegh(int mWidth, int mHeight) {
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        if (mWidth == 352) {
            if (mVideoBufferThread != null) {
                mVideoBufferThread.selectPackage = 5000;
            }
        }
        // Forces run to allocate a new mFramBitmap for the next frame even if its size and format
        // already match.
        isQuilityChange = true;
    }

    /**
     * Sets the draw size directly; with isCradle true, run draws at scale 1 without the viewCenter
     * translation and onTouch sends cradle codes instead of panning.
     */
    public void setCradleWidthWithHeight(int cardleWidth, int cardleHeight, boolean isCradle) {
        this.bitmapWidth = cardleWidth;
        this.bitmapHeight = cardleHeight;
        isCradleControl = isCradle;
    }


    /**
     * Resets draw size and centre for the chosen layout and redraws the last frame; rate is left
     * unchanged. Example on a 1080 × 1920 display: windowed gives a 1440 × 810 draw size centred
     * at (540, 405), wider than the 1080 px strip so the sides are cropped; full screen gives 1920
     * × 1080 centred at (960, 540).
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            bitmapWidth = screenHeight;
            bitmapHeight = screenWidth;
            viewCenter.x = screenHeight / 2;
            viewCenter.y = screenWidth / 2;
        } else {
            bitmapWidth = screenWidth * 4 / 3;
            bitmapHeight = screenWidth * 3 / 4;
            viewCenter.x = screenWidth / 2;
            viewCenter.y = screenWidth * 3 / 8;
        }
        myDraw();
    }


    public void restartSid() {
        // Runs on a TaskHelper worker: closes the current avIndex and sid, removes this uid from
        // both ConnectManager maps, then calls runInit with true and the password stored for the
        // uid; OnInitSuccess is the registered success callback.
        TaskHelper.exec(new Runnable() {

            @Override
            public void run() {
                mIOTCInit.stopAvClient(successAvindex);
                mIOTCInit.stopSid(successSid);
                ConnectManager mConnectManager = ConnectManager
                        .getConnectmanager();
                mConnectManager.mSidMap.remove(successUid);
                mConnectManager.mAvIndexMap.remove(successUid);
                String password = DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.get(successUid);
                Logger.d(TAG, "重新启动的uID" + successUid);
                mIOTCInit.runInit(true, password);
            }
        });
    }

    /**
     * 视频播放的绘制方法，用于手势的重新绘制界面；
     */
    public void myDraw() {
        // Redraws the last decoded frame with the current rate and viewCenter; does nothing before
        // run has produced a frame or after that frame was recycled.
        if (mFramBitmap != null && !mFramBitmap.isRecycled()) {
            Canvas mCanvas = null;
            if (isFullScreen) {
                // The locked rectangle matches the drawing area used by run: the landscape screen
                // in full screen, otherwise a 4:3 strip screenWidth wide.
                mCanvas = mSurfaceHolder.lockCanvas(new Rect(0, 0,
                        screenHeight, screenWidth));
            } else {
                mCanvas = mSurfaceHolder.lockCanvas(new Rect(0, 0,
                        screenWidth, screenWidth * 3 / 4));
            }
            if (mCanvas != null) {
                // A scaled copy is made on each call and recycled after posting, so mFramBitmap
                // itself is never transformed.
                Bitmap newBitmap = Bitmap.createScaledBitmap(mFramBitmap,
                        bitmapWidth, bitmapHeight, false);

                // Example: rate 2 on a 1440 × 810 copy scales about (720, 405), then shifts by
                // viewCenter minus that centre, which is (540 − 720, 405 − 405) = (−180, 0) at the
                // windowed default.
                matrix.setScale(rate, rate, newBitmap.getWidth() / 2,
                        newBitmap.getHeight() / 2);
                matrix.postTranslate(viewCenter.x - newBitmap.getWidth() / 2,
                        viewCenter.y - newBitmap.getHeight() / 2);
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    mCanvas.drawBitmap(newBitmap, matrix, p);
                }

                // A locked canvas has to be posted back before the surface can be locked again, so
                // this runs whether or not the bitmap was drawn.
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                if (!newBitmap.isRecycled() && newBitmap != null) {
                    newBitmap.recycle();
                }
            }
        }
    }


    public VedioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VedioPlayView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Sets windowed defaults, registers the surface and touch callbacks and creates the worker
     * pool; the cradle drawable is decoded once only to record its size for saveCradleCurrentView.
     */
    private void init() {
        // Synchronized so onVideoBufferUpdate, stopPlaying and the render thread can share it;
        // steps that span several calls also lock the list explicitly.
        byteBuffeList = Collections
                .synchronizedList(new LinkedList<PlayByteBuffer>());
        p.setAntiAlias(true);
        p.setColor(Color.BLUE);
        p.setStyle(Paint.Style.STROKE);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        paintRect = new Paint();

        matrix = new Matrix();
        viewCenter.x = screenWidth / 2;
        viewCenter.y = screenWidth * 3 / 8;
        bitmapWidth = screenWidth * 4 / 3;
        bitmapHeight = screenWidth * 3 / 4;
        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);

        // Created here as well as in startThreads, so the first startThreads call reuses this
        // pool.
        mBufferWorkExecuotor = Executors.newFixedThreadPool(2);

        this.setOnTouchListener(this);



        Bitmap cradleOneBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cradle_one);
        saveCradleBitmapWidth = cradleOneBitmap.getWidth();
        saveCradleBitmapHeight = cradleOneBitmap.getHeight();
        cradleOneBitmap.recycle();
        Logger.d(TAG, "云台保存图片的宽" + saveCradleBitmapWidth + "高" + saveCradleBitmapHeight);
    }

    /**
     * Registers this view for init-success and restart-failure callbacks; startVideoUseAvIndex
     * replaces the helper without registering them.
     */
    public void setIniter(IOTCInit init) {
        assert (init != null);
        mIOTCInit = init;
        mIOTCInit.setOnInitSuccessCallBack(this);

        mIOTCInit.setOnRestartUseUid(this);
    }

    /**
     * Adopts a connection that is already open: records uid, avIndex and sid, runs three setup
     * queries on a worker and starts the threads without waiting for them. Unlike OnInitSuccess it
     * does not write the ConnectManager maps.
     */
    public void startVideoUseAvIndex(IOTCInit init, int avIndex, int sid,
                                     String uid) {
        successUid = uid;
        mIOTCInit = init;
        // revertView is called without a null check, so it must be set before this method.
        revertView.onRevertView(avIndex);
        Logger.e(TAG, "av初始化结果success" + isFirstPlay);
        initIotcSuccess = true;
        successAvindex = avIndex;
        successSid = sid;
        TaskHelper.exec(new TaskHelper.Task() {

            boolean isEnvironmentSuccess = false;
            boolean isVideoSuccess = false;
            boolean isResolutionSuccess = false;

            @Override
            public void execute() throws Exception {
                // The queries run in order environment, video mode, resolution, each against the
                // recorded avIndex, and each result is kept for the callback.
                isEnvironmentSuccess = ControlTask.getEnviroment(successAvindex);
                Logger.d(TAG, "获取的环境结果" + isEnvironmentSuccess);
                isVideoSuccess = ControlTask.getVideoMode(successAvindex);
                Logger.d(TAG, "获取的模式结果" + isVideoSuccess);
                isResolutionSuccess = ControlTask.getResolution(successAvindex);
                Logger.d(TAG, "获取的分辨率结果" + isResolutionSuccess);
            }

            @Override
            public void callback(Exception exception) {
                // A single failed query is enough to report failure; the exception argument is not
                // consulted.
                if (!isEnvironmentSuccess
                        || !isVideoSuccess
                        || !isResolutionSuccess) {
                    Logger.d(TAG, "获取结果回调了" + isEnvironmentSuccess + isVideoSuccess
                            + isResolutionSuccess);
                    avIndexIsFailed.onAvIndexIsFailed();
                }


            }
        });

        // Starts playback at once, in parallel with the setup queries on the worker.
        startThreads(true);
    }

    /**
     * Set by the surface callbacks; run waits on it in 10 ms steps before posting a canvas.
     */
    private boolean isSurfaceCreate;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        isSurfaceCreate = true;
    }

    /**
     * Recycles the frame under the lock but leaves the field non-null; run treats a recycled frame
     * as needing a new bitmap.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mFrameLock) {
            if (mFramBitmap != null && !mFramBitmap.isRecycled()) {
                mFramBitmap.recycle();
            }
        }
        isSurfaceCreate = false;
        System.gc();
    }

    /**
     * Audio data passed here is ignored by this view.
     */
    @Override
    public void onAudioBufferUpdate(InputStream buffer) {
    }


    /**
     * Same bookkeeping as startVideoUseAvIndex, plus recording uid to avIndex and uid to sid as
     * strings in ConnectManager, which restartSid later removes.
     */
    @Override
    public void OnInitSuccess(String uID, int avIndex, int sid) {
        revertView.onRevertView(avIndex);
        successUid = uID;
        Logger.e(TAG, "av初始化结果success" + isFirstPlay);
        initIotcSuccess = true;
        successAvindex = avIndex;
        successSid = sid;

        ConnectManager mConnectManager = ConnectManager.getConnectmanager();
        mConnectManager.mAvIndexMap.put("" + successUid, "" + successAvindex);
        mConnectManager.mSidMap.put("" + successUid, "" + successSid);

        startThreads(true);
    }

    /**
     * Marks the session usable without touching sid or uid, which is enough to pass the check in
     * startThreads.
     */
    public void setSuccessAvindex(int avinde) {
        successAvindex = avinde;
        initIotcSuccess = true;
    }

    /**
     * 回收Bitmap
     */
    public void recycleMframBitmap() {
        // Unlike surfaceDestroyed it also nulls the field, so getmFramBitmap returns null and
        // saveCradleCurrentView saves nothing until run allocates a new frame.
        synchronized (mFrameLock) {
            if (mFramBitmap != null && !mFramBitmap.isRecycled()) {
                mFramBitmap.recycle();
                mFramBitmap = null;
            }
        }
    }

    /**
     * 启动线程
     */
    public void startThreads(boolean isPlayCurrent) {
        // Does nothing until a session has succeeded with a real avIndex. Decoding then uses
        // either videoDecoderThread or the DecoderTasker singleton depending on App, the buffer
        // workers go to the pool and the render thread is started.
        System.gc();
        // 初始化成功了并且成功的avIndex不为-1

        if (initIotcSuccess && !(successAvindex == -1)) {
            // The old decoder thread is built once per session; stopPlayView nulls it so a later
            // start builds a new one.
            if (videoDecoderThread == null && !App.getInstance().ismUseNewDecoder()) {
                videoDecoderThread = new VideoDecoderThread(this);
                videoDecoderThread
                        .setOnVideoDecoderRgbFiveI(this);
                videoDecoderThread
                        .setOnVideoDecoderProblem(this);
            }

            if (!App.getInstance().ismUseNewDecoder()) {
                videoDecoderThread.startDecodering();
            }
            if (App.getInstance().ismUseNewDecoder()) {
                mDecoderTasker = DecoderTasker.getInstance();
                mDecoderTasker.setVedioPlayView(this);
                mDecoderTasker.changeDecodeStatus(true);
            }

            // 开启音视频缓存
            // 视频缓存
            if (mVideoBufferThread == null) {
                // On the new decoder path videoDecoderThread is null here and is passed as such.
                mVideoBufferThread = new VideoBufferThread(successAvindex, this, videoDecoderThread, isPlayCurrent);
                mVideoBufferThread.setOnVideoBufferThreadBreakI(this);
                Logger.e(TAG, "记过是第二次" + mVideoBufferThread);
            }

            if (mAudioBufferThread == null) {
                mAudioBufferThread = new AudioBufferThread(successAvindex,
                        isPlayCurrent);
                // 音频的接口
                mAudioBufferThread.setOnAudioBufferThreadBreakI(this);

            }

            // The worker gets the last known frame size before init; both values are 0 before the
            // first frame or setViewResolutionWithAndHegh call.
            mVideoBufferThread.setSelcectWidthAndHeight(this.mWidth, this.mHeight);
            mVideoBufferThread.init();
            // Both branches submit the same two workers; they differ only in whether a pool has to
            // be created first.
            if (mBufferWorkExecuotor == null) {
                mBufferWorkExecuotor = Executors.newFixedThreadPool(2);
                mBufferWorkExecuotor.execute(mVideoBufferThread);
                mBufferWorkExecuotor.execute(mAudioBufferThread);
            } else {
                mBufferWorkExecuotor.execute(mVideoBufferThread);
                mBufferWorkExecuotor.execute(mAudioBufferThread);
            }
            // The render loop is started through startPlaying, which keeps a running loop.
            startPlaying();

        }
    }

    /**
     * 现在前台不显示更外面的方法
     */
    public void stopPlayView() {
        // Stops in roughly the reverse order of startThreads: flags and interrupts both buffer
        // workers, stops whichever decoder is in use, shuts the pool down, then stops rendering
        // and drops queued frames. The worker fields are nulled so the next start builds new ones;
        // mFramBitmap is kept.
        isFirstPlay = false;
        Logger.e(TAG, "关闭了 ffffffffffff");
        if (mVideoBufferThread != null) {
            mVideoBufferThread.isGettingData = false;
            mVideoBufferThread.interrupt();
            mVideoBufferThread = null;
            Logger.e(TAG, "关闭了 ");
        }
        if (mAudioBufferThread != null) {
            mAudioBufferThread.isPlayingAudio = false;
            mAudioBufferThread.interrupt();
            mAudioBufferThread = null;
        }
        if (videoDecoderThread != null && !App.getInstance().ismUseNewDecoder()) {
            videoDecoderThread.isDecodering = false;
            videoDecoderThread.stopDecodering();
            videoDecoderThread = null;
        }
        if (mDecoderTasker != null && App.getInstance().ismUseNewDecoder()) {
            mDecoderTasker.changeDecodeStatus(false);
        }

        if (mBufferWorkExecuotor != null) {
            // shutdown does not interrupt tasks that are running; it only refuses new ones.
            mBufferWorkExecuotor.shutdown();
        }
        mBufferWorkExecuotor = null;
        stopPlaying();
        System.gc();
    }

    /**
     * Returns the live frame that run keeps overwriting, which may be null or, after
     * surfaceDestroyed, recycled.
     */
    public Bitmap getmFramBitmap() {
        if (mFramBitmap != null) {
            return mFramBitmap;
        }
        return null;
    }

    /**
     * Teardown is handed to a TaskHelper worker rather than run on the calling thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TaskHelper.exec(new Runnable() {

            @Override
            public void run() {
                stopPlayView();

            }
        });
    }

    /**
     * 对图像的手势处理
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Two gesture sets: with isCradleControl, moves and lifts become integer codes for
        // cradleHeadCameraTouchModle; otherwise one finger pans and two fingers pinch-zoom the
        // drawn frame. Every event is consumed.
        if (isCradleControl) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点的按下
                case MotionEvent.ACTION_DOWN:
                    // The down position is the origin for every move and lift offset until the
                    // next down.
                    fX = (int) event.getX();
                    fY = (int) event.getY();
                    break;
                // 有新的手指按下时
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:

                    int mX = (int) event.getX();
                    int mY = (int) event.getY();

                    int moX = (mX - fX);
                    int moY = (mY - fY);
                    // A move counts only when mostly horizontal and more than 100 px from the down
                    // point, and it fires on every such move event, so one drag can send many
                    // codes. Example: down at x 200, a move to x 350 sends 101 and a move to x 50
                    // sends 100.
                    if ((Math.abs(moX) > Math.abs(moY)) && Math.abs(moX) > 100) {
                        if (moX > 0) {

                            cradleHeadCameraTouchModle.onCradleHeadCameraTouchModle(101);
                        } else {

                            cradleHeadCameraTouchModle.onCradleHeadCameraTouchModle(100);

                        }

                    }
                    break;
                // 手指抬起
                case MotionEvent.ACTION_UP:

                    // 102 is sent on every lift, before the swipe and double-tap checks.
                    cradleHeadCameraTouchModle.onCradleHeadCameraTouchModle(102);
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();

                    int moveX = (upX - fX);
                    int moveY = (upY - fY);

                    // oneTime holds the time of a pending first lift. A swipe over 100 px sends 1
                    // or 0 and clears it; a short lift leaves it set so that the next lift within
                    // 300 ms sends 2. Example: lifts at t and t + 250 ms send 2; at t + 400 ms
                    // nothing is sent and the state resets.
                    if (oneTime == 0) {
                        oneTime = System.currentTimeMillis();
                        Logger.d("VedioPlayView", "第一次离开的时间" + oneTime);
                        if (Math.abs(moveX) > Math.abs(moveY) && Math.abs(moveX) > 100) {
                            if (moveX > 0) {
                                Logger.d("VedioPlayView", "云台向右滑动");
                                cradleHeadCameraTouchModle.onCradleHeadCameraTouchModle(1);
                            } else {
                                Logger.d("VedioPlayView", "云台向左滑动");
                                cradleHeadCameraTouchModle.onCradleHeadCameraTouchModle(0);

                            }
                            oneTime = 0;
                        }
                    } else {
                        long thisTime = System.currentTimeMillis();
                        Logger.d("VedioPlayView", "第二次离开的时间" + oneTime + "时间差" + (thisTime - oneTime));
                        if ((thisTime - oneTime) < 300) {
                            Logger.d("VedioPlayView", "云台双击");
                            cradleHeadCameraTouchModle.onCradleHeadCameraTouchModle(2);
                        }
                        oneTime = 0;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点的按下
                case MotionEvent.ACTION_DOWN:
                    // Each new first finger starts a drag from this point.
                    fX = (int) event.getX();
                    fY = (int) event.getY();
                    mode = DRAG;

                    break;
                // 有手指离开屏幕，但还有其他手指在屏幕上时
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of several fingers ends the gesture; the remaining finger does
                    // not resume dragging until the next down.
                    mode = NONE;

                    break;
                case MotionEvent.ACTION_MOVE:

                    int nowX = (int) event.getX();
                    int nowY = (int) event.getY();
                    // Offsets are measured from the down point; fX and fY are not updated on move.
                    int movX = (nowX - fX);
                    int movY = (nowY - fY);
                    if (isFullScreen) {
                        // Full-screen pan keeps viewCenter within [bitmapWidth −
                        // bitmapWidth·rate/2, bitmapWidth·rate/2]; a step is taken only for
                        // offsets over 30 px and only while the centre is inside that range, then
                        // clamped to it. Example: bitmapWidth 1920 at rate 2 gives [0, 1920]; at
                        // rate 1 both ends are 960, so the centre stays put.
                        if (mode == DRAG) {
                            if (movX > 0
                                    && Math.abs(movX) > 30
                                    && (viewCenter.x >= bitmapWidth - bitmapWidth
                                        * rate / 2 && viewCenter.x <= bitmapWidth
                                        * rate / 2)) {
                                if ((viewCenter.x + movX) > (bitmapWidth * rate / 2)) {
                                    viewCenter.x = (bitmapWidth * rate / 2);
                                } else {
                                    viewCenter.x = movX + viewCenter.x;
                                }

                            }
                            if (movX < 0
                                    && Math.abs(movX) > 30
                                    && (viewCenter.x >= bitmapWidth - bitmapWidth
                                        * rate / 2 && viewCenter.x <= bitmapWidth
                                        * rate / 2)) {
                                if ((movX + viewCenter.x) < (bitmapWidth
                                        - bitmapWidth * rate / 2)) {
                                    viewCenter.x = (bitmapWidth - bitmapWidth
                                            * rate / 2);
                                } else {
                                    viewCenter.x = movX + viewCenter.x;
                                }
                            }
                            // Vertical pan follows the same pattern with bitmapHeight in place of
                            // bitmapWidth.
                            if (movY > 0
                                    && Math.abs(movY) > 30
                                    && (viewCenter.y >= (bitmapHeight - bitmapHeight
                                        * rate / 2) && viewCenter.y <= bitmapHeight
                                        * rate / 2)) {
                                if ((movY + viewCenter.y) > (bitmapHeight
                                        * rate / 2)) {
                                    viewCenter.y = (bitmapHeight * rate / 2);
                                } else {
                                    viewCenter.y = movY + viewCenter.y;
                                }

                            }
                            if (movY < 0
                                    && Math.abs(movY) > 30
                                    && (viewCenter.y >= bitmapHeight - bitmapHeight
                                        * rate / 2 && viewCenter.y <= bitmapHeight
                                        * rate / 2)) {
                                if ((movY + viewCenter.y) < (bitmapHeight
                                        - bitmapHeight * rate / 2)) {
                                    viewCenter.y = bitmapHeight - bitmapHeight
                                            * rate / 2;
                                } else {
                                    viewCenter.y = movY + viewCenter.y;
                                }
                            }
                        } else if (mode == ZOOM) {
                            // The new rate is the rate at the last finger lift times the
                            // finger-distance ratio, kept within 1 to 3; e.g. 1.5 × 300 / 200 =
                            // 2.25. oldRate starts at 1, so the first pinch scales from the
                            // unzoomed frame. Distances of 10 pixels or less are ignored.
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                if ((oldRate * (newDist / oldDist)) < 1f) {
                                    rate = 1.0f;
                                } else if ((oldRate * (newDist / oldDist)) > 3.0f) {
                                    rate = 3.0f;
                                } else {
                                    rate = (oldRate * (newDist / oldDist));
                                }

                                // Only when the fingers move closer is viewCenter pulled back into
                                // the pan range for the new rate; at rate 1 that puts it at
                                // (bitmapWidth/2, bitmapHeight/2).
                                if (newDist < oldDist) {
                                    if (viewCenter.x > (bitmapWidth * rate / 2)) {
                                        viewCenter.x = (bitmapWidth * rate / 2);
                                    }
                                    if (viewCenter.x < (bitmapWidth - bitmapWidth
                                                * rate / 2)) {
                                        viewCenter.x = (bitmapWidth - bitmapWidth
                                                * rate / 2);
                                    }
                                    if (viewCenter.y > (bitmapHeight * rate / 2)) {
                                        viewCenter.y = (bitmapHeight * rate / 2);
                                    }
                                    if (viewCenter.y < (bitmapHeight - bitmapHeight
                                                * rate / 2)) {
                                        viewCenter.y = (bitmapHeight - bitmapHeight
                                                * rate / 2);
                                    }
                                }

                            }
                        }
                    } else {
                        // The windowed branch derives its limits from screenWidth W instead of
                        // bitmapWidth: x within [W − W·4/3·rate/2, W·4/3·rate/2] and y within
                        // [W·3/4 − W·3/4·rate/2, W·3/4·rate/2]. Example: W 1080 at rate 1 gives x
                        // in [360, 720] and y fixed at 405.
                        if (mode == DRAG) {
                            if (movX > 0
                                    && Math.abs(movX) > 30
                                    && (viewCenter.x >= (screenWidth - screenWidth
                                        * 4f / 3f * rate / 2f) && viewCenter.x <= (screenWidth
                                        * 4f / 3f * rate / 2f))) {
                                if ((viewCenter.x + movX) > (screenWidth * 4f / 3f
                                        * rate / 2f)) {
                                    viewCenter.x = (screenWidth * 4f / 3f * rate / 2f);

                                } else {
                                    viewCenter.x = movX + viewCenter.x;
                                }

                            }
                            if (movX < 0
                                    && Math.abs(movX) > 30
                                    && (viewCenter.x >= screenWidth - screenWidth
                                        * 4f / 3f * rate / 2f && viewCenter.x <= (screenWidth
                                        * 4f / 3f * rate / 2f))) {
                                if ((movX + viewCenter.x) < (screenWidth - screenWidth
                                        * 4f / 3f * rate / 2f)) {
                                    viewCenter.x = screenWidth - screenWidth
                                            * 4f / 3f * rate / 2f;
                                } else {
                                    viewCenter.x = movX + viewCenter.x;
                                }
                            }
                            if (movY > 0
                                    && Math.abs(movY) > 30
                                    && (viewCenter.y >= (screenWidth * 3 / 4 - screenWidth
                                        * 3f / 4f * rate / 2f) && viewCenter.y <= (screenWidth
                                        * 3f / 4f * rate / 2f))) {
                                if ((movY + viewCenter.y) > (screenWidth * 3f / 4f
                                        * rate / 2f)) {
                                    viewCenter.y = screenWidth * 3f / 4f * rate / 2f;
                                } else {
                                    viewCenter.y = movY + viewCenter.y;
                                }

                            }
                            if (movY < 0
                                    && Math.abs(movY) > 30
                                    && (viewCenter.y >= (screenWidth * 3 / 4 - screenWidth
                                        * 3f / 4f * rate / 2f) && viewCenter.y <= screenWidth
                                        * 3f / 4f * rate / 2f)) {
                                if ((movY + viewCenter.y) < (screenWidth * 3 / 4
                                        - screenWidth * 3f / 4f * rate / 2f)) {
                                    viewCenter.y = screenWidth * 3 / 4 - screenWidth
                                            * 3f / 4f * rate / 2f;
                                } else {
                                    viewCenter.y = movY + viewCenter.y;
                                }
                            }

                            // In the unzoomed windowed view a mostly vertical drag over 50 px ends
                            // the gesture and asks the host to revert; revertViewTrue is called
                            // without a null check.
                            if (rate == 1.0f && mode == DRAG
                                    && Math.abs(movY) > Math.abs(movX)
                                    && Math.abs(movY) > 50) {
                                mode = NONE;
                                revertViewTrue.onRevertViewTrue();
                            }
                        } else if (mode == ZOOM) {
                            // Same zoom rule as full screen. The clamps below compute screenWidth
                            // * 4 / 3 and * 3 / 4 in integers before multiplying by rate, e.g.
                            // 1080 * 4 / 3 = 1440.
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                if ((oldRate * (newDist / oldDist)) < 1f) {
                                    rate = 1.0f;
                                } else if ((oldRate * (newDist / oldDist)) > 3.0f) {
                                    rate = 3.0f;
                                } else {
                                    rate = (oldRate * (newDist / oldDist));
                                }

                                if (newDist < oldDist) {
                                    if (viewCenter.x > (screenWidth * 4 / 3 * rate / 2)) {
                                        viewCenter.x = (screenWidth * 4 / 3 * rate / 2);
                                    }
                                    if (viewCenter.x < (screenWidth - screenWidth * 4
                                                / 3 * rate / 2)) {
                                        viewCenter.x = (screenWidth - screenWidth * 4
                                                / 3 * rate / 2);
                                    }
                                    if (viewCenter.y > (screenWidth * 3 / 4 * rate / 2)) {
                                        viewCenter.y = (screenWidth * 3 / 4 * rate / 2);
                                    }
                                    if (viewCenter.y < (screenWidth * 3 / 4 - screenWidth
                                                * 3 / 4 * rate / 2)) {
                                        viewCenter.y = (screenWidth * 3 / 4 - screenWidth
                                                * 3 / 4 * rate / 2);
                                    }
                                }

                            }
                        }
                    }

                    // Every move in this branch redraws the last frame at once instead of waiting
                    // for the next decoded frame.
                    myDraw();
                    break;
                // 手指抬起
                case MotionEvent.ACTION_UP:
                    // Lifting commits the current zoom as the base for the next pinch.
                    mode = NONE;
                    oldRate = rate;
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();
                    int upMoveX = (upX - fX);
                    int upMoveY = (upY - fY);
                    // A lift within 10 px of the down point on both axes counts as a tap; which
                    // callback runs depends on isFullScreen.
                    if (Math.abs(upMoveX) < 10 && Math.abs(upMoveY) < 10
                            && !isFullScreen) {
                        if (singleTapUp != null) {
                            singleTapUp.onMySingleTapUp();
                        }

                    }
                    if (Math.abs(upMoveX) < 10 && Math.abs(upMoveY) < 10
                            && isFullScreen) {
                        if (singleTapUp != null) {
                            singleTapUp.onMySingleTapUpFullScreen();
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
                // 当第二个点被按下时
                case MotionEvent.ACTION_POINTER_DOWN:

                    // A pinch starts only if the two fingers are more than 10 px apart, which also
                    // keeps the later ratio from dividing by a tiny distance.
                    oldDist = spacing(event);
                    // 双指操作
                    if (oldDist > 10f) {
                        mode = ZOOM;

                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 点与点的距离
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; onTouch calls it only on a second-pointer
        // down or in ZOOM mode, when two pointers are present.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两个点的中间位置
     */
    private PointF middle(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }


    @Override
    public void onTalkToCamera(String text) {
        // noticeText is called without a null check, so it must be set before talking starts.
        noticeText.onNoticeText(text);
    }

    @Override
    public void onVideoDecoderRgbFiveI(boolean isRgbByte) {
        // The flag is not forwarded; the host always receives an empty string.
        noticeImageTypeText.onNoticeImageTypeText("");

    }

    @Override
    public void onTalkToCameraFail(Boolean isOpenTalkAvIndex) {
        // Stores the recorder's flag as given for the host to read.
        isNotOpenTalkAvIndex = isOpenTalkAvIndex;
    }

    /**
     * A broken audio or video buffer leads to a full reconnect through restartConnect.
     */
    @Override
    public void onAudioBufferThreadBreakI() {
        restartConnect();
    }


    /**
     * Runs on the caller's thread: tears playback down, waits 10 ms, then reconnects on a worker
     * through restartSid.
     */
    private void restartConnect() {
        stopPlayView();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        restartSid();
    }

    @Override
    public void onVideoBufferThreadBreakI() {
        restartConnect();
    }

    @Override
    public void onVideoBufferThreadLostMost(boolean isLostMost) {
        // Forwarded only when a listener has been set.
        if (loadCurrentViewData != null) {
            loadCurrentViewData.onLoadCurrentViewData(isLostMost);
        }
    }

    /**
     * Reported to the host as an avIndex failure; avIndexIsFailed is called without a null check.
     */
    @Override
    public void OnRestartUseUid() {
        Logger.d(TAG, "设备重启失败");
        avIndexIsFailed.onAvIndexIsFailed();
    }


    public void setOnMySingleTapUp(SingleTapUp singleTapUp) {
        this.singleTapUp = singleTapUp;
    }

    public void setOnAvIndexIsFailed(AvIndexIsFailed avIndexIsFailed) {
        this.avIndexIsFailed = avIndexIsFailed;
    }

    public void setOnRevertView(RevertView revertView) {
        this.revertView = revertView;
    }

    public void setOnRevertViewTrue(RevertViewTrue revertViewTrue) {
        this.revertViewTrue = revertViewTrue;
    }

    public void setOnLoadCurrentViewData(LoadCurrentViewData loadCurrentViewData) {
        this.loadCurrentViewData = loadCurrentViewData;
    }

    public void setOnNoticeText(NoticeText noticeText) {
        this.noticeText = noticeText;
    }

    public void setOnNoticeImageTypeText(NoticeImageTypeText noticeImageTypeText) {
        this.noticeImageTypeText = noticeImageTypeText;
    }

    public void setOnCradleHeadCameraTouchModle(CradleHeadCameraTouchModle cradleHeadCameraTouchModle) {
        this.cradleHeadCameraTouchModle = cradleHeadCameraTouchModle;
    }

    /**
     * Unlike a buffer break, a decoder problem keeps the session: playback is stopped and, after
     * 10 ms, restarted on the same avIndex.
     */
    @Override
    public void onVideoDecoderProblem() {
        stopPlayView();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startThreads(true);
    }

    /**
     * 开始语音对讲
     */
    public void startTalking() {
        // Only the first call after stopTalking creates and starts a recorder; later calls do
        // nothing until stopTalking runs.
        if (audioRecorder == null) {
            Log.e("再次开始录音", "再次开始录音");
            audioRecorder = new AudioRecorder(successAvindex, successSid,
                    mContext, this);
            audioRecorder.setOnTalkToCamera(this);
            audioRecorder.setOnTalkToCameraFail(this);
            audioRecorder.startRecording();
        }
    }

    /**
     * 开始语音对讲+线程；
     */
    public void startTalkingThread() {
        // Creates the recorder if needed, then always refreshes its avIndex and sid and starts its
        // record thread, so it also works with a recorder left over from startTalking.
        Logger.d(TAG, "audioRecoder是否是空" + (audioRecorder == null));
        if (audioRecorder == null) {
            Log.e("再次开始录音", "再次开始录音");
            audioRecorder = new AudioRecorder(successAvindex, successSid,
                    mContext, this);
            audioRecorder.setOnTalkToCamera(this);
            audioRecorder.setOnTalkToCameraFail(this);
            audioRecorder.startRecording();
        }
        audioRecorder.setSuccessData(successAvindex, successSid);
        audioRecorder.startRecordThread();
    }

    public void stopTalking() {
        // Clears the recorder's flag and drops it, so the next start call builds a new recorder.
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder.isStartingRecocdIndex = false;
            audioRecorder = null;
        }
    }

    /**
     * Passes mFramBitmap itself, not a copy, so the saved image is whatever frame is current at
     * that moment.
     */
    public void saveCurrentView(String uuId) {
        ControlPhotos.saveCurrentView(mContext, mFramBitmap, uuId);
    }

    public void saveCradleCurrentView(String uuid, int times) {
        Logger.d(TAG, "云台保存本地图片的宽" + saveCradleBitmapWidth + "高" + saveCradleBitmapHeight);
        // Scales the frame to the cradle_one drawable's size measured in init; nothing is saved
        // before the first frame or after recycleMframBitmap.
        if (mFramBitmap != null) {
            Bitmap saveBitmap = Bitmap.createScaledBitmap(mFramBitmap, saveCradleBitmapWidth, saveCradleBitmapHeight, false);
            ControlPhotos.saveCradleCurrentView(mContext, saveBitmap, uuid, times);
        }
    }

    public Bitmap offerLastView() {
        Bitmap curentFrame = null;
        // Returns a full-size bitmap made from the current frame only for a live windowed session
        // whose frame is not recycled; otherwise null.
        if (mFramBitmap != null && !mFramBitmap.isRecycled()
                && initIotcSuccess && successAvindex != -1 && !isFullScreen) {
            curentFrame = Bitmap.createBitmap(mFramBitmap, 0, 0,
                    mFramBitmap.getWidth(), mFramBitmap.getHeight());
        }
        return curentFrame;
    }

    @Override
    public void onVideoBufferUpdate(PlayByteBuffer bufferBye) {
        // Producer side of the render queue. When more than 30 frames are waiting, the whole
        // backlog is dropped rather than trimmed, so display resumes with the next frames.
        // Example: the 31st unconsumed frame empties the list, itself included.
        byteBuffeList.add(bufferBye);
        if (byteBuffeList.size() > 30) {
            synchronized (byteBuffeList) {
                // 如果当前未被消费的个数超过30，清空不进行显示
                byteBuffeList.clear();
            }
        }
    }

    /**
     * Clearing isPlaying ends the render loop after the frame it is working on; frames still
     * queued are discarded.
     */
    public synchronized void stopPlaying() {
        isPlaying = false;
        if (byteBuffeList.size() > 0) {
            byteBuffeList.clear();
        }
    }


    /**
     * Starts a render thread only when none is running; a newer thread makes an older one end.
     */
    public synchronized void startPlaying() {
        // Also starts a new thread when isPlaying is still true but the last thread has ended, as
        // after a frame with no positive size.
        if (!isPlaying || mRenderThread == null || !mRenderThread.isAlive()) {
            isPlaying = true;
            mRenderThread = new Thread(this);
            mRenderThread.start();
        }
    }

    /**
     * Render loop: takes the oldest queued frame, allocates a new mFramBitmap when size, pixel
     * format or quality changed, copies the pixels in, scales to the draw size, applies zoom and
     * pan, and posts the canvas. It ends when isPlaying is cleared or another thread has replaced
     * it as mRenderThread.
     */
    @Override
    public void run() {
        Canvas mCanvas = null;
        ByteBuffer byteBuffer = null;
        PlayByteBuffer playByteBuffer = null;
        System.gc();
        isPlaying = true;

        // Checking thread identity makes a thread started by a later startPlaying call the only
        // one that keeps running.
        while (isPlaying && Thread.currentThread() == mRenderThread) {
            synchronized (byteBuffeList) {
                if (byteBuffeList.size() > 0) {

                    playByteBuffer = byteBuffeList.remove(0);
                    // The host is told a frame is available each time one is taken, before it is
                    // drawn.
                    if (loadCurrentViewData != null) {
                        loadCurrentViewData.onLoadHaveViewPlay();
                    }
                } else {
                    continue;
                }
            }

            if (playByteBuffer != null) {
                Bitmap frame = mFramBitmap;
                // A new bitmap is needed when the frame size or RGB 565 flag differs, when there
                // is no usable bitmap, or when isQuilityChange is set. Example: a 640 × 360 frame
                // after 1280 × 720 ones allocates a 640 × 360 bitmap.
                if ((mWidth != playByteBuffer.getBufferWidth()
                        || mHeight != playByteBuffer.getBufferHeight()
                        || imageQuility != playByteBuffer.isRgbFiveSixaFive()
                        || frame == null || frame.isRecycled()) || isQuilityChange) {

                    if (playByteBuffer.getBufferWidth() > 0
                            && playByteBuffer.getBufferHeight() > 0) {
                        mWidth = playByteBuffer.getBufferWidth();
                        mHeight = playByteBuffer.getBufferHeight();
                        imageQuility = playByteBuffer.isRgbFiveSixaFive();
                        // RGB_565 uses 2 bytes per pixel and ARGB_8888 uses 4, so the frame buffer
                        // must hold at least width × height × that many bytes for
                        // copyPixelsFromBuffer.
                        if (playByteBuffer.isRgbFiveSixaFive()) {
                            mFramBitmap = Bitmap.createBitmap(mWidth, mHeight,
                                    Bitmap.Config.RGB_565);
                        } else {
                            mFramBitmap = Bitmap.createBitmap(mWidth, mHeight,
                                    Bitmap.Config.ARGB_8888);
                        }
                        imageQuility = playByteBuffer.isRgbFiveSixaFive();
                        isQuilityChange = false;
                    } else {
                        // A frame without a positive width and height ends this render thread.
                        // isPlaying stays true; startPlaying starts another thread once this one
                        // has ended.
                        return;
                    }
                }
                // Same rectangles as myDraw, so both paths draw into the same area.
                if (isFullScreen) {
                    mCanvas = mSurfaceHolder.lockCanvas(new Rect(0, 0,
                            screenHeight, screenWidth));
                } else {
                    mCanvas = mSurfaceHolder.lockCanvas(new Rect(0, 0,
                            screenWidth, screenWidth * 3 / 4));
                }

                byteBuffer = playByteBuffer.getByteBuffer();

                if (mCanvas != null && byteBuffer != null) {

                    Bitmap newBitmap = null;
                    // Copy and scale happen under mFrameLock, so surfaceDestroyed and
                    // recycleMframBitmap, which take the same lock, wait until both are done.
                    synchronized (mFrameLock) {
                        if (mFramBitmap != null && !mFramBitmap.isRecycled()) {
                            // rewind 至头部再copy
                            byteBuffer.rewind();
                            mFramBitmap.copyPixelsFromBuffer(byteBuffer);
                            newBitmap = Bitmap.createScaledBitmap(
                                    mFramBitmap, bitmapWidth, bitmapHeight, false);
                        }
                    }
                    if (newBitmap != null) {
                        // In cradle mode zoom is forced back to 1 and no translation is applied,
                        // so the frame is drawn at the canvas's top-left corner at the draw size.
                        if (isCradleControl) {
                            rate = 1.0f;
                        }
                        matrix.setScale(rate, rate, newBitmap.getWidth() / 2,
                                newBitmap.getHeight() / 2);
                        if (!isCradleControl) {
                            matrix.postTranslate(
                                    viewCenter.x - newBitmap.getWidth() / 2,
                                    viewCenter.y - newBitmap.getHeight() / 2);
                        }
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            mCanvas.drawBitmap(newBitmap, matrix, p);

                        }

                        // Waits in 10 ms steps until the surface callbacks report a surface again
                        // before posting the drawn canvas.
                        while (!isSurfaceCreate) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                        if (!newBitmap.isRecycled() && newBitmap != null) {
                            newBitmap.recycle();
                        }
                        if (byteBuffer != null) {
                            // clear only resets position and limit; the next use of this buffer
                            // rewinds it anyway.
                            byteBuffer.clear();
                        }
                    }
                }
            }
        }
        System.gc();
    }

}
