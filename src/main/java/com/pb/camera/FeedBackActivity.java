/*
 * Lets the user write up to 160 characters of feedback, upload it, and then open a web page with
 * the replies. A text watcher keeps the submit button enabled only for 1 to 160 characters and
 * cuts longer text back. On open, replies stored in ObjectTransferHelper under "feedback" are
 * shown one at a time in a dialog, and each one is marked read as the user steps past it. Network
 * callbacks reach the UI through runInUi.
 */
package com.pb.camera;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.bean.FeedBackReply;
import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.mvp.feedback.FeedbackModule;
import com.pb.camera.mvp.mInterface.IInterface;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈界面。
 *
 */
public class FeedBackActivity extends FragmentActivity implements View.OnClickListener{

	/**返回界面*/
	private ImageView mImageViewBack;
	/**输入反馈内容*/
	private EditText mEditText;
	/**提交*/
	private TextView mTextViewSubimt;
	/**字数提示*/
	private TextView mTextLengthNotice;
	/**展示反馈回复*/
	private List<FeedBackReply.Reply> feedBackReplyList;
	/**
	 * Used both to upload feedback and to mark replies as read.
	 */
	private FeedbackModule mFeedbackModule;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView(){
		mTextLengthNotice = (TextView) findViewById(R.id.activity_feedback_numnoti);
		mFeedbackModule = new FeedbackModule();
		mImageViewBack = (ImageView)findViewById(R.id.go_back);
		mEditText = (EditText)findViewById(R.id.activity_feedback_ed);
		mEditText.setSingleLine(false);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String result = s.toString();
				// Empty text disables the submit button and resets the counter.
				if (result.length()==0) {
					mTextViewSubimt.setBackgroundResource(R.drawable.loginpressed);
					mTextViewSubimt.setClickable(false);
					mTextLengthNotice.setText("0/160");
				}else if(result.length()<=160){
					mTextViewSubimt.setBackgroundResource(R.drawable.log_in_pressed_selector);
					mTextViewSubimt.setClickable(true);
					mTextLengthNotice.setText(result.length() + "/160");
				}else {
					// Example: pasting 170 characters cuts the text to 160. setText fires this
					// watcher again, which takes the middle branch and shows "160/160" with the
					// button enabled.
					mTextViewSubimt.setBackgroundResource(R.drawable.loginpressed);
					mTextViewSubimt.setClickable(false);
					String text = result.substring(0, 160);
					mEditText.setText(text);
					mEditText.setSelection(text.length());
				}
			}
		});
		// The watcher uses this field, so it must be set before any text change; nothing in
		// initView changes the text before this line.
		mTextViewSubimt = (TextView)findViewById(R.id.activity_feedback_et);
		mImageViewBack.setOnClickListener(this);
		mTextViewSubimt.setOnClickListener(this);

		// A null or empty list means there are no replies, and no dialog is shown.
		feedBackReplyList = (List<FeedBackReply.Reply>) ObjectTransferHelper.getInstance().getItem("feedback");
		onHasFeedback(feedBackReplyList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			this.finish();
			break;
		case R.id.activity_feedback_et:
			// With no break, this falls through to default, which only breaks, so nothing else
			// runs.
			submit();
		default:
			break;
		}
	}

	private void submit(){
		String result = mEditText.getText().toString();
		// Only text of 1 to 160 characters is uploaded; otherwise the click does nothing.
		if (result.length()<=160 && result.length()!=0 && !TextUtils.isEmpty(result)) {
			mFeedbackModule.uploadFeedback(App.getInstance().getUserId_2(),result,new IInterface() {
				@Override
				public void onSucess() {
					// The module may call back off the UI thread, so every result is posted
					// through runInUi.
					runInUi(null, new Runnable() {
						@Override
						public void run() {
							submitSucess();
						}
					});
				}
				@Override
				public void onErrcode(String errcode) {
					// The error code is turned into a user-facing message before the toast.
					String msg= JsonAnalyle.getErrMsg(errcode);
					runInUi(msg, null);
				}
				@Override
				public void onFail(Exception e, String des) {
					runInUi(getString(R.string.net_error), null);
				}
			});
		}
	}

	private void submitSucess(){
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle b=new Bundle();
		// The reply page URL is built from the user id; the extra "title" is set to "environment".
		String url= Constants.getReply(App.getInstance().getUserId_2());
		b.putString("url",url );
		b.putString("title", "environment");
		intent.putExtras(b);
		startActivity(intent);
	}

	/**当前显示的回复*/
	private int mCurrnetPos=-1;


	/**
	 * Works on a copy, so indexing by mCurrnetPos stays stable while read replies are removed from
	 * the shared replyList. Example with two replies: the first click marks reply 0 read and shows
	 * "(2/2)"; the second click marks reply 1 read, and the dialog closes.
	 */
	private void onHasFeedback(final List<FeedBackReply.Reply> replyList){
		if(replyList==null || replyList.size()==0){
			return;
		}
		final List<FeedBackReply.Reply> replys=new ArrayList<FeedBackReply.Reply>();
		replys.addAll(replyList);
		mCurrnetPos = 0;
		Log.i("123","返回的消息非空"+replyList.size());
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.mdialog);
		View contentView = getLayoutInflater().inflate(R.layout.dialog_feedback_replay, null);
		builder.setView(contentView);
		final Dialog dialog = builder.create();
		final TextView textViewFeedBack=(TextView)contentView.findViewById(R.id.dialog_feedback);
		final TextView textViewQuestion=(TextView)contentView.findViewById(R.id.dialog_feedback_question);
		SpannableString spannableStringQues=new SpannableString("你的建议:"+replyList.get(0).content);
		SpannableString spannableStringReplay=new SpannableString("我们的答复:"+replyList.get(0).replay_content);
		int size=getResources().getDimensionPixelSize(R.dimen.commom_text_middle);
		final AbsoluteSizeSpan sizeSpan= new AbsoluteSizeSpan(size,false);
		// The larger size covers only the label before the colon, not the text itself; the same
		// span object is used for both labels.
		spannableStringQues.setSpan(sizeSpan,0,4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringReplay.setSpan(sizeSpan,0,5,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textViewQuestion.setText(spannableStringQues);
		textViewFeedBack.setText(spannableStringReplay);

		final TextView textViewNext=(TextView)contentView.findViewById(R.id.dialog_next);
		textViewNext.setText("已阅(1/"+replyList.size()+")");
		textViewNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrnetPos<replys.size()){
					FeedBackReply.Reply reply=replys.get(mCurrnetPos);
					// Marked read on the server with no callback, so a failure is not reported;
					// the reply is removed locally either way.
					mFeedbackModule.setFeedbackRead(App.getInstance().getUserId_2(),reply.id,null);
					replyList.remove(reply);
				}
				mCurrnetPos++;
				if(mCurrnetPos<replys.size()){
					textViewNext.setText("已阅("+(mCurrnetPos+1)+"/"+replys.size()+")");
					SpannableString spannableStringQues=new SpannableString("你的建议:"+replys.get(mCurrnetPos).content);
					SpannableString spannableStringReplay=new SpannableString("我们的答复:"+replys.get(mCurrnetPos).replay_content);
					spannableStringQues.setSpan(sizeSpan,0,4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					spannableStringReplay.setSpan(sizeSpan,0,5,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					textViewQuestion.setText(spannableStringQues);
					textViewFeedBack.setText(spannableStringReplay);
				}else{
					dialog.dismiss();
				}
			}
		});
		// A touch outside does not dismiss the dialog, so the user must step through the replies
		// with the next button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Any exception thrown while posting is caught and dropped.
	 */
	private void runInUi(final String info, final Runnable runnable){
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(info != null){
						Toast.makeText(FeedBackActivity.this, info, Toast.LENGTH_SHORT).show();
					}
					if(runnable!= null){
						runnable.run();
					}
				}
			});
		} catch (Exception e) {

		}
	}
}
