/*
 * Collects the Wi-Fi name and password used to put the gateway online, and passes them to
 * GageawayNetConnecttingActivity. initData finds the gateway id from the environment room's
 * devices of type "0", and falls back to the GATEID intent extra only if none is found. It
 * prefills the SSID with the phone's current network. "Next" requires both fields and starts the
 * connecting screen for a result. A returned 103 is passed back and closes this screen as well.
 */
package com.pb.camera.environment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mxchip.wifiman.EasyLinkWifiManager;
import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.utils.Logger;

import java.util.List;

/**
 * @描述 网关的联网发送界面
 * 道德设备
 */
public class GateawayNetSettingActivity extends Activity {
	private ImageButton ib_back_equipment;
	private EditText edit_wifi_name, edit_wifi_password;
	private TextView tv_next, tv_notice;

	private EasyLinkWifiManager mWifiManager = null;
	private String ssid, password;
	/**
	 * Public, static and not final; it is the key for the gateway id extra that initData reads.
	 */
	public static String GATEID= "equipmentId";
	private String userId;
	
	private String equipmentId = null;
	private Context ctx = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gateaway_net_setting);
		initView();
		initData();
	}

	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		edit_wifi_name = (EditText) findViewById(R.id.edit_wifi_name);
		edit_wifi_password = (EditText) findViewById(R.id.edit_wifi_password);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
	}

	private void initData() {
		tv_notice.setText("请连续快按电源键两次,此时将听到“正在开启您的专属家庭智能网络”的提示音.");
		//获取由外部传入的信息
		ctx = this;
		Intent intent = getIntent();
 		Bundle bundle = intent.getExtras();
		//获取用户id
		userId = App.getInstance().getUserId_2();
		//获取设备id
		Room gatewayRoom = RoomManager.getRoomManager().getEnvironemtRoom();
		// With no environment room, the device lookup is skipped and only the intent extra can
		// supply the id.
		if(gatewayRoom != null){
			RoomDeviceManager devManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(gatewayRoom.getGids());
			List<Equipment> equipmentList = devManager.getmOtherDevices();
			if(equipmentList.size() > 0){
				// The loop does not break, so when several devices have type "0", the last one's
				// id wins.
				for(int i = 0; i < equipmentList.size(); i++){
					//如果是道德设备
					if("0".equals(equipmentList.get(i).getDtypes())){
						equipmentId = equipmentList.get(i).getDids();
					}
				}
			}
		}
		// The extra is used only when no device matched. Concatenating with "" turns any stored
		// value into a string.
		if (equipmentId == null && bundle != null && bundle.get(GATEID) != null) {
			// Only read when the extra is present; otherwise the id stays null.
			equipmentId = "" + bundle.get(GATEID);
		}
		
		Logger.d("获取道德设备id", "id---"+equipmentId);
		//获取无线名
		mWifiManager = new EasyLinkWifiManager(ctx);
		// Prefilled from the current connection; the user can edit it before continuing.
		edit_wifi_name.setText(mWifiManager.getCurrentSSID());
		
		//下一步监听
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GateawayNetSettingActivity.this,GageawayNetConnecttingActivity.class);//跳转到入网界面
				//获取输入的wifi信息
				ssid = edit_wifi_name.getText().toString().trim();
				password = edit_wifi_password.getText().toString().trim();
				
				//数据不为null
				if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
					Toast.makeText(getApplication(), "ssid和password不能为空", Toast.LENGTH_SHORT).show();
				}else {
					intent.putExtra("ssid", ssid);            //wifi名
					intent.putExtra("password", password);   //wifi密码
					// Passed as the String from getUserId_2; the connecting screen parses it with
					// Integer.parseInt.
					intent.putExtra("userId", userId);       //监听人
					// May be null if neither the room devices nor the extra provided an id.
					intent.putExtra("equipmentId", equipmentId);  //网关id，设备id
					Logger.d("开启连接的页面", "开启了___________");
					//activity可以获取返回的数据的方法
					startActivityForResult(intent, 110);
				}
			}
		});
		
		//返回键
		ib_back_equipment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GateawayNetSettingActivity.this.finish();
			}
		});
	}
	/*
	 * 第一个参数： 为了标识请求是从哪个Activity发出的
	 * 第二个参数： 处理结果标识符，
	 * 第三个参数： 返回结果数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//resultCode, resultCode是响应码
		if (resultCode == 103) {
			setResult(103);  //为回退的值
			finish();
		}
	}


}
