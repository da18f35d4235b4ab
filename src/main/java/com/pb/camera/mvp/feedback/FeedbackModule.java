/*
 * Wraps three feedback-related HTTP GET calls: submitting a feedback message, fetching the replies
 * to a user's feedback, and marking a reply as read. Each method builds its URL from Constants and
 * sends it through the one HttpUtils held by the module. Each maps the outcome to a listener:
 * transport errors go to onFail, and a response whose errcode equals JsonAnalyle.sucess goes to
 * the success callback. Any other errcode is passed on unchanged. Every listener may be null, in
 * which case the request is still sent but its result is dropped.
 */
package com.pb.camera.mvp.feedback;

import android.util.Log;

import com.pb.camera.bean.FeedBackReply;
import com.pb.camera.minterface.NetListener;
import com.pb.camera.minterface.NetSucessListener;
import com.pb.camera.mvp.mInterface.IInterface;
import com.pb.camera.mvp.mInterface.INetInterface;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackModule {

	/**
	 * Shared by all three request methods of this module.
	 */
	private HttpUtils httpUtils;

	public FeedbackModule() {
		httpUtils = new HttpUtils();
	}

	public void uploadFeedback(String userId, String info,
			final IInterface iInterface) {

		String url = Constants.getUploadFeedbackUrl(userId, info);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (iInterface != null) {
					iInterface.onFail(e, e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the null check, so it is consumed even when no listener
				// is attached.
				String reslut = response.body().string();
				if (iInterface != null) {
					// The raw errcode string goes to onErrcode as-is, so callers receive server
					// codes rather than messages.
					String errcode = JsonAnalyle.getErrcode(reslut, null);
					if (JsonAnalyle.sucess.equals(errcode)) {
						iInterface.onSucess();
					} else {
						iInterface.onErrcode(errcode);
					}
				}
			}
		});
	}

	/**
	 * Listener for getFeedBackReply: it adds a success callback carrying the parsed replies to the
	 * onFail and onErrcode callbacks it inherits from INetInterface.
	 */
	public interface OnGetFeedBackReply extends INetInterface {
		public void onSucess(List<FeedBackReply.Reply> replyList);
	}

	public void getFeedBackReply(String userId,
			final OnGetFeedBackReply onGetFeedBackReply) {
		String url = Constants.getFeedBackReplyUrl(userId);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (onGetFeedBackReply != null) {
					onGetFeedBackReply.onFail(e, e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (onGetFeedBackReply != null) {
					String result = response.body().string();
					String errcode = JsonAnalyle.getErrcode(result, null);
					Log.i("123", "客户返回的消息" + result);
					if (JsonAnalyle.sucess.equals(errcode)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getString throws JSONException when the info field is absent, which
							// lands in the catch below and is reported through onFail.
							String reInfo = jsonObject.getString("info");

							List<FeedBackReply.Reply> replyList = FeedBackReply
									.parseFeedBackReply(reInfo);
							// A null parse result is turned into a JSONException carrying the raw
							// info text, so malformed replies take the same onFail path as
							// unparsable JSON instead of reaching onSucess.
							if (replyList == null) {
								throw new JSONException("info: " + reInfo);
							}
							onGetFeedBackReply.onSucess(replyList);

						} catch (JSONException e) {
							e.printStackTrace();
							onGetFeedBackReply.onFail(e, e.getMessage());
						}
					} else {
						onGetFeedBackReply.onErrcode(errcode);
					}
				}
			}
		});

	}

	/**
	 * Combines the two listener interfaces so that one object can receive both the failure and the
	 * success of setFeedbackRead.
	 */
	public interface OnNetListener extends NetListener, NetSucessListener {
	}

	public void setFeedbackRead(String userid, String newsId,
			final OnNetListener netListener) {
		String url = Constants.getSetNewsReadUrl(userid, newsId);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (netListener != null) {
					netListener.onFail(e, e.getMessage());
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (netListener != null) {
					String result = response.body().string();

					String errcode = JsonAnalyle.getErrcode(result, null);
					if (JsonAnalyle.sucess.equals(errcode)) {
						netListener.onSucess();
					} else {
						// Unlike the other two methods, a non-success errcode here goes to onError
						// rather than onErrcode.
						netListener.onError(errcode);
					}
					Log.i("123", "消息已阅" + result);
				}
			}
		});
	}

	public void getFeedBackCount() {

	}
}
