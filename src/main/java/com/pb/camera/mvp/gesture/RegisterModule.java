/*
 * Registers an account together with its gesture password and, on a successful server reply,
 * stores the new user locally. The constructor captures the account fields. register then encodes
 * the password and gesture into a GET URL, sends it, and forwards every success or failure to the
 * RequestCallBack set by the presenter. When the reply's errcode is "0", the user id taken from
 * the reply is saved with the account data through UserInfoManager.
 */
package com.pb.camera.mvp.gesture;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.minterface.IGertureModule;
import com.pb.camera.minterface.IPresenter;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.DeviceUniqueID;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.UserInfoManager;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RegisterModule implements IGertureModule {

	private String mAccount;
	private String mPassword;
	private String mOpenid;
	private String mEmail;
	private String mMobile;
	private String mGesture;
	/**
	 * Receives the raw result and is normally set by the presenter through setRequestCallBack;
	 * while it is null, results are not forwarded.
	 */
	private RequestCallBack mRequestCallBack;

	private IPresenter mPresenter;
	HttpUtils httpUtils = new HttpUtils();

	public RegisterModule(String account, String email, String password,
			String openid, String mobile) {

		mAccount = account;
		mEmail = email;
		mPassword = password;
		mOpenid = openid;
		mMobile = mobile;
	}

	@Override
	public void setPresenter(IPresenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public void setRequestCallBack(RequestCallBack callBack) {
		mRequestCallBack = callBack;
	}

	@Override
	public void register(String gesture) {

		// Kept in a field because the asynchronous success handler stores it after the reply
		// arrives.
		mGesture = gesture;

		String encodePassword = null;
		try {
			// The password passes through Encryption.encode and is then URL-encoded for the query
			// string; if the URL-encoding step throws, the value from Encryption.encode is kept.
			encodePassword = Encryption.encode(mPassword);
			encodePassword = URLEncoder.encode(encodePassword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Constants.register(mMobile, mAccount, encodePassword, mEmail,
				DeviceUniqueID.id(App.getInstance()), urlEncode(gesture));
		Log.i("123", "祖册url");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Log.i("123", "祖册的结果" + responseInfo.result.toString());
				if (mRequestCallBack != null) {
					// The presenter is notified of the reply before the user data below is
					// written.
					mRequestCallBack.onSuccess(responseInfo);
				}
				// 注册成功后保存用户信息
				String errcode = JsonAnalyle.getErrcode(responseInfo.result
						.toString(), null);
				if (errcode.equals("0")) {
					Map registerMessage = JsonAnalyle
							.registerSuccess(responseInfo.result.toString());

					// The locally stored password goes through UserInfoManager.passwordEncode, a
					// different routine from the Encryption.encode used for the request.
					String password = UserInfoManager
							.passwordEncode(mPassword);

					// updateAppUserInfo and saveUserMessage receive identical arguments, including
					// the userid read from the registration reply.
					UserInfoManager.updateAppUserInfo(mAccount, password,
							mGesture, (String) registerMessage.get("userid"), mEmail,
							mMobile, mOpenid);

					UserInfoManager.saveUserMessage(mAccount, password,
							mGesture, (String) registerMessage.get("userid"), mEmail,
							mMobile, mOpenid);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mRequestCallBack != null) {
					mRequestCallBack.onFailure(error, msg);
				}
			}
		});

	}

	/**
	 * Returns the UTF-8 URL-encoded form of data, or null if that encoding is rejected.
	 */
	private String urlEncode(String data) {
		String outcome = null;
		try {
			outcome = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.i("===", "编码错误");
			e.printStackTrace();
		}
		return outcome;

	}
}
