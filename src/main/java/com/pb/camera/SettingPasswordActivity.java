/*
 * Registration screen that collects an account name, email and a password typed twice, and
 * requires the agreement checkbox before moving on to gesture setup. The account name is first
 * checked locally with RegexValidateUtil, then checked for uniqueness by an HTTP GET in getCode,
 * either when the account field loses focus or when Next is tapped. The async result is kept in
 * hasName and checkedName. Next only proceeds when that result matches the current text. It then
 * builds a RegisterPresenter, hands it over through ObjectTransferHelper under "setting", and
 * opens CreateGesturePasswordActivity.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.application.App;
import com.pb.camera.helper.ObjectTransferHelper;
import com.pb.camera.minterface.IPresenter;
import com.pb.camera.mvp.gesture.RegisterModule;
import com.pb.camera.mvp.gesture.RegisterPresenter;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.MyTextWatcher;
import com.pb.camera.utils.RegexValidateUtil;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

/**
 * 注册页
 */
public class SettingPasswordActivity extends Activity implements View.OnClickListener 
{
	// 控件
	private LinearLayout mRootviewLinear;
	private ImageView mBackImage;
	private View mLogView;
	private CheckBox mCheckBox;
	
	// edit
	private EditText mAccountEdit, mEmailEdit, mPasswordEdit, mPassword2Edit;
	private ImageView mAccountImage, mEmailImage, mPasswordImage, mPassword2Image;
	/**
	 * Request code used when starting the gesture screen. onActivityResult only delegates to
	 * super, so no result is acted on here.
	 */
	private static final int RegisterRequestCode = 5;
	/**
	 * True only when the latest uniqueness response parsed as success. It is read together with
	 * checkedName so that a success for an older name is not trusted.
	 */
	private boolean hasName = false;
	/**
	 * Account text captured when the latest uniqueness request was sent, not when its response
	 * arrived.
	 */
	private String checkedName;
	/**
	 * Value of msg.arg2 that makes the handler show msg.obj as a long toast.
	 */
	private final int NEXT = 6;
	/**
	 * Error text derived from the errcode of the last failed uniqueness response.
	 */
	private String message;
	/**
	 * Phone number passed in by the caller under the "mobile" extra and forwarded as the last
	 * RegisterModule argument.
	 */
	private String mobile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, otherwise the framework throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_setting);
		// On KitKat and later the status bar is drawn over the content, which is why initView pads
		// the top by the status bar height.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Precondition: the launching intent must carry extras, since getExtras() returns null
		// when it has none.
		mobile = getIntent().getExtras().getString("mobile");
		initView();
	}
	
	/*
	 * 初始化相关控件
	 */
	private void initView() 
	{
		final View set_password_linear=findViewById(R.id.set_password_linear);
		final int height= App.getInstance().getStatusBarHeight(this);
		// Applies the status-bar padding once, just before the first draw. The listener then
		// removes itself so later draws do not reset padding; returning true lets that draw
		// continue.
		set_password_linear.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				set_password_linear.setPadding(0, height, 0, 0);
				set_password_linear.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		
		mRootviewLinear = (LinearLayout) findViewById(R.id.password_line_rootview);
		// A tap on the empty background reaches onClick, which hides the soft keyboard.
		mRootviewLinear.setOnClickListener(this);
		mBackImage = (ImageView) findViewById(R.id.password_image_back);
		mBackImage.setOnClickListener(this);
		mLogView = (View) findViewById(R.id.password_line_next);
		// edit
		mAccountEdit = (EditText) findViewById(R.id.password_edit_account);
		mEmailEdit = (EditText) findViewById(R.id.password_edit_email);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit_password);
		mPassword2Edit = (EditText) findViewById(R.id.password_edit_password2);
		// image
		mAccountImage = (ImageView) findViewById(R.id.password_image_reset_account);
		mEmailImage = (ImageView) findViewById(R.id.password_image_reset_email);
		mPasswordImage = (ImageView) findViewById(R.id.password_image_reset_password);
		mPassword2Image = (ImageView) findViewById(R.id.password_image_reset_password2);
		// 设置监听事件
		mAccountEdit.addTextChangedListener(new MyTextWatcher(mAccountEdit,
						mAccountImage));
		mEmailEdit.addTextChangedListener(new MyTextWatcher(mEmailEdit,
						mEmailImage));
		mPasswordEdit.addTextChangedListener(new MyTextWatcher(mPasswordEdit,
						mPasswordImage));
		mPassword2Edit.addTextChangedListener(new MyTextWatcher(mPassword2Edit,
						mPassword2Image));
		// checkbox
		mCheckBox = (CheckBox) findViewById(R.id.password_checkbox);
		mAccountEdit.setFocusable(true);
		mAccountEdit.setFocusable(true);
		
		// When the account field loses focus, a name that fails the local rule only shows a toast.
		// A valid name starts a remote uniqueness check, so hasName is usually settled before Next
		// is tapped.
		mAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(!hasFocus)  
				{
					// 判断是否符合规范
		            if(!RegexValidateUtil.checkName(mAccountEdit.getText().toString()))
		            {
		            	setToast("账户名不合要求");
		            }
		            else
		            {
		            	getCode(Constants.checkAccountUnique(mAccountEdit.getText().toString()), SettingPasswordActivity.this, 1);
		            }
				}  
		}});
		// Checks run in a fixed order and stop at the first failure, each showing its own toast:
		// agreement ticked, account rule, email format, password rule, both passwords equal, then
		// the stored uniqueness result.
		mLogView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mCheckBox.isChecked() == false) 
				{
					setToast("请阅读并同意注册协议");
				} 
				else 
				{
					// 判断是否符合规范
		            if(!RegexValidateUtil.checkName(mAccountEdit.getText().toString()))
		            {
		            	setToast("账户名不合要求");
		            }
		            else
		            {
		            	// 判断邮箱格式
		            	if(!RegexValidateUtil.checkEmail(mEmailEdit.getText().toString()))
		            	{
		            		setToast("邮件格式不对");
		            	}
		            	else
		            	{
		            		// 判断密码
		            		if(!RegexValidateUtil.checkName(mPasswordEdit.getText().toString()))
		            		{
		            			setToast("密码格式不正确");
		            		}
		            		else
		            		{
		            			if(RegexValidateUtil.checkName(mPasswordEdit.getText().toString()))
		                    	{
		                    		// 判断两次密码是否一致
		                			if(!mPasswordEdit.getText().toString().equals(mPassword2Edit.getText().toString()))
		                			{
		                				setToast("两次密码不一致");
		                			}
		                			else
		                			{
		                				// 已经合法
		                				if(hasName && mAccountEdit.getText().toString().equals(checkedName))
		                				{
		                					// 调到页面
		                					RegisterModule registerModule=new RegisterModule(mAccountEdit.getText().toString(),mEmailEdit.getText().toString(),mPasswordEdit.getText().toString(),"",mobile);
		                					IPresenter presenter = new RegisterPresenter(registerModule);
		                					// The presenter is passed through the shared helper
		                					// rather than the intent. The key "setting" matches
		                					// the whereFrom extra, so the next screen can find it.
		                					ObjectTransferHelper.getInstance().addItem("setting", presenter);
		                					
		                					Intent intent=new Intent();
		                					intent.setClass(SettingPasswordActivity.this, CreateGesturePasswordActivity.class);
		                					Bundle bundle=new Bundle();
		                					bundle.putString("whereFrom", "setting");
		                					intent.putExtras(bundle);
		                					startActivityForResult(intent,RegisterRequestCode);
		                				}
		                				else
		                				{
		                					getCode(Constants.checkAccountUnique(mAccountEdit.getText().toString()), SettingPasswordActivity.this, 1);
		                				}
		                			}
		                    	}
		            		}
		            	}
		            }
					
				}
			}
		});
		// 注册协议
		TextView mRegisterAgreementText = (TextView) findViewById(R.id.password_register_agreement);
		// Opens the registration agreement text as a separate screen. The checkbox state is not
		// changed by this.
		mRegisterAgreementText.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(SettingPasswordActivity.this,
						RegisterAgreementActivity.class);
				startActivity(intent);
				Log.i("123", "阅读注册协议");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setToast(String mess) {
		Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
	}
	
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Sends the uniqueness GET to url. The activity argument is only used as the context for the
	 * network-error toast.
	 */
	private void getCode(String url, final Activity activity,final int mode) 
	{
		// Read before sending so that checkedName records the name that was actually queried, even
		// if the field changes before the response.
		final String name = mAccountEdit.getText().toString();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() 
				{
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
	
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) 
							{
								Log.i("123", "验证用户名"+responseInfo.result.toString());
								// The parsed flag decides hasName. The handler is passed so the
								// parser can post messages that handleMessage shows when arg2 is
								// NEXT.
								boolean flag=JsonAnalyle.jsonAnalyse(responseInfo.result.toString(), null, null, handler);
								checkedName=name;
								if(flag)
								{
									hasName=true;
								}
								else
								{
									hasName=false;
									// On failure the errcode is read from the same response body
									// and turned into readable text.
									message=JsonAnalyle.getErrMsg(JsonAnalyle.getErrcode(responseInfo.result.toString(), null));
								}
							}
	
					@Override
					public void onStart() {
	
					}
	
					@Override
					public void onFailure(HttpException error, String msg) 
					{
						// runOnUiThread runs the toast at once if already on the UI thread,
						// otherwise it posts it there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() 
							{
								Toast.makeText(activity,
										getString(R.string.net_error),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}
	
	/**
	 * Created during field initialisation on the main thread, so it handles messages on the main
	 * looper. It dispatches on arg2, not on what.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) {
			switch (msg.arg2) 
			{
				case NEXT:
					String str2 = (String) msg.obj;
					Toast.makeText(SettingPasswordActivity.this, str2, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	public void onClick(View v) 
	{
		// The root view hides the keyboard using the clicked view's window token, and the back
		// image closes the screen.
		switch (v.getId()) 
		{
		case R.id.password_line_rootview:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.password_image_back:
			this.finish();
			break;
		}
	}

	/**
	 * Both overrides only delegate to the framework.
	 */
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
