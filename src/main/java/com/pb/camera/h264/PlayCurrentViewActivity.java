/*
 * Runs one camera's screen: live view with talk-back, snapshot, local recording, mute, flip and
 * mirror, environment and quality settings, cradle preset panels for device types "13" and "3587",
 * and a switch to recorded playback, or straight into playback when opened from a motion alert.
 * initData reads the intent extras, then playCurrentView or playJumpView reuses or opens the
 * session and channel cached per UID in ConnectManager, doing device I/O on TaskHelper threads and
 * posting view changes with runOnUiThread. Device replies reach update() through ReceiveTask. Mode
 * flags are shared by the click, tap, rotation and back handlers, and myFinish stops streams and
 * hands the caller the last frame.
 */
package com.pb.camera.h264;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.bean.TVideoFile;
import com.pb.camera.g711.AudioDecoder;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.jph.activity.PlayCradleRecordingVedioActivity;
import com.pb.camera.manager.EventManager;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.utils.TransferBitmapUtils;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.ScalePanel;
import com.pb.camera.view.TalkImageView;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.ReceiveTask;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 播放实时画面的活动
 */
public class PlayCurrentViewActivity extends Activity implements VedioPlayView.RevertView,
        VedioPlayView.SingleTapUp, ScalePanel.OnValueChangeListener,
        ScalePanel.RecodeViewTime, View.OnClickListener,
        Observer, VedioPlayView.NoticeText, VedioPlayView.NoticeImageTypeText,
        VedioPlayView.AvIndexIsFailed, VedioPlayView.RevertViewTrue,
        VedioPlayView.LoadCurrentViewData, Chronometer.OnChronometerTickListener {

    private static final String TAG = "PlayCurrentViewActivity";

    /**
     * Intent extra keys read by initData: the device UID, the device type, the jump flag where "1"
     * means the screen was opened from a motion alert, and the alert's push time and file name
     * that initData combines into moveTime.
     */
    public static String UIDTRANSLATE = "uid";
    public static String DIDTYPE = "dType";
    public static String ISJUMP = "jump";
    public static String MOVETIME = "moveType";
    public static String MOVENAME = "moveName";

    //回放时间条
    private ScalePanel sp_select_goback_view_time;
    //回放的日期与视频的时间轴
    private RecyclerView rv_goback_view_time;
    //存放时间条信息
    List<TVideoFile> data = new ArrayList<>();
    private PlayBackViewInterface playBackViewInterface;
    // 实时视频控件
    private VedioPlayView mVedioPlayView;
    //按钮控件
    private Button bt_quick_back, bt_quick_advice;
    //选中的日期
    private TextView tv_goback_view_date;
    /**
     * Created lazily by takeUpTalking, postDelayDialog, postDelayLoading or the stream-start
     * callback; a no-argument Handler binds to the looper of the thread that creates it, and all
     * delayed timeouts and the talk stop are posted through it.
     */
    private Handler handler;
    //是否正在对讲
    private boolean isTouchTalk = false;
    // 等待对话框
    private ProgressDialog mProgressDialog;
    //加载成功的avindex
    private int avIndexSuccess = 0;
    //对讲图标
    private TalkImageView iv_talk;
    //与设备的连接
    private IOTCInit init;
    /**
     * Shared manager whose mSidMap and mAvIndexMap hold each device's session id and AV channel
     * index as decimal strings keyed by UID; this screen reuses those entries, adds them after a
     * fresh connect, removes them when a cached channel fails validation, and reads them again in
     * myFinish and onDestroy to stop the stream.
     */
    private ConnectManager connectmanager;
    /**
     * Session id of the live stream, set only after startIpcamStream succeeds in playCurrentView
     * and then passed with the channel to mVedioPlayView.startVideoUseAvIndex.
     */
    private int mSid = 0;
    /**
     * Flip request for the next swipe: onRevertViewTrue passes the current value to
     * swichRevertViewBackgound, where 1 asks for a flipped picture and 0 for upright, then toggles
     * it 1→0→1. update() sets it to 0 when the device reports a flipped mode, so the next swipe
     * unflips.
     */
    private int revertNum = 1;
    /**
     * Mirror state read by swichRevertViewBackgound: 0 once update() has seen the device report a
     * mirrored mode, so flip requests keep the mirror; 1 makes them send the unmirrored modes.
     */
    private int mirrorNum = 1;
    /**
     * Sound toggle, 1 while live audio is on and 0 while muted. The mute click passes the current
     * value to swichNoSoundBackgound and then steps 1→2→0 or 0→1, so the first click mutes. The
     * talk handlers stop and restart live audio around talk-back only while this is 1.
     */
    private int noSoundNum = 1;
    //返回时是否刷新的状态
    private int isRefreshState = 1;
    //    全屏按钮
    private ImageView iv_fill_screen_view;
    //    是否有录音权限
    private boolean isHaveRecoderPermission = true;
    //    是否还在是实时监控
    private boolean isPlayOccurView = true;
    //    无声按钮
    private ImageView iv_no_sound;
    //    回放控制
    private ControlPlayBack mControlPlayBack;
    //    是否是告警跳转进入的
    private boolean isWarnigJump = false;
    //    上个页面传递过来的UID
    public String UID;
    //    主体笼子
    private LinearLayout ll_all;
    /**
     * Container of the video area; its layout params are rewritten on each mode or rotation
     * change: sWidth by sWidth*3/4 in portrait and sHeight by sWidth in landscape.
     */
    private RelativeLayout rl_all;
    //    上个页面传递进来的是设备的类型
    private String didType;
    //    是否可以开始对讲
    private boolean isCanTalking = true;
    //    录制计时器
    private Chronometer ct_record_time;
    //快速控制按钮
    private ImageButton ib_cradle_preset_quick;
    //是否已经commit了有效的数据
    private boolean isCommitSure = false;
    //云台快速预设控制对象
    private CradleQuickControl mCradleQuickControl;
    //接收设备回复的任务
    private ReceiveTask receiveTask;
    //    截图音乐
    private SoundPool sp;
    /**
     * Sample id returned by sp.load for R.raw.camera and played as the shutter sound when a
     * snapshot is taken.
     */
    private int music;
    //是否还需要返回刷新结果
    private boolean isRefreshStateGive = true;

    /**
     * Title caption switched between the live, cradle, alert and playback texts as the mode
     * changes.
     */
    private TextView mTVPlayingRecord;
    /**
     * Status line under the video for talk-back and recording messages; onNoticeText writes the
     * notices reported by mVedioPlayView here, and the talk release handlers clear it.
     */
    private TextView tv_talking_notice;
    //    云台按钮
    private ImageView iv_cradle_view;
    //    回放控制条是否显示
    private boolean isShowControlPlayRecode = true;
    //    显示环境分辨率控件
    private TextView tv_environment_model, tv_select_view_qulity;
    //    没有回放视频的提示
    private TextView tv_no_save_move_moive_notice;
    //    回放控制上的三个控件
    private ImageButton iv_replay_recode_control, iv_replay_recode_control_back, iv_replay_recode_control_advance;
    //    回放播放快进控制
    private TextView tv_replay_speed;
    //    回放控制条
    private LinearLayout ll_replay_control;
    //    拖动控制播放
    private SeekBar sk_control_back_play;
    //    控制播放的进度条与总进度条
    private ProgressBar progressbar_control_recode_speed;
    //    中间录音时间控制
    private LinearLayout ll_record_time;
    //    闪动的animation
    private Animation scaleAnimation;
    //    布局相关的控件
    //      中间显示实时监控的上的控件
    private TextView tv_notice_image_type;
    // 控制按钮的上面的笼子
    private LinearLayout ll_play_buttons, ll_talk_buttons, ll_date_buttons;
    //    屏幕的宽度
    private int sWidth;
    //    屏幕的高度
    private int sHeight;
    //此时的修改的分辨率
    private String settingResoulution = "流畅";
    //   控制云台视频界面的控件
    private LinearLayout ll_cradle_view_control, ll_cradle_quick_preset, ll_cradle_view_top;
    private ImageView iv_back_current;
    private ImageView iv_back, iv_replay_move_view, iv_photo_view, iv_left_day_view, iv_right_day_view;
    //全屏返回
    private ImageView iv_full_screen_jump, iv_picture_recording;
    //    加载提示控件
    private LinearLayout ll_load_view;
    /**
     * Spinners shown by showLoadingCurrentView while waiting for the first frame and hidden by
     * showClickLoadingView when that wait times out.
     */
    private ProgressBar pb_load_middle, pb_load_point;
    private ImageView iv_center_none, iv_recording_select;
    /**
     * Retry button shown by showClickLoadingView; clicking it calls showLoadingCurrentView again,
     * which shows the spinners and arms a new 20 s check.
     */
    private ImageView iv_load_button;
    private TextView tv_load_notice;
    //    云台按钮
    private ImageView iv_replace_all, iv_delete_all;
    /**
     * Background images of the six preset slots, found inside the included layouts item_one to
     * item_six and handed to the cradle control objects in playCardleView.
     */
    private ImageView iv_background_one, iv_background_tow, iv_background_three,
            iv_background_four, iv_background_five, iv_background_six;
    /**
     * Selection markers of the same six slots, found under the same container ids as the
     * backgrounds and passed along with them.
     */
    private ImageView iv_select_tag_one, iv_select_tag_tow, iv_select_tag_three,
            iv_select_tag_four, iv_select_tag_five, iv_select_tag_six;
    /**
     * Title bar hidden and shown by taps in full-screen mode; isRlliveViewTitleShow tracks whether
     * it is visible so rotation and back handling can restore it.
     */
    private RelativeLayout rl_live_view_title;

    //包含个环境模式的控件
    private PopupWindow popEnvironment;
    /**
     * Choices in the environment popup; onClick sends environment codes 0, 1, 2 and 3 for indoor,
     * indoor high, outdoor and night, matching the modes decoded in update().
     */
    private TextView tv_environment_model_indoor, tv_environment_model_indoor_high,
            tv_environment_model_outdoor, tv_environment_model_night;
    //包含质量的控件
    private PopupWindow popViewQuility;
    /**
     * Choices in the quality popup; onClick sends resolution codes 1, 3 and 5 for the high,
     * standard and smooth labels.
     */
    private TextView tv_view_high_defination, tv_view_standard, tv_view_smooth;
    //包含录制方式选择的控制控件
    private PopupWindow popRecording;
    /**
     * Choices in the recording popup: the first enters local playback through playBackView, the
     * second opens PlayCradleRecordingVedioActivity; both dismiss the popup.
     */
    private TextView tv_recording_location_vedio, tv_recording_cradle_vedio;
    /**
     * Cancel entry of the quality popup; it only dismisses the popup without sending anything.
     */
    private TextView tv_quility_no;
    //    是否正在录制视频
    private boolean isRecordingMoive = false;
    //    录制器
    private Recorder mRecorder;
    //    记住上个状态
    private String beginSetEnvironment = "室内模式";
    /**
     * Quality label in force before the last change; update() writes it back to
     * tv_select_view_qulity when the device rejects a stream change.
     */
    private String beginSetResolution = "流畅";
    //如果是1就是进入的录制状态
    private int recordingVedioNum = 0;
    //    显示实时录制状态
    private ImageView iv_record_time;
    //    录制的时间
    private int recordTimer = 0;
    //    判断是否是刚刚加载页面
    private boolean isLoadingView = true;
    //网络是否正常
    private boolean isNetWorking = true;
    //判断是否是其他类型
    private boolean isOthers = false;
    //判断是否快速预设的展示
    private boolean isShowQuickControlPreset = false;
    //页面是否已经关闭
    private boolean isFininshedActivity = false;
    //    录音权限请求码
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 2;
    //    内存权限请求码
    private static final int MY_PERMISSIONS_REQUEST_WRITE = 1;
    //判断是否是云台类型
    private boolean isCradleCamera = false;
    //云台的UID
    public String cradleHeadUID;
    /**
     * Created on the first entry to the cradle view for device type "13" and reused on later
     * entries.
     */
    private CradleHeadControl cradleHeadControl;
    /**
     * Created on the first entry to the cradle view for device type "3587"; playCradleViewBack
     * resets its six cameraState fields and its isMySelefGet flag when leaving the cradle view.
     */
    private CradleHeadControlAvset cradleHeadControlAvset;
    /**
     * Alert time built in initData from the push time and the alert file name, or the push time
     * alone when no name was passed, and given to ControlPlayBack as the detect time.
     */
    private String moveTime;
    /**
     * Divider lines: the first is shown and hidden with the playback timeline, the second is shown
     * with the cradle buttons.
     */
    private View line_view, view_line_cradle;
    /**
     * Mirrors the visibility of rl_live_view_title; showRlLiveViewTitle and showRlLiveViewTitleNo
     * keep it in step so the tap, back and rotation handlers know whether to restore the bar.
     */
    private boolean isRlliveViewTitleShow = true;

    /**
     * Setup runs in a fixed order: the no-title feature must be requested before setContentView,
     * initFirst fills the timeline data before initData hands it to the scale panel, and initView
     * must find the views before initData uses them. The three popups are built last, and the
     * keep-screen-on flag holds while this window is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_current_view);

        // Screen size is read once here; every later layout and popup size is computed from these
        // two values, so they describe the orientation the activity was created in.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        sWidth = wm.getDefaultDisplay().getWidth();
        sHeight = wm.getDefaultDisplay().getHeight();
        //状态栏的高度
        statusBarHeight = getStatusBarHeight();
        initFirst();
        initView();
        initData();
        //环境模式的popuwindow
        showEnvironmentPopupwind();
        //分辨率与多有状态的popupwindow
        showViewQuityPopupwind();
        //录制方式的popupwindow
        showRecordingVedioSelectPopupwind();
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * 控件的初始化
     */
    private void initView() {
        //核心视频控件
        mVedioPlayView = (VedioPlayView) findViewById(R.id.vedio_Play);
        //进度条的初始化
        mProgressDialog = new ProgressDialog(this, false);

        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_live_view_title = (RelativeLayout) findViewById(R.id.rl_live_view_title);
        //        按钮部分
        ll_play_buttons = (LinearLayout) findViewById(R.id.ll_play_buttons);
        //        对讲部分
        ll_talk_buttons = (LinearLayout) findViewById(R.id.ll_talk_buttons);
        ll_date_buttons = (LinearLayout) findViewById(R.id.ll_date_buttons);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_full_screen_jump = (ImageView) findViewById(R.id.iv_full_screen_jump);
        //非实时显示控件
        iv_replay_move_view = (ImageView) findViewById(R.id.iv_replay_move_view);
        iv_center_none = (ImageView) findViewById(R.id.iv_center_none);
        //显示环境与分辨率的控制控件
        tv_environment_model = (TextView) findViewById(R.id.tv_environment_model);
        tv_select_view_qulity = (TextView) findViewById(R.id.tv_select_view_qulity);
        iv_fill_screen_view = (ImageView) findViewById(R.id.iv_fill_screen_view);
        //        没有回放视频的提示
        tv_no_save_move_moive_notice = (TextView) findViewById(R.id.tv_no_save_move_moive_notice);
        iv_no_sound = (ImageView) findViewById(R.id.iv_no_sound);
        iv_talk = (TalkImageView) findViewById(R.id.iv_talk);
        iv_photo_view = (ImageView) findViewById(R.id.iv_photo_view);

        sp_select_goback_view_time = (ScalePanel) findViewById(R.id.sp_select_goback_view_time);
        iv_left_day_view = (ImageView) findViewById(R.id.iv_left_day_view);
        iv_right_day_view = (ImageView) findViewById(R.id.iv_right_day_view);
        tv_goback_view_date = (TextView) findViewById(R.id.tv_goback_view_date);
        rv_goback_view_time = (RecyclerView) findViewById(R.id.tv_goback_view_time);
        line_view = findViewById(R.id.line_view);
        mTVPlayingRecord = (TextView) findViewById(R.id.tv_notice_state);
        tv_talking_notice = (TextView) findViewById(R.id.tv_talking_notice);
        iv_cradle_view = (ImageView) findViewById(R.id.iv_cradle_view);
        tv_notice_image_type = (TextView) findViewById(R.id.tv_notice_image_type);
        ll_cradle_view_control = (LinearLayout) findViewById(R.id.ll_cradle_view_control);
        ll_cradle_view_top = (LinearLayout) findViewById(R.id.ll_cradle_view_top);
        iv_back_current = (ImageView) findViewById(R.id.iv_back_current);
        iv_replace_all = (ImageView) findViewById(R.id.iv_replace_all);
        iv_delete_all = (ImageView) findViewById(R.id.iv_delete_all);

        // Each preset slot is an included layout with the same child ids, so the slot container is
        // found first and iv_background and iv_select_tag are looked up inside it.
        iv_background_one = (ImageView) (findViewById(R.id.item_one)).findViewById(R.id.iv_background);
        iv_select_tag_one = (ImageView) (findViewById(R.id.item_one)).findViewById(R.id.iv_select_tag);
        iv_background_tow = (ImageView) (findViewById(R.id.item_tow)).findViewById(R.id.iv_background);
        iv_select_tag_tow = (ImageView) (findViewById(R.id.item_tow)).findViewById(R.id.iv_select_tag);
        iv_background_three = (ImageView) (findViewById(R.id.item_three)).findViewById(R.id.iv_background);
        iv_select_tag_three = (ImageView) (findViewById(R.id.item_three)).findViewById(R.id.iv_select_tag);
        iv_background_four = (ImageView) (findViewById(R.id.item_four)).findViewById(R.id.iv_background);
        iv_select_tag_four = (ImageView) (findViewById(R.id.item_four)).findViewById(R.id.iv_select_tag);
        iv_background_five = (ImageView) (findViewById(R.id.item_five)).findViewById(R.id.iv_background);
        iv_select_tag_five = (ImageView) (findViewById(R.id.item_five)).findViewById(R.id.iv_select_tag);
        iv_background_six = (ImageView) (findViewById(R.id.item_six)).findViewById(R.id.iv_background);
        iv_select_tag_six = (ImageView) (findViewById(R.id.item_six)).findViewById(R.id.iv_select_tag);

        setItemViewBackground();
//        动态图像的录制控件
        ib_cradle_preset_quick = (ImageButton) findViewById(R.id.ib_cradle_preset_quick);
        ll_cradle_quick_preset = (LinearLayout) findViewById(R.id.ll_cradle_quick_preset);
        iv_picture_recording = (ImageView) findViewById(R.id.iv_picture_recording);
        iv_recording_select = (ImageView) findViewById(R.id.iv_recording_select);
        view_line_cradle = findViewById(R.id.view_line_cradle);
//        非实时显示界面上的东西
        ll_load_view = (LinearLayout) findViewById(R.id.ll_load_view);
        ll_record_time = (LinearLayout) findViewById(R.id.ll_record_time);
        pb_load_middle = (ProgressBar) findViewById(R.id.pb_load_middle);
        pb_load_point = (ProgressBar) findViewById(R.id.pb_load_point);
        tv_load_notice = (TextView) findViewById(R.id.tv_load_notice);
        iv_load_button = (ImageView) findViewById(R.id.iv_load_button);
        iv_record_time = (ImageView) findViewById(R.id.iv_record_time);
        ct_record_time = (Chronometer) findViewById(R.id.ct_record_time);
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_record_time_scale);
        //        回放界面的东西
        ll_replay_control = (LinearLayout) findViewById(R.id.ll_replay_control);
        sk_control_back_play = (SeekBar) findViewById(R.id.sk_control_back_play);
        iv_replay_recode_control = (ImageButton) findViewById(R.id.iv_replay_recode_control);
        iv_replay_recode_control_back = (ImageButton) findViewById(R.id.iv_replay_recode_control_back);
        tv_replay_speed = (TextView) findViewById(R.id.tv_replay_speed);
        iv_replay_recode_control_advance = (ImageButton) findViewById(R.id.iv_replay_recode_control_advance);
        progressbar_control_recode_speed = (ProgressBar) findViewById(R.id.progressbar_control_recode_speed);

        // The playback control bar takes half the screen width and wraps its height, e.g. sWidth
        // 1080 gives a 540 px bar.
        ViewGroup.LayoutParams layoutParams = ll_replay_control.getLayoutParams();
        layoutParams.width = sWidth / 2;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ll_replay_control.setLayoutParams(layoutParams);
    }

    private void setItemViewBackground() {

    }

    /**
     * 数据的初始化
     */
    private void initData() {
        //设置当前页面的长宽
        ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
        // The video area is kept at 4:3 of the screen width, e.g. 1080 wide gives 810 high; the
        // same numbers are restored whenever the screen returns to portrait.
        layoutParams.width = sWidth;
        layoutParams.height = sWidth * 3 / 4;
        rl_all.setLayoutParams(layoutParams);
        //弹出进度条
        mProgressDialog.show();
        mProgressDialog.setMessage(getString(R.string.dialog_loading_notice));

        // The extras uid, jump and dType must be present, because bundle.get(...).toString()
        // throws a NullPointerException on a missing key; moveType is required as well when jump
        // is "1".
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // UID keeps its original case here; isOtherCamera and the equipment lookup below compare
        // it lower-cased, while ConnectManager maps are keyed by it as given.
        UID = bundle.get(UIDTRANSLATE).toString();
        //判断是否是其他云台类型的设备
        isOtherCamera();
        //拿到是否是直接点开的实时监控还是告警的跳转
        String which = bundle.get(ISJUMP).toString();
//        1是移动侦测过来的
        if ("1".equals(which)) {
            isWarnigJump = true;
        }
        if (isWarnigJump) {
            // Needs pushTime of at least 11 characters and, when a name is passed, moveName of at
            // least 7: the first 11 characters of pushTime are kept, and moveName characters at
            // indexes 3–4, 5–6 and 7 onward become hours, minutes and seconds, so a name
            // "ABC143005" adds "14:30:05".
            String pushTime = bundle.get(MOVETIME).toString();
            if (bundle.get(MOVENAME) != null) {
                String moveName = bundle.get(MOVENAME).toString();
                //用推送日期与告警文件名中的时分秒拼出侦测时间
                moveTime = pushTime.substring(0, 11) +
                        moveName.substring(3, 5) + ":" + moveName.substring(5, 7) + ":" + moveName.substring(7);
                Logger.d(TAG, "移动侦测时间" + moveTime + "侦测时间长度" + moveTime.length() +
                        "推送时间" + pushTime + "推送时间长度" + pushTime.length() + "告警文件名" + moveName);
            } else {
                moveTime = pushTime;
            }
        }
//        设备类型
        didType = bundle.get(DIDTYPE).toString();
        Logger.d(TAG, "跳转过来的结果" + isWarnigJump + "s河北类型" + didType);
        // Cradle controls are enabled only for dType "13" or "3587", only when not opened from an
        // alert, and only when isOtherCamera (called just above) did not find the UID in the share
        // room's camera list.
        if (("13".equals(didType) || "3587".equals(didType)) && !isWarnigJump
                && !isOthers) {
            isCradleCamera = true;
            iv_cradle_view.setVisibility(View.VISIBLE);
            ib_cradle_preset_quick.setVisibility(View.VISIBLE);
            view_line_cradle.setVisibility(View.VISIBLE);
            String lowerUID = UID.toLowerCase();
            Logger.d(TAG, "小写的UID" + lowerUID);
            // Equipment is looked up by the lower-cased device id; when nothing matches,
            // cradleHeadUID stays null and is passed as null to the cradle control in
            // playCardleView.
            Equipment equipment = EquipmentHelper.findEquipmentByDeviceId(lowerUID);
            if (equipment != null) {
                cradleHeadUID = equipment.getUids();
                Logger.d(TAG, "云台版cradleHeadUID" + cradleHeadUID);
            }
        }
        iv_back.setOnClickListener(this);
        iv_full_screen_jump.setOnClickListener(this);
        iv_picture_recording.setOnClickListener(this);
        iv_recording_select.setOnClickListener(this);
        mVedioPlayView.setOnNoticeText(this);
        mVedioPlayView.setOnNoticeImageTypeText(this);
        //计时器的改变
        ct_record_time.setOnChronometerTickListener(this);
        //设置管理器
        connectmanager = ConnectManager.getConnectmanager();
        //获取我们的ID与对应的IOTc返回值
        ConcurrentHashMap<String, String> mSidMap = connectmanager.mSidMap;
        ConcurrentHashMap<String, String> mAvIndexMap = connectmanager.mAvIndexMap;
//         获取到对应的sid与avindex
        String sidGet = mSidMap.get(UID);
        // Both cached strings are null when no session for this UID is open; playJumpView then
        // connects itself, while playCurrentView treats the device as offline and closes the
        // screen.
        String avIndexGet = mAvIndexMap.get(UID);
        Log.d("获取到的uid", bundle.get("uid").toString() + "-----" + UID + "avIndex===" + avIndexGet + "sid---" + sidGet + "DIDTYPE" + didType);
        // Alert entry goes straight to playback of the alert recording; any other entry starts the
        // live stream.
        if (isWarnigJump) {
            //直接跳入播放
            playJumpView(avIndexGet, sidGet);
        } else {
            playCurrentView(avIndexGet, sidGet);
        }
    }

    /**
     * 有没有其他类型的云台设备
     */
    private void isOtherCamera() {
        //获取设备管理器，当需要遍历设备时可以用这个函数
        RoomDeviceManager deviceManager = GlobalRoomDeviceManager.getInstance()
                .getDeviceManager(Room.share_room_id);
        // Any camera in the share room whose dids equals the lower-cased UID marks this device as
        // isOthers; a null manager or an empty list leaves the flag false. The loop keeps going
        // after a match, which only sets the same flag again.
        if (deviceManager != null) {
            List<Equipment> equipments = deviceManager.getmCameraDevices();
            if (equipments.size() > 0) {
                String s = UID.toLowerCase();
                for (int i = 0; i < equipments.size(); i++) {
                    if (s.equals(equipments.get(i).getDids())) {
                        isOthers = true;
                    }
                }
            }
        }
    }

    //    http请求
    private void httpUtilsControlCradleCamera(String cradleHeadCameraRestorationUrl) {
        // Sends a GET to the given URL and acts only on the errcode field of a non-empty JSON
        // reply: "0" is logged, "-1" and "50017" show the busy and network toasts on the UI
        // thread, and other codes are ignored. A transport failure shows the network-error toast.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, cradleHeadCameraRestorationUrl, new RequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // An empty body or "{}" is ignored; any other reply must contain errcode, since
                // m.get("errcode").toString() throws on a missing key.
                if (TextUtils.isEmpty(responseInfo.result.toString()) ||
                        "{}".equals(responseInfo.result.toString())) {
                    return;
                }
                Map m = JsonUtil.parseJsonToMap(responseInfo.result.toString());
                String errcode = m.get("errcode").toString();
                switch (errcode) {
                    case "0":
                        //转动摄像头成功.
                        Logger.d(TAG, "转动摄像头成功");
                        break;
                    case "-1":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PlayCurrentViewActivity.this,
                                        getString(R.string.system_busy), Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    case "50017":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PlayCurrentViewActivity.this,
                                        getString(R.string.net_work_failed), Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayCurrentViewActivity.this,
                                getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    /**
     * 告警跳转进入时直接播放回放
     *
     * @param avIndexGet 获取到的avIndex
     */
    private void playJumpView(String avIndexGet, String sidGet) {
        // The live controls are hidden and the playback timeline shown before any connection work
        // starts, so the screen is already in playback layout while the dialog is up.
        ll_play_buttons.setVisibility(View.GONE);
        ll_talk_buttons.setVisibility(View.GONE);
        tv_talking_notice.setVisibility(View.GONE);
        iv_full_screen_jump.setVisibility(View.VISIBLE);
        rv_goback_view_time.setVisibility(View.VISIBLE);
        if (isWarnigJump) {
            mTVPlayingRecord.setText(getString(R.string.notice_move_warning_title));
        } else {
            mTVPlayingRecord.setText(getString(R.string.notice_link_warning_title));
        }
        init = new IOTCInit(UID, mProgressDialog);
        // Without a cached session the connect runs off the UI thread: getSid and then getAvIndex,
        // where a negative value means failure and closes the screen through jumpViewFalse. On
        // success both ids are cached as strings in ConnectManager so myFinish and later screens
        // find the same channel.
        if (avIndexGet == null || sidGet == null) {
            //需要先发出连接
            TaskHelper.exec(new Runnable() {
                @Override
                public void run() {
                    int sid = init.getSid(UID);
                    if (sid < 0) {
                        //连接失败的逻辑
                        jumpViewFalse();
                        return;
                    }
                    int avindex = init.getAvIndex(sid);
                    if (avindex >= 0) {
                        connectmanager.mAvIndexMap.put(UID, "" + avindex);
                        connectmanager.mSidMap.put(UID, "" + sid);
                        avIndexSuccess = avindex;
                        canPlayJumpView();
                    } else {
                        jumpViewFalse();
                    }
                }
            });
        } else {
            // Cached ids are parsed with Integer.parseInt and checked with
            // ControlTask.getDeviceInfo before reuse, so a channel left over from an earlier
            // screen is only trusted if the device still answers on it.
            final int iAvIndexGet = Integer.parseInt(avIndexGet);
            final int iSidGet = Integer.parseInt(sidGet);
            TaskHelper.exec(new TaskHelper.Task() {
                private boolean isSureAvindex = false;

                @Override
                public void execute() throws Exception {
                    isSureAvindex = ControlTask.getDeviceInfo(iAvIndexGet);
                }

                @Override
                public void callback(Exception e) {
                    if (isSureAvindex) {
                        avIndexSuccess = iAvIndexGet;
                        //可以发送录制命令
                        canPlayJumpView();
                    } else {
                        // A cached channel that fails the check is stopped, its session closed and
                        // both map entries removed before reconnecting, so no stale id stays
                        // cached for this UID; a failed reconnect leaves the entries removed.
                        IOTCInit.stopAvClient(iAvIndexGet);
                        IOTCInit.stopSid(iSidGet);
                        connectmanager.mSidMap.remove(UID);
                        connectmanager.mAvIndexMap.remove(UID);
                        int sid = init.getSid(UID);
                        if (sid < 0) {
                            //连接失败的逻辑
                            jumpViewFalse();
                            return;
                        }
                        int avindex = init.getAvIndex(sid);
                        if (avindex >= 0) {
                            connectmanager.mAvIndexMap.put(UID, "" + avindex);
                            connectmanager.mSidMap.put(UID, "" + sid);
                            avIndexSuccess = avindex;
                            canPlayJumpView();
                        } else {
                            jumpViewFalse();
                        }
                    }
                }
            });
        }
    }

    /**
     * 播放失败
     */
    private void jumpViewFalse() {
        // Called from background tasks, so the UI work is posted: the dialog is dismissed, the
        // failure toast shown and the screen closed through myFinish, which hands back no bitmap
        // because isWarnigJump is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                Toast.makeText(PlayCurrentViewActivity.this,
                        "播放告警录像失败,请稍后重试",
                        Toast.LENGTH_LONG).show();
                Logger.d(TAG, "跳转失败关闭页面");
                myFinish();
            }
        });
    }

    /**
     * 可以发送录制命令
     */
    private void canPlayJumpView() {
        // successAvindex is set on the view before posting; the builder runs only while the
        // activity is still open and only once, receiving moveTime as the detect time along with
        // the timeline, replay buttons, seek bar and speed views.
        mVedioPlayView.successAvindex = avIndexSuccess;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFininshedActivity) {
                    mProgressDialog.dismiss();
                    if (mControlPlayBack == null) {
                        mControlPlayBack = new ControlPlayBack.Builder()
                                .setContext(PlayCurrentViewActivity.this)
                                .setVedioPlayView(mVedioPlayView)
                                .setRvGoback(rv_goback_view_time)
                                .setTvPlayingRecord(mTVPlayingRecord)
                                .setIv_center_none(iv_center_none)
                                .setTvNoneRecord(tv_no_save_move_moive_notice)
                                .setmDetectTime(moveTime)
                                .setRePlay(iv_replay_move_view)
                                .setPlayForwardButton(iv_replay_recode_control_advance)
                                .setPlayBackwardButton(iv_replay_recode_control_back)
                                .setSeekTimeBar(sk_control_back_play)
                                .setPlayModeProgressbar(progressbar_control_recode_speed)
                                .setPlayControlPause(iv_replay_recode_control)
                                .setPlaySpeedTextView(tv_replay_speed).create();
                    }
                }
            }
        });
    }

    /**
     * Registers this activity with the shared ReceiveTask first so device replies reach update(),
     * then either closes the screen as offline (no cached session, isRefreshState -1 so the caller
     * refreshes) or asks the device to start the stream in the background. The view listeners and
     * sound setup after the if run in both cases.
     */
    private void playCurrentView(String avIndexGet, String sidGet) {
        receiveTask = ReceiveTask.getDefault();
        receiveTask.addObserver(this);
        init = new IOTCInit(UID, mProgressDialog);
        if (avIndexGet == null || sidGet == null) {
            //设备离线，关闭页面并要求刷新状态
            mProgressDialog.dismiss();
            Toast.makeText(this, "设备离线,正在刷新设备状态", Toast.LENGTH_LONG).show();
            isRefreshState = -1;
            Logger.d(TAG, "没有获取到打开的avindex关闭页面");
            myFinish();
        } else {
            final int iAvIndexGet = Integer.parseInt(avIndexGet);
            final int iSidGet = Integer.parseInt(sidGet);
            TaskHelper.exec(new TaskHelper.Task() {
                private boolean isSureAvIndex = false;

                @Override
                public void execute() throws Exception {
                    isSureAvIndex = init.startIpcamStream(iAvIndexGet);
                    Logger.d(TAG, "获取设备信息验证的结果" + isSureAvIndex);
                }

                @Override
                public void callback(Exception e) {
                    // isCommitSure is set whether the start succeeded or not; onKeyDown forces a
                    // status refresh on back only while this callback has not yet run.
                    isCommitSure = true;
                    // The UI work is skipped once the activity has finished, so a late reply does
                    // not start playback on a closed screen; a failed start instead closes the
                    // screen with isRefreshState -1.
                    if (isSureAvIndex && !isFininshedActivity) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //显示界面加载的样子
                                        showLoadingCurrentView();
                                        mProgressDialog.setMessage(getString(R.string.dialog_get_environment_notice));
                                        // avIndexSuccess and mSid are set only here, after the
                                        // device accepted the stream start; receiveTask begins
                                        // reading replies on the same channel before the video
                                        // starts, and a 15 s timeout closes the dialog if no
                                        // stream reply in update() dismissed it first.
                                        avIndexSuccess = iAvIndexGet;
                                        mSid = iSidGet;
                                        // isNetworkConnected returns true only for an available
                                        // mobile network, so this toast warns that live video is
                                        // using mobile data.
                                        if (isNetworkConnected(getApplicationContext())) {
                                            Toast.makeText(PlayCurrentViewActivity.this, getString(R.string.is_using_3g_net_notice), Toast.LENGTH_LONG).show();
                                        }
                                        receiveTask.startReceiveTask(avIndexSuccess);
                                        //开始播放实时视频
                                        mVedioPlayView.startVideoUseAvIndex(init, avIndexSuccess, mSid, UID);
                                        if (handler == null) {
                                            handler = new Handler();
                                        }
                                        postDelayDialog(15000);
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                Toast.makeText(PlayCurrentViewActivity.this, "加载失败,正在刷新设备状态", Toast.LENGTH_LONG).show();
                                isRefreshState = -1;
                                Logger.d(TAG, "加载验证失败关闭页面");
                                myFinish();
                            }
                        });
                    }
                }
            });
        }
        // The view gets the IOTCInit and this activity's listeners right away, independent of the
        // background stream start above, so its callbacks are wired before any video arrives.
        mVedioPlayView.setIniter(init);
        //如果屏幕中存在能够获得焦点的view（content view的后代），事件分配给它
        mVedioPlayView.setFocusable(true);
        //如果屏幕中存在能够通过触摸获得焦点的view（content view的后代），事件分配给它
        mVedioPlayView.setFocusableInTouchMode(true);
        //单击给屏幕上的切换
        mVedioPlayView.setOnMySingleTapUp(this);
        //设置反转监听
        mVedioPlayView.setOnRevertView(this);
        //设置一次滑动反转监听
        mVedioPlayView.setOnRevertViewTrue(this);
        //加载是否有数据的监听
        mVedioPlayView.setOnLoadCurrentViewData(this);
        //avIndex失败的监听
        mVedioPlayView.setOnAvIndexIsFailed(this);
        //刻度尺数值变化的监听
        sp_select_goback_view_time.setValueChangeListener(this);
        //刻度尺更新时间的的监听
        sp_select_goback_view_time.getRecodeViewTime(this);
        // The scale panel receives the eleven hour blocks that initFirst put into data, and a
        // calendar set to the current time.
        Calendar mCalendar = Calendar.getInstance();
        sp_select_goback_view_time.setTimeData(data);
        sp_select_goback_view_time.setCalendar(mCalendar);
        iv_no_sound.setOnClickListener(this);
        iv_photo_view.setOnClickListener(this);
        tv_environment_model.setOnClickListener(this);
        tv_select_view_qulity.setOnClickListener(this);
        iv_fill_screen_view.setOnClickListener(this);
        iv_load_button.setOnClickListener(this);
//        云台按钮
        iv_cradle_view.setOnClickListener(this);
        ib_cradle_preset_quick.setOnClickListener(this);
        iv_back_current.setOnClickListener(this);
        //对讲调用
        RecodeAudioAndTalk();
        //声音初始化
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SoundPool.Builder exists from API 21; older versions use the older constructor on
            // the system stream. Both allow 10 simultaneous streams.
            sp = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        }
        // load is asynchronous, so a snapshot taken before loading completes plays no sound; the
        // sample is released in onDestroy.
        music = sp.load(this, R.raw.camera, 1);
    }

    /**
     * 显示状态
     */
    private void showLoadingCurrentView() {
        // Shows the spinner state and arms a 20 s check: postDelayLoading switches to the retry
        // button if isLoadingView is still true by then. Each call, including each retry click,
        // posts another check.
        ll_load_view.setVisibility(View.VISIBLE);
        pb_load_middle.setVisibility(View.VISIBLE);
        pb_load_point.setVisibility(View.VISIBLE);
        tv_load_notice.setText(getString(R.string.loading_current_view));
        iv_load_button.setVisibility(View.GONE);
        postDelayLoading(20000);
    }

    /**
     * 录音与对讲
     * 按下对讲时先关闭直播音频，关闭成功后开启对讲，
     * 结束对讲后延时重新开启音频
     */
    private void RecodeAudioAndTalk() {
        // mVedioPlayView.startTalking is called once when the listener is installed; each later
        // press goes through putDownTalkingThread to start and takeUpTalking to stop.
        putDownTalking();
        iv_talk.setOnTouchEventInterface(new TalkImageView.TouchEventInterface() {
            @Override
            public void onStartTalk() {
//                判断音频权限是否足够
                Logger.d(TAG, "开始对讲了,启动对讲");
                // On Android 6 and later the audio permission is requested, but the check right
                // after runs before the user answers, so a press made without the permission shows
                // the denial toast and the greyed icon and starts nothing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(PlayCurrentViewActivity.this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PlayCurrentViewActivity.this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                MY_PERMISSIONS_REQUEST_AUDIO);
                    }
                }
                if (ContextCompat.checkSelfPermission(PlayCurrentViewActivity.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    isHaveRecoderPermission = false;
                    Toast.makeText(PlayCurrentViewActivity.this,
                            getString(R.string.audio_permission_no),
                            Toast.LENGTH_LONG).show();
                    iv_talk.setImageResource(R.drawable.talk_no_select);
                } else {
                    hasNoFirstView();
                    // isCanTalking is false from putDownTalkingThread until the delayed stop in
                    // takeUpTalking runs, so a new press inside that window changes the notice
                    // text but starts no talk-back.
                    if (isCanTalking) {
                        tv_talking_notice.setText(getString(R.string.playcurrentview_is_open_talk_service));
                        // With live audio on, the device is told to stop it first; talk-back
                        // starts only if the stop returned a value of 0 or more and the finger is
                        // still down (isTouchTalk). A failed stop shows a toast, clears the notice
                        // and schedules the talk stop.
                        if (noSoundNum == 1) {
                            //                    关闭语音
                            TaskHelper.exec(new TaskHelper.Task() {
                                private int isShutDown = -1;

                                @Override
                                public void execute() throws Exception {
                                    isShutDown = ControlTask.setAudioStop(mVedioPlayView.successAvindex);
                                }

                                @Override
                                public void callback(Exception e) {
                                    Log.e("关闭音频的结果", "关闭结果,,,,,,,,,,,,," + isShutDown);
                                    if (isTouchTalk) {
                                        if (isShutDown >= 0) {
                                            //返回值不小于0，表示关闭了语音，开启对讲
                                            putDownTalkingThread();
                                        } else {
                                            //关闭语音失败，提示后不进行对讲
                                            if (isHaveRecoderPermission) {
                                                Toast.makeText(PlayCurrentViewActivity.this,
                                                        "关闭直播音频失败,请稍候重试或静音重试...", Toast.LENGTH_LONG).show();
                                            }
                                            tv_talking_notice.setText("");
                                            iv_talk.setImageResource(R.drawable.talk_no_select);
                                            takeUpTalking();
                                        }
                                    }
                                }
                            });
                        } else {//已经静音，直接对讲
                            // Live audio is already muted, so talk-back starts at once if the
                            // press is still held.
                            if (isTouchTalk) {
                                putDownTalkingThread();
                            }
                        }
                    }
                }
            }

            @Override
            public void onStopTalk() {
                // Each release path (stop, last stop, cancel) clears isTouchTalk, schedules
                // stopTalking 2 s later and, if live audio was on, restarts it 2.1 s later so
                // audio resumes only after talk-back has closed.
                isTouchTalk = false;
                Logger.d(TAG, "对讲完了,取消对讲");
                takeUpTalking();
                Log.e("对讲完了", "对讲完了,,,,,,,,,,,,,");
                tv_talking_notice.setText("");
                if (noSoundNum == 1) {
                    sleepLastStartAudio();
                }
            }

            @Override
            public void onStartTalkFirst() {
                // Marks the press before onStartTalk's checks so the asynchronous audio-stop
                // callback can tell whether the finger is still down when it returns.
                isTouchTalk = true;

            }

            @Override
            public void onStopTalkLast() {
                isTouchTalk = false;
                Logger.d(TAG, "取消对讲,最后对讲取消");
                tv_talking_notice.setText("");
                takeUpTalking();
                if (noSoundNum == 1) {
                    sleepLastStartAudio();
                }
            }

            @Override
            public void onCancelTalk() {
                isTouchTalk = false;
                tv_talking_notice.setText("");
                Logger.d(TAG, "取消了焦点");
                takeUpTalking();
                if (noSoundNum == 1) {
                    sleepLastStartAudio();
                }
            }
        });
    }

    /**
     * 延时后重新开启音频
     */
    private void sleepLastStartAudio() {
        // Sleeps 2100 ms on a background thread, 100 ms longer than the 2000 ms delay in
        // takeUpTalking, then asks the device to resume audio on the view's current
        // successAvindex; an interrupt skips the restart.
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2100);
                    //                    开启语音
                    Log.e("设置音频", "音频设置为开启,有了,,,,,,,,,,,,,");
                    ControlTask.setAudioStart(mVedioPlayView.successAvindex);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //    开启对讲
    protected void putDownTalking() {
        mVedioPlayView.startTalking();
    }

    //    在线程中开启对讲
    protected void putDownTalkingThread() {
        // Blocks new talk starts until takeUpTalking's delayed runnable sets isCanTalking back to
        // true.
        isCanTalking = false;
        mVedioPlayView.startTalkingThread();
    }

    //    关闭对讲
    protected void takeUpTalking() {
        // A no-argument Handler needs a looper on the calling thread; the inner runOnUiThread
        // makes sure stopTalking and the isCanTalking reset run on the UI thread whichever thread
        // posted them.
        if (handler == null) {
            handler = new Handler();
        }
//        延迟两秒关闭对讲
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVedioPlayView.stopTalking();
                        isCanTalking = true;
                    }
                });
            }
        }, 2000);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The whole switch runs only while avIndexSuccess is zero or positive; it starts at 0 and
        // onRevertView and the stream callbacks overwrite it.
        if (avIndexSuccess > 0 || avIndexSuccess == 0) {
            switch (v.getId()) {
                //        预设界面返回
                case R.id.iv_back_current:
                    playCradleViewBack();
                    break;
                // 全屏界面返回按钮
                case R.id.iv_back:
                    // Back icon: in landscape it returns to portrait, through
                    // setFullScreenLastJump in alert mode or setFullScreenLast plus restoring the
                    // title bar in live mode; in portrait it closes the screen through myFinish.
                    if (isWarnigJump) {
                        //        横屏的时候
                        if (this.getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE) {
                            setFullScreenLastJump();
                        }
                        //      竖屏的时候
                        else if (this.getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT) {
                            Logger.d(TAG, "跳转竖屏关闭页面");
                            myFinish();
                        }
                    } else {
                        //        横屏的时候
                        if (this.getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE) {
                            setFullScreenLast();
                            if (!isRlliveViewTitleShow) {
                                showRlLiveViewTitle();
                            }
                        }
                        //      竖屏的时候
                        else if (this.getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT) {
                            Logger.d(TAG, "播放画面竖屏关闭页面");
                            myFinish();
                        }
                    }
                    break;
                //        进入预设界面
                case R.id.ib_cradle_preset_quick:
                    // isNoViewPlayCurrentView only shows a toast while the first frame is missing;
                    // the preset panel toggles either way.
                    isNoViewPlayCurrentView();
                    if (isShowQuickControlPreset) {
                        showQuickControlPresetNo();
                    } else {
                        showQuickControlPreset();
                    }
                    break;
                //如果是跳转过来的跳转到全屏播放的方法
                case R.id.iv_full_screen_jump:
                    setFullJumpScreen();
                    break;
                case R.id.iv_load_button:
                    showLoadingCurrentView();
                    break;
                case R.id.tv_select_view_qulity:
                    // Quality cannot change while recording. Otherwise the popup is placed half a
                    // status bar from the left with its bottom half a status bar above the screen
                    // bottom, e.g. sHeight 1920, popup 720 and status bar 72 give y 1164, and the
                    // window is dimmed until it closes.
                    if (isRecordingMoive) {
                        Toast.makeText(PlayCurrentViewActivity.this, getString(R.string.is_recording_moive),
                                Toast.LENGTH_LONG).show();
                    } else {
                        popViewQuility.showAtLocation(v, Gravity.NO_GRAVITY, getStatusBarHeight() / 2,
                                sHeight - popViewQuility.getHeight() - getStatusBarHeight() / 2);
                        setBackGroundDark();
                    }
                    break;
                // Toggles local recording; the storage permission check only warns and does not
                // stop the recording from starting.
                case R.id.iv_picture_recording:
                    hasNoFirstView();
                    isNoViewPlayCurrentView();
                    //        获取内存读取权限
                    isHaveWriteSdPermission();
                    recodingLocationVedio();
                    break;
                // Enters the cradle control layout; as with recording, the permission check does
                // not block it.
                case R.id.iv_cradle_view:
                    hasNoFirstView();
                    isNoViewPlayCurrentView();
                    //        获取内存读取权限
                    isHaveWriteSdPermission();
                    playCardleView();
                    break;
                case R.id.tv_environment_model:
                    popEnvironment.showAtLocation(v, Gravity.NO_GRAVITY, getStatusBarHeight() / 2,
                            sHeight - popEnvironment.getHeight() - getStatusBarHeight() / 2);
                    setBackGroundDark();
                    break;
                case R.id.iv_recording_select:
                    hasNoFirstView();
                    isNoViewPlayCurrentView();
                    // Playback cannot be entered while a local recording runs, because
                    // playBackView stops the live stream the recorder is fed from.
                    if (isRecordingMoive) {
                        Toast.makeText(PlayCurrentViewActivity.this, getString(R.string.is_recording_moive),
                                Toast.LENGTH_LONG).show();
                    } else {
                        playBackView();
                    }
                    break;
                case R.id.iv_fill_screen_view:
                    isNoViewPlayCurrentView();
                    setFullScreen();
                    break;
                // swichNoSoundBackgound gets the value before the step, so a current 1 mutes and 0
                // unmutes.
                case R.id.iv_no_sound:
                    swichNoSoundBackgound(noSoundNum);
                    noSoundNum++;
                    if (noSoundNum == 2) {
                        noSoundNum = 0;
                    }
                    break;
                // Plays the shutter sample at full left and right volume, priority 5, no loop and
                // normal rate, then asks the view to save the current frame under this UID.
                case R.id.iv_photo_view:
                    hasNoFirstView();
                    isNoViewPlayCurrentView();
                    //播放音乐
                    sp.play(music, 1, 1, 5,
                            0, 1);
                    //        获取内存读取权限
                    isHaveWriteSdPermission();
                    mVedioPlayView.saveCurrentView(UID);
                    break;
                case R.id.tv_environment_model_indoor:
                    // Each environment choice is sent only when the label differs; the previous
                    // label is kept in beginSetEnvironment so a failing SetEnvironmentResp in
                    // update() can restore it. The label changes at once, before the device
                    // answers.
                    if (!getString(R.string.envir_in_standard_text).equals(tv_environment_model.getText().toString().trim())) {
                        beginSetEnvironment = tv_environment_model.getText().toString().trim();
                        tv_environment_model.setText(getString(R.string.envir_in_standard_text));
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                boolean resultInc = ControlTask.setEnviroment(mVedioPlayView.successAvindex, (byte) 0);
                            }
                        });
                    }
                    popEnvironment.dismiss();
                    break;
                case R.id.tv_environment_model_indoor_high:
                    if (!getString(R.string.envir_in_high_text).equals(tv_environment_model.getText().toString().trim())) {
                        beginSetEnvironment = tv_environment_model.getText().toString().trim();
                        tv_environment_model.setText(getString(R.string.envir_in_high_text));
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                boolean resultIn = ControlTask.setEnviroment(mVedioPlayView.successAvindex, (byte) 1);
                            }
                        });
                    }
                    popEnvironment.dismiss();
                    break;
                case R.id.tv_environment_model_outdoor:
                    if (!getString(R.string.envir_out_text).equals(tv_environment_model.getText().toString().trim())) {
                        beginSetEnvironment = tv_environment_model.getText().toString().trim();
                        tv_environment_model.setText(getString(R.string.envir_out_text));
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                boolean resultOut = ControlTask.setEnviroment(mVedioPlayView.successAvindex, (byte) 2);
                            }
                        });
                    }
                    popEnvironment.dismiss();

                    break;
                case R.id.tv_environment_model_night:
                    if (!getString(R.string.envir_night).equals(tv_environment_model.getText().toString().trim())) {
                        beginSetEnvironment = tv_environment_model.getText().toString().trim();
                        tv_environment_model.setText(getString(R.string.envir_night));
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                // Night is code 3, the same value update() decodes as night from a
                                // GetEnvironmentResp.
                                boolean resultNight = ControlTask.setEnviroment(mVedioPlayView.successAvindex, (byte) 3);
                                Log.e("设置模式", "设置的结果是" + resultNight);
                            }
                        });
                    }
                    popEnvironment.dismiss();
                    break;
                case R.id.tv_recording_location_vedio:
                    playBackView();
                    popRecording.dismiss();
                    break;
                case R.id.tv_recording_cradle_vedio:
                    playCardleVedioView();
                    popRecording.dismiss();
                    break;
                case R.id.tv_view_high_defination:
                    // A quality change shows the dialog with a 10 s timeout, keeps the old label
                    // in beginSetResolution and the new one in settingResoulution so update() can
                    // pick the frame size, and sends code 1, 3 or 5. If the device accepts, the
                    // local player is stopped; update() restarts it after a successful
                    // SetStreamCtrlResp.
                    if (!"高清".equals(tv_select_view_qulity.getText().toString().trim())) {
                        mProgressDialog.show();
                        mProgressDialog.setMessage(getString(R.string.dialog_open_quility_high));
                        postDelayDialog(10000);
                        beginSetResolution = tv_select_view_qulity.getText().toString().trim();
                        settingResoulution = "高清";
                        tv_select_view_qulity.setText(settingResoulution);
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                boolean resultHigh = ControlTask.setResolutionAction(mVedioPlayView.successAvindex, (byte) 1);
                                if (resultHigh) {
                                    // The player is stopped only when the command was accepted; a
                                    // rejected command leaves the current stream playing.
                                    mVedioPlayView.stopPlayView();
                                }
                            }
                        });
                    }
                    popViewQuility.dismiss();
                    break;
                case R.id.tv_view_standard:
                    if (!"标清".equals(tv_select_view_qulity.getText().toString().trim())) {
                        mProgressDialog.show();
                        mProgressDialog.setMessage(getString(R.string.dialog_open_quility_standard));
                        postDelayDialog(10000);
                        beginSetResolution = tv_select_view_qulity.getText().toString().trim();
                        settingResoulution = "标清";
                        tv_select_view_qulity.setText(settingResoulution);
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                boolean resultModdle = ControlTask.setResolutionAction(mVedioPlayView.successAvindex, (byte) 3);
                                Log.e("设置分辨", "设置的结果是" + resultModdle);
                                if (resultModdle) {
                                    mVedioPlayView.stopPlayView();
                                }
                            }
                        });
                    }
                    popViewQuility.dismiss();
                    break;
                case R.id.tv_view_smooth:
                    if (!"流畅".equals(tv_select_view_qulity.getText().toString().trim())) {
                        mProgressDialog.show();
                        mProgressDialog.setMessage(getString(R.string.dialog_open_quility_smooth));
                        postDelayDialog(10000);
                        beginSetResolution = tv_select_view_qulity.getText().toString().trim();
                        settingResoulution = "流畅";
                        tv_select_view_qulity.setText(settingResoulution);
                        TaskHelper.exec(new Runnable() {
                            @Override
                            public void run() {
                                boolean resultSmooth = ControlTask.setResolutionAction(mVedioPlayView.successAvindex, (byte) 5);
                                if (resultSmooth) {
                                    mVedioPlayView.stopPlayView();
                                }
                            }
                        });
                    }
                    popViewQuility.dismiss();
                    break;
                // Cancel only closes the popup; its dismiss listener restores the window alpha.
                case R.id.tv_quility_no:
                    popViewQuility.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示预设信息不展示
     */
    private void showQuickControlPresetNo() {
        // Hiding the panel also clears the control's isMySelefGet flag; the control object is kept
        // for the next show.
        isShowQuickControlPreset = false;
        ll_cradle_quick_preset.setVisibility(View.GONE);
        if (mCradleQuickControl != null) {
            mCradleQuickControl.isMySelefGet = false;
        }
    }

    /**
     * 显示预设信息
     */
    private void showQuickControlPreset() {
        // The quick-control object is created once per screen with the UID and re-initialised on
        // every show.
        isShowQuickControlPreset = true;
        ll_cradle_quick_preset.setVisibility(View.VISIBLE);
        if (mCradleQuickControl == null) {
            mCradleQuickControl = new CradleQuickControl(this, UID);
        }
        mCradleQuickControl.initView();
    }

    /**
     * 是否有内存和写权限
     */
    private void isHaveWriteSdPermission() {
        // The second check runs right after the request, before the user answers, so the toast
        // appears whenever the permission is not yet granted at the time of the click.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE);
            }
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.write_storage_permission_no),
                    Toast.LENGTH_LONG).show();
        }
    }

    //    返回
    private void playCradleViewBack() {
        //全屏的宽度与高度
        mVedioPlayView.setCradleWidthWithHeight(sWidth * 4 / 3, sWidth * 3 / 4, false);
        // The call above sizes the view sWidth*4/3 by sWidth*3/4 with the flag false, e.g. 1080
        // gives 1440 by 810; then the cradle panel slides out and the live controls return.
        ll_cradle_view_control.setVisibility(View.GONE);
        ll_cradle_view_control.setAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
        //           回到直播
        mTVPlayingRecord.setText(R.string.real_time_monitoring);
        ll_play_buttons.setVisibility(View.VISIBLE);
        ll_talk_buttons.setVisibility(View.VISIBLE);
        tv_talking_notice.setVisibility(View.VISIBLE);
        if (cradleHeadControlAvset != null) {
            cradleHeadControlAvset.cameraStateOne = cradleHeadControlAvset.
                    cameraStateTow = cradleHeadControlAvset.
                    cameraStateThree = cradleHeadControlAvset.
                    cameraStateFour = cradleHeadControlAvset.
                    cameraStateFive = cradleHeadControlAvset.
                    cameraStateSix = 100;
            cradleHeadControlAvset.isMySelefGet = false;
        }
        // The quick preset button returns only for devices not found in the share room list,
        // matching the check in initData.
        if (!isOthers) {
            showCradleQuickControlAll();
        }
    }

    //    云台界面
    private void playCardleView() {
        //全屏的宽度与高度
        mVedioPlayView.setCradleWidthWithHeight(sWidth, sWidth * 3 / 4, true);
        // The call above sizes the view sWidth by sWidth*3/4 with the flag true, e.g. 1080 by 810,
        // and the live controls are hidden while the cradle panel slides in.
        ll_play_buttons.setVisibility(View.GONE);
        ll_talk_buttons.setVisibility(View.GONE);
        tv_talking_notice.setVisibility(View.GONE);
        //           显示云台标题
        mTVPlayingRecord.setText(R.string.title_cradle_view);

        ll_cradle_view_control.setVisibility(View.VISIBLE);
        ll_cradle_view_control.setAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
        //          关闭快速控制按钮
        showCradleQuickControlAllNo();
        Logger.d(TAG, "云台设备类型" + didType);
        // Type "13" uses CradleHeadControl and "3587" uses CradleHeadControlAvset, which also
        // receives the device UID; any other type gets the cradle layout without a control object.
        if ("13".equals(didType)) {
            if (cradleHeadControl == null) {
                cradleHeadControl = new CradleHeadControl();
            }
            cradleHeadControl.init(this,
                    iv_replace_all, iv_delete_all,
                    iv_background_one, iv_select_tag_one,
                    iv_select_tag_tow,
                    iv_background_three, iv_select_tag_three,
                    iv_background_four, iv_select_tag_four,
                    iv_background_five, iv_select_tag_five,
                    iv_background_six, iv_select_tag_six,
                    iv_background_tow, mVedioPlayView, cradleHeadUID);
        } else if ("3587".equals(didType)) {
            if (cradleHeadControlAvset == null) {
                cradleHeadControlAvset = new CradleHeadControlAvset();
            }
            cradleHeadControlAvset.init(this,
                    iv_replace_all, iv_delete_all,
                    iv_background_one, iv_select_tag_one,
                    iv_select_tag_tow,
                    iv_background_three, iv_select_tag_three,
                    iv_background_four, iv_select_tag_four,
                    iv_background_five, iv_select_tag_five,
                    iv_background_six, iv_select_tag_six,
                    iv_background_tow, mVedioPlayView, cradleHeadUID, UID);
        }
    }

    //    关闭所有快速控制按钮
    private void showCradleQuickControlAllNo() {
        ib_cradle_preset_quick.setVisibility(View.GONE);
        showQuickControlPresetNo();
    }

    //    展现所有快速
    private void showCradleQuickControlAll() {
        // The quick button is shown only for cradle devices, and the preset panel reopens if it
        // was open before the mode change.
        if (isCradleCamera) {
            ib_cradle_preset_quick.setVisibility(View.VISIBLE);
        }
        if (isShowQuickControlPreset) {
            showQuickControlPreset();
        }
    }

    /**
     * 背景变暗
     */
    private void setBackGroundDark() {
        // Dims the whole window to 70% opacity while a popup is open; each popup's dismiss
        // listener sets it back to fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    /**
     * 如果播放的是实时监控恢复主界面
     * 全屏返回操作
     */
    private void setFullScreenLast() {
        // Leaving full screen: ll_all and the timeline are shown, the jump button only when in
        // playback, portrait is requested and the 4:3 area restored, then showNoAllControl hides
        // the replay bar and the title bar.
        ll_all.setVisibility(View.VISIBLE);
        rv_goback_view_time.setVisibility(View.VISIBLE);
        if (!isPlayOccurView) {
            iv_full_screen_jump.setVisibility(View.VISIBLE);
        }
        //恢复屏幕竖向状态
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVedioPlayView.setFullScreen(false);
        fullscreen(false);
        //设置当前页面的长宽
        ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
        layoutParams.width = sWidth;
        layoutParams.height = sWidth * 3 / 4;
        rl_all.setLayoutParams(layoutParams);
        // The view redraws after its container size and full-screen flag have changed, so the
        // frame is scaled to the new area.
        mVedioPlayView.myDraw();
        showNoAllControl();
    }

    /**
     * 告警跳转界面从全屏恢复竖屏
     */
    private void setFullScreenLastJump() {
        // Alert-mode return to portrait: the jump button and timeline come back and the 4:3 area
        // is restored; ll_all stays as it is because alert mode hides only its button rows.
        iv_full_screen_jump.setVisibility(View.VISIBLE);
        rv_goback_view_time.setVisibility(View.VISIBLE);
        //恢复屏幕竖向状态
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVedioPlayView.setFullScreen(false);
        fullscreen(false);
        //设置当前页面的长宽
        ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
        layoutParams.width = sWidth;
        layoutParams.height = sWidth * 3 / 4;
        rl_all.setLayoutParams(layoutParams);
        mVedioPlayView.myDraw();
    }

    /**
     * 实时显示的变为全屏画面
     */
    private void setFullScreen() {
        // Width and height are swapped relative to the portrait values, e.g. a 1080 by 1920 screen
        // gives a 1920 by 1080 area.
        ll_all.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
        layoutParams.width = sHeight;
        layoutParams.height = sWidth;
        rl_all.setLayoutParams(layoutParams);
        mVedioPlayView.setFullScreen(true);
        fullscreen(true);
        mVedioPlayView.myDraw();
    }

    /**
     * 如果是跳转界面的控制
     */
    private void setFullJumpScreen() {
        iv_full_screen_jump.setVisibility(View.INVISIBLE);
        rv_goback_view_time.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
        layoutParams.width = sHeight;
        layoutParams.height = sWidth;
        rl_all.setLayoutParams(layoutParams);
        mVedioPlayView.setFullScreen(true);
        fullscreen(true);
        mVedioPlayView.myDraw();
        // Replay controls and the title bar are shown only when the screen was not opened from an
        // alert.
        if (!isWarnigJump) {
            //                显示控制设备
            showAllControl();
        }
    }

    /**
     * 切换音频背景,如果是0就开启声音,否则静音
     */
    private void swichNoSoundBackgound(final int noSoundState) {
        // The icon changes at once; the start or stop command is sent on a background thread to
        // the view's current channel, and its result is only logged.
        if (noSoundState == 0) {
            iv_no_sound.setImageResource(R.drawable.no_sound_noselect);
        } else {
            iv_no_sound.setImageResource(R.drawable.no_sound_select);
        }
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (noSoundState == 0) {
                    Log.e("设置音频有", "音频设置为开启了,有声音了");
                    ControlTask.setAudioStart(mVedioPlayView.successAvindex);
                } else {
                    int result = ControlTask.setAudioStop(mVedioPlayView.successAvindex);
                    Log.e("设置音频", "音频设置为断掉,没有了" + result);
                }
            }
        });
    }

    /**
     * 根据翻转与镜像状态设置画面模式
     * 传入的是0代表翻转回正常，是1代表翻转
     */
    private void swichRevertViewBackgound(final int revertState) {
        // Four cases: revertState 0 with mirrorNum 0 sends MIRROR, 0 with 1 NORMAL, 1 with 0
        // FLIP_MIRROR and 1 with 1 FLIP. mirrorNum is read on the background thread when the task
        // runs, and setAVMode queues a further task to send the mode.
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (revertState == 0) {
//                判断是不是需要设置镜像
                    if (mirrorNum == 0) {
                        Logger.d(TAG, "镜像");
                        setAVMode(mVedioPlayView.successAvindex,
                                (byte) AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_MIRROR);
                    } else {
                        Logger.d(TAG, "正常");
                        setAVMode(mVedioPlayView.successAvindex,
                                (byte) AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_NORMAL);
                    }
                } else {
                    if (mirrorNum == 0) {
                        Logger.d(TAG, "镜像翻转");
                        setAVMode(mVedioPlayView.successAvindex,
                                (byte) AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_FLIP_MIRROR);
                    } else {
                        Logger.d(TAG, "翻转");
                        setAVMode(mVedioPlayView.successAvindex,
                                (byte) AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_FLIP);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveDate(String dataTime) {
        // The scale panel reports the date it shows and this copies it into the date label.
        tv_goback_view_date.setText(dataTime);
    }

    @Override
    public void onReceiveTime(String hourTime) {
    }

    /**
     * 初始化时间数据
     */
    private void initFirst() {
        // The condition |i| ≤ 5 runs i from -5 to 5, adding eleven hour blocks centred on the
        // current hour.
        for (int i = -5; Math.abs(i) <= 5; i++) {
            addTimeBloack(i);
        }
    }

    /**
     * 添加时间数据
     *
     * @param hourOffset
     */
    private void addTimeBloack(int hourOffset) {
        // Builds one block from HH:00 to HH:50 of the current hour plus the offset; Calendar's
        // default lenient mode rolls an hour below 0 or above 23 into the adjacent day, so at
        // 02:xx an offset of -5 gives 21:00–21:50 of the previous day. Seconds and milliseconds
        // keep their current values.
        TVideoFile file = new TVideoFile();
        Calendar ct = Calendar.getInstance();
        ct.set(Calendar.HOUR_OF_DAY, ct.get(Calendar.HOUR_OF_DAY) + hourOffset);
        ct.set(Calendar.MINUTE, 0);
        file.startTime = ct;
        Calendar ct2 = Calendar.getInstance();
        ct2.set(Calendar.HOUR_OF_DAY, ct2.get(Calendar.HOUR_OF_DAY) + hourOffset);
        ct2.set(Calendar.MINUTE, 50);
        file.endTime = ct2;
        data.add(file);
    }

    @Override
    public void onValueChange(float value) {

    }

    @Override
    public void onValueChangeEnd(Calendar mCalendar) {

    }

    @Override
    public void onDayChanged(Calendar mCalendar) {

    }

    /**
     * 当view被单击了
     */
    @Override
    public void onMySingleTapUp() {
        Log.e("devtag", "画面被单击了LLLLLLLLLLLLLLLlll");
        // In live mode a tap switches to playback unless a recording runs or the first frame is
        // still missing; in playback mode a tap returns to the live view.
        if (isPlayOccurView) {
            //在播放实时视频
            if (isRecordingMoive) {
                Toast.makeText(PlayCurrentViewActivity.this, getString(R.string.is_recording_moive),
                        Toast.LENGTH_LONG).show();
            } else {
                if (isLoadingView) {
                    Toast.makeText(PlayCurrentViewActivity.this, getString(R.string.is_loading_view),
                            Toast.LENGTH_LONG).show();
                } else {
                    playBackView();
                }
            }
        } else {
            //停止回放，恢复实时流
            if (mControlPlayBack != null) {
                // Returning to live: the dialog stays up while pending playback messages are
                // dropped, the playback is moved to avIndexSuccess and stopped, and the live
                // stream is restarted on the same channel, all off the UI thread.
                mProgressDialog.show();
                TaskHelper.exec(new TaskHelper.Task() {
                    @Override
                    public void execute() throws Exception {
                        mControlPlayBack.removeAllMessage();
                        mControlPlayBack.switchAvIndex(avIndexSuccess);
                        mControlPlayBack.stopPlayRecord();
                        init.startIpcamStream(avIndexSuccess);
                    }

                    @Override
                    public void callback(Exception e) {
                        mProgressDialog.dismiss();
                    }
                });
            }
            ll_play_buttons.setVisibility(View.VISIBLE);
            ll_talk_buttons.setVisibility(View.VISIBLE);
            tv_talking_notice.setVisibility(View.VISIBLE);
            iv_full_screen_jump.setVisibility(View.GONE);
            mTVPlayingRecord.setText(R.string.real_time_monitoring);
            Logger.d(TAG, "切换回实时监控");
            sp_select_goback_view_time.setVisibility(View.GONE);
            ll_date_buttons.setVisibility(View.GONE);
            line_view.setVisibility(View.GONE);
            rv_goback_view_time.setVisibility(View.GONE);
            // isPlayOccurView goes back to true so onPause, onResume and the tap and back handlers
            // treat the screen as live again.
            isPlayOccurView = true;
            if (!isOthers) {
                showCradleQuickControlAll();
            }
        }
    }

    @Override
    public void onMySingleTapUpFullScreen() {
        // In playback a full-screen tap toggles the replay bar and title together, showing them
        // only outside alert mode; in live mode it toggles just the title bar.
        if (!isPlayOccurView) {
            //        如果在播放回放
            if (isShowControlPlayRecode) {
                //隐藏所有的
                showNoAllControl();
            } else {
                if (!isWarnigJump) {
                    showAllControl();
                }
            }
        } else {
//        实时画面切换标题栏显示
            if (isRlliveViewTitleShow) {
                showRlLiveViewTitleNo();
            } else {
                showRlLiveViewTitle();
            }
        }
    }

    //    显示标题栏
    private void showRlLiveViewTitle() {
        isRlliveViewTitleShow = true;
        rl_live_view_title.setVisibility(View.VISIBLE);
    }

    //    隐藏标题栏
    private void showRlLiveViewTitleNo() {
        isRlliveViewTitleShow = false;
        rl_live_view_title.setVisibility(View.GONE);
    }

    /**
     * 显示相关的东西
     */
    private void showAllControl() {
        // Shows the replay control bar and the title bar and records the state in
        // isShowControlPlayRecode for the next full-screen tap.
        isShowControlPlayRecode = true;
//                    调出回放的控制
        ll_replay_control.setVisibility(View.VISIBLE);
        showRlLiveViewTitle();
    }

    /**
     * 不显示需要控制的东西
     */
    private void showNoAllControl() {
        // Hides the replay bar, the seek bar with a slide-out animation and the title bar, and
        // records the hidden state for the next full-screen tap.
        isShowControlPlayRecode = false;
        ll_replay_control.setVisibility(View.GONE);
        sk_control_back_play.setVisibility(View.GONE);
        sk_control_back_play.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.footer_disappear));
        showRlLiveViewTitleNo();
    }

    /**
     * 播放回放控件
     */
    private void playBackView() {
        //                            关闭云台控制按钮
        showCradleQuickControlAllNo();
        ll_play_buttons.setVisibility(View.GONE);
        ll_talk_buttons.setVisibility(View.GONE);
        tv_talking_notice.setVisibility(View.GONE);
        iv_full_screen_jump.setVisibility(View.VISIBLE);
        sp_select_goback_view_time.setVisibility(View.VISIBLE);
        ll_date_buttons.setVisibility(View.VISIBLE);
        line_view.setVisibility(View.VISIBLE);
        rv_goback_view_time.setVisibility(View.VISIBLE);
//        界面已经不是直播界面了
        isPlayOccurView = false;
        // The playback controller is built once with the scale panel and day arrows, and later
        // entries reuse it. After start, the live stream on avIndexSuccess is stopped and the
        // player halted on a background thread.
        if (mControlPlayBack == null) {
            mControlPlayBack = new ControlPlayBack.Builder()
                    .setContext(PlayCurrentViewActivity.this)
                    .setVedioPlayView(mVedioPlayView)
                    .setScalePanel(sp_select_goback_view_time)
                    .setIv_right_day_view(iv_right_day_view)
                    .setIv_left_day_view(iv_left_day_view)
                    .setRvGoback(rv_goback_view_time)
                    .setTvPlayingRecord(mTVPlayingRecord)
                    .setTvNoneRecord(tv_no_save_move_moive_notice)
                    .setPlayForwardButton(iv_replay_recode_control_advance)
                    .setPlayBackwardButton(iv_replay_recode_control_back)
                    .setPlayControlPause(iv_replay_recode_control)
                    .setPlayModeProgressbar(progressbar_control_recode_speed)
                    .setSeekTimeBar(sk_control_back_play)
                    .setPlaySpeedTextView(tv_replay_speed).create();
        }
        mControlPlayBack.start();
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                IOTCInit.stopIpcamStream(avIndexSuccess);
                mVedioPlayView.stopPlaying();
            }
        });
    }

    /**
     * 接口的定义
     */
    public interface PlayBackViewInterface {
        void playBackViewControl(VedioPlayView currentView, ScalePanel scalePanel, ImageView right, ImageView left, TextView date, TextView notice);
    }

    /**
     * Status bar height in pixels, read once in onCreate; the popup placement code calls
     * getStatusBarHeight again instead of using it.
     */
    private int statusBarHeight; //状态栏的高度

    /**
     * 获取状态栏的高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        // Looks up the system dimension status_bar_height and returns 0 when the identifier is not
        // found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void fullscreen(boolean enable) {
        // Turns status-bar hiding on or off through the window flags; FLAG_LAYOUT_NO_LIMITS lets
        // the content extend under the system bars while in full screen and is cleared on the way
        // back.
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 屏幕旋转的改变，同时把竖屏水平条隐藏
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handles rotations delivered to the running activity: alert mode delegates to the two
        // jump helpers, live mode resizes rl_all itself, and going to portrait restores the title
        // bar if a full-screen tap had hidden it.
        super.onConfigurationChanged(newConfig);
        if (isWarnigJump) {
            if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.d(TAG, "跳转横屏" + isWarnigJump);
                setFullJumpScreen();
            } else if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                Logger.d(TAG, "跳转竖屏" + isWarnigJump);
                setFullScreenLastJump();
            }
        } else {
            if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.d(TAG, "直播横屏" + isWarnigJump);
                ll_all.setVisibility(View.GONE);
                //设置当前页面的长宽
                ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
                layoutParams.width = sHeight;
                layoutParams.height = sWidth;
                rl_all.setLayoutParams(layoutParams);
                mVedioPlayView.setFullScreen(true);
                fullscreen(true);
                mVedioPlayView.myDraw();
            } else if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                Logger.d(TAG, "直播竖屏" + isWarnigJump);
                ll_all.setVisibility(View.VISIBLE);
                mVedioPlayView.setFullScreen(false);
                fullscreen(false);
                ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
                layoutParams.width = sWidth;
                layoutParams.height = sWidth * 3 / 4;
                rl_all.setLayoutParams(layoutParams);
                mVedioPlayView.myDraw();
                if (!isRlliveViewTitleShow) {
                    showRlLiveViewTitle();
                }
            }
        }
    }

    /**
     * 设置返回键,横屏时恢复竖屏，竖屏时退出当前页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, returning true: in landscape it returns to portrait, restoring
        // ll_all in live mode or the timeline and jump button in playback, and in portrait it
        // closes the screen through myFinish. Other keys get the default handling.
        boolean isQuit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果是告警跳入过来的
            Logger.d(TAG, "返回建按下" + isWarnigJump);
            if (isWarnigJump) {
                //        横屏的时候
                if (this.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    Logger.d(TAG, "返回建按横屏");
                    setFullScreenLastJump();
                }
                //      竖屏的时候
                else if (this.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    Logger.d(TAG, "返回建按竖屏");
                    Logger.d(TAG, "跳转竖屏back建关闭页面");
                    myFinish();
                }

            }
            //如果是直接进入的
            else {
                //        横屏的时候
                if (this.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isPlayOccurView) {
                        ll_all.setVisibility(View.VISIBLE);
                    } else {
                        rv_goback_view_time.setVisibility(View.VISIBLE);
                        iv_full_screen_jump.setVisibility(View.VISIBLE);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mVedioPlayView.setFullScreen(false);
                    fullscreen(false);
                    ViewGroup.LayoutParams layoutParams = rl_all.getLayoutParams();
                    layoutParams.width = sWidth;
                    layoutParams.height = sWidth * 3 / 4;
                    rl_all.setLayoutParams(layoutParams);
                    showNoAllControl();
                    if (!isRlliveViewTitleShow) {
                        showRlLiveViewTitle();
                    }
                }
                //      竖屏的时候
                else if (this.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    //没有确认过连接就要求刷新状态
                    if (!isCommitSure) {
                        // Leaving before the stream-start callback ran asks the caller to refresh
                        // the device status.
                        isRefreshState = -1;
                    }
                    Logger.d(TAG, "直播竖屏back建关闭页面");
                    myFinish();
                }
            }
        } else {
            isQuit = super.onKeyDown(keyCode, event);
        }
        return isQuit;
    }

    /**
     * 基本的显示结果监听
     *
     * @param noticeText
     */
    @Override
    public void onNoticeText(final String noticeText) {
        // A notice equal to the talk-channel failure string becomes a toast and clears the status
        // line; any other notice is shown there as it is.
        Logger.d(TAG, "录音的结果" + noticeText);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (noticeText.equals(getString(R.string.audiorecoder_is_open_talk_avindex_cancle))) {
                    Toast.makeText(PlayCurrentViewActivity.this,
                            "对讲通道打开失败,请稍候重试或关闭语音", Toast.LENGTH_LONG).show();
                    tv_talking_notice.setText("");
                } else {
                    tv_talking_notice.setText(noticeText);
                }
            }
        });
    }

    /**
     * 画面类型提示的监听
     *
     * @param noticeText
     */
    @Override
    public void onNoticeImageTypeText(final String noticeText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * avIndex 失效时关闭页面
     */
    @Override
    public void onAvIndexIsFailed() {
        // A channel failure reported by the view closes the screen and sets isRefreshState to -1
        // so the caller refreshes the device status.
        Logger.d(TAG, "设备重启失败");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PlayCurrentViewActivity.this,
                        "加载配置信息失败,请稍后重试", Toast.LENGTH_LONG).show();
                isRefreshState = -1;
                Logger.d(TAG, "加载环境分辨率失败关闭页面");
                myFinish();
            }
        });
    }

    /**
     * 滑动翻转画面
     */
    @Override
    public void onRevertViewTrue() {
        // The current flip value is sent first and only then toggled, so each swipe alternates
        // between flipped and upright starting from flipped.
        Logger.d(TAG, "滑动反转");
//        下面的属于改变下次的转向
        swichRevertViewBackgound(revertNum);
        revertNum++;
        if (revertNum == 2) {
            revertNum = 0;
        }
    }


    @Override
    public void onLoadCurrentViewData(boolean isLostCurrentViewMost) {
        // isNetWorking latches so the network toast appears once per bad stretch: a loss report
        // after good data shows it and clears the flag, and only a later good report arms it
        // again.
        if (isLostCurrentViewMost) {
            //是否需要提示网络不好
            if (isNetWorking) {
                isNetWorking = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayCurrentViewActivity.this,
                                getString(R.string.net_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            isNetWorking = true;
        }
    }

    //    第一次播放的界面
    @Override
    public void onLoadHaveViewPlay() {
        // First frame arrived: clearing isLoadingView unblocks taps and stops the pending
        // postDelayLoading check from switching to the retry view.
        isLoadingView = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_load_view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 等待第一帧数据
     */
    public void hasNoFirstView() {
        if (isLoadingView) {
        }
    }


    /**
     * 是否第一帧数据
     */
    public void isNoViewPlayCurrentView() {
        // Only warns while the first frame is missing; callers continue with their action
        // afterwards.
        if (isLoadingView) {
            Toast.makeText(this, getString(R.string.is_loading_view),
                    Toast.LENGTH_SHORT).show();
        }
    }

    //    计时器的变化
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Counts ticks itself instead of using the chronometer's base and replaces its text with
        // the formatted count; stopRecord resets the count to 0.
        recordTimer++;
        ct_record_time.setText(formatMiss(recordTimer));
    }

    //    时间的变化
    public String formatMiss(int miss) {
        // Splits seconds into zero-padded hours, minutes and seconds, e.g. 3725 gives 3725/3600 =
        // 1 → "01", 125/60 = 2 → "02", 125%60 = 5 → "05", so "01:02:05"; hours above 99 simply
        // grow wider.
        String hh = miss / 3600 > 9 ? miss / 3600 + "" : "0" + miss / 3600;
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0"
                + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0"
                + (miss % 3600) % 60;
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * 监听的数据修改
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        // Dispatches device replies by type; for playback-record replies only command 7 is logged.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) {
            if (((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).command == 7) {
                Logger.d(TAG, ((AVIOCTRLDEFs.SMsgAVIoctrlPlayRecordResp) data).result + "");
            }
        }
        // The init event triggers initSetedData, whose queries produce the mode, environment and
        // stream replies handled below.
        if (data instanceof EventManager.InitFallEvent) {
            initSetedData();
        }
        // Video-mode replies only ever set revertNum and mirrorNum to 0, so the next swipe or flip
        // request keeps the reported flip or mirror state; other modes leave both values
        // unchanged.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeResp) {
//                分为4种命令
            switch (((AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeResp) data).mode) {
                case AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_FLIP:
                    revertNum = 0;
                    Log.e("设置的反馈消息", "AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_FLIP");
                    break;
                case AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_MIRROR:
                    //当前是镜像
                    mirrorNum = 0;
                    Log.e("设置的反馈消息", "AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_MIRROR");
                    break;
                case AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_FLIP_MIRROR:
                    //当前是镜像
                    mirrorNum = 0;
                    //当前是翻转
                    revertNum = 0;
                    Log.e("设置的反馈消息", "AVIOCTRLDEFs.AVIOCTRL_VIDEOMODE_FLIP_MIRROR");
                    break;
            }
            // The dialog message moves through the loading steps as each reply arrives; the
            // stream-control reply below finally dismisses it.
            mProgressDialog.setMessage(R.string.dialog_getting_quility);
        }
        // Environment modes 3, 2 and 1 map to night, outdoor and indoor high, and any other value
        // to indoor standard; the label and beginSetEnvironment are set together so a later failed
        // change restores the device's real mode.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentResp) {
            //获取环境
            if (((AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentResp) data).mode == (byte) 3) {
                tv_environment_model.setText(getString(R.string.envir_night));
                beginSetEnvironment = getString(R.string.envir_night);
            } else if (((AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentResp) data).mode == (byte) 2) {
                tv_environment_model.setText(getString(R.string.envir_out_text));
                beginSetEnvironment = getString(R.string.envir_out_text);
            } else if (((AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentResp) data).mode == (byte) 1) {
                tv_environment_model.setText(getString(R.string.envir_in_high_text));
                beginSetEnvironment = getString(R.string.envir_in_high_text);
            } else {
                //室内
                tv_environment_model.setText(getString(R.string.envir_in_standard_text));
                beginSetEnvironment = getString(R.string.envir_in_standard_text);
            }
            mProgressDialog.setMessage(getString(R.string.dialog_getting_model));
        }
        // A non-zero result means the device refused the change, so the label set optimistically
        // in onClick is put back.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentResp) {
            //        改变失败
            if (((AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentResp) data).result != 0) {
                tv_environment_model.setText(beginSetEnvironment);
            }
        }
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlResp) {
            mProgressDialog.dismiss();
            // A non-zero result restores the old label and toasts; success sets the frame size
            // from settingResoulution, 352×288, 720×480 or 1280×720, and restarts the player
            // threads stopped in onClick.
            if (((AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlResp) data).result != 0) {
                tv_select_view_qulity.setText(beginSetResolution);
                //        设置失败
                Toast.makeText(this, "切换分辨率失败,请稍后重试...", Toast.LENGTH_SHORT).show();
            } else {
                //                    切换码流成功
                switch (settingResoulution) {
                    case "流畅":
                        mVedioPlayView.setViewResolutionWithAndHegh(352, 288);
                        break;
                    case "标清":
                        mVedioPlayView.setViewResolutionWithAndHegh(720, 480);
                        break;
                    case "高清":
                        mVedioPlayView.setViewResolutionWithAndHegh(1280, 720);
                        break;
                }
//                设置了回来重启线程
                mVedioPlayView.startThreads(true);
            }
        }
        // Qualities 1 and 2 show as high at 1280×720, 3 as standard at 720×480, and any other
        // value as smooth at 352×288; this reply also ends the loading dialog.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (((AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) data).quality == 1 ||
                    ((AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) data).quality == 2) {
                tv_select_view_qulity.setText("高清");
                beginSetEnvironment = "高清";
                beginSetResolution = "高清";
                mVedioPlayView.setViewResolutionWithAndHegh(1280, 720);
                Log.e("高清", "高清" + ((AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) data).quality);
            } else if (((AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) data).quality == 3) {
                tv_select_view_qulity.setText("标清");
                beginSetEnvironment = "标清";
                mVedioPlayView.setViewResolutionWithAndHegh(720, 480);
                Log.e("标清", "标清" + ((AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) data).quality);
            } else {
                tv_select_view_qulity.setText("流畅");
                beginSetEnvironment = "流畅";
                mVedioPlayView.setViewResolutionWithAndHegh(352, 288);
                Log.e("流畅", "流畅" + ((AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp) data).quality);
            }
        }
        // A non-zero result of a flip or mirror change shows the generic failure toast; success is
        // only logged.
        if (data instanceof AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp) {
            if (((AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp) data).result != 0) {
                Toast.makeText(this, R.string.set_failed, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("设置的反馈消息", "((AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp) data).result" + ((AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp) data).result);
            }
        }
    }

    private void initSetedData() {
        // Sends four queries in order on successAvindex; the replies arrive through update(). Only
        // getVideoMode's result is checked, with a toast when it returns false.
        TaskHelper.exec(new TaskHelper.Task() {
            boolean result;

            @Override
            public void execute() throws Exception {
                result = ControlTask.getVideoMode(mVedioPlayView.successAvindex);
                ControlTask.getEnviroment(mVedioPlayView.successAvindex);
                ControlTask.GetVideoSet(mVedioPlayView.successAvindex);
                ControlTask.getResolution(mVedioPlayView.successAvindex);
            }

            @Override
            public void callback(Exception e) {
                if (!result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayCurrentViewActivity.this, R.string.get_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

    }

    /**
     * 设置画面的翻转与镜像模式
     *
     * @param avIndex
     * @param model   选择其中的一个
     */
    private void setAVMode(final int avIndex, final byte model) {
        // Sends the mode on a background task and ignores both result and exception; the device's
        // answer comes back as a SetVideoModeResp in update().
        TaskHelper.exec(new TaskHelper.Task() {
            @Override
            public void execute() throws Exception {
                ControlTask.setVideoMode(avIndex, model);
            }

            @Override
            public void callback(Exception e) {

            }
        });
    }

    /**
     * 切换到后台时停止录制与实时播放
     */
    @Override
    protected void onPause() {
        super.onPause();

        // recordingVedioNum 1 means a local recording is running, so it is closed before the
        // activity goes to the background; the live player is stopped only in live mode, matching
        // onResume.
        if (recordingVedioNum == 1) {
            stopRecord();
        }

        if (isPlayOccurView) {
            mVedioPlayView.stopPlayView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the player threads only in live mode; in playback the stream is left to
        // ControlPlayBack.
        if (isPlayOccurView) {
            mVedioPlayView.startThreads(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        long l = System.currentTimeMillis();

        // isFininshedActivity stops the late callbacks in canPlayJumpView and playCurrentView.
        // Cleanup repeats part of myFinish: playback is stopped and released in the background,
        // the stream on the cached channel is stopped after pausing ReceiveTask, and the observer
        // and SoundPool are released; the session stays open here.
        isFininshedActivity = true;
        Logger.d(TAG, "页面销毁了");
        mVedioPlayView.stopPlayView();
        Logger.d(TAG, "页面销毁了2");
        //停止回放
        TaskHelper.exec(new Runnable() {
            @Override
            public void run() {
                if (mControlPlayBack != null) {
                    mControlPlayBack.stopPlayingRecord(true);
                    mControlPlayBack.removeAllMessage();
                    mControlPlayBack = null;
                }
            }
        });
        Logger.d(TAG, "页面销毁了3");
        //        关闭实时流
        final ConcurrentHashMap<String, String> mAvIndexMap = connectmanager.mAvIndexMap;
        // The cached channel is read again rather than using avIndexSuccess, so the stop targets
        // whatever channel ConnectManager holds for this UID at destroy time.
        final String useAvIndex = mAvIndexMap.get(UID);
        if (useAvIndex != null) {
            final int useI = Integer.parseInt(useAvIndex);
            TaskHelper.exec(new Runnable() {
                @Override
                public void run() {
                    if (receiveTask != null) {
                        receiveTask.pauseTask();
                    }
                    IOTCInit.stopIpcamStream(useI);
                    Logger.d(TAG, "销毁的方法中执行了关闭流量");
                }
            });
        }
        if (receiveTask != null) {
            receiveTask.deleteObserver(this);
        }
        if (sp != null) {
            sp.release();
            sp = null;
        }
        Logger.d(TAG, "页面销毁了时间" + (System.currentTimeMillis() - l));
    }

    /**
     * Common exit path for back, failures and offline detection: it stops the timer, recording,
     * playback and live stream, hands the result to the previous screen and calls finish.
     */
    public void myFinish() {
        //计时器取消
        scaleAnimation.cancel();
        ct_record_time.stop();
//        停止录制
        if (isRecordingMoive) {
            if (mRecorder != null) {
                mRecorder.endWrite(this);
            }
        }
        isFininshedActivity = true;
        Logger.d(TAG, "页面关闭了" + isRefreshState);
        //        把最后的画面与刷新状态交给上个界面
        if (!isWarnigJump && isPlayOccurView) {
            // The last frame and isRefreshState are handed over only for a live screen not opened
            // from an alert, and only once: isRefreshStateGive prevents a second handover if
            // myFinish runs again.
            if (isRefreshStateGive) {
                Bitmap offerLastView = mVedioPlayView.offerLastView();
                TransferBitmapUtils.getInstance().setBitmap(offerLastView, isRefreshState);
                Logger.d(TAG, "给了返回结果" + isRefreshState);
                isRefreshStateGive = false;
            }
        }
        //结束回放
        if (mControlPlayBack != null) {
            mControlPlayBack.doFinishPlayAction();
        }
        mVedioPlayView.stopPlayView();
        mVedioPlayView.recycleMframBitmap();
        //录制相关
        if (mRecorder != null) {
            mRecorder.endWrite(this);
        }
        //        关闭实时流，必要时断开连接
        final ConcurrentHashMap<String, String> mAvIndexMap = connectmanager.mAvIndexMap;
        final String useAvIndex = mAvIndexMap.get(UID);
        final ConcurrentHashMap<String, String> mSidMap = connectmanager.mSidMap;
        final String useSid = mSidMap.get(UID);
        // The channel is stopped on a background thread after pausing the shared ReceiveTask; the
        // client and session are also closed when mVedioPlayView.isNotOpenTalkAvIndex is true,
        // otherwise they stay cached in ConnectManager for reuse.
        if (useAvIndex != null && useSid != null) {
            final int useI = Integer.parseInt(useAvIndex);
            final int useS = Integer.parseInt(useSid);
            TaskHelper.exec(new Runnable() {
                @Override
                public void run() {
                    ReceiveTask.getDefault().pauseTask();
                    IOTCInit.stopIpcamStream(useI);
                    Logger.d(TAG, "关闭的方法中执行了关闭流量" + mVedioPlayView.isNotOpenTalkAvIndex);
                    if (mVedioPlayView.isNotOpenTalkAvIndex) {
                        IOTCInit.stopAvClient(useI);
                        IOTCInit.stopSid(useS);
                    }
                }
            });
        }
        if (receiveTask != null) {
            receiveTask.deleteObserver(this);
        }
        finish();
    }

    /*
    * 录制方式选择
    * */
    private void showRecordingVedioSelectPopupwind() {
        // Built once in onCreate, sWidth minus the status bar wide and half of sWidth high, e.g.
        // 1080 and 72 give 1008 by 540. Focusable with outside touch and a background drawable so
        // a tap outside or back closes it, and closing restores the window alpha.
        View viewPopR = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwind_select_recording, null);
        tv_recording_location_vedio = (TextView) viewPopR.findViewById(R.id.tv_recording_location_vedio);
        tv_recording_cradle_vedio = (TextView) viewPopR.findViewById(R.id.tv_recording_cradle_vedio);
        popRecording = new PopupWindow(
                viewPopR, sWidth - getStatusBarHeight(), sWidth * 1 / 2);
        //布局xml定义
        popRecording.setAnimationStyle(R.style.popwinwenvironment_anim_style);
        popRecording.setOutsideTouchable(true);
        //设置PopupWindow可获得焦点
        popRecording.setFocusable(true);
        // 设置PopuWindow的背景
        popRecording.setBackgroundDrawable(new BitmapDrawable());
        //添加pop窗口关闭事件
        popRecording.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
//        按钮监听
        tv_recording_location_vedio.setOnClickListener(this);
        tv_recording_cradle_vedio.setOnClickListener(this);

    }

    /*
    *  环境模式
    * */
    private void showEnvironmentPopupwind() {
        // Same construction as the recording popup but two thirds of sWidth high, e.g. 720 for
        // 1080; its four choices send environment codes from onClick.
        View viewPopE = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwind_select_environment, null);
        tv_environment_model_indoor = (TextView) viewPopE.findViewById(R.id.tv_environment_model_indoor);
        tv_environment_model_indoor_high = (TextView) viewPopE.findViewById(R.id.tv_environment_model_indoor_high);
        tv_environment_model_outdoor = (TextView) viewPopE.findViewById(R.id.tv_environment_model_outdoor);
        tv_environment_model_night = (TextView) viewPopE.findViewById(R.id.tv_environment_model_night);
        popEnvironment = new PopupWindow(
                viewPopE, sWidth - getStatusBarHeight(), sWidth * 2 / 3);
        //布局xml定义
        popEnvironment.setAnimationStyle(R.style.popwinwenvironment_anim_style);
        popEnvironment.setOutsideTouchable(true);
        //设置PopupWindow可获得焦点
        popEnvironment.setFocusable(true);
        // 设置PopuWindow的背景
        popEnvironment.setBackgroundDrawable(new BitmapDrawable());
        //添加pop窗口关闭事件
        popEnvironment.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

//        按钮监听
        tv_environment_model_indoor.setOnClickListener(this);
        tv_environment_model_indoor_high.setOnClickListener(this);
        tv_environment_model_outdoor.setOnClickListener(this);
        tv_environment_model_night.setOnClickListener(this);

    }

    /*
    *  分辨率品质
    * */
    private void showViewQuityPopupwind() {
        // Same construction as the environment popup; its three choices send quality codes from
        // onClick and the fourth only closes it.
        View viewPop = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwind_select_view_quity, null);
        tv_view_smooth = (TextView) viewPop.findViewById(R.id.tv_view_smooth);
        tv_view_standard = (TextView) viewPop.findViewById(R.id.tv_view_standard);
        tv_view_high_defination = (TextView) viewPop.findViewById(R.id.tv_view_high_defination);
        tv_quility_no = (TextView) viewPop.findViewById(R.id.tv_quility_no);
        popViewQuility = new PopupWindow(
                viewPop, sWidth - getStatusBarHeight(), sWidth * 2 / 3);
        //布局xml定义
        popViewQuility.setAnimationStyle(R.style.popwinwenvironment_anim_style);
        popViewQuility.setOutsideTouchable(true);
        //设置PopupWindow可获得焦点
        popViewQuility.setFocusable(true);
        // 设置PopuWindow的背景
        popViewQuility.setBackgroundDrawable(new BitmapDrawable());
        //添加pop窗口关闭事件
        popViewQuility.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        tv_view_smooth.setOnClickListener(this);
        tv_view_standard.setOnClickListener(this);
        tv_view_high_defination.setOnClickListener(this);
        tv_quility_no.setOnClickListener(this);
    }

    @Override
    public void onRevertView(int successAvindex) {
        // The view reports the channel it is using; onClick's guard and the playback switches read
        // avIndexSuccess afterwards.
        avIndexSuccess = successAvindex;
    }

    /**
     * Exposes the IOTCInit created in playCurrentView or playJumpView; it is null until one of
     * them has run.
     */
    public IOTCInit getInit() {
        return init;
    }

    /**
     * 请求权限返回结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code gets a reply here, with a toast when denied or when the
        // result array is empty; other codes pass through without action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_denial, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 检测当前是否在使用可用的移动网络
     *
     * @param context Context
     * @return true 表示正在使用移动网络
     */
    private boolean isNetworkConnected(Context context) {
        // Returns true only when the active network is mobile and available; no network, another
        // type or a null context gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When finishing, a still-visible progress dialog is dismissed so it does not outlive the
        // activity's window.
        if (isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                Logger.d(TAG, "分辨率获取超时");
            }
        }

    }

    /**
     * 延时收起对话框
     *
     * @param delayTime
     */
    public void postDelayDialog(long delayTime) {
        // Safety timeout that dismisses the dialog after delayTime ms if nothing else did; earlier
        // posts are not cancelled, so several timeouts can be pending at once.
        if (handler == null) {
            handler = new Handler();
        }
//        超时后关闭对话框
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    Logger.d(TAG, "分辨率获取超时");
                }
            }
        }, delayTime);
    }

    /**
     * 延时加载等待时间
     *
     * @param delayTime
     */
    public void postDelayLoading(long delayTime) {
        // After delayTime ms the check runs on the UI thread and shows the retry view only if no
        // frame has arrived in the meantime.
        if (handler == null) {
            handler = new Handler();
        }
//        超时后仍未出画面就显示重新加载
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadingView) {
                            showClickLoadingView();
                        }
                    }
                });
            }
        }, delayTime);
    }

    /**
     * 可以点击进行请求
     */
    private void showClickLoadingView() {
        // Replaces the spinners with the network-problem text and the retry button.
        ll_load_view.setVisibility(View.VISIBLE);
        pb_load_middle.setVisibility(View.GONE);
        pb_load_point.setVisibility(View.GONE);
        tv_load_notice.setText(getString(R.string.load_net_wrong_notice));
        iv_load_button.setVisibility(View.VISIBLE);
    }

    /**
     * 本地录制的开关
     */
    private void recodingLocationVedio() {
        // recordingVedioNum 0 starts a recording, sets the icon, shows the blinking marker and
        // starts the chronometer; 1 stops it through stopRecord.
        if (recordingVedioNum == 0) {
            recordingVedioNum = 1;
            iv_picture_recording.setImageResource(R.drawable.play_recoding_start);
            startReordingLocationVedio();
            ll_record_time.setVisibility(View.VISIBLE);
            //        开始闪动
            iv_record_time.startAnimation(scaleAnimation);
            //        计时器变换
            ct_record_time.start();
            //录制的状态
            isRecordingMoive = true;
        } else {
            stopRecord();
        }
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        // Resets every piece of recording state in one place, so onPause and the record button
        // leave the same state.
        recordingVedioNum = 0;
        iv_picture_recording.setImageResource(R.drawable.play_recoding_stop);
        stopReordingLocationVedio();
        ll_record_time.setVisibility(View.GONE);
        //        停止闪动
        scaleAnimation.cancel();
        recordTimer = 0;
        //        计时器停止
        ct_record_time.stop();
        //录制的状态
        isRecordingMoive = false;
    }

    /**
     * 开始录制
     */
    private void startReordingLocationVedio() {
        // The Recorder singleton is registered as the H.264 receiver of the view's video buffer
        // thread and as the PCM receiver of AudioDecoder before startRecord, so both streams feed
        // it.
        mRecorder = Recorder.getInstance();
        mVedioPlayView.getmVideoBufferThread().setmIGetH264Data(mRecorder);
        AudioDecoder.getInstance().setmIGetPcmData(mRecorder);
        mRecorder.startRecord();
        tv_talking_notice.setText(getString(R.string.notice_record_moive_location));
    }

    /**
     * 停止录制
     */
    private void stopReordingLocationVedio() {
        // Needs mRecorder set by a previous startReordingLocationVedio; it is only reached through
        // stopRecord while recordingVedioNum is 1.
        mRecorder.endWrite(this);
        tv_talking_notice.setText("");
    }

    /**
     * 跳入云台回放界面
     */
    private void playCardleVedioView() {
        // Opens the cradle recording screen with this UID and device type under the keys that
        // activity defines; this screen stays open underneath.
        Intent intent = new Intent(this, PlayCradleRecordingVedioActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString(PlayCradleRecordingVedioActivity.UID, UID);
        mBundle.putString(PlayCradleRecordingVedioActivity.TYPE, didType);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
}
