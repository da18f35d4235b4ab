/*
 * Lets the user choose which group a device joins, then completes the add. The AbstractAddDevice
 * picked for the "device" extra supplies both the list of group labels and the group view that
 * shapes the screen. Positions in that list are the indexes passed to assign, so initSelect and
 * onItemClick update the shown label and the assignment together. Confirm shows a progress dialog
 * and calls finishAssign, and the outcome arrives through FinishAddDeviceInterface. For camera
 * devices the user can create a new room through DrPengChannleWork.creatGroup, whose callbacks
 * report back through runOnUiThread and the handler.
 */
package com.pb.camera.add_device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.add_device.component.RoomGroupView;
import com.pb.camera.add_device.component.Utils;
import com.pb.camera.add_device.devices.AbstractAddDevice;
import com.pb.camera.application.App;
import com.pb.camera.bean.DeviceMode;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.selectroom.spinner.AbstractSpinerAdapter;
import com.pb.camera.selectroom.spinner.SpinerPopWindow;
import com.pb.camera.setwifi.BaseActivity;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.widgets.FourCharLimitListener;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingCameraRoomActivity extends BaseActivity implements View.OnClickListener,
        AbstractSpinerAdapter.IOnItemSelectListener {
    /**
     * Message codes for handler. SHOW_TOAST carries its text in obj, and ENABELE_BUTTON re-enables
     * the confirm button.
     */
    private static final int SHOW_TOAST = 1;
    protected static final int ENABELE_BUTTON = 2;
    private static final String TAG = SettingCameraRoomActivity.class.getSimpleName();
	private ImageButton ib_back_add;//返回键
    private EditText et_roomname;//输入房间名称编辑框
	private Button mBtn_name_success;//完成按钮

	private TextView tv_camera_room_select;//选择房间按钮
	private TextView tv_add_new_room;//创建房间按钮
    private TextView tv_hint;//房间提示名
	private ImageButton bt_dropdown;
	private DeviceMode mDevice;// 摄像头
    private List<Room> mAllRoom;// 所有的房间
    private List<String> mShowItems;
    private Equipment mEquipment;
    private List<Equipment> mGateCameras;

    private int roomPosition = 0;
	private int mDefaultPosition = 0;
	private ProgressDialog mProgressDialog;

	private AbstractAddDevice mAddDevice;

    /**
     * Created with the activity on the main thread, so messages sent from creatGroup callbacks are
     * handled on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_TOAST) {
                Toast.makeText(SettingCameraRoomActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
                        .show();
            }
            if(msg.what == ENABELE_BUTTON){
                mBtn_name_success.setEnabled(true);
            }

        }
    };

	private SpinerPopWindow mSpinerPopWindow;

	/**
	 * Set in onStop and cleared in onStart. Callbacks that arrive while stopped skip all UI
	 * work, including dismissing the progress dialog.
	 */
	private boolean isStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_camera_room);

        initView();

        initData();
	}

	private void initView(){
        ib_back_add = (ImageButton) findViewById(R.id.ib_back_add);	
        bt_dropdown = (ImageButton) findViewById(R.id.bt_dropdown);// 下拉按钮
        tv_camera_room_select = (TextView) findViewById(R.id.tv_camera_room_select);// 选择房间按钮
        tv_add_new_room = (TextView) findViewById(R.id.tv_add_new_room);
        mBtn_name_success = (Button) findViewById(R.id.btn_success);
        tv_hint=  (TextView) findViewById(R.id.add_to_room_hint);

		mProgressDialog = new ProgressDialog(this,true);


	}
	
	private void initData(){
        ib_back_add.setOnClickListener(this);
        tv_camera_room_select.setOnClickListener(this);
        bt_dropdown.setOnClickListener(this);
        tv_add_new_room.setOnClickListener(this);
        mBtn_name_success.setOnClickListener(this);


        // Placeholder only; setUpShow replaces it with the list from mAddDevice.
        mShowItems = new ArrayList<>();
        
        mDevice = (DeviceMode) getIntent().getSerializableExtra("device");
		mAddDevice = Utils.getAddDeviceClass(mDevice);
		mAddDevice.setContext(this);
		// Only a RoomGroupView offers creating a new room. For any other group view the button is
		// hidden.
		if (!(mAddDevice.getGroupView() instanceof RoomGroupView)) {
			tv_add_new_room.setVisibility(View.GONE);
		}

		tv_hint.setText(mAddDevice.getGroupView().getHintMsg());

        // Order matters here. setUpShow fills mShowItems, setupViews hands that list to the popup,
        // and initSelect indexes into it.
        setUpShow();

        setupViews();
		
        initSelect();
	}

	private void initSelect() {
		mDefaultPosition = getIntent().getIntExtra("roomPosition",0);

		// The group view maps the requested position to the one to preselect. With roomPosition 2,
		// the label shown is mShowItems.get(getDefaultPos(2)), and that same index goes to assign.
		mDefaultPosition = mAddDevice.getGroupView().getDefaultPos(mDefaultPosition);

		// With no groups, a dialog shows the group view's message. Nothing is assigned, and the
		// confirm button is not enabled here.
		if (mShowItems.size() == 0) {
			new HDAlertDialogBuilder(this).setMessage(mAddDevice.getGroupView().
                    getNoneSelectMsg()).setPositiveButton(R.string.confirm, null).show();
		}else {
			tv_camera_room_select.setText(mShowItems.get(mDefaultPosition));
			mAddDevice.assign(mDefaultPosition);
			mBtn_name_success.setEnabled(true);

		}
	}

	private void setUpShow() {
			mShowItems = mAddDevice.initGroupView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back_add:
             
				//返回键
				finish();
				break;
			case R.id.tv_camera_room_select:
			case R.id.bt_dropdown:
                showSpinWindow();

				break;

			case R.id.tv_add_new_room:

				showDailogAddRoom();
				break;

			case R.id.btn_success:
			
				if(tv_camera_room_select.getText() != null){
					// The dialog stays up until a FinishAddDeviceInterface callback dismisses it.
					mProgressDialog.setMessage(R.string.adding_device);
					mProgressDialog.show();

					mAddDevice.finishAssign();

					mAddDevice.setFinishAddDeviceInterface(new AbstractAddDevice.FinishAddDeviceInterface() {
						@Override
						public void addDeviceSuccess() {
							// On success the dialog is dismissed first, then control passes to
							// addDeviceOver.
							mProgressDialog.dismiss();
							mAddDevice.addDeviceOver();
						}

						@Override
						public void addDeviceFailed(final String failedInfo) {
							mProgressDialog.dismiss();

							// Failure text may arrive off the main thread, so the dialog is posted
							// with runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new HDAlertDialogBuilder(SettingCameraRoomActivity.this)
											.setMessage(failedInfo)
											.setPositiveButton(R.string.confirm, null)
											.show();
								}
							});

						}
					});
				}
			
	
		}
	}

	private void setupViews() {
		mSpinerPopWindow = new SpinerPopWindow(getApplicationContext());
		// The popup starts from the same list object that initSelect and onItemClick index into.
		mSpinerPopWindow.refreshData(mShowItems, 0);
		mSpinerPopWindow.setItemListener(this);
	}

	private void showSpinWindow() {
        Log.e("", "showSpinWindow");
		// Matches the popup width to the label it drops down from.
		mSpinerPopWindow.setWidth(tv_camera_room_select.getWidth());
		mSpinerPopWindow.showAsDropDown(tv_camera_room_select);
	}

	@Override
	public void onItemClick(int pos,View view) {
		if (pos >= 0 && pos <= mShowItems.size()) {
			String value = mShowItems.get(pos);
			// The label and the assignment are updated with the same index.
			tv_camera_room_select.setText(value);
			mAddDevice.assign(pos);
		}
		// roomPosition keeps the clicked position whether or not the index check passed.
		roomPosition = pos;
	}


    protected void showDailogAddRoom() {
        //判断设备类型,如果是摄像头就显示对话框,不是就弹框提示
        if (!isCameraDevice()) {
            String message = getResources().getString(R.string.only_camera_can_creat_room);
            new HDAlertDialogBuilder(this).setMessage(message)
                    .setPositiveButton(R.string.confirm, null).show();
        } else {
            View views = View.inflate(this, R.layout.dialog_add_room, null);
            et_roomname = (EditText) views.findViewById(R.id.et_roomname);//输入房间名称框
            // The dialog is non-cancelable. Confirm trims the name, and an empty name gets a toast
            // instead of a new room.
            new HDAlertDialogBuilder(this).setView(views)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String roomName = et_roomname.getText().toString().trim();
                            if (TextUtils.isEmpty(roomName)) {//为空时显示toast提示
                                Toast.makeText(SettingCameraRoomActivity.this,
                                                R.string.input_empty_hint, Toast.LENGTH_SHORT
                                        ).show();
                            } else {
                                creatNewRoom(roomName);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).show();


            et_roomname.addTextChangedListener(new FourCharLimitListener(et_roomname, 
            		mBtn_name_success));
        }
    }

    private void creatNewRoom(final String roomName) {
		mProgressDialog.show();
		mProgressDialog.setMessage(R.string.create_new_room);

        // The old label is saved and the new name is shown at once; onFailed puts the old label
        // back.
        final String previousName = tv_camera_room_select.getText().toString();
        tv_camera_room_select.setText(roomName);

        // 调用sdk创建新房间
        DrPengChannleWork.creatGroup(
// 房间名称
                roomName,
// 回调接口
                new ChannleWorkInterface<String>() {// String-回调方法的第一个参数
                    @Override
                    public void onFailed(String o) {
						// The label is restored even while the activity is stopped. Only the
						// dialog and the toast depend on isStop.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_camera_room_select.setText(previousName);
							}
						});
						if (!isStop) {
							mProgressDialog.dismiss();

							if(o != null){
								// With a reason such as "timeout", the toast reads the
								// creat_room_failed text, a colon, then "timeout". A null reason
								// is sent unchanged.
								o = getString(R.string.creat_room_failed)+":"+o;
							}
							Message msg = new Message();
							msg.what = SHOW_TOAST;
							msg.obj = o;
							handler.sendMessage(msg);
						}
                    }

                    @Override
                    public String onSuccess(final String groupId) {
						// While stopped, success does nothing: no group id is stored, no Room is
						// registered, and the label keeps the new name.
						if (!isStop) {
							handler.sendEmptyMessage(ENABELE_BUTTON);
							mDevice.setDevgroupId(groupId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// The room is built locally from the account and user id
										// and registered with RoomManager. If that throws
										// NumberFormatException, the progress dialog is dismissed
										// and a failure message is shown.
										Room in = new Room();
										in.setName(roomName);
										in.setAccounts(App.getInstance().getAccount());
										in.setGids(groupId);
										in.setUserid(App.getInstance().getUserId_2());
										RoomManager.getRoomManager().addRoom(in);
										
										tv_camera_room_select.setText(roomName);
										mProgressDialog.dismiss();

									} catch (NumberFormatException e) {
										e.printStackTrace();
										mProgressDialog.dismiss();
										Toast.makeText(SettingCameraRoomActivity.this,
												R.string.creat_room_failed, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

                        return null;
                    }
                }

        );
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending toast and enable messages so none of them reach the views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	public boolean isCameraDevice() {
		String devName;
		try {
			// The devtype is read as hex and passed on in decimal, so "0A01" becomes "2561". A
			// type that is not valid hex counts as not a camera.
			devName = Integer.parseInt(mDevice.getDevtype(), 16) + "";
		} catch (NumberFormatException e) {
			return false;
		}
		return DeviceType.isCameraDevice(devName);
	}
}
