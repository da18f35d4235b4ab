/*
 * Handles the phone-number and verification-code step for two flows, chosen by the "log_or_find"
 * extra: registration or password recovery. Sending a code validates the number, disables the send
 * button, prepares a fresh 60-step countdown task and issues a GET request. The countdown is
 * scheduled through mHandler only after the server confirms. Each tick posts the remaining seconds
 * back to mHandler, which updates the label and re-enables the button at zero. Next sends a
 * compare request; success opens the password-setting screen for registration or the find-password
 * screen for recovery, and failures re-enable sending.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.MyTextWatcher;
import com.pb.camera.utils.RegexValidateUtil;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.Timer;
import java.util.TimerTask;

public class VerrificationCodeActivity extends Activity {
	/**
	 * Expected values of the "log_or_find" extra; any other value makes both send and Next issue
	 * no request.
	 */
	private static String Register = "log";
	private static String Find_Password = "find";
	/**
	 * Passed as get_or_cpmpare; the callbacks test it against the literals 0 and 1.
	 */
	private static final int Get_Verrification = 1;
	private static final int Compare_Verrification = 0;
	private EditText mPhoneNumEdit, mCodeEdit;
	private ImageView mImageView;
	private HttpUtils mHttpUtils;
	private LinearLayout mSendCodeLinear;
	private String log_or_find = Register;
	private TextView mTimerTextView;
	/**
	 * The timer is created once and reused, while mTask is replaced on every send; both are
	 * consumed when mHandler schedules the countdown.
	 */
	private Timer mTimer;
	private TimerTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_verrification_code);
		mHttpUtils = new HttpUtils();
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initView();
	}

	/**
	 * 初始化 控件 设置textchanglistener
	 */
	private void initView() {
		// The translucent status bar lets content draw beneath it, so the root view is padded by
		// the status bar height once before the first draw. The listener then removes itself, and
		// returning true lets that draw go ahead.
		final View view = findViewById(R.id.phone_verrification_rela);
		final int height = App.getInstance().getStatusBarHeight(this);
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				view.setPadding(0, height, 0, 0);
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// Requires intent extras; the value decides which URLs and callbacks the send and Next
		// actions use.
		log_or_find = getIntent().getExtras().getString("log_or_find");
		mPhoneNumEdit = (EditText) findViewById(R.id.verrification_edit_account);
		mCodeEdit = (EditText) findViewById(R.id.verrification_edit_code);
		mImageView = (ImageView) findViewById(R.id.verrification_image_reset_phonenum);
		mPhoneNumEdit.addTextChangedListener(new MyTextWatcher(mPhoneNumEdit, mImageView));
		mTimerTextView = (TextView) findViewById(R.id.verrification_textviwe_timer);
		mSendCodeLinear = (LinearLayout) findViewById(R.id.verrification_line_sendcode);
	}

	public void verrification_onClick(View view) {
		switch (view.getId()) {
		case R.id.verrification_image_back:
			finish();
			break;
		case R.id.verrification_line_sendcode:
			sendVerrificationCode(view);
			break;
		case R.id.verrification_linear_rootview:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the root view hides the soft keyboard.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		case R.id.verrification_line_next:
			if (!RegexValidateUtil.checkMobileNumber(mPhoneNumEdit.getText().toString())) {
				Toast.makeText(VerrificationCodeActivity.this, getString(R.string.phonenum_error), Toast.LENGTH_SHORT).show();
			} else {
				if (RegexValidateUtil.checkVerrificationCode(mCodeEdit.getText().toString())) {
					Toast.makeText(VerrificationCodeActivity.this, getString(R.string.verrification_format_error), Toast.LENGTH_SHORT).show();
				} else {
					if (log_or_find.equals(Register)) {
						register(Constants.compareCodeUrl(mPhoneNumEdit.getText().toString(), mCodeEdit.getText().toString()), Compare_Verrification);
					} else if (log_or_find.equals(Find_Password)) {
						findMyPassword(Constants.findPassword2(mPhoneNumEdit.getText().toString(), mCodeEdit.getText().toString()), Compare_Verrification);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断手机号是否正确 发送验证码
	 */
	private void sendVerrificationCode(View view) {
		if (!RegexValidateUtil.checkMobileNumber(mPhoneNumEdit.getText().toString())) {
			Toast.makeText(VerrificationCodeActivity.this, getString(R.string.phonenum_error), Toast.LENGTH_SHORT).show();
		} else {
			// The button becomes unclickable in both branches; only the first send creates the
			// Timer.
			if (mTimer != null) {
				view.setClickable(false);
			} else {
				mTimer = new Timer();
				view.setClickable(false);
			}
			// A new task is needed each time because a TimerTask that was already scheduled or
			// cancelled cannot be scheduled again.
			mTask = new TimerTask() {
				// Counts down from 60: the first run posts 59 and the last posts 0, then cancels
				// itself, so 60 messages are sent a second apart. They carry only arg1 and land in
				// mHandler's countdown branch.
				private int time = 60;

				@Override
				public void run() {
					time--;
					Message mes = Message.obtain();
					if (mes == null) {
						mes = new Message();
					}
					mes.arg1 = time;
					mHandler.sendMessage(mes);
					if (time == 0) {
						cancel();
					}
				}
			};
			if (log_or_find.equals(Register)) {
				register(Constants.getCodeUrl(mPhoneNumEdit.getText().toString(), "1"), Get_Verrification);
			} else if (log_or_find.equals(Find_Password)) {
				findMyPassword(Constants.getCodeUrl(mPhoneNumEdit.getText().toString(), "0"), Get_Verrification);
			}
		}
	}

	/**
	 * 忘记密码 需要通过验证码重新设置密码 获取验证码 和 验证验证码
	 * 
	 * @param url
	 *            拼接号码或者验证码 改变后的请求地址
	 * @param get_or_cpmpare
	 *            用于区分是 获取验证码 还是 判断验证码
	 */
	private void findMyPassword(final String url, final int get_or_cpmpare) {
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				runIn(getString(R.string.net_error), new Runnable() {
					@Override
					public void run() {
						mSendCodeLinear.setClickable(true);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 返回state 的状态码 ...
				final boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result, VerrificationCodeActivity.this, null, mHandler);
				Log.i("123", "获取验证码" + responseInfo.result);
				// Calls the UI through runIn, which posts to the main thread, so the callback's
				// own thread does not matter.
				runIn(null, new Runnable() {
					@Override
					public void run() {
						if (flag) {
							// A compare success opens FindPasswordActivity with no extras. A get
							// success sends message 10086 so mHandler starts the countdown, and a
							// failed get re-enables the send button.
							if (get_or_cpmpare == 0) {
								Intent intent = new Intent(VerrificationCodeActivity.this, FindPasswordActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							if (get_or_cpmpare == 1) {
								mHandler.sendEmptyMessage(10086);
							}
						} else {
							if (flag == false && get_or_cpmpare == 1) {
								mSendCodeLinear.setClickable(true);
							}
						}

					}
				});

			}
		});
	}

	/**
	 * 注册账号 获取验证码和验证验证码的界面
	 * 
	 * @param url
	 *            拼接号码或者验证码 改变后的请求地址
	 * @param get_or_cpmpare
	 *            用于区分是 获取验证码 还是 判断验证码
	 */
	private void register(final String url, final int get_or_cpmpare) {
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			/**
			 * 获取到 注册的验证码成功后 发送消息 去其他地方处理
			 */
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Log.i("123", "获取验证码" + responseInfo.result);
				// The raw callback's result is converted with toString before parsing.
				final boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result.toString(), VerrificationCodeActivity.this, null, mHandler);
				runIn(null, new Runnable() {
					@Override
					public void run() {
						if (flag) {
							if (get_or_cpmpare == 0) {
								// Passes the entered number on as "mobile" to the password-setting
								// screen.
								Bundle bundle = new Bundle();
								bundle.putString("mobile", mPhoneNumEdit.getText().toString());
								Intent intent = new Intent(VerrificationCodeActivity.this, SettingPasswordActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if (get_or_cpmpare == 1) {
								mHandler.sendEmptyMessage(10086);
							}
						} else {
							if (get_or_cpmpare == 1) {
								mSendCodeLinear.setClickable(true);
							}
						}

					}
				});

			}

			// 获取验证码失败..
			@Override
			public void onFailure(HttpException error, String msg) {
				runIn(getString(R.string.net_error), new Runnable() {
					@Override
					public void run() {
						mSendCodeLinear.setClickable(true);
					}
				});
			}
		});
	}

	/**
	 * Shows the optional toast and then runs the optional runnable, both on the UI thread; either
	 * may be null.
	 */
	private void runIn(final String info, final Runnable run) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					Toast.makeText(VerrificationCodeActivity.this, info, Toast.LENGTH_SHORT).show();
				}
				if (run != null) {
					run.run();
				}
			}
		});
	}

	/**
	 * Branches are checked in order: arg2 == 6 shows msg.obj as a toast, what == 10086 starts the
	 * countdown, and anything else is a countdown tick. Example: arg1 59 shows "59秒后重新发送" and
	 * keeps the button disabled, while arg1 0 restores "重新发送" and enables it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg2 == 6) {
				Toast.makeText(VerrificationCodeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 10086) {
				if (mTimer != null && mTask != null) {
					try {
						// Runs immediately and then every 1000 ms. Scheduling the same task twice,
						// or using a cancelled timer, throws IllegalStateException, which this
						// catch swallows.
						mTimer.schedule(mTask, 0, 1000);
					} catch (Exception e) {

					}
				}
			} else {
				if (msg.arg1 != 0) {
					mTimerTextView.setText(msg.arg1 + "秒后重新发送");
					mSendCodeLinear.setClickable(false);
				} else if (msg.arg1 == 0) {
					mTimerTextView.setText("重新发送");
					mSendCodeLinear.setClickable(true);
				}
			}
		};
	};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops the countdown task from posting to mHandler after the
		// activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
