/*
 * Login screen that sends the typed account and password to the server and, on success, stores the
 * returned user data and picks the next screen. click_login encodes the password with
 * Encryption.encode, URL-encodes it and builds a GET URL with Constants.login and the device ID;
 * getCode sends it through httpUtils. Response handling runs on the UI thread through runInUi. On
 * success, handleClickLog writes the user fields to the "itisforlife" preferences and the App
 * singleton, then goes to the intro video, the home page or gesture creation. One progress dialog
 * is reused, and it is closed after each response, in onStop when finishing, and in onDestroy.
 */
package com.pb.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.mvp.gesture.ResetModule;
import com.pb.camera.mvp.gesture.SetGesturePresenter;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.DeviceUniqueID;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.MyTextWatcher;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.JpushManger;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class LogInActivity extends Activity implements OnClickListener{
    /**
     * Created lazily by showProgressDialog on the first request and reused afterwards; null until
     * then.
     */
    private Dialog mProgressDialog;

	private EditText mEditAccount;
	private ImageView mImageAccount;//重置账号
	private EditText mEditPassword;
	private ImageView mImageWeixinLog;//微信登录
	private TextView mForgetPasswordText;//忘记密码
	private TextView mRegisterText;
	
	/**
	 * One client per activity, used by every login request from getCode.
	 */
	private HttpUtils httpUtils=new HttpUtils();//请求网络
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		// On API 19 and above, the status bar is made translucent so the layout can draw behind
		// it.
		if(Build.VERSION.SDK_INT>=19){
			Window window = getWindow(); 
		    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}
		initView();
		// Must run after setContentView, because it reads the launching intent's extras.
		getArgument();
		Logger.d("LogInActivity","登录页面设置别名为空");
		// Sets the push alias to an empty string each time this screen is created.
		JpushManger mm=JpushManger.getJpushMangerr();
		mm.setJupshWithAlias(this, "");
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		LinearLayout root=(LinearLayout) findViewById(R.id.log_linear_rootview);
		root.setOnClickListener(this);
		LinearLayout linearLog=(LinearLayout) findViewById(R.id.log_linear_log_in);
		linearLog.setOnClickListener(this);//登录
		mEditAccount=(EditText) findViewById(R.id.log_edit_account);
		mImageAccount=(ImageView) findViewById(R.id.log_image_reset_account);
		mEditPassword=(EditText) findViewById(R.id.log_edit_password);
		ImageView image_password=(ImageView)findViewById(R.id.log_image_reset_password);
		mEditAccount.addTextChangedListener(new MyTextWatcher(mEditAccount,mImageAccount));
		// The tag records the password field's mode: "1" means masked and "2" means shown as plain
		// text. The eye icon's click listener reads it to decide which way to switch.
		mEditPassword.setTag("1");
		mEditPassword.addTextChangedListener(new MyTextWatcher(mEditPassword,image_password));
		ImageView image_see_pasword=(ImageView) findViewById(R.id.log_image_see_password);//可视化密码
		image_see_pasword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between masked and plain text, and sets the icon's selected state to
				// match the new mode.
				if(mEditPassword.getTag().equals("1")){
					v.setSelected(true);
					mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mEditPassword.setTag("2");
				}else{
					v.setSelected(false);
					mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mEditPassword.setTag("1");
				}
				//改变完成后刷新密码显示布局中的
				mEditPassword.postInvalidate();
				//设置光标到最后
				Editable etable = mEditPassword.getText(); 
				CharSequence charSequence =etable;
				// Puts the caret after the last character once the transformation has changed, so
				// typing continues at the end.
				if(charSequence instanceof Spannable){
					Spannable spanText = (Spannable)charSequence; 
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
		mImageWeixinLog=(ImageView) findViewById(R.id.log_image_weiixn_log);
		mImageWeixinLog.setOnClickListener(this);
		
		mForgetPasswordText=(TextView) findViewById(R.id.log_text_fortgetpassword);
		mRegisterText=(TextView) findViewById(R.id.log_text_log);
		mRegisterText.setOnClickListener(this);
		mForgetPasswordText.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the background closes the soft keyboard.
		case R.id.log_linear_rootview://根目录
			InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.log_linear_log_in://登录
			click_login();
			break;
		case R.id.log_text_fortgetpassword://忘记密码
			Bundle bundle=new Bundle();
			// The "log_or_find" extra tells VerrificationCodeActivity which flow to run: "find"
			// for a forgotten password, "log" for registration.
			bundle.putString("log_or_find", "find");
			Intent intent=new Intent();
			intent.setClass(this, VerrificationCodeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.log_text_log://注册
			Bundle bundle2=new Bundle();
			bundle2.putString("log_or_find", "log");
			Intent intent2=new Intent(this, VerrificationCodeActivity.class);
			intent2.putExtras(bundle2);
			// Unlike the forgotten-password branch, registration starts the activity with
			// FLAG_ACTIVITY_NEW_TASK.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
	/**
	 * 点击登录
	 */
	private  void click_login(){
		
		String phone_number,password;	
		String url;
		
		// Only an empty password is rejected here; the account text is sent as typed, even when
		// empty.
		if(TextUtils.isEmpty(mEditPassword.getText().toString())){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			phone_number=mEditAccount.getText().toString();
			password=mEditPassword.getText().toString();
			
			// The order matters: the Encryption.encode output is URL-encoded afterwards, so the
			// value can be placed in the query string built by Constants.login.
			password=Encryption.encode(password);//对密码进行加密
			
			password=urlEncode(password);
			
			url=Constants.login(phone_number, password, DeviceUniqueID.id(this), "");
			getCode(url);
		}
	}
	
	
	//访问网络
	private void getCode(String url){
		showProgressDialog();
		Logger.d("登录url", "iii");
		// Neither callback touches the views directly; each goes through runInUi, which posts the
		// work to the UI thread.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack() {
			
			@Override
			public void onSuccess(final ResponseInfo responseInfo) {
				Log.i("123", "登录结果");
				runInUi(null, new Runnable(){
					public void run(){
						// The "errcode" read from the response picks one of three branches. A null
						// code shows a "登录失败" toast. "0" or "50012" is handled as a successful
						// login. Any other code is passed to JsonAnalyle.jsonAnalyse for the
						// failure message.
						String errorCode=JsonAnalyle.getErrcode(responseInfo.result.toString(),null);
						if(errorCode==null){
							runInUi("登录失败", null);
						}else if(errorCode.equals("0")||errorCode.equals("50012")){
							Map<String,Object> map=JsonAnalyle.logSuccess(responseInfo.result.toString());									
							handleClickLog(map);	
						}else{
							//对登录返回的failure信息的单独处理
							JsonAnalyle.jsonAnalyse(responseInfo.result.toString(), LogInActivity.this, null,null);
						}
						// The dialog is dismissed after whichever branch ran, so it closes on all
						// three.
						dismissProgressDialog();
					}
	
				});
			}
			@Override
			public void onFailure(final HttpException error, final String msg) {
				// A network failure shows the net_error toast first, then dismisses the dialog and
				// logs the error.
				runInUi(getString(R.string.net_error), new Runnable(){
					public void run(){
						dismissProgressDialog();
						Logger.d("错无", error.toString()+"错误原因"+msg);
					}
				});
			}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				
			}
		});
	}
	
	//在ui线程上执行run方法
	private void runInUi(final String info,final Runnable runnable) {
			// A non-null info is toasted before the runnable runs, so callers can pass either one
			// or both. Any exception thrown by runOnUiThread is swallowed.
			try{
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(info!=null){
							Toast.makeText(LogInActivity.this, info, Toast.LENGTH_SHORT).show();						
						}
						if(runnable!=null){
							runnable.run();						
						}
					}
				});
			}catch(Exception e){}
	}
	/**
	 * 保存部分用户信息，更新软件用户信息
	 * @param map
	 * @param account
	 * @param encodePassword 已经加密的密码
	 */
	private void saveInfo(Map<String, Object> map,String account,String encodePassword){
		//保存用户详细信息
		saveUserMessage(account, encodePassword, (String)map.get("gesture"), (String)map.get("userid"), (String)map.get("email"), (String)map.get("mobile"),(String)map.get("openid"));	
		//更新软件用户信息
		updateAppUserInfo(account, encodePassword, (String)map.get("gesture"), (String)map.get("userid"), (String)map.get("email"), (String)map.get("mobile"),(String)map.get("openid"));
	}
	/**
	 *	处理登录成功返回值
	 * @param map 返回结果
	 */
	private void handleClickLog(Map<String, Object> map){
		//输入密码加密后的密码
		String encodePassword=Encryption.encode(mEditPassword.getText().toString());
		// The account comes from the server response, not from the edit box. The password is
		// encrypted again from the raw input and is not URL-encoded, which is the form
		// ResetGesturePasswordActivity compares against.
		String account=(String)map.get("account");
		
		//保存部分用户信息，更新软件用户信息
		saveInfo(map,account,encodePassword);
		
		
		SharedPreferences pre=getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		// "default" means the key has never been written.
		String initial=pre.getString("initial", "default");//是否是首次点开app
		
		String gestureContent=(String) map.get("gesture");
		// A missing "initial" value ("default") or "false" counts as a first launch. That branch
		// writes "true" and shows the intro video. Later logins go to the home page if the server
		// returned a gesture, and to gesture creation otherwise.
		if(initial!=null && !initial.equals("default") && !initial.equals("false") ){//不是第一次访问
			// A gesture counts as set only if it is non-null, non-empty and not "default".
			if(gestureContent!=null && !gestureContent.equals("") && !gestureContent.equals("default")){//设置过手势密码			
				Intent i=new Intent();
				i.setClass(this, HomePageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}else{//没设置过手势密码
				Bundle b=new Bundle();
				b.putString("whereFrom", "set");
				ResetModule m=new ResetModule();
				SetGesturePresenter presenter=new SetGesturePresenter(m);
				// CreateGesturePasswordActivity gets its presenter from ObjectTransferHelper under
				// the key "set", together with the matching whereFrom extra "set".
				ObjectTransferHelper.getInstance().addItem("set", presenter);
				Intent i=new Intent();
				i.putExtras(b);
				i.setClass(this, CreateGesturePasswordActivity.class);
				startActivity(i);
				finish();
			}
		}else{//第一次访问
			//给initial赋值true
			SharedPreferences sharedPreferences = getSharedPreferences("itisforlife",Context.MODE_PRIVATE);  
			 // 实例化SharedPreferences.Editor对象
			SharedPreferences.Editor editor = sharedPreferences.edit(); 
			 // 用putString的方法保存数据  
			editor.putString("initial", "true");
			  // 提交当前数据  
			editor.commit();
			
			Intent intent=new Intent(this, VideoIntroduceActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void updateAppUserInfo(String account,String encodePassword,String gesturePassword,String userid,String email,String mobile,String openid){
		// Keeps the in-memory session in step with what saveUserMessage writes to preferences.
		App app=App.getInstance();
		app.setAccount(account);
		app.setPassword(encodePassword);
		app.setOpenId(openid);
		app.setGesture(gesturePassword);
		app.setMobile(mobile);
		app.setEmail(email);
		app.setUserId(userid);
	}
	//保存用户信息
	private void saveUserMessage(String account,String encodePassword,String gesturePassword,String userid,String email,String mobile,String openid){
		// Uses the same "itisforlife" preferences file that holds the first-launch flag, and
		// writes all seven fields in a single commit.
		SharedPreferences pre=getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pre.edit();
		editor.putString("account", account);
		editor.putString("password", encodePassword);
		editor.putString("gesture", gesturePassword);
		editor.putString("openid", openid);
		editor.putString("email", email);
		editor.putString("userid", userid);
		editor.putString("mobile", mobile);
		editor.commit();
	}
	/**
	 * url编码
	 */
	private String urlEncode(String content) {
		// Returns null if UTF-8 encoding throws UnsupportedEncodingException.
		String encode = null;
		try {
			encode = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.i("===", "编码错误");
			e.printStackTrace();
		}
		return encode;
	}
	/**
	 * 得到参数	
	 */
	private void getArgument(){
		// The launching intent must carry extras with a "whereFrom" string; both the extras and
		// the string are dereferenced without a null check.
		String whereFrom=getIntent().getExtras().getString("whereFrom");

		if(!whereFrom.equals("restart")&&!whereFrom.equals("welcome")){
			String errorMessage=getIntent().getExtras().getString("errorMessage");
			
			if(errorMessage!=null && !errorMessage.equals("0")){//判断是来自什么通知
				if(errorMessage.equals("1")){//云盘容量满
				}
			}
		}
	}
	/**
	 * 删除该页面
	 */
	@Override
	public void finish() {
		// The activity removes itself from App's activity list both here and in onDestroy, so
		// either exit path leaves the list without it.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		// The dialog is dismissed only when the activity is actually finishing, not when it is
		// merely backgrounded.
		if(isFinishing()){
			dismissProgressDialog();
		}
		super.onStop();
	}
	private void createProgressDialog(){
		// The dialog cannot be cancelled, so it stays up until a response or failure dismisses it.
		mProgressDialog=new com.pb.camera.view.ProgressDialog(this, false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	private void showProgressDialog(){
		// Creates the dialog on the first call; after that it only shows it again if it is hidden,
		// so repeated requests never stack dialogs.
		if (mProgressDialog == null) {
			createProgressDialog();
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	private void dismissProgressDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
