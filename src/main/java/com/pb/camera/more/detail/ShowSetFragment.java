/*
 * Screen for a camera's image and indicator settings: contrast, brightness, saturation and
 * sharpness sliders, mirror and flip boxes, wide dynamic range, indicator light, gateway beep and
 * an environment-mode popup. initData sends a batch of get commands on a background task, and the
 * device's replies reach update(), which sets the controls with setUnListenChecked or setProgress.
 * User changes go through the seek bar and checkbox listeners to ControlTask calls on background
 * threads. For most changes the progress dialog is shown first and closed when the matching reply
 * arrives. Slider values and device values differ by DIFF_VALUE in both directions.
 */
package com.pb.camera.more.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.constants.MyContants;
import com.pb.camera.manager.EventManager;
import com.pb.camera.more.MoreActivity;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.PhoneInfoUtils;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.utils.TaskHelper.Task;
import com.pb.camera.view.MyCheckBox;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.tutk.IOTC.AVIOCTRLDEFs.ACCESS_OTA_DEVICE_SET_CONFIG_INFO;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgIdrpengResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMshMIORes;

import java.util.Observable;

public class ShowSetFragment extends BaseSetFragment implements OnSeekBarChangeListener, OnClickListener {

	protected static final String TAG = "ShowSetFragment";

	private PopupWindow popEnvironment;

	private MyCheckedListener mMyCheckedListener;

	private SeekBar mCRSeekBar;
	private SeekBar mBriSeekBar;
	private SeekBar mSatSeekBar;
	private SeekBar mShaSeekBar;

	private MyCheckBox mCBMirror;
	private MyCheckBox mCBRevert;
	private MyCheckBox mCBWideDaymiic;

	private MyCheckBox mCBIndicatorLight;
	private MyCheckBox mCBBeepIndicator;

	private TextView mTVEvn;
	private LinearLayout mLvEvn;

	private boolean mIsMirror;
	private boolean mIsRevert;

	private static int sHeight;
	private static int sWidth;

	/**
	 * Offset between slider progress and device value. Sending adds it and parsing subtracts it,
	 * so progress 22 is sent as 100 and a device value of 128 shows as progress 50.
	 */
	private static final int DIFF_VALUE = 78;

	/**
	 * Indicator light reply result that means the light is off. A result of 0 leaves the checkbox
	 * as it is, and any other result checks it.
	 */
	private static final int INDICATOR_LIGHT_CLOSE_STATUS = 0x09;
	
	private View mRootView;
	private int mContrastRatio;
	private int mBrightness;
	private int mSaturability;
	private int mSharpen;
	/**
	 * Environment mode last requested or reported. It is shown again when a set-environment reply
	 * reports success.
	 */
	private byte mEnviromentValue;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView=inflater.inflate(R.layout.fragment_show_set, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		///必须先创建mRootView,return mRootView最好放在super.onCreateView()下面,否则观察者要最后调用
		return mRootView;
	}
	@Override
	protected void initView() {

		mCRSeekBar = (SeekBar) mRootView.findViewById(R.id.sb_contrast_ratio);
		mBriSeekBar = (SeekBar) mRootView.findViewById(R.id.sb_brightness);
		mSatSeekBar = (SeekBar) mRootView.findViewById(R.id.sb_saturability);
		mShaSeekBar = (SeekBar) mRootView.findViewById(R.id.sb_sharpen);

		mCBMirror = (MyCheckBox) mRootView.findViewById(R.id.cb_mirror);
		mCBRevert = (MyCheckBox) mRootView.findViewById(R.id.cb_revert);
		mCBWideDaymiic = (MyCheckBox) mRootView.findViewById(R.id.cb_wideDynamic);

		mCBIndicatorLight = (MyCheckBox) mRootView.findViewById(R.id.cb_indicator_light);
		mCBBeepIndicator = (MyCheckBox) mRootView.findViewById(R.id.cb_indicator_beep);
		mTVEvn = (TextView) mRootView.findViewById(R.id.tv_enviroment);
		mLvEvn = (LinearLayout) mRootView.findViewById(R.id.lv_env);
		
		mTVEvn.setOnClickListener(this);
		// The popup is built once here, and its four item clicks come back to onClick.
		showEnvironmentPopupwind();// 创建环境选择弹窗

		View gatewayBeepIndicator = mRootView.findViewById(R.id.lv_beep_indicator);
		// The beep row is shown only when devType is a gateway camera.
		gatewayBeepIndicator.setVisibility(DeviceType.isGateCamera(devType) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 先监听当前的ivedeomode
	 * 再监听环境参数
	 */
	@Override
	public void initData() {
		// A second call does nothing. The flag is set right after the task is scheduled, not after
		// the device replies.
		if (isInited) {
			Logger.d(TAG, "alread inited does't init anymore");
			return;
		}

		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
		TaskHelper.exec(new Task() {
			boolean result;

			@Override
			public void execute() throws Exception {
				progressGettingInfo();
				// Only the video-mode result decides success. If the first try fails, avIndex is
				// reloaded from ConnectManager's map for uID, and both gets are sent once more on
				// the new index.
				result = ControlTask.getVideoMode(avIndex);
				ControlTask.getIndicatorLightStatus(avIndex);
				if (!result) {
					avIndex = Integer.parseInt(ConnectManager.getConnectmanager().mAvIndexMap.get(uID));
					result = ControlTask.getVideoMode(avIndex);
					ControlTask.getIndicatorLightStatus(avIndex);
				}

				Logger.d(TAG, "start send get Info Command");
				// These gets are sent whether or not the video-mode get succeeded. Their replies
				// arrive later through update().
				ControlTask.getEnviroment(avIndex);

				ControlTask.GetVideoSet(avIndex);
				ControlTask.getResolution(avIndex);
				ControlTask.getGatewayBeepIndicator(avIndex);
				Logger.d(TAG, "end send get Info Command");

			}

			@Override
			public void callback(Exception e) {
				// Only a failure closes the dialog here and removes message 1 from mHandler. On
				// success the dialog is closed when the video-mode reply reaches update().
				if (!result) {
					Toast.makeText(getActivity(), R.string.get_failed, Toast.LENGTH_SHORT).show();
					Assert.notNull(mProgressDialog);
					mProgressDialog.dismiss();
					mHandler.removeMessages(1);
				}

				Logger.d(TAG, result ? "Success" : "Failed");

			}
		});
		Logger.d(TAG, "init over you can do something else");
		isInited = true;
	}

	@Override
	protected void initListener() {
		mMyCheckedListener = new MyCheckedListener();
		mCBMirror.setOnCheckedChangeListener(mMyCheckedListener);
		mCBRevert.setOnCheckedChangeListener(mMyCheckedListener);
		mCBWideDaymiic.setOnCheckedChangeListener(mMyCheckedListener);

		mCRSeekBar.setOnSeekBarChangeListener(this);

		mCBIndicatorLight.setOnCheckedChangeListener(mMyCheckedListener);

		mBriSeekBar.setOnSeekBarChangeListener(this);
		mSatSeekBar.setOnSeekBarChangeListener(this);
		mShaSeekBar.setOnSeekBarChangeListener(this);

		mCBBeepIndicator.setOnCheckedChangeListener(mMyCheckedListener);

		mLvEvn.setOnClickListener(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// A failed-init event seen while isIniting calls initData again. That call returns at once
		// if isInited is already set.
		if(data instanceof EventManager.InitFallEvent&&isIniting){
			initData();
		}
		
		super.update(observable, data);

		if (data instanceof SMsgAVIoctrlGetVideoModeResp) {
			// Mode encoding matches setAVMode: 1 is flip, 2 is mirror and 3 is both. Mode 0 or any
			// other value leaves the boxes unchanged.
			switch ((((SMsgAVIoctrlGetVideoModeResp) data).mode)) {
			case 1:

				mCBRevert.setUnListenChecked(true);
				
				break;
			case 2:

				mCBMirror.setUnListenChecked(true);
				
				break;
			case 3:

				mCBRevert.setUnListenChecked(true);
				mCBMirror.setUnListenChecked(true);
				
				break;

			default:
				break;
			}

			// The video-mode reply ends the initial load.
			mProgressDialog.dismiss();
			setIsIniting(false);
			setInited();
		}
		if (data instanceof SMsgAVIoctrlGetEnvironmentResp) {
			mEnviromentValue = ((SMsgAVIoctrlGetEnvironmentResp) data).mode;
			updateEnviromentShow(mEnviromentValue);
		}

		if (data instanceof SMsgAVIoctrlSetEnvironmentResp) {
			// On success the label shows the mode stored by setEnvironmentModes. The popup and the
			// dialog are closed whatever the result.
			if (((SMsgAVIoctrlSetEnvironmentResp) data).result == 0)
				updateEnviromentShow(mEnviromentValue);
			popEnvironment.dismiss();
			mProgressDialog.dismiss();
		}

		if (data instanceof SMsgAVIoctrlSetVideoModeResp) {
			
			mProgressDialog.dismiss();
			mHandler.removeMessages(0);
			// A nonzero result means the device refused the mode. The checkboxes are not rolled
			// back.
			if (((SMsgAVIoctrlSetVideoModeResp) data).result != 0) {
				Toast.makeText(getActivity(), R.string.set_failed, Toast.LENGTH_SHORT).show();
			}

		}
		if (data instanceof SMshMIORes) {
			
			mProgressDialog.dismiss();

			// For example, result 0x09 unchecks the light, 0 changes nothing, and 5 checks it.
			if (((SMshMIORes) data).result != INDICATOR_LIGHT_CLOSE_STATUS && ((SMshMIORes) data).result != 0) {
				mCBIndicatorLight.setUnListenChecked(true);
			}else if (((SMshMIORes) data).result == INDICATOR_LIGHT_CLOSE_STATUS) {
				mCBIndicatorLight.setUnListenChecked(false);
			}
		}

		if (data instanceof ACCESS_OTA_DEVICE_SET_CONFIG_INFO) {
			
			mProgressDialog.dismiss();
			mHandler.removeMessages(0);
			// The config reply's detail string is split on ';' and parsed off the UI thread. The
			// sliders are updated in the callback.
			setIsIniting(true);
			TaskHelper.exec(new Task() {

				boolean isWDOpen;

				@Override
				public void execute() throws Exception {
					String[] infos = ((ACCESS_OTA_DEVICE_SET_CONFIG_INFO) data).detail.split(";");

					// 最后一项不解析
					for (int i = infos.length - 2; i >= 0; i--) {
						String info = infos[i];
						//会有EOF
						if (info == null) {
							continue;
						}
						
						// Keys are matched by substring in this order, so an entry is assigned to
						// the first key name it contains.
						if (info.contains("sharpness")) {
							mSharpen = Integer.parseInt(info.split("=")[1]) - DIFF_VALUE;
						} else if (info.contains("contrast")) {
							mContrastRatio = Integer.parseInt(info.split("=")[1]) - DIFF_VALUE;
						} else if (info.contains("saturation")) {
							mSaturability = Integer.parseInt(info.split("=")[1]) - DIFF_VALUE;
						} else if (info.contains("brightness")) {
							mBrightness = Integer.parseInt(info.split("=")[1]) - DIFF_VALUE;
						} else if (info.contains("bEnableWdr")) {
							// Any nonzero bEnableWdr value counts as on.
							int status = Integer.parseInt(info.split("=")[1]);
							isWDOpen = status != 0;
						}
					}
				}

				@Override
				public void callback(Exception e) {
					// A key missing from the reply leaves its field, and so its slider, at the
					// previous value.
					mSatSeekBar.setProgress(mSaturability);
					mCRSeekBar.setProgress(mContrastRatio);
					mBriSeekBar.setProgress(mBrightness);
					mShaSeekBar.setProgress(mSharpen);
					mCBWideDaymiic.setUnListenChecked(isWDOpen);

				}
			});
		}

		if (data instanceof SMsgIdrpengResp) {
			mHandler.removeMessages(0);
			mProgressDialog.dismiss();
			// Only type 2 replies set the beep box, which is checked when datas[0] equals 1.
			if (((SMsgIdrpengResp) data).type == 2)
				mCBBeepIndicator.setUnListenChecked(((SMsgIdrpengResp) data).datas[0] == 1);
		}
	}

	@Override
	public void onTouch(MotionEvent event) {
		event.getAction();
	}

	/**
	 * Only modes 0 to 3 have labels. Any other byte leaves the current text in place.
	 */
	private void updateEnviromentShow(byte mode) {
		switch (mode) {
		// 户内
		case 0:
			mTVEvn.setText(R.string.envir_in_standard_text);
			break;
		// 户内高频
		case 1:
			mTVEvn.setText(R.string.envir_in_high_text);
			break;
		// 户外
		case 2:
			mTVEvn.setText(R.string.envir_out_text);
			break;
		// 弱光
		case 3:
			mTVEvn.setText(R.string.night_optimization);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_enviroment:
			// The background is dimmed unless both the brand and the model match that one phone.
			// The popup's dismiss listener undims it.
			if (!PhoneInfoUtils.getBrand().equals("Huawei") || !PhoneInfoUtils.getModel().equals("HUAWEI MT7-TL10")) {
				((MoreActivity) getActivity()).setBackGroundDark(true);
			}
			popEnvironment.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_environment_model_indoor:
			// Each popup item sends its mode and undims the background. The popup itself closes
			// when the set-environment reply arrives.
			setEnvironmentModes(0);
			((MoreActivity) getActivity()).setBackGroundDark(false);
			break;
		case R.id.tv_environment_model_indoor_high:
			setEnvironmentModes(1);
			((MoreActivity) getActivity()).setBackGroundDark(false);
			break;
		case R.id.tv_environment_model_outdoor:
			setEnvironmentModes(2);
			((MoreActivity) getActivity()).setBackGroundDark(false);
			break;
		case R.id.tv_environment_model_night:
			setEnvironmentModes(3);
			((MoreActivity) getActivity()).setBackGroundDark(false);
			break;
		default:
			break;
		}
	}

	public void setEnvironmentModes(final int value) {
		// The value is stored before sending so that the reply handler can display it.
		mEnviromentValue = (byte) value;
		mProgressDialog.show();

		progressSetting();
		TaskHelper.exec(new Runnable() {
			public void run() {
				ControlTask.setEnviroment(avIndex, (byte) value);
			}
		});

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * Sends name and value through ControlTask.upLoadAvSet on a background task and closes the
	 * dialog when the task finishes, whether or not it succeeded.
	 */
	private  void  uploadAvSet(final int i, final String name,final int value) {
	
		mProgressDialog.show();

		progressSetting();
		TaskHelper.exec(new Task() {
			@Override
			public void execute() throws Exception {
				ControlTask.upLoadAvSet(avIndex, name,value);
				
			}

			@Override
			public void callback(Exception e) {
				mProgressDialog.dismiss();
			}

		});
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The setting is sent only when the finger is released, as "type=value" with the offset
		// added. For example, brightness progress 22 sends BRIGHTNESS=100. The field is updated
		// but no progress dialog is shown.
		int progress = seekBar.getProgress();
		int value = progress + DIFF_VALUE;
		String type = null;
		switch (seekBar.getId()) {
		case R.id.sb_contrast_ratio:
			mContrastRatio = progress;
			type = MyContants.CONTRAST;
			break;
		case R.id.sb_brightness:
			mBrightness = progress;
			type = MyContants.BRIGHTNESS;
			break;
		case R.id.sb_saturability:
			mSaturability = progress;
			type = MyContants.SATURATION;
			break;
		case R.id.sb_sharpen:
			mSharpen = progress;
			type = MyContants.SHARPNESS;
			break;
		default:
			break;
		}
		ControlTask.sendDynamic(avIndex, type + "=" + value);
	}

	/**
	 * @param activity
	 * @return 状态栏高度
	 */
	private static int getStatusBarHeight(Activity activity) {
		// Reads the platform's status_bar_height dimension. It returns 0 when the resource is not
		// found.
		int result = 0;
		int resourceId = activity.getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * @param activity
	 * @return 屏幕宽度
	 */
	private static int getWidth(Activity activity) {
		// Besides returning the width, this also stores the display height in sHeight.
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		sWidth = wm.getDefaultDisplay().getWidth();
		sHeight = wm.getDefaultDisplay().getHeight();
		return sWidth;
	}

	private void showEnvironmentPopupwind() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPopE = mLayoutInflater.inflate(
				R.layout.popupwind_select_environment, null);

		// The notice line is hidden in this screen's copy of the popup.
		viewPopE.findViewById(R.id.tv_notice).setVisibility(View.GONE);

		viewPopE.findViewById(R.id.tv_environment_model_indoor)
				.setOnClickListener(this);
		viewPopE.findViewById(R.id.tv_environment_model_indoor_high)
				.setOnClickListener(this);
		viewPopE.findViewById(R.id.tv_environment_model_outdoor)
				.setOnClickListener(this);
		viewPopE.findViewById(R.id.tv_environment_model_night)
				.setOnClickListener(this);
		// Width and height come from dimension resources, truncated to int.
		popEnvironment = new PopupWindow(viewPopE, (int) getResources()
				.getDimension(R.dimen.popWindowWidth), (int) getResources()
				.getDimension(R.dimen.popWindowHeight));

		popEnvironment.setAnimationStyle(R.style.popwinwenvironment_anim_style);
		// Outside touch and focus let a tap outside the popup close it, which runs the dismiss
		// listener below.
		popEnvironment.setOutsideTouchable(true);
		popEnvironment.setFocusable(true);

		popEnvironment.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				((MoreActivity) getActivity()).setBackGroundDark(false);
			}
		});
		popEnvironment.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * One listener serves all five checkboxes and tells them apart by view id.
	 */
	class MyCheckedListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_wideDynamic:
				TaskHelper.exec(new Runnable() {
					public void run() {
						// Wide dynamic range is sent as bEnableWdr=1 or 0, the same key that
						// update() parses. No progress dialog is shown for it.
						String isOpenMsg="bEnableWdr="+(isChecked ? 1 : 0);
						ControlTask.sendDynamic(avIndex,isOpenMsg );
					}
				});

				break;
			case R.id.cb_mirror:
			case R.id.cb_revert:
				mProgressDialog.show();

				progressSetting();
				// The mode is computed from both boxes' current states, not from isChecked alone.
				// For example, checking mirror while flip is already checked sends 3, and clearing
				// both sends 0.
				mIsMirror = isChecked;
				if (mCBMirror.isChecked() && mCBRevert.isChecked()) {
					setAVMode(avIndex, (byte) 3);
				} else if (!mCBMirror.isChecked() && mCBRevert.isChecked()) {
					setAVMode(avIndex, (byte) 1);
				} else if (mCBMirror.isChecked() && !mCBRevert.isChecked()) {
					setAVMode(avIndex, (byte) 2);
				} else {
					setAVMode(avIndex, (byte) 0);
				}
				break;
			case R.id.cb_indicator_light:
				mProgressDialog.show();

				progressSetting();
				TaskHelper.exec(new Runnable() {				
					@Override
					public void run() {
						// The reply comes back as SMshMIORes and is handled in update().
						ControlTask.openIndicatorLight(avIndex, isChecked);
					}
				});
				break;
			case R.id.cb_indicator_beep:
				mProgressDialog.show();

				progressSetting();
				TaskHelper.exec(new Runnable() {
					public void run() {
						// The reply is expected as an SMsgIdrpengResp, which update() applies when
						// its type is 2.
						ControlTask.setGatewayBeepIndicator(avIndex, isChecked);
					}
				});
				break;
			default:
				break;
			}
		}

		/**
		 * The avIndex parameter shadows the field. The mode byte uses the same encoding that
		 * update() reads back from the video-mode reply.
		 */
		private void setAVMode(final int avIndex, final byte model) {
			mProgressDialog.show();

			progressSetting();
			TaskHelper.exec(new Runnable() {
				public void run() {
					ControlTask.setVideoMode(avIndex, model);
				}
			});
		}
	}
}
