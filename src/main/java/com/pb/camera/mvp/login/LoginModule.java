/*
 * Sends a GET login request built from account, password and token, parses the body into UserInfo
 * and reports the result to an OnLoginListener.
 */
package com.pb.camera.mvp.login;

import android.util.Log;

import com.pb.camera.bean.UserInfo;
import com.pb.camera.mvp.mInterface.INetInterface;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 登录
 */
public class LoginModule {
	
	private HttpUtils httpUtils = new HttpUtils();
	
	public void login(String account,String password,String token,final OnLoginListener loginListener){
		String ur = Constants.login(account,password, token,"");
		httpUtils.send(HttpRequest.HttpMethod.GET, ur, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// The body is read and parsed only when a listener exists; otherwise the response
				// is ignored.
				if(loginListener!=null){
					String reault = response.body().string();
					// the response body carries the user's session data, so it is not logged
					Log.i("123", "手势登录");
					UserInfo userInfo = JsonUtil.parseJsonToBean(reault,UserInfo.class);
					if(userInfo!=null){
						// Both the sucess code and "50012" count as success and reach onSucess;
						// any other errcode, for example "50001", goes to onErrcode.
						if(!JsonAnalyle.sucess.equals(userInfo.errcode)&&!"50012".equals(userInfo.errcode)){
							loginListener.onErrcode(userInfo.errcode);
						}else {
							loginListener.onSucess(userInfo);
						}
					}else {
						// A body that cannot be parsed into UserInfo is reported as system_busy.
						loginListener.onErrcode(JsonAnalyle.system_busy);
					}
				}
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				if(loginListener!=null){
					// Transport failures pass the IOException and its message.
					loginListener.onFail(e,e.getMessage());
				}
			}
		});
	}

	/**
	 * Adds the success callback carrying the parsed user to the shared error callbacks.
	 */
	public interface OnLoginListener extends INetInterface{
		void onSucess(UserInfo userInfo);
	}


}
