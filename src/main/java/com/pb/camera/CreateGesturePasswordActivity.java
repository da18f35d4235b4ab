/*
 * Collects a lock pattern drawn twice and submits it through the IPresenter stored in
 * ObjectTransferHelper under the whereFrom key. onCreate resolves that presenter, and restart puts
 * the screen at step one. mPatternListener then moves from step one (mFirstPattern null) to step
 * two and calls register with the matching pattern, keeping it in mPattern. The presenter answers
 * through the IGestureView methods. dismissProgressDialog returns the screen to step one, and the
 * error dialog's retry resubmits mPattern. The helper entry is deleted only when the screen really
 * finishes.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.lock.LockPatternUtils;
import com.pb.camera.lock.LockPatternView;
import com.pb.camera.minterface.IGestureView;
import com.pb.camera.minterface.IPresenter;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;

import java.util.List;

/**
 * 创建手势密码：绘制两次一致的图案后交给 whereFrom（"set"、"setting"、"reset"）对应的 IPresenter 提交。
 * The presenter calls back from OkHttp's thread, so every IGestureView method runs on the UI thread.
 */
public class CreateGesturePasswordActivity extends Activity implements IGestureView {

	/**
	 * Patterns with fewer cells are rejected in either step, e.g. three cells shows
	 * "至少连接4个点，请重新绘制".
	 */
	private static final int MIN_POINTS = 4;

	private TextView mHeadTextView;
	private LockPatternView mLockPatternView;
	private ProgressDialog mProgressDialog;
	private Toast mToast;
	/**
	 * Key into ObjectTransferHelper; it is saved in onSaveInstanceState so a recreated screen
	 * finds the same presenter.
	 */
	private String whereFrom;
	private IPresenter mPresenter;
	/** 第一次绘制的图案，null 表示还在第一步 */
	private String mFirstPattern;
	/** 两次一致、已提交的图案，失败后"重试"再次提交 */
	private String mPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_create);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		findViewById(R.id.gesturepwd_create_redraw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restart();
			}
		});
		mProgressDialog = new ProgressDialog(this, false);
		// Not cancelable, so only dismissProgressDialog or onDestroy closes it while a submission
		// runs.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在提交...");

		// After recreation the key comes from the saved bundle, otherwise from the launching
		// intent.
		whereFrom = savedInstanceState != null ? savedInstanceState.getString("whereFrom")
				: getIntent().getStringExtra("whereFrom");
		Object presenter = whereFrom == null ? null : ObjectTransferHelper.getInstance().getItem(whereFrom);
		// A missing key or a stored item that is not an IPresenter (null included) ends the screen
		// before any drawing can start.
		if (!(presenter instanceof IPresenter)) {
			finish();
			return;
		}
		mPresenter = (IPresenter) presenter;
		// restart writes the default header first, so a header the presenter sets during
		// setIGestureView is not overwritten.
		restart();
		// ResetPresenter sets its own header here.
		mPresenter.setIGestureView(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("whereFrom", whereFrom);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending clear so it cannot run on a destroyed view.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Skipped on a configuration change, so the recreated screen can still fetch the
		// presenter.
		if (isFinishing() && whereFrom != null) {
			ObjectTransferHelper.getInstance().deleteItem(whereFrom);
		}
		super.onDestroy();
	}

	/** 回到第一步 */
	private void restart() {
		mFirstPattern = null;
		// Cancels a delayed clear that would otherwise erase a pattern drawn just after the reset.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.clearPattern();
		// Re-enables drawing, which a matching second pattern or a retry turned off.
		mLockPatternView.setEnabled(true);
		mHeadTextView.setText("请绘制手势密码");
		mHeadTextView.setTextColor(Color.WHITE);
	}

	private void showWrong(String msg) {
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mHeadTextView.setText(msg);
		mHeadTextView.setTextColor(Color.RED);
		mHeadTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_x));
		// The red pattern stays for 1.5 s unless a new drawing starts first, because
		// onPatternStart removes this callback.
		mLockPatternView.postDelayed(mClearPatternRunnable, 1500);
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Keeps a still-pending clear from wiping the pattern that is being drawn.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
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
			if (pattern == null) {
				return;
			}
			// Returns before touching mFirstPattern, so a short second drawing keeps step two.
			if (pattern.size() < MIN_POINTS) {
				showWrong("至少连接" + MIN_POINTS + "个点，请重新绘制");
				return;
			}
			String patternString = LockPatternUtils.patternToString(pattern);
			// Step one stores the pattern, shows it green for 0.5 s, asks for a repeat and tells
			// the presenter.
			if (mFirstPattern == null) {
				mFirstPattern = patternString;
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				mLockPatternView.postDelayed(mClearPatternRunnable, 500);
				mHeadTextView.setText("请再次绘制手势密码");
				mHeadTextView.setTextColor(Color.WHITE);
				mPresenter.onGestureFirstCreated();
			} else if (mFirstPattern.equals(patternString)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				// Drawing is blocked while the submission runs; restart unblocks it.
				mLockPatternView.setEnabled(false);
				mPattern = patternString;
				mPresenter.register(mPattern);
			} else {
				// A mismatch drops the first pattern, so the user starts over from step one.
				mFirstPattern = null;
				showWrong("与上次绘制不一致，请重新绘制");
			}
		}
	};

	/**
	 * Presenters call this on success: start clz with intent when both are given, then finish
	 * when isFirst (ResetPresenter passes nulls: it only returns to the previous screen).
	 */
	@Override
	public void startActivity(final Intent intent, final Class clz, final boolean isFirst) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both intent and clz are needed to navigate; with either null only the result is
				// set.
				if (intent != null && clz != null) {
					intent.setClass(CreateGesturePasswordActivity.this, clz);
					startActivity(intent);
				}
				setResult(RESULT_OK);
				if (isFirst) {
					finish();
				}
			}
		});
	}

	@Override
	public void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Avoids showing a dialog on a screen that is closing.
				if (!isFinishing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	/** Also ends the submission: drawing starts again unless the screen is leaving. */
	@Override
	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// restart clears mFirstPattern but not mPattern, so the retry button can still
				// resubmit the last pattern.
				restart();
			}
		});
	}

	@Override
	public void setHeaderText(final String s) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHeadTextView.setText(s);
			}
		});
	}

	@Override
	public void setHeaderColo(final int color) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHeadTextView.setTextColor(color);
			}
		});
	}

	@Override
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single Toast is reused, so a new message replaces the shown text instead of
				// queueing another toast.
				if (null == mToast) {
					mToast = Toast.makeText(CreateGesturePasswordActivity.this, msg, Toast.LENGTH_SHORT);
					mToast.setGravity(Gravity.CENTER, 0, 0);
				} else {
					mToast.setText(msg);
				}
				mToast.show();
			}
		});
	}

	/** Retry submits the same pattern again; cancel leaves the screen at step one. */
	@Override
	public void showErrorDialog(final String mess, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No dialog is built for a screen that is finishing.
				if (isFinishing()) {
					return;
				}
				new HDAlertDialogBuilder(CreateGesturePasswordActivity.this)
						.setTitle(mess)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Blocks drawing again while the same pattern is resubmitted.
								mLockPatternView.setEnabled(false);
								mPresenter.register(mPattern);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
	}
}
