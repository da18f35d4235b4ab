/*
 * Builds the user settings screen: it shows the bound phone number in masked form, syncs the alarm
 * switch with a remote setting, opens other account screens, handles logout and shows a badge when
 * feedback replies exist. It also runs a location panel whose master switch starts and stops
 * MyService in either GPS mode or Wi-Fi mode. onCreateView runs initView and then initData, and
 * initData reads saved preferences and the running-service list to restore the panel. All code
 * paths share the "itisforlife" preferences, where "locationinfo" stores the active mode ("0" off,
 * "1" GPS, "2" Wi-Fi) and "locationinfogps"/"locationinfowifi" store each mode's reference value.
 * Two int flags mirror which mode this screen last started.
 */
package com.pb.camera.fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.LogInActivity;
import com.pb.camera.MyDetail.AboutActivity;
import com.pb.camera.MyDetail.BindPhoneActivity;
import com.pb.camera.MyDetail.CameraAlbumActivity;
import com.pb.camera.MyDetail.ChangePasswordActivity;
import com.pb.camera.MyDetail.ShareActivity;
import com.pb.camera.R;
import com.pb.camera.ResetGesturePasswordActivity;
import com.pb.camera.TalkActivity;
import com.pb.camera.application.App;
import com.pb.camera.bean.FeedBackReply;
import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.jph.activity.LocationUtil;
import com.pb.camera.jph.activity.MyService;
import com.pb.camera.mvp.feedback.FeedbackModule;
import com.pb.camera.roommanager.DeviceManagerUtils;
import com.pb.camera.roommanager.ExistApp;
import com.pb.camera.selectroom.spinner.AbstractSpinerAdapter;
import com.pb.camera.selectroom.spinner.SpinerPopWindow;
import com.pb.camera.setwifi.WifiAdmin;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.MyCheckBox;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One object acts as click listener, checkbox listener, popup item listener and location callback,
 * so every handler below dispatches on the view id or the callback type.
 */
public class MyFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbstractSpinerAdapter.IOnItemSelectListener, LocationUtil.LocationHelper {
	private static final String TAG = "MyFragment";
	private View mRootView;
	private Intent intent;
	private MyCheckBox mCBWarningSet;
	private TextView mTvBindNumber;
	private App mApp = App.getInstance();
	private ProgressDialog mProgressDialog;
	private LinearLayout mLlNoWarnSet;
	private LinearLayout ll_use_phone_check;
	private WifiAdmin mWifiAdmin;
	/**
	 * Raw scan results fetched together with mWifiNamesList in refreshAvailableWifi. onItemClick
	 * indexes both with the popup position.
	 */
	private List<ScanResult> mListScanResult;
	private SpinerPopWindow mSpinerPopWindow;
	private EditText et_location_wifi_name;
	private List<String> mWifiNamesList;
	/**
	 * Scan result matching the last popup pick. It is only written here.
	 */
	private ScanResult mScanResult;
	private LocationManager locationManager;

	private LocationUtil locationUtil;
	private LinearLayout ll_all_loaction_set;
	private LinearLayout ll_gps_set_model;
	private TextView tv_location_gps;
	private ImageView iv_location_gps;
	private ImageView iv_location_wifi;
	private TextView tv_location_wifi;
	private LinearLayout ll_wifi_set_model;
	private LinearLayout ll_bottom;
	private MyCheckBox cb_open_set_model;
	/**
	 * 0 or 1: set to 1 when GPS mode is started or restored from a stored "1". The start paths
	 * reset the other flag, so only one mode is marked on at a time.
	 */
	private int gpsSeviceNum = 0;
	/**
	 * Wi-Fi counterpart of gpsSeviceNum: becomes 1 in startWifiService or when a stored "2" is
	 * restored.
	 */
	private int wifiSeviceNum = 0;
	private LinearLayout mFeedbackLinear;
	private ImageView mImageViewFeedBack;
	private FeedbackModule feedbackModule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run first, because initData writes to views that initView looks up.
		initView();
		initData();
		return mRootView;
	}

	private void initView() {
		mRootView = View.inflate(getActivity(), R.layout.fragment_my, null);
		mRootView.findViewById(R.id.ll_set_bind_number).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_change_password).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_photo_album).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_share_list).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_about).setOnClickListener(this);
		mRootView.findViewById(R.id.btn_cancel_login).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_change_gesture_password).setOnClickListener(this);
		mCBWarningSet = (MyCheckBox) mRootView.findViewById(R.id.cb_warning_set);
		mTvBindNumber = (TextView) mRootView.findViewById(R.id.tv_phone_number);
		mProgressDialog = new ProgressDialog(getActivity(), false);
		mLlNoWarnSet = (LinearLayout) mRootView.findViewById(R.id.ll_no_warn_set);
		// Falls back to the "none" string when no mobile is known. Only an 11-character value is
		// masked, e.g. "12345678901" becomes "123****8901". Other lengths are shown unchanged.
		String mobile = ((mApp.getMobile() != null) ? mApp.getMobile() : getActivity().getString(R.string.none));
		if (mobile.length() == 11) {
			mobile = TextUtils.substring(mobile, 0, 3) + "****" + TextUtils.substring(mobile, 7, 11);
		}
		mCBWarningSet.setOnCheckedChangeListener(this);
		mTvBindNumber.setText(mobile);
		ll_use_phone_check = (LinearLayout) mRootView.findViewById(R.id.ll_use_phone_check);
		// Must run after mLlNoWarnSet is assigned above, since it sets that row's visibility.
		judgeShowWarnSet();


		ll_all_loaction_set = (LinearLayout) mRootView.findViewById(R.id.ll_all_loaction_set);
		ll_bottom = (LinearLayout) mRootView.findViewById(R.id.ll_bottom);
		ll_gps_set_model = (LinearLayout) mRootView.findViewById(R.id.ll_gps_set_model);
		ll_wifi_set_model = (LinearLayout) mRootView.findViewById(R.id.ll_wifi_set_model);
		cb_open_set_model = (MyCheckBox) mRootView.findViewById(R.id.cb_open_set_model);

		tv_location_gps = (TextView) mRootView.findViewById(R.id.tv_location_gps);
		tv_location_wifi = (TextView) mRootView.findViewById(R.id.tv_location_wifi);
		iv_location_gps = (ImageView) mRootView.findViewById(R.id.iv_location_gps);
		iv_location_wifi = (ImageView) mRootView.findViewById(R.id.iv_location_wifi);

		mFeedbackLinear = (LinearLayout) mRootView.findViewById(R.id.ll_feedback);
		mImageViewFeedBack = (ImageView) mRootView.findViewById(R.id.iv_feedback);
		// The feedback badge starts hidden. getFeedBack reveals it when replies arrive.
		mImageViewFeedBack.setVisibility(View.INVISIBLE);

		mFeedbackLinear.setOnClickListener(this);

		cb_open_set_model.setOnCheckedChangeListener(this);
		iv_location_gps.setOnClickListener(this);
		iv_location_wifi.setOnClickListener(this);
		ll_gps_set_model.setOnClickListener(this);
		ll_wifi_set_model.setOnClickListener(this);

		// The popup is created once and reused. refreshAvailableWifi fills it before each showing.
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		mSpinerPopWindow.setItemListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The fragment is shown and hidden rather than recreated, so the camera row and phone
		// number are refreshed here to pick up a number bound meanwhile.
		super.onHiddenChanged(hidden);
		judgeShowWarnSet();
		String mobile = ((mApp.getMobile() != null) ? mApp.getMobile() : getActivity().getString(R.string.none));
		if (mobile.length() == 11) {
			mobile = TextUtils.substring(mobile, 0, 3) + "****" + TextUtils.substring(mobile, 7, 11);
		}
		mTvBindNumber.setText(mobile);

		// Feedback is only refetched when the screen becomes visible, not when it is hidden.
		if (!hidden) {
			getFeedBack();
		}

	}

	/**
	 * Shows the warning-setting row only when at least one gate camera exists. A null or empty
	 * list hides it.
	 */
	private void judgeShowWarnSet() {
		boolean searchResult = false;
		if (DeviceManagerUtils.getAllGateCamera() != null && DeviceManagerUtils.getAllGateCamera().size() > 0) {
			searchResult = true;
		}
		mLlNoWarnSet.setVisibility(searchResult ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		Context context = getActivity();
		// A fresh Intent per click. Some branches replace it with a constructed one.
		intent = new Intent();
		switch (view.getId()) {
			case R.id.ll_set_bind_number:
				Logger.d(TAG, "go to bind number");
				intent.setClass(context, BindPhoneActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_change_password:
				Logger.d(TAG, "change password");
				intent.setClass(context, ChangePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_change_gesture_password:
				Bundle bundle = new Bundle();
				bundle.putString("whereFrom", "reset");
				intent = new Intent(getContext(), ResetGesturePasswordActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ll_photo_album:
				intent.setClass(context, CameraAlbumActivity.class);
				startActivity(intent);
				Logger.d(TAG, "scan the photo album");
				break;
			case R.id.ll_share_list:
				intent.setClass(context, ShareActivity.class);
				startActivity(intent);
				Logger.d(TAG, "go to the share list");
				break;

			case R.id.ll_gps_set_model:
				// A tap on the GPS row while GPS mode is active is refused. The user must switch
				// the mode off first before setting a new reference point.
				if (gpsSeviceNum != 0) {
					Toast.makeText(context, context.getResources().getString(R.string.notice_stop_mysevice), Toast.LENGTH_LONG).show();
					return;
				}


				// The tap only stops here when both fine and coarse permissions are denied. Either
				// one alone lets the dialog open.
				if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(context, context.getResources().getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
					return;
				}
				createLocationGpsDialog();
				break;
			case R.id.iv_location_gps:
				// Tapping the GPS icon with no stored reference point opens the setup dialog
				// instead of toggling the mode.
				if (TextUtils.isEmpty(tv_location_gps.getText())) {
					if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(context, context.getResources().getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
						return;
					}
					createLocationGpsDialog();
					return;
				}

				//判断是否有gps定位是否打开
				if (locationManager == null) {
					locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				}
				// Toggling needs the GPS provider enabled. Otherwise the tap ends with a toast and
				// no state changes.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Toast.makeText(context, context.getResources().getString(R.string.no_location_gps_notice), Toast.LENGTH_LONG)
							.show();
					return;
				}


				// The icon toggles: a 0 flag starts GPS mode and a nonzero flag stops it.
				if (gpsSeviceNum == 0) {
					if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(context, context.getResources().getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
						return;
					}


					if (TextUtils.isEmpty(tv_location_gps.getText())) {
						Toast.makeText(context, context.getResources().getString(R.string.gps_location_set_notice), Toast.LENGTH_LONG).show();
						return;
					}
					if (locationUtil == null) {
						locationUtil = new LocationUtil(getActivity(), this);
					}
					// The current fix is formatted exactly like the stored reference, "lat,lon",
					// and compared as text. For example, "30.5,114.3" equals a stored
					// "30.5,114.3", but any digit difference reopens the dialog. A null fix skips
					// the check.
					Location locationSet = locationUtil.getLocationSet();
					if (locationSet != null) {
						final double latitude = locationSet.getLatitude();
						final double longitude = locationSet.getLongitude();
						String info = latitude + "," + longitude;
						String locationinfogps = getActivity().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("locationinfogps", "");
						Logger.d(TAG, "定位到的信息经度" + info + "保存的基准位置" + locationinfogps);
						if (!locationinfogps.equals(info)) {
							Toast.makeText(getActivity(), context.getResources().getString(R.string.gps_location_set_notice_reset), Toast.LENGTH_LONG).show();
							createLocationGpsDialog();
							return;
						}
					}
					// Wi-Fi mode is stopped first so that one MyService instance is restarted with
					// the GPS extra.
					if (wifiSeviceNum == 1) {
						wifiSeviceNum = 0;
						iv_location_wifi.setImageResource(R.drawable.location_no_select);
						stopMyService();
					}

					// Extra "0" starts the service in GPS mode. The stored mode "1" lets
					// myServiceIsRunning restore this icon later.
					startMyService("0");
					iv_location_gps.setImageResource(R.drawable.location_on_select);

					gpsSeviceNum++;


					saveServiceState("1");

				} else {
					// Stopping clears the flag and stores "0", so a restart of the screen shows
					// GPS mode off.
					stopMyService();
					iv_location_gps.setImageResource(R.drawable.location_no_select);
					gpsSeviceNum = 0;
					saveServiceState("0");
				}

				break;
			case R.id.ll_wifi_set_model:

				// The permission request is asynchronous. The code below proceeds without waiting
				// for the answer.
				isHaveLocationPermission();
				if (wifiSeviceNum != 0) {
					Toast.makeText(context, context.getResources().getString(R.string.notice_stop_mysevice), Toast.LENGTH_LONG).show();
					return;
				}

				// The dialog is only offered when Wi-Fi is available, since it pre-fills the
				// current network name.
				if (isWifiConnected(getActivity())) {
					createLocationWifiDialog();
				} else {
					Toast.makeText(getActivity(), getString(R.string.wifi_is_not_used), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.iv_location_wifi:

				isHaveLocationPermission();
				// With no stored network name, the icon opens the setup dialog, or shows a toast
				// when Wi-Fi is unavailable, and does nothing else.
				if (TextUtils.isEmpty(tv_location_wifi.getText())) {
					if (isWifiConnected(getActivity())) {
						createLocationWifiDialog();
					} else {
						Toast.makeText(getActivity(), getString(R.string.wifi_is_not_used), Toast.LENGTH_LONG).show();
					}
					return;
				}
				if (TextUtils.isEmpty(tv_location_wifi.getText())) {
					Toast.makeText(context, context.getResources().getString(R.string.wifi_location_set_notice), Toast.LENGTH_LONG).show();
					return;
				}

				// Both directions of the toggle require Wi-Fi availability. When it is
				// unavailable, a running Wi-Fi mode cannot be switched off from this icon.
				if (isWifiConnected(getActivity())) {
					if (wifiSeviceNum == 0) {
						startWifiService();
					} else {
						stopMyService();
						iv_location_wifi.setImageResource(R.drawable.location_no_select);
						wifiSeviceNum = 0;
						saveServiceState("0");
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.wifi_is_not_used), Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.ll_feedback:
				Intent intent1 = new Intent(getActivity(), TalkActivity.class);
				startActivity(intent1);
				break;
			case R.id.ll_about:
				intent = new Intent(getContext(), AboutActivity.class);
				startActivity(intent);
				Logger.d(TAG, "go to the about activity");
				break;
			case R.id.btn_cancel_login:
				// Logout asks for confirmation. The positive button does all the work and Cancel
				// just closes the dialog.
				new HDAlertDialogBuilder(getActivity())
						.setTitle(R.string.quit_login_title)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								intent = new Intent(getContext(), LogInActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("whereFrom", "restart");
								intent.putExtras(bundle);
								// CLEAR_TOP brings an existing login screen forward and drops the
								// activities above it in the task.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								// Putting null for a key removes it from SharedPreferences. Later
								// reads of these keys return their defaults, e.g. "" in
								// showLocationWillSet.
								SharedPreferences pre = getActivity().getSharedPreferences("itisforlife", getActivity().MODE_PRIVATE);
								SharedPreferences.Editor editor = pre.edit();
								editor.putString("account", null);
								editor.putString("password", null);
								editor.putString("gesture", null);
								editor.putString("openid", null);
								editor.putString("email", null);
								editor.putString("userid", null);
								editor.putString("mobile", null);
								editor.putString("locationinfo", null);
								editor.putString("locationinfogps", null);
								editor.putString("locationinfowifi", null);
								editor.commit();


								if (mWifiAdmin != null) {
									// Only unregistered when the Wi-Fi helper was created, which
									// happens in initData.
									mWifiAdmin.unregister();
								}
								// Stops location tracking so it does not keep running for a
								// logged-out account.
								stopMyService();
								//清空密码管理中的密码。
								DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.clear();

								getActivity().finish();
								// Runs after finish() on this fragment's activity.
								ExistApp.quiteAccount();


							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
				break;
		}
	}

	/**
	 * The stored value is the active mode: "0" off, "1" GPS, "2" Wi-Fi. commit() writes
	 * synchronously, so a following read sees it.
	 */
	private void saveServiceState(String state) {
		SharedPreferences pres = getActivity().getSharedPreferences("itisforlife", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editors = pres.edit();
		editors.putString("locationinfo", state);
		editors.commit();

	}


	/**
	 * The chosen network name becomes the Wi-Fi reference. Confirming stores it and starts Wi-Fi
	 * mode at once.
	 */
	private void createLocationWifiDialog() {
		HDAlertDialogBuilder gpsBuilder = new HDAlertDialogBuilder(getActivity());
		gpsBuilder.setTitle(R.string.location_dialog_title_wifi);
		View viewWifi = View.inflate(getActivity(), R.layout.dialog_location_wifi, null);
		et_location_wifi_name = (EditText) viewWifi.findViewById(R.id.et_location_wifi_name);
		ImageButton ib_dropdown_location = (ImageButton) viewWifi.findViewById(R.id.ib_dropdown_location);
		gpsBuilder.setView(viewWifi);

		gpsBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores and displays whatever text is in the field, then starts Wi-Fi mode, which
				// still checks that Wi-Fi is available.
				if (et_location_wifi_name.getText() != null) {
					tv_location_wifi.setText(et_location_wifi_name.getText());
					SharedPreferences pre = getActivity().getSharedPreferences("itisforlife", getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					editor.putString("locationinfowifi", et_location_wifi_name.getText().toString());
					editor.commit();
					startWifiService();
				}
			}
		});
		gpsBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If no location service is running after cancelling, the panel is collapsed and
				// the master switch is unchecked again, undoing the switch-on that opened this
				// dialog.
				boolean serviceWork = isServiceWork(getActivity(), "com.pb.camera.jph.activity.MyService");
				if (!serviceWork) {
					stopShowLocationSelector();
					cb_open_set_model.setUnListenChecked(false);
				}

			}
		});
		AlertDialog alertDialog = gpsBuilder.create();
		alertDialog.show();
		// Each dropdown tap reads the latest scan list before showing the popup, so newly found
		// networks appear.
		ib_dropdown_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshAvailableWifi();
				showSpinWindow();
				Logger.d(TAG, "点击了选择WIFI");
			}
		});
		// mWifiAdmin is created in setDefalutWifi during initData. This dialog therefore depends
		// on initData having run.
		WifiInfo wifiInfo = mWifiAdmin.getmWifiInfo();
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			Logger.d(TAG, "当前wifi的信息" + ssid);
			if (ssid != null && ssid.length() > 0) {
				int length = ssid.length();


				// WifiInfo.getSSID wraps a UTF-8 name in double quotes. Dropping the first and
				// last characters turns "\"Home\"" into "Home".
				et_location_wifi_name.setText(ssid.substring(1, length - 1));
			}
		}

	}

	private void showSpinWindow() {
		// The popup is sized to the edit field so it looks like that field's dropdown.
		mSpinerPopWindow.setWidth(et_location_wifi_name.getWidth());
		mSpinerPopWindow.showAsDropDown(et_location_wifi_name);
	}

	private void createLocationGpsDialog() {
		// Created on first use so the confirm button has a LocationUtil to read a fix from. The
		// same instance is reused by the GPS icon branch.
		if (locationUtil == null) {
			locationUtil = new LocationUtil(getActivity(), this);
		}
		HDAlertDialogBuilder gpsBuilder = new HDAlertDialogBuilder(getActivity());
		gpsBuilder.setTitle(R.string.location_dialog_title_gps);
		View viewGps = View.inflate(getActivity(), R.layout.dialog_location_gps, null);
		gpsBuilder.setView(viewGps);
		// The fix is stored as "lat,lon", e.g. "30.5,114.3". That exact string is the reference
		// the GPS icon branch compares against.
		gpsBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (locationUtil != null) {
					Location locationSet = locationUtil.getLocationSet();
					if (locationSet != null) {
						double latitude = locationSet.getLatitude();
						double longitude = locationSet.getLongitude();

						String latitudes = "" + latitude;
						String longitudes = "" + longitude;
						SharedPreferences pre = getActivity().getSharedPreferences("itisforlife", getActivity().MODE_PRIVATE);
						SharedPreferences.Editor editor = pre.edit();
						editor.putString("locationinfogps", latitudes + "," + longitudes);
						editor.commit();
						tv_location_gps.setText(latitudes + "," + longitudes);

						Logger.d(TAG, "定位到的信息经度" + latitude + "纬度" + longitude);
					} else {
						// Without a fix nothing is stored, so the reference text stays as it was.
						Toast.makeText(getActivity(), "定位失败,请确定gps打开或wifi网络可用", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		gpsBuilder.setNegativeButton("取消", null);
		AlertDialog alertDialog = gpsBuilder.create();
		alertDialog.show();

	}

	/**
	 * Starts the feedback check and the alarm-state fetch, then sets up Wi-Fi state and restores
	 * the location panel.
	 */
	private void initData() {
		getFeedBack();

		DrPengChannleWork.getAlert(new ChannleWorkInterface<String>() {
			@Override
			public String onSuccess(final String s) {
				// The reply can come back after onDestroy. The flag keeps it from touching the
				// activity or views of a dead fragment.
				if (isFragmentDestroyed)
					return null;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "0" means alarms off. Any other string checks the box.
						if (s.equals("0")) {
							mCBWarningSet.setUnListenChecked(false);
						} else
							mCBWarningSet.setUnListenChecked(true);
					}
				});

				return null;
			}

			@Override
			public void onFailed(final String t) {
				if (isFragmentDestroyed)
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), R.string.get_failed, Toast.LENGTH_SHORT)
								.show();
					}
				});

			}
		});
		// Runs right after the remote call is issued, without waiting for its result.
		setDefalutWifi();
	}

	/**
	 * The scan is started early so names are likely available when the dropdown is first opened.
	 */
	private void setDefalutWifi() {
		mWifiNamesList = new ArrayList<>();
		mWifiAdmin = new WifiAdmin(getActivity());
		mWifiAdmin.startScan();
		showLocationWillSet();
		myServiceIsRunning();
	}

	/**
	 * Shows each stored reference, or "" when none is saved. The empty text is what the icon
	 * handlers test to decide between opening a dialog and toggling.
	 */
	private void showLocationWillSet() {
		SharedPreferences pre = getActivity().getSharedPreferences("itisforlife", getActivity().MODE_PRIVATE);
		String locationinfogps = pre.getString("locationinfogps", "");
		String locationinfowifi = pre.getString("locationinfowifi", "");
		tv_location_gps.setText(locationinfogps);
		tv_location_wifi.setText(locationinfowifi);
	}

	/**
	 * Restores the panel only when MyService is actually running. The stored mode then picks which
	 * icon is lit. A stored "0" with a running service stops it, and an empty value leaves the
	 * switch on with neither mode marked.
	 */
	private void myServiceIsRunning() {
		//首先通过集合判断service是否开启
		boolean serviceWork = isServiceWork(getActivity(), "com.pb.camera.jph.activity.MyService");
		Logger.d(TAG, "定位服务是否开启" + serviceWork);
		if (serviceWork) {
			cb_open_set_model.setUnListenChecked(true);
			ll_all_loaction_set.setVisibility(View.VISIBLE);
			String locationinfo = getActivity().getSharedPreferences("itisforlife", getActivity().MODE_PRIVATE).getString("locationinfo", "");
			if (TextUtils.isEmpty(locationinfo)) {
				return;
			}
			switch (locationinfo) {
				case "0":
					stopMyService();
					break;
				case "1":
					iv_location_gps.setImageResource(R.drawable.location_on_select);
					gpsSeviceNum = 1;
					break;
				case "2":
					iv_location_wifi.setImageResource(R.drawable.location_on_select);
					wifiSeviceNum = 1;
					break;
			}

		}
	}


	/**
	 * A null name list only shows a toast. An empty list shows the permission notice but still
	 * refreshes the popup with no items.
	 */
	private void refreshAvailableWifi() {
		mWifiNamesList = mWifiAdmin.getWifiNames();
		if (mWifiNamesList == null) {
			Toast.makeText(getActivity(), getString(R.string.wifi_is_can_used), Toast.LENGTH_LONG).show();
		} else {
			Logger.d(TAG, "获取到的wifi列表个数" + mWifiNamesList.size());
			if (mWifiNamesList.size() == 0) {
				Toast.makeText(getActivity(), getString(R.string.no_location_permission_notice), Toast.LENGTH_LONG).show();
			}
			// Sorting changes the order of the names only. mListScanResult keeps the order that
			// getWifiList returns.
			Collections.sort(mWifiNamesList);
			mListScanResult = mWifiAdmin.getWifiList();
			Logger.d(TAG, "end scan wifi ");
			mSpinerPopWindow.refreshData(mWifiNamesList, 0);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
		switch (compoundButton.getId()) {
			case R.id.cb_warning_set:
				// The dialog blocks the screen until the remote setAlert call answers.
				mProgressDialog.show();
				mProgressDialog.setMessage(R.string.setting);
				DrPengChannleWork.setAlert(isChecked ? 1 : 0, new ChannleWorkInterface() {
					@Override
					public Object onSuccess(Object o) {
						mProgressDialog.dismiss();
						return null;
					}

					@Override
					public void onFailed(final String t) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								// On failure the box is put back to its previous state. For
								// example, switching on and failing leaves it off, with the error
								// text in a toast.
								mCBWarningSet.setUnListenChecked(!isChecked);
								Toast.makeText(getActivity(), t, Toast.LENGTH_SHORT)
										.show();
							}
						});

					}
				});
				break;
			case R.id.cb_open_set_model:
				// Turning the master switch on starts Wi-Fi mode, or first asks for a network
				// name, and reveals the panel. Turning it off hides the panel, stops MyService,
				// clears both modes and persists "0".
				if (isChecked) {
					startUseWifiService();
					ll_all_loaction_set.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.location_set_appear));
					ll_bottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
					ll_all_loaction_set.setVisibility(View.VISIBLE);
				} else {
					stopShowLocationSelector();
					stopMyService();
					gpsSeviceNum = 0;
					wifiSeviceNum = 0;
					iv_location_gps.setImageResource(R.drawable.location_no_select);
					iv_location_wifi.setImageResource(R.drawable.location_no_select);
					saveServiceState("0");
				}

				break;

		}
	}

	/**
	 * Reverse of the reveal in onCheckedChanged: the panel slides away and the footer comes back.
	 */
	private void stopShowLocationSelector() {
		ll_all_loaction_set.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.location_set_disappear));
		ll_bottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
		ll_all_loaction_set.setVisibility(View.GONE);
	}

	/**
	 * Master-switch entry for Wi-Fi mode. Without a stored network name it only opens the naming
	 * dialog, whose confirm button then starts the mode.
	 */
	private void startUseWifiService() {
		isHaveLocationPermission();

		if (TextUtils.isEmpty(tv_location_wifi.getText())) {
			if (isWifiConnected(getActivity())) {
				createLocationWifiDialog();
			} else {
				Toast.makeText(getActivity(), getString(R.string.wifi_is_not_used), Toast.LENGTH_LONG).show();
			}
			return;
		}
		if (TextUtils.isEmpty(tv_location_wifi.getText())) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wifi_location_set_notice), Toast.LENGTH_LONG).show();
			return;
		}
		startWifiService();

	}

	/**
	 * With Wi-Fi available, GPS mode is stopped if on, the service starts with extra "1" and "2"
	 * is stored. For example, from GPS mode this leaves gpsSeviceNum 0, wifiSeviceNum 1 and
	 * "locationinfo" = "2".
	 */
	private void startWifiService() {
		if (isWifiConnected(getActivity())) {
			if (gpsSeviceNum == 1) {
				gpsSeviceNum = 0;
				iv_location_gps.setImageResource(R.drawable.location_no_select);
				stopMyService();
			}
			startMyService("1");
			iv_location_wifi.setImageResource(R.drawable.location_on_select);
			wifiSeviceNum = 1;
			saveServiceState("2");
		} else {
			Toast.makeText(getActivity(), getString(R.string.wifi_is_not_used), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The extra tells MyService which mode to run: "0" GPS, "1" Wi-Fi.
	 */
	private void startMyService(String s) {
		Intent intent = new Intent(getActivity(), MyService.class);
		intent.putExtra(MyService.ISGPSORWIFI, s);
		getActivity().startService(intent);
	}

	/**
	 * Stops MyService whatever mode it was started in. Callers reset the flags and icons
	 * themselves.
	 */
	private void stopMyService() {
		Intent intent = new Intent(getActivity(), MyService.class);
		getActivity().stopService(intent);
	}

	/**
	 * Set only in onDestroy. Read by the alarm-fetch callbacks.
	 */
	private boolean isFragmentDestroyed;

	@Override
	public void onDestroy() {
		// Set before teardown so that any late callback sees it.
		isFragmentDestroyed = true;
		if (locationUtil != null)
			locationUtil.removeLocationListener();
		super.onDestroy();
	}

	@Override
	public void onItemClick(int pos, View view) {

		// Copies the picked name into the dialog field and keeps the scan result at the same
		// index.
		if (pos >= 0 && pos <= mWifiNamesList.size()) {
			String selectWifiName = mWifiNamesList.get(pos);
			et_location_wifi_name.setText(selectWifiName);
			mScanResult = mListScanResult.get(pos);
		}
	}


	/**
	 * Looks through at most 40 running services for an exact match on the fully qualified class
	 * name. It returns false when the list is empty or nothing matches.
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			Logger.d(TAG, "正在运行的服务" + mName);
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	/**
	 * Location updates are only logged here. Fixes are read on demand through getLocationSet.
	 */
	@Override
	public void UpdateLocation(Location location) {
		Logger.d(TAG, "定位成功在myFragment");

	}

	@Override
	public void UpdateStatus(String provider, int status, Bundle extras) {

	}

	@Override
	public void UpdateGPSStatus(GpsStatus pGpsStatus) {

	}

	/**
	 * Returns the Wi-Fi NetworkInfo's isAvailable value. It returns false when the context is null
	 * or no Wi-Fi info exists.
	 */
	private boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Requests fine location first, using request code 2, and only when that is granted checks
	 * coarse location, using code 3. At most one request is made per call.
	 */
	private void isHaveLocationPermission() {
		if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			//没有权限就请求权限
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
		} else if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
		} else if (!(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(getActivity(), getString(R.string.location_permission_no), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reuses one FeedbackModule. A non-empty reply list is stored under "feedback" in
	 * ObjectTransferHelper and lights the badge, while errors and failures leave the badge
	 * unchanged.
	 */
	private void getFeedBack() {
		if (feedbackModule == null) {
			feedbackModule = new FeedbackModule();
		}
		feedbackModule.getFeedBackReply(App.getInstance().getUserId_2(), new FeedbackModule.OnGetFeedBackReply() {
			@Override
			public void onSucess(List<FeedBackReply.Reply> replyList) {

				if (replyList.size() > 0) {
					ObjectTransferHelper.getInstance().addItem("feedback", replyList);
					// The reply callback may arrive off the main thread, so the view change is
					// posted through runInUi.
					runInUi(new Runnable() {
						@Override
						public void run() {
							mImageViewFeedBack.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			public void onErrcode(String errcode) {

			}

			@Override
			public void onFail(Exception e, String msg) {

			}
		});
	}

	/**
	 * Posts to the UI thread and quietly drops the work if posting throws, for example when
	 * getActivity() returns null after the fragment is detached.
	 */
	private void runInUi(final Runnable runnable) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != runnable)
						runnable.run();
				}
			});

		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The badge stays on only while a non-empty reply list is stored under "feedback". An
		// emptied list is removed and hides the badge, and a missing entry hides it too.
		Object object = ObjectTransferHelper.getInstance().getItem("feedback");
		if (object != null) {
			List<FeedBackReply.Reply> replyList = (List<FeedBackReply.Reply>) object;
			if (replyList.size() == 0) {
				mImageViewFeedBack.setVisibility(View.INVISIBLE);
				ObjectTransferHelper.getInstance().deleteItem("feedback");
			}

		} else {
			mImageViewFeedBack.setVisibility(View.INVISIBLE);
		}
	}
}
