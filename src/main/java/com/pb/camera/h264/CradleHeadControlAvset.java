/*
 * Drives a pan-tilt camera's six preset slots, cruise mode and manual turning from the playback
 * screen, keeping each slot's thumbnail, marker, name label and 100-or-0 state in step with the
 * device. init must run first: it binds the views, registers for touch gestures and for
 * ReceiveTask replies, queries the device's preset bitmask and builds the two popups. Clicks go
 * through onClick, which records the chosen slot in selectPreNum, snapshots the current video
 * frame and sends commands through ControlTask inside TaskHelper tasks, whose callbacks set
 * isSettingPre or isSettingPreDelete. Device replies arrive in update, which dismisses the shared
 * progress dialog, applies the pending save or delete to the slot in selectPreNum and then clears
 * that state, and which also rebuilds all six slots from a bitmask reply. Slot names are kept
 * separately in SharedPreferences under the device UID followed by the slot digit.
 */
package com.pb.camera.h264;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.ReceiveTask;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 处理云台相关的事情,放在其他的类中处理,避免PlayCurrentViewActivity过大
 */
public class CradleHeadControlAvset implements View.OnClickListener,VedioPlayView.CradleHeadCameraTouchModle,Observer{
	/** 通用标签 */
	private String TAG = "CradleHeadControl";
// 预设位包含的内容
	private View item_one;
	private View item_tow;
	private View item_three;
	private View item_four;
	private View item_five;
	private View item_six;

	/** 复位和巡航按钮 */
	private ImageView iv_replace_all;
	/**
	 * Shows the cruise icon set in initView, and in onClick it opens the cruise-time popup.
	 */
	private ImageView iv_delete_all;
	/** 六个对应视频的背景 */
	private ImageView iv_background_one;
	private ImageView iv_background_tow;
	private ImageView iv_background_three;
	private ImageView iv_background_four;
	private ImageView iv_background_five;
	private ImageView iv_background_six;
	/** 六个选中的标记 */
	private ImageView iv_select_tag_one;
	private ImageView iv_select_tag_tow;
	private ImageView iv_select_tag_three;
	private ImageView iv_select_tag_four;
	private ImageView iv_select_tag_five;
	private ImageView iv_select_tag_six;
	/** 六个item中表示已有预设位的标记 */
	private ImageView iv_select_tag_select_one;
	/**
	 * Per-slot marker, shown while the slot holds a preset and hidden when the slot is cleared;
	 * each one is found inside its own item by a shared id in initView.
	 */
	private ImageView iv_select_tag_select_tow;
	private ImageView iv_select_tag_select_three;
	private ImageView iv_select_tag_select_four;
	private ImageView iv_select_tag_select_five;
	private ImageView iv_select_tag_select_six;
	
// 分情况初始化标记图片
	/** 100表示没有预设位,0表示已有预设位 */
	public int  cameraStateOne = 100,cameraStateTow = 100,cameraStateThree = 100,cameraStateFour = 100,cameraStateFive = 100,cameraStateSix = 100;
	/** 屏幕宽高 */
	private int sWidth;
	private int sHeight;
	/**
	 * Stored once in init, although the popup code calls getStatusBarHeight again each time it
	 * sizes or places a popup.
	 */
	private int statusBarHeight;
// Pop相关
	private PopupWindow popPre;
	/**
	 * popCruise and popPre are built once in init and reused; showing either one dims the window,
	 * and their dismiss listeners restore it.
	 */
	private PopupWindow popCruise;
	/**
	 * Preset popup choices: save, turn to, delete or rename the slot held in selectPreNum.
	 */
	private TextView tv_save_presetting;
	private TextView tv_turn_presetting;
	private TextView tv_delete_presetting;
	private TextView tv_set_location_name;
	
	/**
	 * Cruise popup choices; onClick maps each one to an action and a time for avSetCruiseCamera,
	 * and tv_cruise_no_action only closes the popup.
	 */
	private TextView tv_cruise_one;
	private TextView tv_select_fifting;
	private TextView tv_select_thirty;
	private TextView tv_select_one_hour;
	private TextView tv_cruise_no;
	private TextView tv_cruise_no_action;
	/** 保存云台图片的宽高(基准) */
	private int saveCradleBitmapWidth;
	/**
	 * Together with the width above, taken from the decoded cradle_one drawable in
	 * initItemBackground; thumbnails, frame snapshots and label widths all use this size, so it
	 * must be set before any of them are made.
	 */
	private int saveCradleBitmapHeight;
	/** 要显示的图片的Bitmap */
	private Bitmap showBitmap;
// 显示对应预设位置的名称
	private TextView tv_location_name_one;
	/**
	 * Name labels under each slot; showLocationName fills them from stored names and hides the
	 * empty ones.
	 */
	private TextView tv_location_name_tow;
	private TextView tv_location_name_three;
	private TextView tv_location_name_four;
	private TextView tv_location_name_five;
	private TextView tv_location_name_six;
	/** 设备类型 */
	private String devType = "13";
	/** 点击选中的预设位序号 */
	private int selectPreNum = -1;
	/** 删除预设位的标记 */
	private boolean isSettingPreDelete = false; 
	/** 设置预设位的标记 */
	private boolean isSettingPre = false; 
	/** 设置预设位的等待dialog */
	private ProgressDialog mProgressDialog; 
	/** 上下文 */
	private Context context;
	
	/** 云台UID */
	private String cradleHeadUID;
	/** httpurl帮助处理类 */
	private HttpUtils httpUtils;
	/** 界面的父activity */
	private PlayCurrentViewActivity mActivity;
	
	/**
	 * Source of the live frame in onClick and of saved preset views in update, and the view that
	 * delivers gesture codes to onCradleHeadCameraTouchModle.
	 */
	private VedioPlayView mVedioPlayView;
	/** 是否在移动的标记 */
	private volatile boolean isTouching = false;
	/** 当前发送转动命令的线程 */
	private volatile Thread turnThread;
	/** 巡航状态 */
	private int cruiseState = 1;
	/** 标志在预设位获取中 */
	public boolean isMySelefGet = false;
	/** 标记删除的号码和储存用户的名字的号码 */
	private int deletedNum,deleteLoctionNum;
	
	// 监听是否收到返回的消息
	private ReceiveTask receiveTask;
	/** avindex */
	private int avIndex;
	/** 设备UID */
	private String devUID;
	/**
	 * 初始化View
	 * @param context
	 * @param iv_replace_all
	 * @param iv_delete_all
	 * @param iv_background_one
	 * @param iv_select_tag_one
	 * @param iv_select_tag_tow
	 * @param iv_background_three
	 * @param iv_select_tag_three
	 * @param iv_background_four
	 * @param iv_select_tag_four
	 * @param iv_background_five
	 * @param iv_select_tag_five
	 * @param iv_background_six
	 * @param iv_select_tag_six
	 * @param iv_background_tow
	 * @param vedioView
	 * @param UID
	 * @param devUid
	 */
	public  void init(Context context,ImageView iv_replace_all,ImageView iv_delete_all,ImageView iv_background_one
			,ImageView iv_select_tag_one,ImageView iv_select_tag_tow,ImageView iv_background_three
			,ImageView iv_select_tag_three,ImageView iv_background_four,ImageView iv_select_tag_four
			,ImageView iv_background_five,ImageView iv_select_tag_five,ImageView iv_background_six
			,ImageView iv_select_tag_six,ImageView iv_background_tow,VedioPlayView vedioView,String UID,String devUid){

		// Set first so that update handles replies from the moment the observer is registered
		// below.
		isMySelefGet = true;
		mVedioPlayView = vedioView;
		// Registers this object for touch gestures; onCradleHeadCameraTouchModle then starts and
		// stops continuous turning.
		mVedioPlayView.setOnCradleHeadCameraTouchModle(this);
		cradleHeadUID = UID;
		
		devUID = devUid;
		// initView stores context and casts it to PlayCurrentViewActivity, so it must run before
		// anything below that uses context, the activity or the slot views.
		initView(context,iv_replace_all,iv_delete_all,iv_background_one
				,iv_select_tag_one,iv_select_tag_tow,iv_background_three
				,iv_select_tag_three,iv_background_four,iv_select_tag_four
				,iv_background_five,iv_select_tag_five,iv_background_six
				,iv_select_tag_six,iv_background_tow);
		/** 初始化http工具类 */
		httpUtils = new HttpUtils();
		
		// One progress dialog is shared by every command: showDialogLoading shows it, and update
		// or a failed callback dismisses it.
		mProgressDialog = new ProgressDialog(context, false);
		// 实例化接收消息工具
		receiveTask = ReceiveTask.getDefault();
		// The observer is registered before the query is sent, so update can see the reply to
		// getLocationSetting.
		receiveTask.addObserver(this);
		// If the connection map has no entry for this device, avIndex stays at its default 0 and
		// no receive task is started here, yet every command below is still sent with that index.
		if(ConnectManager.getConnectmanager().mAvIndexMap.get(devUid)!=null){
			// The stored value is turned into an int through its string form.
			avIndex = Integer.parseInt(ConnectManager.getConnectmanager().mAvIndexMap.get(devUid).toString());
			receiveTask.startReceiveTask(avIndex);
		}
		// 获取设备预设位信息
		getLocationSetting();

		// Screen size in pixels sizes and places both popups, so it must be read before they are
		// built below.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		sWidth = wm.getDefaultDisplay().getWidth();
		sHeight = wm.getDefaultDisplay().getHeight();
		statusBarHeight = getStatusBarHeight();
		// 初始化图片背景，计算图片宽高，用于裁剪
		initItemBackground();
		// 获取保存的图片的信息
		initItemImageLoaction();
		// 获取保存的预设位的名字
		showLocationName();
		// 初始化巡航时间的pop弹窗
		showPopupWindowCruiseTime();
		// 初始化预设位操作的pop弹窗
		showPopupWindowLocation();
		
		// Only the six slot backgrounds and the two bottom buttons are wired here; the popup
		// entries get their listeners when the popups are built.
		setOnclick();
	}
	/**
	 * 异步获取设备的预设位设置
	 */
	private void getLocationSetting(){
		// update dismisses this dialog when any SMsgMptzResp arrives, including the reply to this
		// query; callback dismisses it when the query fails.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// execute stores the query result in a field of the task and callback reads it; a true
		// result leaves the dialog up for the device reply, whose ioType 0x06 branch in update
		// rebuilds the slots.
		TaskHelper.exec(new TaskHelper.Task() {  
			private boolean isGetPreset = false;
			@Override
			public void execute() throws Exception {
				isGetPreset = ControlTask.getCradleCameraPresetting(avIndex);
			}  
			@Override
			public void callback(Exception e) {  
				Logger.d(TAG,"设置获取预知位的结果"+isGetPreset);
				if(!isGetPreset && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 获取设置的预设位名字,并设置.
	 */
	private void showLocationName(){
		// Names are stored per device under keys made of the device UID followed by the slot digit
		// 1 to 6, the scheme saveLocationName writes; a missing key gives an empty string, which
		// hides the label.
		SharedPreferences sp = context.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
	    String locationNameOne = sp.getString(devUID+"1", "");
	    String locationNameTow = sp.getString(devUID+"2", "");
	    String locationNameThree = sp.getString(devUID+"3", "");
	    String locationNameFour = sp.getString(devUID+"4", "");
	    String locationNameFive = sp.getString(devUID+"5", "");
	    String locationNameSix = sp.getString(devUID+"6", "");
	    if(TextUtils.isEmpty(locationNameOne)){
	    	tv_location_name_one.setVisibility(View.GONE);
	    }else{
	    	tv_location_name_one.setVisibility(View.VISIBLE);
	    	tv_location_name_one.setText(locationNameOne);
	    }
	    if(TextUtils.isEmpty(locationNameTow)){
	    	tv_location_name_tow.setVisibility(View.GONE);
	    }else{
	    	tv_location_name_tow.setVisibility(View.VISIBLE);
	    	tv_location_name_tow.setText(locationNameTow);
	    }
	    if(TextUtils.isEmpty(locationNameThree)){
	    	tv_location_name_three.setVisibility(View.GONE);
	    }else{
	    	tv_location_name_three.setVisibility(View.VISIBLE);
	    	tv_location_name_three.setText(locationNameThree);
	    }
	    if(TextUtils.isEmpty(locationNameFour)){
	    	tv_location_name_four.setVisibility(View.GONE);
	    }else{
	    	tv_location_name_four.setVisibility(View.VISIBLE);
	    	tv_location_name_four.setText(locationNameFour);
	    }
	    if(TextUtils.isEmpty(locationNameFive)){
	    	tv_location_name_five.setVisibility(View.GONE);
	    }else{
	    	tv_location_name_five.setVisibility(View.VISIBLE);
	    	tv_location_name_five.setText(locationNameFive);
	    }
	    if(TextUtils.isEmpty(locationNameSix)){
	    	tv_location_name_six.setVisibility(View.GONE);
	    }else{
	    	tv_location_name_six.setVisibility(View.VISIBLE);
	    	tv_location_name_six.setText(locationNameSix);
	    }
	    // Each label takes the thumbnail width measured in initItemBackground, which is why that
	    // must run first.
	    tv_location_name_one.setWidth(saveCradleBitmapWidth);
	    tv_location_name_tow.setWidth(saveCradleBitmapWidth);
	    tv_location_name_three.setWidth(saveCradleBitmapWidth);
	    tv_location_name_four.setWidth(saveCradleBitmapWidth);
	    tv_location_name_five.setWidth(saveCradleBitmapWidth);
	    tv_location_name_six.setWidth(saveCradleBitmapWidth);
	}
	/**
	 * 初始化预设位操作的pop布局,设置宽高
	 */
	private void showPopupWindowLocation(){
	// 设置弹框的基本布局
		LayoutInflater inflaterP = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup's size comes only from the width and height passed
		// to the PopupWindow below.
		View viewPopP = inflaterP.inflate(R.layout.popupwind_select_prebit_setting, null);
	// 获取里面的控件
		tv_save_presetting = (TextView) viewPopP.findViewById(R.id.tv_save_presetting);
		tv_delete_presetting = (TextView) viewPopP.findViewById(R.id.tv_delete_presetting);
		tv_turn_presetting = (TextView) viewPopP.findViewById(R.id.tv_turn_presetting);
		tv_set_location_name = (TextView) viewPopP.findViewById(R.id.tv_set_location_name);
	// 创建pop
		popPre = new PopupWindow(viewPopP,sWidth - getStatusBarHeight(),sWidth*2/3);
	// 设置动画
		popPre.setAnimationStyle(R.style.popwinwenvironment_anim_style);
	// 设置可以点击外面消失
		popPre.setOutsideTouchable(true);
		// Focusable together with outside-touchable lets a tap outside the popup close it.
		popPre.setFocusable(true);
	// 设置背景--注意加上这行代码才可以监听到对话框消失
		popPre.setBackgroundDrawable(new BitmapDrawable());
		// Undoes setBackGroundDark whichever way the popup closes; the cast requires context to be
		// the playback activity.
		popPre.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((PlayCurrentViewActivity)context).getWindow().getAttributes();
		        lp.alpha =1F;
				((PlayCurrentViewActivity)context).getWindow().setAttributes(lp);
			}
		});
	// 设置点击事件
		tv_save_presetting.setOnClickListener(this);
		tv_turn_presetting.setOnClickListener(this);
		tv_delete_presetting.setOnClickListener(this);
		tv_set_location_name.setOnClickListener(this);
	}
	/**
	 * 初始化巡航时间的 pop 弹窗控件,设置宽高
	 */
	private void showPopupWindowCruiseTime(){
	// 设置弹框的基本布局
		LayoutInflater inflaterC= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPopC = inflaterC.inflate(R.layout.popupwind_select_cruise_time, null);
	// 获取里面的控件
		tv_cruise_one = (TextView) viewPopC.findViewById(R.id.tv_cruise_one);
		tv_select_fifting = (TextView) viewPopC.findViewById(R.id.tv_select_fifting);
		tv_select_thirty = (TextView) viewPopC.findViewById(R.id.tv_select_thirty);
		tv_select_one_hour = (TextView) viewPopC.findViewById(R.id.tv_select_one_hour);
		tv_cruise_no = (TextView) viewPopC.findViewById(R.id.tv_cruise_no);
		tv_cruise_no_action = (TextView) viewPopC.findViewById(R.id.tv_cruise_no_action);
	// 设置pop
		popCruise = new PopupWindow(viewPopC,sWidth - getStatusBarHeight(),sWidth);
		popCruise.setAnimationStyle(R.style.popwinwenvironment_anim_style);
		popCruise.setOutsideTouchable(true);
		popCruise.setFocusable(true);
		popCruise.setBackgroundDrawable(new BitmapDrawable());
		popCruise.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((PlayCurrentViewActivity)context).getWindow().getAttributes();
		        lp.alpha =1F;
				((PlayCurrentViewActivity)context).getWindow().setAttributes(lp);
			}
		});
	// 设置点击事件
		tv_cruise_one.setOnClickListener(this);
		tv_select_fifting.setOnClickListener(this);
		tv_cruise_no.setOnClickListener(this);
		tv_cruise_no_action.setOnClickListener(this);
		tv_select_thirty.setOnClickListener(this);
		tv_select_one_hour.setOnClickListener(this);
	}
	/**
	 * 初始化查看保存的六个预设位照片
	 */
	private void initItemImageLoaction(){
		Bitmap sureLoactionPicture = null;
		// Storage slots are numbered from 1, so index i loads slot i + 1.
		for(int i = 0;i < 6;i++){
			// Loaded at the reference size; null means no saved picture, and the slot keeps its
			// initial state 100.
			sureLoactionPicture = ControlPhotos.getSureLoactionPicture(devUID, i + 1,saveCradleBitmapWidth, saveCradleBitmapHeight);
			Logger.d(TAG,"获取到的缩略图"+sureLoactionPicture);
			if(sureLoactionPicture!=null){
				switch (i) {
				case 0:
					cameraStateOne = 0;
					iv_background_one.setImageBitmap(sureLoactionPicture);
					iv_select_tag_select_one.setVisibility(View.VISIBLE);
					break;
				case 1:
					cameraStateTow = 0;
					iv_background_tow.setImageBitmap(sureLoactionPicture);
					iv_select_tag_select_tow.setVisibility(View.VISIBLE);
					break;
				case 2:
					cameraStateThree = 0;
					iv_background_three.setImageBitmap(sureLoactionPicture);
					iv_select_tag_select_three.setVisibility(View.VISIBLE);
					break;
				case 3:
					cameraStateFour = 0;
					iv_background_four.setImageBitmap(sureLoactionPicture);
					iv_select_tag_select_four.setVisibility(View.VISIBLE);
					break;
				case 4:
					cameraStateFive = 0;
					iv_background_five.setImageBitmap(sureLoactionPicture);
					iv_select_tag_select_five.setVisibility(View.VISIBLE);
					break;
				case 5:
					cameraStateSix = 0;
					iv_background_six.setImageBitmap(sureLoactionPicture);
					iv_select_tag_select_six.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}
		if(sureLoactionPicture!=null&&sureLoactionPicture.isRecycled()){
			sureLoactionPicture.recycle();
		}
		Logger.d(TAG,"图片的初始状态"+cameraStateOne+cameraStateTow+cameraStateThree+cameraStateFour+cameraStateFive+cameraStateSix);
	}
	/**
	 * 初始化item里面的背景
	 */
	private void initItemBackground(){
		// The drawables are set as backgrounds, so a thumbnail set as the image later draws over
		// them, and clearing the image with null shows the numbered background again.
		iv_background_one.setBackgroundResource(R.drawable.cradle_one);
		iv_background_tow.setBackgroundResource(R.drawable.cradle_tow);
		iv_background_three.setBackgroundResource(R.drawable.cradle_three);
		iv_background_four.setBackgroundResource(R.drawable.cradle_four);
		iv_background_five.setBackgroundResource(R.drawable.cradle_five);
		iv_background_six.setBackgroundResource(R.drawable.cradle_six);
		// cradle_one is decoded only to be measured; its width and height become the reference
		// size for all six slots, and the bitmap is recycled at once.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cradle_one);
		saveCradleBitmapWidth = bitmap.getWidth();
		saveCradleBitmapHeight = bitmap.getHeight();
		bitmap.recycle();
		Logger.d(TAG,"云台保存图片的宽"+saveCradleBitmapWidth+"高"+saveCradleBitmapHeight);
	}
	/**
	 * 初始化控件,包括item的
	 */
	private void initView(Context context, ImageView iv_replace_all,ImageView iv_delete_all,ImageView iv_background_one
			,ImageView iv_select_tag_one,ImageView iv_select_tag_tow,ImageView iv_background_three
			,ImageView iv_select_tag_three,ImageView iv_background_four,ImageView iv_select_tag_four
			,ImageView iv_background_five,ImageView iv_select_tag_five,ImageView iv_background_six
			,ImageView iv_select_tag_six,ImageView iv_background_tow){
	// 获取activity
		this.context = context;
		// Throws ClassCastException unless the context is PlayCurrentViewActivity; the activity is
		// needed to find the six item containers.
		mActivity = (PlayCurrentViewActivity)context;
	// 复位和巡航按钮
		this.iv_replace_all = iv_replace_all;
		this.iv_delete_all = iv_delete_all;
	// 视频
		this.iv_background_one = iv_background_one;
		this.iv_select_tag_one = iv_select_tag_one;
		this.iv_background_tow = iv_background_tow;
		this.iv_select_tag_tow = iv_select_tag_tow;
		this.iv_background_three = iv_background_three;
		this.iv_select_tag_three = iv_select_tag_three;
		this.iv_background_four = iv_background_four;
		this.iv_select_tag_four = iv_select_tag_four;
		this.iv_background_five = iv_background_five;
		this.iv_select_tag_five = iv_select_tag_five;
		this.iv_background_six = iv_background_six;
		this.iv_select_tag_six = iv_select_tag_six;
	// 获取item中的view		
		item_one = mActivity.findViewById(R.id.item_one);
		item_tow = mActivity.findViewById(R.id.item_tow);
		item_three = mActivity.findViewById(R.id.item_three);
		item_four = mActivity.findViewById(R.id.item_four);
		item_five = mActivity.findViewById(R.id.item_five);
		item_six = mActivity.findViewById(R.id.item_six);
		
		// Every item reuses the ids iv_select_tag_select and tv_location_name, so each lookup is
		// scoped to its own item.
		iv_select_tag_select_one = (ImageView) item_one.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_tow = (ImageView) item_tow.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_three = (ImageView) item_three.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_four = (ImageView) item_four.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_five = (ImageView) item_five.findViewById(R.id.iv_select_tag_select);
		iv_select_tag_select_six = (ImageView) item_six.findViewById(R.id.iv_select_tag_select);
		
		tv_location_name_one = (TextView) item_one.findViewById(R.id.tv_location_name);
		tv_location_name_tow = (TextView) item_tow.findViewById(R.id.tv_location_name);
		tv_location_name_three = (TextView) item_three.findViewById(R.id.tv_location_name);
		tv_location_name_four = (TextView) item_four.findViewById(R.id.tv_location_name);
		tv_location_name_five = (TextView) item_five.findViewById(R.id.tv_location_name);
		tv_location_name_six = (TextView) item_six.findViewById(R.id.tv_location_name);
	
		// The marker images are fixed here; later code only toggles their visibility.
		iv_select_tag_select_one.setImageResource(R.drawable.cradle_pic_one);
		iv_select_tag_select_tow.setImageResource(R.drawable.cradle_pic_tow);
		iv_select_tag_select_three.setImageResource(R.drawable.cradle_pic_three);
		iv_select_tag_select_four.setImageResource(R.drawable.cradle_pic_four);
		iv_select_tag_select_five.setImageResource(R.drawable.cradle_pic_five);
		iv_select_tag_select_six.setImageResource(R.drawable.cradle_pic_six);
		
		iv_delete_all.setImageResource(R.drawable.cradle_cruise);
	}
	/**
	 * 设置监听事件
	 */
	private void setOnclick(){
		// All six backgrounds share the id iv_background, so onClick tells them apart by their
		// parent item's id.
		iv_background_one.setOnClickListener(this);
		iv_background_tow.setOnClickListener(this);
		iv_background_three.setOnClickListener(this);
		iv_background_four.setOnClickListener(this);
		iv_background_five.setOnClickListener(this);
		iv_background_six.setOnClickListener(this);
		iv_replace_all.setOnClickListener(this);
		iv_delete_all.setOnClickListener(this);
	}
	
	/**
	 * 发送消息设置设备恢复初始位置
	 */
	private void avSetBackToBegin(){
		
		// Sends a reset with argument 1; the callback only logs, so the loading dialog shown by
		// onClick stays up until update gets a reply.
		TaskHelper.exec(new TaskHelper.Task() {  
			private boolean isSetSuccess = false;
			@Override
			public void execute() throws Exception {
				isSetSuccess = ControlTask.setCradleCameraReset(avIndex,1);
			}  
			@Override
			public void callback(Exception e) {  
				Logger.d(TAG, "设置的复位结果"+isSetSuccess);
			}
		});
	}
	// ***************** 监听事件处理集合 ***************
	@Override
	public void onClick(View v) {

		// A scaled copy of the current frame is taken on every click, whatever was clicked, so
		// update can show the view as it was when the save was clicked.
		Bitmap bitmap = mVedioPlayView.getmFramBitmap();
		if(bitmap!=null&&!bitmap.isRecycled())
			showBitmap = Bitmap.createScaledBitmap( bitmap, saveCradleBitmapWidth,saveCradleBitmapHeight,false);
		// The cast assumes each registered view sits in a ViewGroup; the first switch handles slot
		// backgrounds by their item id and the second handles buttons and popup entries by their
		// own id.
		ViewGroup parent = (ViewGroup) v.getParent();
		switch (parent.getId()) {
		/** 背景跳转事件 */
		case R.id.item_one:
			// For an empty slot (no name and state 100) the rename dialog opens and a save command
			// with state 0 is sent at once, without the loading dialog, and the method returns; a
			// slot with a name or a preset opens the preset popup on that item instead. The other
			// five slots follow the same rule.
			if(v.getId()==R.id.iv_background){
				// Set before either branch, so the immediate save and any later popup choice both
				// act on this slot.
				selectPreNum =  1; 
				if(TextUtils.isEmpty(tv_location_name_one.getText())&&cameraStateOne==100){
					createRenameDialog();
					avSetPresettingBit(selectPreNum, 0);
					return;
				}else{
					showPopupWindowSelectPreState(item_one);				
				}
			}
			break;
		case R.id.item_tow:
			if(v.getId()==R.id.iv_background){
				selectPreNum =  2;
				if(TextUtils.isEmpty(tv_location_name_tow.getText())&&cameraStateTow==100){
					createRenameDialog();
					avSetPresettingBit(selectPreNum, 0);
					return;
				}else{
					showPopupWindowSelectPreState(item_tow);				
				}
			}
			break;
		case R.id.item_three:
			if(v.getId()==R.id.iv_background){
				selectPreNum =  3; 
				if(TextUtils.isEmpty(tv_location_name_three.getText())&&cameraStateThree==100){
					createRenameDialog();
					avSetPresettingBit(selectPreNum, 0);
					return;
				}else{
					showPopupWindowSelectPreState(item_three);				
				}
			}	
			break;
		case R.id.item_four:
			if(v.getId()==R.id.iv_background){
				selectPreNum =  4;
				if(TextUtils.isEmpty(tv_location_name_four.getText())&&cameraStateFour==100){
					createRenameDialog();
					avSetPresettingBit(selectPreNum, 0);
					
					return;
				}else{
					showPopupWindowSelectPreState(item_four);				
				}
			}
			break;
		case R.id.item_five:
			if(v.getId()==R.id.iv_background){
				selectPreNum =  5;
				if(TextUtils.isEmpty(tv_location_name_five.getText())&&cameraStateFive==100){
					createRenameDialog();
					avSetPresettingBit(selectPreNum, 0);
					return;
				}else{
					showPopupWindowSelectPreState(item_five);				
				}
				
			}
			break;
		case R.id.item_six:
			if(v.getId()==R.id.iv_background){
				selectPreNum =  6;
				if(TextUtils.isEmpty(tv_location_name_six.getText())&&cameraStateSix==100){
					createRenameDialog();
					avSetPresettingBit(selectPreNum, 0);
					
					return;
				}else{
					showPopupWindowSelectPreState(item_six);				
				}
			}
			Logger.d(TAG,"图片6点击过后的状态"+cameraStateSix);
			break;

		default:
			break;
		}

		// Background clicks that did not return also reach this switch, but match no case.
		switch (v.getId()) {
		case R.id.iv_replace_all:
			// The dialog is shown before sending; update dismisses it when a reply arrives.
			showDialogLoading();
			// 设置云台的复位
			avSetBackToBegin();
			break;

		case R.id.iv_delete_all:
			// 巡航
			popCruise.showAtLocation(v, Gravity.NO_GRAVITY, getStatusBarHeight()/2, sHeight - popCruise.getHeight() - getStatusBarHeight()/2);
			setBackGroundDark();
			break;
	// 巡航
		// 分档
		case R.id.tv_select_fifting:
			showDialogLoading();
			// Action 1 starts cruising with time 15; the thirty and one-hour entries pass 30 and
			// 60, tv_cruise_one passes time 0, and tv_cruise_no sends action 0.
			avSetCruiseCamera(1, 15);
			popCruise.dismiss();
			break;
		case R.id.tv_select_thirty:
			showDialogLoading();
			avSetCruiseCamera(1, 30);
			popCruise.dismiss();
			break;
		case R.id.tv_select_one_hour:
			showDialogLoading();
			avSetCruiseCamera(1, 60);
			popCruise.dismiss();
			break;
		case  R.id.tv_cruise_one:	
			showDialogLoading();
			avSetCruiseCamera(1, 0);
			popCruise.dismiss();
			break;
		case R.id.tv_cruise_no:
			showDialogLoading();
			avSetCruiseCamera(0, 0);
			popCruise.dismiss();
			break;
		case R.id.tv_cruise_no_action:
			popCruise.dismiss();
			break;
	// 预设位
		case R.id.tv_save_presetting:
			// 保存当前的视图
			showDialogLoading();
			// Saves the camera's current position into the chosen slot; the success callback sets
			// isSettingPre, so update then stores the thumbnail.
			avSetPresettingBit(selectPreNum,0);
			popPre.dismiss();
			break;
		case R.id.tv_turn_presetting:
			// 转到预设位
			popPre.dismiss();
			if(switchLocationSetstate()){
				return;
			}
			showDialogLoading();
			// State 1 turns the camera to the slot; neither flag is set, so update leaves the slot
			// images alone.
			avSetPresettingBit(selectPreNum,1);
			break;
		case R.id.tv_delete_presetting:
			// 删除预设位
			popPre.dismiss();
			if(switchLocationSetstate()){
				return;
			}
			showDialogLoading();
			// State 2 deletes the slot; update clears its picture and marker once the device
			// confirms.
			avSetPresettingBit(selectPreNum,2);
			break;
					
		case R.id.tv_set_location_name:
			// 给预设位命名
			popPre.dismiss();
			// The new name is stored under the slot still held in selectPreNum.
			createRenameDialog();	
			break;
		default:
			break;
		}

	}

	
	/**
	 * 点击后判断状态,没有预设位时提示
	 */
	private boolean switchLocationSetstate(){
		// Returns true, after a toast, only when selectPreNum names a slot still at state 100; -1
		// or any other value returns false, and the caller then sends its command.
		boolean isHaveWarningSet = false;
		switch (selectPreNum) {
		case 1:
			if(cameraStateOne==100){
				isHaveWarningSet = true;
				Toast.makeText(context , context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			if(cameraStateTow==100){
				isHaveWarningSet = true;
				Toast.makeText( context , context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();

			}
			break;
		case 3:
			if(cameraStateThree==100){
				isHaveWarningSet = true;
				Toast.makeText( context , context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			if(cameraStateFour==100){
				isHaveWarningSet = true;
				Toast.makeText( context , context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			if(cameraStateFive==100){
				isHaveWarningSet = true;
				Toast.makeText( context , context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
			}
			break;
		case 6:
			if(cameraStateSix==100){
				isHaveWarningSet = true;
				Toast.makeText( context , context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();

			}
			break;

		default:
			break;
		}
		return isHaveWarningSet;
	}
	
	/**
	 * 创建重命名对话框
	 */
	private void createRenameDialog(){
		final EditText editText = new EditText(mActivity);
		final int nameNum = selectPreNum;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		editText.setHint(R.string.fourm_character_limit);
		editText.setPadding(30, 30, 30, 30);
		new HDAlertDialogBuilder(mActivity)
		.setTitle(R.string.rename)
		.setView(editText)
		.setCancelable(false)
		.setPositiveButton(R.string.give_name_comfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is checked before trimming, so input made only of spaces passes this
				// test and is saved as an empty name, which showLocationName then hides.
				if (TextUtils.isEmpty(editText.getText()) 
						|| editText.getText().equals(context.getString(R.string.fourm_character_limit))){
					Toast.makeText(context, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
				} else {
					String newName = editText.getText().toString().trim();
					// The limit counts characters after trimming: "abcde" is rejected and nothing
					// is saved, while "abcd" is accepted.
					if (newName.length() > 4){
						Toast.makeText(context, R.string.fourm_character_limit , Toast.LENGTH_SHORT).show();
					} else {
						// The name is stored under the slot held in selectPreNum at the moment
						// the dialog was opened.
						saveLocationName(nameNum,newName);
						// setLocationName uses the current selectPreNum, which update may already
						// have reset to -1; showLocationName then reloads all six labels from
						// storage, so the label for nameNum ends up right either way.
						setLocationName(newName);
						showLocationName();
					}
				}
			}
		})
		.setNegativeButton(R.string.give_name_no, null).show();
	}
	
	private void setLocationName(String name){
		// Values outside 1 to 6 change nothing.
		switch (selectPreNum) {
		case 1:
			tv_location_name_one.setText(name);
			tv_location_name_one.setVisibility(View.VISIBLE);
			break;
		case 2:
			tv_location_name_tow.setText(name);
			tv_location_name_tow.setVisibility(View.VISIBLE);
			break;
		case 3:
			tv_location_name_three.setText(name);
			tv_location_name_three.setVisibility(View.VISIBLE);
			break;
		case 4:
			tv_location_name_four.setText(name);
			tv_location_name_four.setVisibility(View.VISIBLE);
			break;
		case 5:
			tv_location_name_five.setText(name);
			tv_location_name_five.setVisibility(View.VISIBLE);
			break;
		case 6:
			tv_location_name_six.setText(name);
			tv_location_name_six.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	/**
	 * 显示等待dialog
	 */
	private void showDialogLoading(){
		// Showing is skipped while the dialog is already up, so repeated commands keep a single
		// dialog.
		if(mProgressDialog!=null&&!mProgressDialog.isShowing())
			    mProgressDialog.show();
	}
	
	/**
	 * 显示预设位操作的popuwindow，显示在底部
	 * @param v
	 */
	private void showPopupWindowSelectPreState(View v){
		// Anchored on the clicked item but positioned from the screen bottom: with sHeight 1920, a
		// popup height of 720 and a status bar of 72, it sits at x 36, y 1164, leaving 36 pixels
		// on both sides and below.
		popPre.showAtLocation(v,Gravity.NO_GRAVITY , getStatusBarHeight()/2, sHeight - popPre.getHeight() - getStatusBarHeight()/2);		
		setBackGroundDark();
	}
	/**
	 * @param setNum 预设位序号
	 * @param setState  0--开始设置 1表示转动  2表示移除当前的记录
	 */
	private void avSetPresettingBit(final int setNum,final int setState){
		// execute stores the result and callback acts on it: success with state 2 or 0 arms
		// isSettingPreDelete or isSettingPre for update, and state 1 arms neither.
		TaskHelper.exec(new TaskHelper.Task() {  
			private boolean isSetSuccess = false;
			@Override
			public void execute() throws Exception {
				isSetSuccess = ControlTask.setCradleCameraPre(avIndex, setState, setNum);
				Logger.d(TAG,"设置预知位"+isSetSuccess+"--"+setState+"--"+setNum);
			}  
			@Override
			public void callback(Exception e) {  
				// On success the loading dialog stays up; update dismisses it when the device's
				// reply arrives.
				if(isSetSuccess){
					Logger.d(TAG, "设置预知位结果"+isSetSuccess);
					if(setState==2){
						isSettingPreDelete = true;
					}
					if(setState==0){
						isSettingPre = true;
					}
				}else{
					// On failure the dialog is dismissed here and a failure toast is shown.
					if(mProgressDialog!=null&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					Toast.makeText(context , context.getString(R.string.cradle_control_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 回调接口，是否在移动镜头
	 * 100、101开始转动(1、-1)，102停止转动
	 */
	@Override
	public void onCradleHeadCameraTouchModle(int touchModle) {
		Logger.d(TAG, "云台手势"+touchModle);
		// 100 and 101 start turning in direction 1 or -1; 102 clears isTouching, which the turn
		// loop checks before each send; other codes are ignored.
		switch (touchModle) {
		case 100:
			turnWithThread(1);
			break;
		case 101:
			turnWithThread(-1);
			break;
		case 102:
			isTouching = false;
			break;
		default:
			break;
		}
	}
	/**
	 * 移动Thread
	 * @param turnFunction
	 */
	private void turnWithThread(final int turnFunction){
		// A second start gesture while a turn is running is ignored, so the direction cannot
		// change until a 102 stops the current thread.
		if(!isTouching){
			isTouching = true;
			// turnThread is assigned before start, so the new thread sees itself as the current
			// one when its loop first checks.
			turnThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop ends when isTouching goes false or turnThread points at another
					// thread. If a stop and a new start both happen during one sleep, isTouching
					// is true again, but this identity check makes the old thread exit instead of
					// sending alongside the new one.
					while(isTouching && Thread.currentThread() == turnThread){
						// The turn command is resent once per second while the gesture lasts;
						// after a stop, up to a second can pass before the thread wakes and exits.
						ControlTask.setCradleCameraTurn(avIndex,turnFunction);
						Logger.d(TAG+"一直", "转动命令"+turnFunction);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			turnThread.start();
		}
		
	}
	
	/**
	 * 设置巡航
	 * @param action 0是停止,1是开始
	 * @param curiseTime 巡航时间
	 */
	private void avSetCruiseCamera(final int action,final int curiseTime){
		TaskHelper.exec(new TaskHelper.Task() {  
			private boolean isSetSuccess = false;
			@Override
			public void execute() throws Exception {
				// The second argument is always 0 from here, and action and time come from
				// onClick's choices; the callback only logs, leaving the dialog to update.
				isSetSuccess = ControlTask.setCradleCameraCruiseManual(avIndex,0,action,curiseTime);
			}  
			@Override
			public void callback(Exception e) {  
				Logger.d(TAG, "设置巡航结果"+isSetSuccess);
			}
		});
	}
	/**
	 * 摄像头转动
	 * @param turnFunction
	 */
	private void avSetRotateCamera(final int turnFunction){
		TaskHelper.exec(new TaskHelper.Task() {  
			private boolean isSetSuccess = false;
			@Override
			public void execute() throws Exception {
				// Sends a single turn command, as one pass of the turnWithThread loop does, and
				// only logs the result.
				isSetSuccess = ControlTask.setCradleCameraTurn(avIndex,turnFunction);
			}  
			@Override
			public void callback(Exception e) {  
				Logger.d(TAG,"摄像头转动的结果"+isSetSuccess);
			}
		});
	}
	/**
	 * 监听有消息返回的接口
	 */
	@Override
	public void update(Observable observable, Object data) {
		Logger.d(TAG, "是否是在预设界面"+isMySelefGet);
		// Only SMsgMptzResp objects are handled, and only while isMySelefGet is true; all other
		// notifications are ignored.
		if (isMySelefGet&&data instanceof AVIOCTRLDEFs.SMsgMptzResp) {
			Logger.d(TAG, ((AVIOCTRLDEFs.SMsgMptzResp)data).result+"");
			int ioType = ((AVIOCTRLDEFs.SMsgMptzResp) data).ioType;
			int result = ((AVIOCTRLDEFs.SMsgMptzResp)data).result;
			int locationState = ((AVIOCTRLDEFs.SMsgMptzResp)data).bitmap;
			Logger.d(TAG, "设置的结果"+isSettingPreDelete+"----"+isSettingPre+"----"+selectPreNum);
			Logger.d(TAG, "ioType"+ioType+"result"+result+"locationState"+locationState);
			switch (result) {
			// 设置失败
			case -1:
				Toast.makeText(context , context.getString(R.string.cradle_control_fail), Toast.LENGTH_SHORT).show();
			break;
			// 设置成功
			case 0:
				// The success toast is suppressed while a turn is in progress, so replies received
				// during turning do not each raise one.
				if(!isTouching)
				Toast.makeText( context , context.getString(R.string.cradle_control_success), Toast.LENGTH_SHORT).show();
			break;
			// 状态正在回归
			case 1:
				Toast.makeText( context , context.getString(R.string.cradle_control_toline), Toast.LENGTH_SHORT).show();
			break;
			// 状态已经制定位置
			case 2:
				Toast.makeText( context , context.getString(R.string.cradle_control_islocation), Toast.LENGTH_SHORT).show();
			break;
			// 正在巡航中
			case 3:
				Toast.makeText( context , context.getString(R.string.cradle_control_iscruising), Toast.LENGTH_SHORT).show();
			break;
			// 复位中
			case 4:
				Toast.makeText( context , context.getString(R.string.cradle_control_isrecting), Toast.LENGTH_SHORT).show();
			break;
			// 调转预智位
			case 5:
				Toast.makeText( context , context.getString(R.string.cradle_control_turn_presetting), Toast.LENGTH_SHORT).show();
			break;
			default:
			break;
			}
			// Any handled response closes the shared dialog, whichever command raised it.
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// An ioType 0x04 reply with a non-negative result finishes the pending save or delete
			// for selectPreNum; the flags and selectPreNum are reset afterwards even when no slot
			// was selected.
			if(result>=0&&ioType==0x04){
				if(selectPreNum>0){
	// 如果是设置预知位
					if(isSettingPre){
						// The view is saved to storage even when showBitmap is null; in that case
						// the switch below is skipped and the slot state stays as it was until a
						// later thumbnail load or bitmask reply.
						mVedioPlayView.saveCradleCurrentView(devUID,selectPreNum);
						if(showBitmap!=null)
	// 设置对应的选中图片
							switch (selectPreNum) {
							case 1:
								cameraStateOne = 0;
								iv_background_one.setImageBitmap(showBitmap);
								iv_select_tag_select_one.setVisibility(View.VISIBLE);
							break;
							case 2:
								cameraStateTow = 0;
								iv_background_tow.setImageBitmap(showBitmap);
								iv_select_tag_select_tow.setVisibility(View.VISIBLE);
							break;
							case 3:
								cameraStateThree = 0;
								iv_background_three.setImageBitmap(showBitmap);
								iv_select_tag_select_three.setVisibility(View.VISIBLE);
							break;
							case 4:
								cameraStateFour = 0;
								iv_background_four.setImageBitmap(showBitmap);
								iv_select_tag_select_four.setVisibility(View.VISIBLE);
							break;
							case 5:
								cameraStateFive = 0;
								iv_background_five.setImageBitmap(showBitmap);
								iv_select_tag_select_five.setVisibility(View.VISIBLE);
							break;
							case 6:
								cameraStateSix = 0;
								iv_background_six.setImageBitmap(showBitmap);
								iv_select_tag_select_six.setVisibility(View.VISIBLE);
							break;
							
							default:
							break;
							}
					}
					if(isSettingPreDelete){
						// Deletes the stored picture, clears the image so the numbered background
						// shows again, and returns the slot to 100.
						ControlPhotos.deleteSureLoactionPicture(devUID, selectPreNum);
						Logger.d(TAG, "设置为空"+selectPreNum);
						// 清除对应的选中图片
							switch (selectPreNum) {
							case 1:
								cameraStateOne = 100;
								iv_background_one.setImageBitmap(null);
								iv_select_tag_select_one.setVisibility(View.GONE);
							break;
							case 2:
								cameraStateTow = 100;
								iv_background_tow.setImageBitmap(null);
								iv_select_tag_select_tow.setVisibility(View.GONE);
							break;
							case 3:
								cameraStateThree = 100;
								iv_background_three.setImageBitmap(null);
								iv_select_tag_select_three.setVisibility(View.GONE);
							break;
							case 4:
								cameraStateFour = 100;
								iv_background_four.setImageBitmap(null);
								iv_select_tag_select_four.setVisibility(View.GONE);
							break;
							case 5:
								cameraStateFive = 100;
								iv_background_five.setImageBitmap(null);
								iv_select_tag_select_five.setVisibility(View.GONE);
							break;
							case 6:
								cameraStateSix = 100;
								iv_background_six.setImageBitmap(null);
								iv_select_tag_select_six.setVisibility(View.GONE);
							break;
								default:
							break;
							}

					}
				}
				isSettingPre = false;
				isSettingPreDelete = false;
				selectPreNum = -1;
			}
			
			/** 获取预设位状态，locationState的每一位对应一个预设位 */
			if(result>=0&&ioType==0x06){
				// locationState is a bitmask in which the bit values 1, 2, 4, 8, 16 and 32 stand
				// for slots 1 to 6. For 5 (binary 101), intToIntegerList gives [1, 4], so slots 1
				// and 3 are marked and the other four are cleared.
				if(locationState>=0){
					// The list keeps the mask's bit values so the checks after the loop can find
					// slots the device no longer has.
					List<Integer> list = new ArrayList<Integer>();
					int[] byteState = intToIntegerList(locationState);
					Logger.d(TAG,"获取到的状态"+locationState+"sss"+byteState.length+"内容"+Arrays.toString(byteState));
					for(int i = 0;i<byteState.length;i++){
						list.add(byteState[i]);
						switch (byteState[i]) {
						case 1:
							// Only a slot at 100 gets the default image; a slot already holding a
							// thumbnail keeps it. Bit values above 32 match no case.
							if(cameraStateOne == 100){
								iv_background_one.setImageResource(R.drawable.cradle_default);
								iv_select_tag_select_one.setVisibility(View.VISIBLE);
								cameraStateOne = 0;
							}
						break;
						case 2:
							if(cameraStateTow == 100){
								iv_background_tow.setImageResource(R.drawable.cradle_default);
								iv_select_tag_select_tow.setVisibility(View.VISIBLE);
								cameraStateTow = 0;
							}
						break;
						case 4:
							if(cameraStateThree == 100){
								iv_background_three.setImageResource(R.drawable.cradle_default);
								iv_select_tag_select_three.setVisibility(View.VISIBLE);
								cameraStateThree = 0;
							}
						break;
						case 8:
							if(cameraStateFour == 100){
								iv_background_four.setImageResource(R.drawable.cradle_default);
								iv_select_tag_select_four.setVisibility(View.VISIBLE);
								cameraStateFour = 0;
							}
						break;
						case 16:
							if(cameraStateFive == 100){
								iv_background_five.setImageResource(R.drawable.cradle_default);
								iv_select_tag_select_five.setVisibility(View.VISIBLE);
								cameraStateFive = 0;
							}
						break;
						case 32:
							if(cameraStateSix == 100){
								iv_background_six.setImageResource(R.drawable.cradle_default);
								iv_select_tag_select_six.setVisibility(View.VISIBLE);
								cameraStateSix = 0;
							}
						break;
						default:
						break;
						}
					}
					// Slots missing from the mask are cleared on screen and their stored pictures
					// deleted, even if a picture had loaded from storage at init.
					if(!list.contains(1)){
						cameraStateOne = 100;
						iv_background_one.setImageBitmap(null);
						iv_select_tag_select_one.setVisibility(View.GONE);
						ControlPhotos.deleteSureLoactionPicture(devUID, 1);
					}
					if(!list.contains(2)){
						cameraStateTow = 100;
						iv_background_tow.setImageBitmap(null);
						iv_select_tag_select_tow.setVisibility(View.GONE);
						ControlPhotos.deleteSureLoactionPicture(devUID, 2);
					}
					if(!list.contains(4)){
						cameraStateThree = 100;
						iv_background_three.setImageBitmap(null);
						iv_select_tag_select_three.setVisibility(View.GONE);
						ControlPhotos.deleteSureLoactionPicture(devUID, 3);
					}
					if(!list.contains(8)){
						cameraStateFour = 100;
						iv_background_four.setImageBitmap(null);
						iv_select_tag_select_four.setVisibility(View.GONE);
						ControlPhotos.deleteSureLoactionPicture(devUID, 4);

					}
					if(!list.contains(16)){
						cameraStateFive = 100;
						iv_background_five.setImageBitmap(null);
						iv_select_tag_select_five.setVisibility(View.GONE);
						ControlPhotos.deleteSureLoactionPicture(devUID, 5);

					}
					if(!list.contains(32)){
						cameraStateSix = 100;
						iv_background_six.setImageBitmap(null);
						iv_select_tag_select_six.setVisibility(View.GONE);
						ControlPhotos.deleteSureLoactionPicture(devUID, 6);
					}
				}
			}
		}
	}
	
	
	// ************** 获取android状态栏高度的 **************
	/**
	 * 获取android手机状态条高度
	 * @return
	 */
	public int getStatusBarHeight(){
		int result = 0;
		// Looks up the platform dimen status_bar_height by name; if no such resource exists, the
		// id is 0 and the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
		if(resourceId > 0){
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	
	private void setBackGroundDark(){
		// Dims the whole activity window to alpha 0.7 while a popup shows; both popups' dismiss
		// listeners set it back to 1.
		WindowManager.LayoutParams lp = ((PlayCurrentViewActivity)context).getWindow().getAttributes();
		lp.alpha =0.7F;
		((PlayCurrentViewActivity)context).getWindow().setAttributes(lp);
	}

	/**
	 * 存入设备的预设位名字
	 * @param nameNum
	 * @param newName
	 */
	private void saveLocationName(int nameNum,String newName){
		SharedPreferences sp = context.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    // The key is the device UID followed by the slot number, so slot 3 is stored under the UID
	    // plus "3", matching what showLocationName reads; commit writes synchronously before the
	    // labels are reloaded.
	    editor.putString(devUID+nameNum, newName);
	    editor.commit();
	}

	/**
	 * 把整数拆成各个为1的位对应的值
	 * @param ind
	 * @return
	 */
    public int[] intToIntegerList(int ind) {
        // The array size is the count of set bits: for 44 (binary 101100) cnt is 3 and the result
        // is [4, 8, 32] in ascending order, and for 0 it is empty.
        int cnt = Integer.bitCount(ind);
        int[] nums = new int[cnt];
        int p  = 0,i = 1;
        // i doubles from 1, and after 1 << 30 the shift makes it negative and the loop stops, so
        // bit 31 is never reached; for a negative input bitCount includes that bit and the last
        // entry stays 0, but update only passes non-negative values.
        while (i > 0 && p < nums.length) {
            if ((ind & i) != 0) {
                nums[p++] = i;
            }
            i <<= 1;
        }
        return nums;
    }
	
}
