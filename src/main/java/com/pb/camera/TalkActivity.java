/*
 * Contact and feedback screen offering a dial-out phone number, a WeChat id copied to the
 * clipboard, a feedback form, a web page of replies, and a customer-service chat. Unread replies
 * handed over through ObjectTransferHelper under "feedback" make a badge visible. Opening the
 * replies page hides the badge and marks the replies read. The first reply is marked through
 * FeedbackModule, and only after that succeeds are the rest marked with HttpUtils.
 */
package com.pb.camera;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.bean.FeedBackReply;
import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.mvp.feedback.FeedbackModule;
import com.pb.camera.utils.Constants;
import com.pb.camera.webview.WebViewActivity;
import com.pb.camera.work.HttpUtils;
import com.sobot.h5.SobotMainActivity;

import java.util.ArrayList;
import java.util.List;

public class TalkActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView mImageViewBack;
	private TextView mTextViewWeiXin;
	private ImageView mImageViewFeedBack;
	private TextView mTextViewPhone;
	private ClipboardManager myClipboard;
	private View mViewPhoneNum;
	private View mViewWeiXinId;
	private View mViewCustomService;
	private View mViewTalk;
	private View mViewReply;
	/**
	 * Used by onReply to mark the first pending reply as read.
	 */
	private FeedbackModule mFeedbackModule;
	/**
	 * Pending replies received from the helper. onReply clears it, so a second tap has nothing
	 * left to mark.
	 */
	private List<FeedBackReply.Reply> feedBackReplyList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		mFeedbackModule = new FeedbackModule();
		// Must exist before any reply is opened, since setOtherFeedbackRead sends through it.
		https = new HttpUtils();
		initView();
	}
	private void initView() {
		mImageViewBack = (ImageView) findViewById(R.id.go_back);
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mViewCustomService = findViewById(R.id.ll_custom_service);
		mViewPhoneNum = findViewById(R.id.ll_phone_num);
		mViewReply = findViewById(R.id.ll_feedback_reply);
		mViewTalk = findViewById(R.id.ll_talk);
		mViewWeiXinId = findViewById(R.id.ll_weixin_id);
		mViewCustomService.setOnClickListener(this);
		mViewReply.setOnClickListener(this);
		mViewTalk.setOnClickListener(this);
		mViewWeiXinId.setOnClickListener(this);

		mTextViewWeiXin = (TextView) findViewById(R.id.tv_weixin_id);
		mTextViewPhone = (TextView) findViewById(R.id.tv_phone_number);
		mImageViewFeedBack = (ImageView) findViewById(R.id.iv_feedback);

		mViewPhoneNum.setOnClickListener(this);
		mViewWeiXinId.setOnClickListener(this);
		Object object = ObjectTransferHelper.getInstance().getItem(
				"feedback");
		// Only a List stored under "feedback" is used. Anything else, or nothing, leaves the badge
		// hidden.
		if (object != null && object instanceof List) {
			// Unchecked cast: the element type is not verified here, so a list of another type
			// only fails when an element is read as a Reply.
			feedBackReplyList = (List<FeedBackReply.Reply>) object;
			onHasFeedback(feedBackReplyList);
		}
	}

	private void onHasFeedback(List<FeedBackReply.Reply> feedBackReplyList) {
		// An empty list counts the same as none, so the badge stays in its layout default.
		if (feedBackReplyList != null && feedBackReplyList.size() != 0) {
			mImageViewFeedBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_talk:
				onFeedBack();
				break;
			case R.id.ll_feedback_reply:
				onReply();
				break;

			case R.id.ll_custom_service:
				onCustomService();
				break;
			case R.id.ll_weixin_id:
				onWeiXin();
				break;
			case R.id.ll_phone_num:
				onPhone();
				break;
			default:
				break;
		}
	}

	private void onPhone() {
		// Drops the first five characters of the shown label so only the number is dialed. A label
		// shorter than five characters makes substring throw.
		String phoneNumber = mTextViewPhone.getText().toString().substring(5);
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		// Starts the dialer only if some app can handle ACTION_DIAL, avoiding
		// ActivityNotFoundException on devices without one.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	private void onWeiXin() {
		// Same pattern with a six-character prefix: only the text after it is copied.
		String weixin = mTextViewWeiXin.getText().toString().substring(6);
		ClipData myClip = ClipData.newPlainText("weixinid", weixin);
		myClipboard.setPrimaryClip(myClip);
		Toast.makeText(this, "已复制微信号", Toast.LENGTH_SHORT).show();
	}

	private void onFeedBack() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	private void onReply() {
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		// The replies page URL is built from the current user's id and shown in WebViewActivity.
		String url = Constants.getReply(App.getInstance().getUserId_2());
		bundle.putString("url", url);
		bundle.putString("title", "environment");
		intent.putExtras(bundle);
		startActivity(intent);
		mImageViewFeedBack.setVisibility(View.GONE);
		if (feedBackReplyList != null) {
			// The replies are copied before the shared list is cleared, so the async callbacks
			// still have them to work on.
			final List<FeedBackReply.Reply> reList = new ArrayList<FeedBackReply.Reply>();
			reList.addAll(feedBackReplyList);
			feedBackReplyList.clear();
			if (reList.size() != 0) {
				// Only the first reply goes through FeedbackModule. If that call reports an error
				// or fails, the others are never marked read.
				FeedBackReply.Reply reply = reList.get(0);
				mFeedbackModule.setFeedbackRead(App.getInstance().getUserId_2(),
					reply.id, new FeedbackModule.OnNetListener() {
						@Override
						public void onSucess() {
							setOtherFeedbackRead(reList);
						}

						@Override
						public void onError(String errcode) {

						}

						@Override
						public void onFail(Exception e, String msg) {

						}
					});
			}
		}
	}

	private void setOtherFeedbackRead(List<FeedBackReply.Reply> reList) {
		// Starts at index 1 because index 0 was already marked in onReply. For example, with 3
		// replies, reply 0 goes through setFeedbackRead and replies 1 and 2 each get one SynSend
		// call.
		for (int i = 1; i < reList.size(); i++) {
			FeedBackReply.Reply reply = reList.get(i);
			String url = Constants.getSetNewsReadUrl(App.getInstance()
				.getUserId_2(), reply.id);
			https.SynSend(url);
		}
		reList.clear();
	}

	private HttpUtils https;

	/**
	 * Opens the chat screen with the page URL in the "address" extra. FLAG_ACTIVITY_NEW_TASK
	 * starts it in a new task.
	 */
	private void onCustomService() {
		String url =
			"https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SYS_NUM&source=2";
		Intent intent = new Intent(this, SobotMainActivity.class);
		intent.putExtra("address", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Asks the server for replies. Only a non-empty result makes the badge visible and the reply
	 * row clickable, and both changes are run on the UI thread.
	 */
	private void getFeedBack() {
		FeedbackModule feedbackModule = new FeedbackModule();
		feedbackModule.getFeedBackReply(App.getInstance().getUserId_2(),
			new FeedbackModule.OnGetFeedBackReply() {
				@Override
				public void onSucess(List<FeedBackReply.Reply> replyList) {
					if (replyList.size() > 0) {
						runInUi(new Runnable() {
							@Override
							public void run() {
								mImageViewFeedBack.setVisibility(View.VISIBLE);
								mViewReply.setClickable(true);
							}
						});
					}
				}

				@Override
				public void onErrcode(String errstr) {

				}

				@Override
				public void onFail(Exception e, String msg) {

				}
			});
	}

	/**
	 * Ignores a null runnable and swallows exceptions from runOnUiThread. An exception thrown by
	 * the runnable is only caught when it runs immediately because the caller is already on the UI
	 * thread.
	 */
	private void runInUi(final Runnable runnable) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (runnable != null) {
						runnable.run();
					}
				}
			});
		} catch (Exception e1) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
