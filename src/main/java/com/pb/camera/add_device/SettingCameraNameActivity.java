/*
 * Takes the scanned device from the "device" extra and lets the user name it. onCreate wires the
 * views and then classifies the device type through Utils.getAddDeviceType, so mAddingDeviceType
 * is set before any click. On confirm, the type decides the route. One route builds an
 * AbstractAddDevice, registers a completion listener and calls finishAssign. The other stores the
 * name as the alias and forwards the device and room position to SettingCameraRoomActivity.
 */
package com.pb.camera.add_device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pb.camera.R;
import com.pb.camera.add_device.component.Utils;
import com.pb.camera.add_device.devices.AbstractAddDevice;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.setwifi.BaseActivity;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.widgets.FourCharLimitListener;

/**
 * Second step: the user names the device. Environment devices (accessories and the gateway) are
 * added to their group directly from here, and all others go on to room selection.
 */
public class SettingCameraNameActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton ib_back_add;//返回键
	private EditText et_add_name;//输入摄像头名称框
	private Button tv_name_success;//成功按钮
	private boolean isStop;
	public final static String  ADD_DEVICE_TOOL = "add-device-tool";

	private InputMethodManager mImm;

	private String mInputResult;

	private AbstractAddDevice mAddDevice;
	private int mAddingDeviceType;
	private static final String TAG = SettingCameraNameActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_camera_name);
		
		initView();

		initData();
		// The "device" extra is required here, since its type is read straight away.
		confirmDeviceType();
	}
	
	private void initView(){
		ib_back_add = (ImageButton) findViewById(R.id.ib_back_add);	
		et_add_name = (EditText) findViewById(R.id.et_add_name);
		tv_name_success = (Button) findViewById(R.id.btn_success);
	}
	
	private void initData(){
		//事件响应
		ib_back_add.setOnClickListener(this);
		tv_name_success.setOnClickListener(this);
		//设置输入监听
		et_add_name.addTextChangedListener(new FourCharLimitListener(et_add_name, tv_name_success));

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back_add:
				//返回键
				finish();
				break;
			case R.id.btn_success:
				String deviceName = et_add_name.getText().toString();
				DeviceMode deviceMode = (DeviceMode) getIntent().getSerializableExtra("device");

				//添加到组
				if (mAddingDeviceType == 2 || mAddingDeviceType == Utils.ENVIRONMENT_GATEWAY_TYPE) {
					addEnvDeviceToGroup(deviceName, deviceMode);
				} else {//选择房间
					deviceMode.setDalias(deviceName);
					Intent intent = new Intent(this, SettingCameraRoomActivity.class);
					intent.putExtra("device", deviceMode);
					// Moves the position from the "roonPosition" key to "roomPosition", with 0 as
					// the default.
					intent.putExtra("roomPosition", getIntent().getIntExtra("roonPosition",0));
					startActivity(intent);
				}
				break;
		}
	}

	private void addEnvDeviceToGroup(String deviceName, DeviceMode deviceMode) {
		// The two-argument lookup uses the type computed in confirmDeviceType.
		mAddDevice = Utils.getAddDeviceClass(deviceMode, mAddingDeviceType);
		mAddDevice.setName(deviceName);
		mAddDevice.setContext(this);

		// The listener is registered before finishAssign so that finishAssign's callbacks have a
		// target.
		mAddDevice.setFinishAddDeviceInterface(new AbstractAddDevice.
				FinishAddDeviceInterface() {
			@Override
			public void addDeviceSuccess() {
				mAddDevice.addDeviceOver();
			}

			@Override
			public void addDeviceFailed(final String failedInfo) {

				// Failure text may arrive off the main thread, so the dialog is posted with
				// runOnUiThread and made non-cancelable. Success calls addDeviceOver directly on
				// whatever thread reports it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new HDAlertDialogBuilder(SettingCameraNameActivity.this)
								.setMessage(failedInfo)
								.setCancelable(false)
								.setPositiveButton(R.string.confirm, null)
								.show();
					}
				});
			}
		});
		mAddDevice.finishAssign();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	private void confirmDeviceType() {
		DeviceMode mDevice = (DeviceMode) getIntent().getSerializableExtra("device");
		String mDeviceType = mDevice.getDevtype();
		mAddingDeviceType = Utils.getAddDeviceType(mDeviceType);
	}
}
