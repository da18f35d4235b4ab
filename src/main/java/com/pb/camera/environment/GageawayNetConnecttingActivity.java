/*
 * Puts a gateway onto Wi-Fi and waits until the server reports it online. initData reads the ssid,
 * password, userId and equipmentId extras and starts an EasyLink broadcast. A background thread
 * then advances the round progress bar by one every 600 ms and, every tenth step, asks the server
 * about the gateway through Url.selectAddGateNetInfo. An errcode of 0 sets result 103, stops
 * EasyLink, finishes, and pushes progress past the failure value. If the loop instead runs out, a
 * failure toast is posted through handler and the activity finishes. The back button stops
 * EasyLink and finishes without a result.
 */
package com.pb.camera.environment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mxchip.easylink.EasyLinkAPI;
import com.pb.camera.R;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.Url;
import com.pb.camera.view.RoundProgressBar;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.Map;

/**
 * @描述 网关的联网配置界面
 */
public class GageawayNetConnecttingActivity extends Activity{

	private Context context;
	private EasyLinkAPI elapi;
	private ImageButton ib_back_net_setting;
	private RoundProgressBar rpb_net_connect;
	private Context ctx = null;
	private String equipmentId;
	
	private HttpUtils httpUtils;
	
	/**
	 * Shared between the polling thread and the HTTP callback: 101 means the loop timed out, and
	 * 102 means the server reported success.
	 */
	private int  progress = 0;   //进度条进度，循环变量。
	private int userId;   //用户id
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// A toast is shown only for a non-empty string in msg.obj; other messages are ignored.
			String msss = (String)msg.obj;

			if (!"".equals(msss) && msss != null) {
				Toast.makeText(GageawayNetConnecttingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity_gateaway_net_connectting);
		httpUtils = new HttpUtils();//初始化
		initView();
		initData();
	}

	private void initView() {
		context = this;
		rpb_net_connect = (RoundProgressBar) findViewById(R.id.rpb_net_connect);
		ib_back_net_setting = (ImageButton) findViewById(R.id.ib_back_net_setting);
		RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
	}
	private void initData() {
		// Obtained once and captured by the thread, which sends it at most once on the timeout
		// path.
		final Message msg = Message.obtain();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String ssid = (String)bundle.get("ssid");
		String password = (String)bundle.get("password");
		String string_id = (String)bundle.get("userId");
		// A missing bundle or a missing or non-numeric userId extra throws here, before EasyLink
		// starts.
		userId = Integer.parseInt(string_id);
		equipmentId = (String)bundle.get("equipmentId");   //设备id，网关id
		
		elapi = new EasyLinkAPI(context);
		elapi.startEasyLink(context, ssid, password);
		
		//进度条要走，直到入网，
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts steps since the last poll. With progress running 1 to 101, polls happen
				// at 10, 20 and so on up to 100, ten in all.
				int i = 0;
				//循环显示进度
				while(progress <= 100) {
					progress++;
					System.out.println(progress);
					rpb_net_connect.setProgress(progress);
					i++;
					if (i == 10) {
						//每10次查询一次入网结果
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String url = Url.selectAddGateNetInfo(equipmentId, "0");
								Logger.d("入网查询结果", "url--"+url);
								httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
									// 联网出错
									@Override
									public void onFailure(HttpException error, String msg) {								
									}
									// 正在联网
									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {								
									}

									@Override
									public void onStart() {
										
									}
									// 联网完毕
									@Override
									public void onSuccess(ResponseInfo responseInfo) {
										//{"errcode":"0"}
										if (TextUtils.isEmpty(responseInfo.result.toString()) ||
												"{}".equals(responseInfo.result.toString())) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(GageawayNetConnecttingActivity.this,"正在设置网络,请稍候", Toast.LENGTH_SHORT).show();
												}
											});
										}else {
											Map responseMap = JsonUtil.parseJsonToMap(responseInfo.result.toString());  
											String errcode = (String)responseMap.get("errcode");
											// A body without errcode, or with a non-numeric one,
											// makes parseInt throw inside the callback.
											int errcodeNumber = Integer.parseInt(errcode);
											Logger.d("入网查询结果", "结果是"+errcode);
											if (errcodeNumber==0) {
												// 103 is the code GateawayNetSettingActivity checks
												// so that it closes too.
												setResult(103);
												stopEasyLink();
												GageawayNetConnecttingActivity.this.finish();
												// 102 ends the while loop, which runs only up to
												// 100, and skips the failure branch, which needs
												// exactly 101.
												progress = 102;
											}
										}				
									}
								});
							}
						});
						i = 0;
					}
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//入网错误的情况
				if (progress == 101) {
					//停止easylink
					stopEasyLink();
					// Reached after about 101 × 600 ms ≈ 61 s with no errcode 0.
					msg.obj = "网络添加失败,请重新添加";
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 结束活动
					GageawayNetConnecttingActivity.this.finish();
				}
				
			}
		
		}).start();
		
		//返回键
		ib_back_net_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here sets no result, so the settings screen that started this one
				// stays open.
				stopEasyLink();  //停止发送，就不能入网了
				GageawayNetConnecttingActivity.this.finish();
			}
		});
		
	}
	
	//停止easylink
	private void stopEasyLink(){
		// Can be called from success, timeout and the back button, possibly more than once for one
		// run.
		elapi.stopEasyLink();
	}
}
