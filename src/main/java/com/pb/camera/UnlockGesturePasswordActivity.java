/*
 * Unlocks the app with a drawn gesture checked against the account's gesture returned by a fresh
 * login request. When a pattern is finished, input is disabled and the pattern is stored in the
 * shared MyLoginListener. A login is then sent with the cached account, the URL-encoded password
 * and the device id. The login callbacks switch to the UI thread and compare the server's gesture
 * string with the drawn pattern. A match refreshes the cached user and opens the home page; a
 * mismatch shows an error and counts toward a 30-second lockout after five misses.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.bean.UserInfo;
import com.pb.camera.lock.LockPatternUtils;
import com.pb.camera.lock.LockPatternView;
import com.pb.camera.mvp.login.LoginModule;
import com.pb.camera.utils.DeviceUniqueID;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.UserInfoManager;

import java.util.List;

/**
 * 解锁手势密码
 */
public class UnlockGesturePasswordActivity extends Activity {
	/**
	 * Incremented on each mismatch in onCompare and reset to 0 only when the lockout countdown
	 * finishes, so failures accumulate across attempts until a lockout completes.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;// 未匹配的次数.
	/**
	 * Held so onDestroy can cancel it; otherwise onTick would keep updating views after the
	 * activity is gone.
	 */
	private CountDownTimer mCountdownTimer = null; // 匹配失败后的计时器
	private Handler mHandler = new Handler();
	private TextView mHeadTextView;
	private LockPatternView mLockPatternView;
	private Animation mShakeAnim;
	private TextView mForgetPasswordText;
	/**
	 * Stays null when the intent has no extras; getString falls back to the literal default only
	 * when the key is missing from a present bundle.
	 */
	private String whereFrom;
	private Toast mToast;
	private UserInfo mUserInfo;
	private LoginModule mLoginModule;
	/**
	 * One listener is reused for every attempt; onPatternDetected replaces its pattern before each
	 * request.
	 */
	private MyLoginListener myLoginListener;

	/**
	 * The first call creates a centered toast and later calls reuse it with new text, so repeated
	 * messages replace each other instead of queueing.
	 */
	private void showToast(CharSequence message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mForgetPasswordText = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		// Goes to the login screen with extras naming this screen as the source, and finishes so
		// Back does not return here.
		mForgetPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("errorMessage", "1");
				bundle.putString("whereFrom", "gesture");
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, LogInActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				UnlockGesturePasswordActivity.this.finish();
			}
		});
		// 读取来源页面
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				whereFrom = bundle.getString("whereFrom", "defaule");
			}
		} else {
			whereFrom = savedInstanceState.getString("whereFrom", "defaule");
		}
		mLoginModule =new LoginModule();
		// Starts with no pattern; it is filled in by onPatternDetected before any login callback
		// can run.
		myLoginListener=new MyLoginListener(null);
		
		// Loaded once; onPatternDetected reads its account and password for every attempt.
		mUserInfo=UserInfoManager.getUserInfo(UnlockGesturePasswordActivity.this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mCountdownTimer != null){
			mCountdownTimer.cancel();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		outState.putString("whereFrom", whereFrom);
		super.onSaveInstanceState(outState, outPersistentState);
	}



	/**
	 * Posted 2 seconds after a wrong pattern; it is removed when a new pattern starts or the
	 * pattern is cleared, so a stale clear cannot wipe a fresh drawing.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * 手势锁屏的清空和检测
	 */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			// Input stays disabled until a login callback re-enables it, so a second pattern
			// cannot overwrite the stored one while a request is in flight.
			mLockPatternView.setEnabled(false);
			myLoginListener.setPattern(pattern);
			String code=DeviceUniqueID.id(UnlockGesturePasswordActivity.this);
			String password=UserInfoManager.urlEncode(mUserInfo.password);
			mLoginModule.login(mUserInfo.account, password, code, myLoginListener);

		}

		private void patternInProgress() {
		}
	};

	/**
	 * 锁定手势输入并倒计时, 倒计时结束后恢复输入并清零失败次数
	 */
	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// The first tick sees about 30001 ms, giving 30 - 1 = 29 seconds shown; once fewer
			// than 2000 ms remain the value is 0 or less and the prompt returns in white.
			mCountdownTimer = new CountDownTimer(30001L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					// Only here are input re-enabled and the failure count cleared after a
					// lockout.
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	
	
	/**
	 * 手势密码的最终判定
	 */
	public class MyLoginListener implements LoginModule.OnLoginListener {
		/**
		 * The pattern drawn for the request in flight; onCompare converts it with patternToString
		 * to compare it with the server's string.
		 */
		List<LockPatternView.Cell> pattern;

		public MyLoginListener(List<LockPatternView.Cell> pattern) {
			this.pattern = pattern;
		}
		public void setPattern(List<LockPatternView.Cell> pattern) {
			this.pattern = pattern;
		}
        /**
         * Runs on the UI thread. On a match it copies the locally held account and password into
         * the fresh server result before handing it to updateUserInfo. It then finishes, so the
         * unlock screen is not left on the stack.
         */
        private void onCompare(String gesture, UserInfo userInfo){
        	App.getInstance().getLockPatternUtils();
			if (gesture.equals(LockPatternUtils.patternToString(pattern))) {
				mLockPatternView.setEnabled(true);
				//更新缓存数据
				userInfo.account=mUserInfo.account;
				userInfo.password=mUserInfo.password;
				UserInfoManager.updateUserInfo(userInfo);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				mLockPatternView.setEnabled(true);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mHeadTextView.setText("密码错误");
				mHeadTextView.setTextColor(Color.RED);
				mHeadTextView.startAnimation(mShakeAnim);
				// Leaves the wrong pattern visible for 2 seconds before clearing it.
				mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				// 连续5次错误后锁定输入30秒
				if (++mFailedPatternAttemptsSinceLastTimeout >= 5) {
					mHandler.post(attemptLockout);
				}

			}
		
        }
			
		@Override
		public void onSucess(final UserInfo userInfo) {
			final  String gesture=userInfo.gesture;
			if(!TextUtils.isEmpty(gesture)){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCompare(gesture,userInfo);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLockPatternView.setEnabled(true);
						mLockPatternView.clearPattern();
					}
				});
			}
		}

		@Override
		public void onErrcode(final String errcode) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					mLockPatternView.setEnabled(true);
					mLockPatternView.clearPattern();
					if("50017".equals(errcode)){
						Toast.makeText(UnlockGesturePasswordActivity.this, "账号密码可能已修改,请重新登录", Toast.LENGTH_LONG).show();
						
					}else{
						String msg=JsonAnalyle.getErrMsg(errcode);
						Toast.makeText(UnlockGesturePasswordActivity.this,msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		
		}

		@Override
		public void onFail(Exception error, String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLockPatternView.setEnabled(true);
					String msg=getString(R.string.net_error);
					Toast.makeText(UnlockGesturePasswordActivity.this,msg, Toast.LENGTH_SHORT).show();	
				}
			});
		}
		
	}

}
