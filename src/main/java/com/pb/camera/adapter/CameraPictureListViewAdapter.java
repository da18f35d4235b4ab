/*
 * Drives the camera list of one room, held by a RoomDeviceManager: each row shows the device name,
 * a cached snapshot or a scaled default picture, an online label, a password warning and a
 * firmware-update badge. Online state lives in mOnlineTable, a table shared through
 * GlobalEquipmentOnLineManager and keyed by device id; getView starts a background connection for
 * any entry in Camera_NoInitial and the task's callback re-renders the list. Every click listener
 * first stores its row's ViewHolder in currentHolder, and the action methods and the more-dialog
 * callbacks (routed back through onClick) read the row position from it. Callers reset states in
 * bulk through myNotifyDataSetChanged and stopRefresh.
 */
package com.pb.camera.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.ActivityHomeMode;
import com.pb.camera.EquipmentManagerActivity;
import com.pb.camera.MyDetail.CreatShareActivity;
import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.bean.ShareCamera;
import com.pb.camera.fragment.DialogFragment.CameraMoreDialogFragment;
import com.pb.camera.fragment.DialogFragment.DeleteErrorFragment;
import com.pb.camera.h264.PlayCurrentViewActivity;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.jph.activity.ResetDevicePasswordActivity;
import com.pb.camera.manager.EventManager;
import com.pb.camera.minterface.TransferBitamap;
import com.pb.camera.more.MoreActivity;
import com.pb.camera.more.UpdateActivity;
import com.pb.camera.more.utils.CheckFirmwareVersion;
import com.pb.camera.roommanager.CameraHardWareInfoManager;
import com.pb.camera.roommanager.GlobalEquipmentOnLineManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.setwifi.SettingCameraNetActivity;
import com.pb.camera.utils.BitmapLruCache;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.utils.TransferBitmapUtils;
import com.pb.camera.utils.TransferSetPasswordOutCome;
import com.pb.camera.utils.Url;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.TwinkleTextView;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.IOTCInitHelper;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener so the buttons of the CameraMoreDialogFragment dialogs and the
 * cancel-care text can call back into it, and TransferBitamap so the playback screen can hand a
 * snapshot back through resultBitmap.
 */
public class CameraPictureListViewAdapter extends BaseAdapter implements View.OnClickListener ,TransferBitamap{

	/**
	 * Host activity, used to inflate rows, show toasts and dialogs, start activities and post work
	 * to the UI thread.
	 */
	private Activity ac;
	/**
	 * Source of the room and its camera list; getView, getItemViewType and every click handler
	 * index its device list by row position.
	 */
	private RoomDeviceManager mRdm;
	private BitmapLruCache bitmapLruCache;
	/**
	 * Holder of the row clicked last. It is overwritten on each click and never cleared, so a
	 * delete or cancel-care confirmation acts on whichever row was clicked last before the button
	 * was pressed.
	 */
	private ViewHolder currentHolder;
	/**
	 * Created lazily in showCameraDialog, one per combination of gateway or normal camera and
	 * online or not online, and then reused; dismissCameraDialog closes every one that exists.
	 */
	private CameraMoreDialogFragment mGateOnlineDialogFragment, mGateOffDialogFragment, mNormalOnlineDialogFragment, mNormalOfflineDialogFragment;
	private FragmentManager mChildFragmentManager;
	/**
	 * What codes for mHandler; value 1 asks for a list refresh.
	 */
	private static final int NotifydatabaseChanged = 1;
	/**
	 * What code for mHandler that shows the share-created toast.
	 */
	private static final int SHOW_CREATE_SHARE_SUCCESS = 0;
	/**
	 * Request code passed to startActivityForResult when the live view opens.
	 */
	public static final int REQUEST_BITMAP = 6;
	private Dialog mProgressDialog;
	private HttpUtils httpUtils;
	private AlertDialog mCancleCareDialog;
	private String mSelectDate;
	private TextView dialogTvDate;
	private ConnectManager mConnectManager;
	/**
	 * Entries hold the Camera_* state values, and Flush (0, equal to Camera_NoInitial) after a
	 * FlushNotFlushingCamera reset. Hashtable rejects null keys and values, so a device with a
	 * null id makes put and get throw.
	 */
	public Hashtable<String, Integer> mOnlineTable;//存储设备在线状态的表;
	/**
	 * Keyed by the upper-case device id, holding Camera_Getting_Update or Camera_Getting_Error so
	 * a firmware query is not started twice while one is pending.
	 */
	private HashMap<String, Integer> mUpdateMap;//记录各设备硬件更新的获取状态，防止重复更新操作;
	private static final int Camera_NO_Getting = 0;// 没有去获取某个摄像头通道是否有硬件更新;
	private static final int Camera_Getting_Update = 1;// 正在去获取某个摄像头通道的硬件更新;
	private static final int Camera_Getting_Error = 2;// 获取某个摄像头通道硬件更新发生错误;
	/**
	 * Modes for myNotifyDataSetChanged. Flush is also written into mOnlineTable, and because it
	 * equals Camera_NoInitial the next bind reconnects that device.
	 */
	public static final int FlushNotFlushingCamera = 3;
	public static final int FlushAllCamera = 2;
	public static final int FlushNewAddCamera = 1;
	public static final int Flush = 0;
	
	/**
	 * State codes stored in mOnlineTable; only Camera_NoInitial makes setCameraIsOnline start a
	 * connection.
	 */
	public static final int Camera_NoInitial=0;//初始状态
	public static final int Camera_OnLine=1;//在线;
	public static final int Camera_OffLine=2;//不在线;
	public  static final int Camera_Flushing=3;//正在刷新;

	
	/**
	 * Shared store of device passwords keyed by upper-case id; an empty entry means the device is
	 * not tried at all.
	 */
	private final DevicesPasswordManger mDevicesPasswordManger;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter; the firmware success callback uses it to ask that thread to refresh the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_CREATE_SHARE_SUCCESS) {// 创建分享成功;
				Toast.makeText(ac, R.string.create_share_success, Toast.LENGTH_SHORT).show();
			} else if (msg.what == NotifydatabaseChanged) {// 更新数据;
				notifyDataSetChanged();
			}
		}

	};

	/**
	 * Marks every device of the room Camera_OffLine in the shared table, overwriting any earlier
	 * state. Rows therefore show offline and start no connection until a FlushAllCamera or
	 * FlushNotFlushingCamera reset moves them to state 0.
	 */
	public CameraPictureListViewAdapter(RoomDeviceManager rodm, Activity ac, FragmentManager childFragmentManager) {
		this.mRdm = rodm;
		this.ac = ac;
		this.mChildFragmentManager = childFragmentManager;
		bitmapLruCache = BitmapLruCache.getDefaultBitmapLruCache(ac);
		mOnlineTable= GlobalEquipmentOnLineManager.getEquipmentOnLineManager().getGlobalOnlineTable();
		mUpdateMap=new HashMap<String,Integer>();
		//房间里的设备初始都标记为离线;
		if(mRdm!=null&&mRdm.getmCameraDevices().size()!=0){
			for (int i = 0; i < mRdm.getmCameraDevices().size(); i++) {
				Equipment e = mRdm.getmCameraDevices().get(i);
				mOnlineTable.put(e.getDids(), Camera_OffLine);
			}
		}
		httpUtils = new HttpUtils();
		mConnectManager = ConnectManager.getConnectmanager();
		mDevicesPasswordManger=DevicesPasswordManger.getDevicesPasswordManger();
	}

	/**
	 * A null manager or an empty room yields 1, so one placeholder row (view type 0) is drawn;
	 * otherwise the count is the number of devices.
	 */
	@Override
	public int getCount() {
		// 有一个占位符
		if (mRdm != null && mRdm.getmCameraDevices().size() != 0) {//
			return mRdm.getmCameraDevices().size();
		} else if (mRdm != null && mRdm.getmCameraDevices().size() != 0) {//
			return 0;
		} else {//默认会有一个空的位置;
			return 1;
		}

	}

	@Override
	public Object getItem(int position) {
		// Items are identified by position only; rows read their data straight from mRdm.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * 不同的房间显示情况不一样，包括普通房间 默认房间 和分享房间
	 */
	public int getItemViewType(int position) {
		// 返回每个tiem的类型;
		if (mRdm == null) {
			// The position argument is not used, so every row of a room has the same type: 0 for a
			// null manager or an empty room, 3 for the environment room, 2 for the share room and
			// 1 for any other room.
			return 0;
		} else {// 不为空
			// Checked before emptiness, so an empty environment room reports 3 rather than 0, and
			// handleDisplayByEquipmentType then reports it as having nothing to show.
			if (RoomManager.getRoomManager().getEnvironemtRoom() != null && mRdm.getmRoom().getGids().equals(RoomManager.getRoomManager().getEnvironemtRoom().getGids())) {
				//当前的环境值
				return 3;
				// 默认情况
			} else if (mRdm.getmCameraDevices().size() == 0) {
				return 0;
			} else {
				// 分享房间
				if (Room.share_room_id.equals(mRdm.getmRoom().getGids())) {
					return 2;
				} else {
					return 1;
				}
			}

		}
	}

	/**
	 * Listeners are attached only when a row is inflated. Each reads the ViewHolder from its
	 * view's tag, and the holder's position is rewritten on every bind, so a recycled row acts on
	 * its current device.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the list view itself adds the row.
			convertView = ac.getLayoutInflater().inflate(R.layout.camera_listview_adapter, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.position = position;
			viewHolder.text_update = (TextView) convertView.findViewById(R.id.camera_listview_text_update);
			// The holder travels as the tag, so a shared listener can find the row without
			// capturing a position that goes stale after recycling.
			viewHolder.text_update.setTag(viewHolder);//将holder 作为标签进行存储;
			viewHolder.text_update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//点击升级
					currentHolder = (ViewHolder) v.getTag();// 传递参数
					onUpdateHardWareClick();
				}
			});
			viewHolder.image_center_camera = (ImageView) convertView.findViewById(R.id.camera_listview_center_camera);

			viewHolder.text_reset_password = (TwinkleTextView) convertView.findViewById(R.id.camera_listview_password);
			// Starts blinking at inflate time; setIfWarnChangePassword later stops it or keeps it
			// running depending on the stored password.
			viewHolder.text_reset_password.startTwinkle();
			viewHolder.text_reset_password.setTag(viewHolder);
			viewHolder.text_reset_password.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					currentHolder = (ViewHolder) view.getTag();// 传递参数
					onDialogSettingPassword();
				}
			});

			viewHolder.image_equipment_manager = (ImageView) convertView.findViewById(R.id.camera_listview_equipment_manager);
			viewHolder.image_equipment_manager.setTag(viewHolder);
			viewHolder.image_equipment_manager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentHolder = (ViewHolder) v.getTag();// 传递参数
					onEquipmentManagerClick();
				}
			});
			viewHolder.image_homemode_manager = (ImageView) convertView.findViewById(R.id.camera_listview_homemode_manager);
			viewHolder.image_homemode_manager.setTag(viewHolder);
			viewHolder.image_homemode_manager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentHolder = (ViewHolder) v.getTag();// 传递参数
					onDialogSetHomeModeClick();
				}
			});
			viewHolder.image_nocamera = (ImageView) convertView.findViewById(R.id.no_camera);
			viewHolder.view_hascamera = (View) convertView.findViewById(R.id.has_camera);
			viewHolder.cameraPicture = (ImageView) convertView.findViewById(R.id.camera_listview_image);
			viewHolder.image_more = (ImageView) convertView.findViewById(R.id.camera_listview_image_more);
			viewHolder.text_camera_name = (TextView) convertView.findViewById(R.id.camera_listview_camera_name);
			viewHolder.text_online = (TextView) convertView.findViewById(R.id.camera_listview_text_online);
			viewHolder.image_more.setTag(viewHolder);
			viewHolder.image_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					currentHolder = (ViewHolder) clickedView.getTag();
					showCameraDialog();
				}
			});
			viewHolder.cameraPicture.setTag(viewHolder);
			viewHolder.cameraPicture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					currentHolder = (ViewHolder) clickedView.getTag();
					// The position argument is not read by onCameraPictureClick; it uses
					// currentHolder.position, which holds the same value here.
					onCameraPictureClick(currentHolder.position);
				}
			});
			viewHolder.text_cancel_care = (TextView) convertView.findViewById(R.id.camera_listview_text_cancle_care);
			viewHolder.text_deadline = (TextView) convertView.findViewById(R.id.camera_listview_text_deadline);
			// Routed through the adapter's own onClick; its cancel-care case reads the holder back
			// from this tag.
			viewHolder.text_cancel_care.setOnClickListener(this);
			viewHolder.text_cancel_care.setTag(viewHolder);
			viewHolder.image_more.setTag(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Must be reset on each bind because a recycled holder still carries the position of the
		// row it last showed.
		viewHolder.position = position;
		
		// A true result (placeholder row or empty type-3 room) skips the steps below, all of which
		// index the device list by position.
		boolean isStopGetHareWareInfo= handleDisplayByEquipmentType(viewHolder);//根据摄像头的类型显示数据;		
		/*
		 * 没有摄像头时不显示以下数据;
		 */
		if(!isStopGetHareWareInfo){
			//1.显示摄像头名称;
			setDisplayCameraName(viewHolder,position);
			// 2.只有当前设备存在才去加载图片;
			setImageViewSrc(viewHolder.cameraPicture, mRdm.getmCameraDevices().get(position).getDids() + ".png", viewHolder.image_center_camera);
			// 3.显示修改密码
			setIfWarnChangePassword(viewHolder,position);
			// 4.显示设备的状态;
			setCameraIsOnline(viewHolder,position);
			//5.异步监测设备的固件是否需要升级;
			checkCameraHardWare(position, viewHolder);
			
		}
		// Returned with its holder tag set, which is how getView finds the holder again when the
		// row is recycled.
		return convertView;

	}

	/*
	 * 根据摄像头的类型显示摄像头;返回true表示没有摄像头可显示
	 */
	private boolean handleDisplayByEquipmentType(ViewHolder viewHolder) {
		// Type 3 takes the last branch: it returns true only for an empty room and changes no visibility.
		boolean isCanceCareImmediatly=true;
		// Each branch calls getItemViewType again. Type 0 hides the device container and the more
		// button and shows the placeholder image.
		if (getItemViewType(viewHolder.position) == 0) {
			viewHolder.view_hascamera.setVisibility(View.INVISIBLE);
			viewHolder.image_nocamera.setVisibility(View.VISIBLE);
			viewHolder.image_more.setVisibility(View.INVISIBLE);
			viewHolder.text_cancel_care.setVisibility(View.INVISIBLE);
			viewHolder.text_deadline.setVisibility(View.INVISIBLE);
		} else if (getItemViewType(viewHolder.position) == 1) {
			viewHolder.view_hascamera.setVisibility(View.VISIBLE);
			viewHolder.image_nocamera.setVisibility(View.INVISIBLE);
			viewHolder.image_more.setVisibility(View.VISIBLE);
			viewHolder.text_cancel_care.setVisibility(View.INVISIBLE);
			viewHolder.text_deadline.setVisibility(View.INVISIBLE);
			// Gateway devices show the home-mode and equipment-manager buttons; every other camera
			// hides them.
			if(EquipmentHelper.isGateEquipment(mRdm.getmCameraDevices().get(viewHolder.position))){//网关
				viewHolder.image_homemode_manager.setVisibility(View.VISIBLE);
				viewHolder.image_equipment_manager.setVisibility(View.VISIBLE);
			}else{
				viewHolder.image_homemode_manager.setVisibility(View.INVISIBLE);
				viewHolder.image_equipment_manager.setVisibility(View.INVISIBLE);
			}
			// False tells getView to fill in name, picture, password warning, online state and
			// firmware badge.
			isCanceCareImmediatly=false;
		} else if (getItemViewType(viewHolder.position) == 2) {
			// Share-room rows show the cancel-care text and the deadline instead of the more
			// button, and hide both management buttons.
			viewHolder.view_hascamera.setVisibility(View.VISIBLE);
			viewHolder.image_nocamera.setVisibility(View.INVISIBLE);
			viewHolder.image_more.setVisibility(View.INVISIBLE);
			viewHolder.text_cancel_care.setVisibility(View.VISIBLE);
			viewHolder.text_deadline.setVisibility(View.VISIBLE);
			viewHolder.image_homemode_manager.setVisibility(View.INVISIBLE);
			//分享房间暂时不支持设备管理;
			viewHolder.image_equipment_manager.setVisibility(View.INVISIBLE);
			isCanceCareImmediatly=false;
		} else {
			isCanceCareImmediatly=mRdm.getmCameraDevices().size()==0;
		}
		return isCanceCareImmediatly;
	}

	/*
	 * 显示设备的名称;
	 */
	private void setDisplayCameraName(ViewHolder holder,int position) {
		// Ordinary rooms show the alias. Share rooms show the alias followed by the sharing
		// account plus the deadline, and only when the device really is a ShareCamera.
		if (getItemViewType(position) == 1) {
			holder.text_camera_name.setText(mRdm.getmCameraDevices().get(position).getDalias());
		} else if(getItemViewType(position) == 2) {
			Equipment e = mRdm.getmCameraDevices().get(position);
			//防止类型转换的异常;
			if(e instanceof ShareCamera){
				ShareCamera sc=(ShareCamera)e;
				holder.text_camera_name.setText(sc.getDalias()+"来自"+sc.getAccount());
				holder.text_deadline.setText(getDeadLine(mRdm.getmCameraDevices().get(position)));
		}
	}
	}
	/*
	 * 获取分享摄像头的截止日期;
	 */
	private String getDeadLine(Equipment equipment) {
		// Non-share equipment yields an empty string. A ShareCamera yields its outdate as given,
		// or a fixed no-limit label when the text contains 9999; a null outdate would make
		// contains throw.
		String deadline = "";
		if(equipment instanceof ShareCamera){
			ShareCamera sc=(ShareCamera)equipment;
			deadline = sc.getOutdate();
			if(deadline.contains("9999"))
			{
				deadline="截止日期:不限";
			}
		}
		return deadline;
	}

	/*
	 * 显示设备的在线状态
	 */
	private void setCameraIsOnline(ViewHolder holder,int position) {
		// A device without an entry is given Camera_OffLine, so it is labelled offline and no
		// connection is started for it.
		final Equipment eq = mRdm.getmCameraDevices().get(position);
		if(mOnlineTable.get(eq.getDids())==null){
			mOnlineTable.put(eq.getDids(), Camera_OffLine);
		}
		Integer onLineState = mOnlineTable.get(eq.getDids());
		// 初始状态下异步去连接摄像头
		if (onLineState == Camera_NoInitial) {
			mOnlineTable.put(eq.getDids(), Camera_Flushing);
			holder.text_online.setText("连接中");
			// TaskHelper runs execute and then callback; callback receives any exception from
			// execute, ignores it and refreshes the list, which re-reads the new state from the
			// table.
			TaskHelper.exec(new TaskHelper.Task() {
				boolean isOnLine = false;

				@Override
				public void execute() throws Exception {
					// The device is looked up again by position inside the task, so the list must
					// still hold that position when the task runs.
					String dids = mRdm.getmCameraDevices().get(position).getDids();
					// Password and connection maps are keyed by the upper-case id, while
					// mOnlineTable uses the id exactly as stored on the equipment.
					String upDids = dids.toUpperCase();
					String dPassword = mDevicesPasswordManger.mPasswordMap.get(upDids);
					// With no stored password the device is marked offline without any connection
					// attempt.
					if (TextUtils.isEmpty(dPassword)) {
						//得到的离线是无密码离线
						mOnlineTable.put(eq.getDids(), Camera_OffLine);
						Log.i("123", "设备密码空");
					}else{
						//首先判断ConnectManager是否包含此设备的连接;
						if(!mConnectManager.mAvIndexMap.containsKey(""+upDids)||!mConnectManager.mSidMap.containsKey(""+upDids)){
							//如果不包含;直接登录
							IOTCInitHelper.startAvIndex(dids, true);
						}else{//已有连接,需要进行二次确认
							//在使用此avIndex之前，先验证远程链接的存活;
							int avIndex = Integer.parseInt(mConnectManager.mAvIndexMap.get(""+upDids));
							// Setting the device time doubles as a liveness probe for the stored
							// avIndex.
							isOnLine =ControlTask.setDeviceTime(avIndex);
							Logger.d("123","验证时间"+isOnLine);
							if(!isOnLine){
								// The sid is read before the map entries are removed, because both
								// handles are needed to stop the old session before logging in
								// again.
								int sid=Integer.parseInt(mConnectManager.mSidMap.get(""+upDids));
								//MAP 里面的连接需要先清除;
								mConnectManager.mAvIndexMap.remove(""+upDids);
								mConnectManager.mSidMap.remove(""+upDids);
								IOTCInit.stopAvClient(avIndex);
								IOTCInit.stopSid(sid);
								IOTCInitHelper.startAvIndex(dids, true);
							}else{
								// A live existing connection is reported online at once, and the
								// early return skips any reconnection.
								mOnlineTable.put(eq.getDids(), Camera_OnLine);
								return;
							}
						}
					}
				}

				@Override
				public void callback(Exception e) {
					notifyDataSetChanged();
				}
			});
		} else if (onLineState == Camera_OnLine) {
			holder.text_online.setText("在线");
		} else if (onLineState == Camera_OffLine) {
			holder.text_online.setText("离线");
		} else if (onLineState == Camera_Flushing) {
			holder.text_online.setText("连接中");
		}
	}

	/*
	 * 断开所有正在连接中的设备,然后重新刷新所有设备的状态;
	 */
	public void stopRefresh(){
		// The background pass stops only devices in Camera_Flushing that have a stored sid,
		// removing their sid and avIndex entries. The callback then resets all devices to state 0
		// so the next bind reconnects every one.
		TaskHelper.exec(new TaskHelper.Task() {
			@Override
			public void execute() throws Exception {
				int count=0;
				for(int i=0;i<mRdm.getmCameraDevices().size();i++){
					Equipment eq = mRdm.getmCameraDevices().get(i);
					Integer onLineInteger = mOnlineTable.get(eq.getDids());
					if(onLineInteger!=null&&onLineInteger==Camera_Flushing){
						count=count+1;
						String dids = mRdm.getmCameraDevices().get(i).getDids().toUpperCase();;
						String sid = mConnectManager.mSidMap.get(dids);
						if(sid!=null){
							int ssid = Integer.parseInt(sid);
							IOTCInit.stopConnectyBySid(ssid);
							Log.i("123", "打断链接"+dids);
							mConnectManager.mSidMap.remove(dids);
							mConnectManager.mAvIndexMap.remove(dids);
						}
					}
				}
				// count includes connecting devices that had no sid, so three connecting devices
				// give a 90 ms pause whether or not each was stopped.
				if(count!=0){
					//每个被打断的连接等待30ms;
					try {
						Thread.sleep(count*30);
					} catch (Exception e) {
					}		
				}
				
			}
			@Override
			public void callback(Exception e) {
				myNotifyDataSetChanged(FlushAllCamera);
			}
		});
	}
	/*
	 * 断开某一个正在连接中的设备;
	 */
	public void stopRefresh(final String deviceId,final Runnable runnable,final boolean isMainThread){
		// deviceId is looked up as given in mOnlineTable and upper-cased for the connection maps.
		// The entry stays Camera_Flushing; only the sid and avIndex entries are removed.
		TaskHelper.exec(new TaskHelper.Task() {
			@Override
			public void execute() throws Exception {
				Integer onLineInteger = mOnlineTable.get(deviceId);
				if(onLineInteger!=null&&onLineInteger==Camera_Flushing){
					String dids = deviceId.toUpperCase();;
					String sid = mConnectManager.mSidMap.get(dids);
					if(sid!=null){
						int ssid = Integer.parseInt(sid);
						IOTCInit.stopConnectyBySid(ssid);
						mConnectManager.mSidMap.remove(dids);
						mConnectManager.mAvIndexMap.remove(dids);
						Log.i("123", "中断某一个连接");
						// With isMainThread false the runnable runs on the worker thread, and only
						// when a sid was found and stopped; with isMainThread true it runs in the
						// callback even when nothing was stopped.
						if((!isMainThread)&&runnable!=null)
							runnable.run();
					}
				}
			}
			
			@Override
			public void callback(Exception e) {
				if((isMainThread)&&runnable!=null)
					runnable.run();
				notifyDataSetChanged();
			}
		});
	}

	/*
	 * 监测设备的更新;
	 */
	private void checkCameraHardWare(final int position, final ViewHolder holder) {
		
		// Share rooms get no firmware check. Elsewhere a device without a stored avIndex has its
		// badge hidden and nothing is queried.
		if (checkDoIt(0)) {// 不是分享房间的话需要执行以下操作
			final String did = mRdm.getmCameraDevices().get(position).getDids().toUpperCase();
			if(!mConnectManager.mAvIndexMap.containsKey(did)){
				holder.text_update.setVisibility(View.INVISIBLE);
				return;
			}
			/*
			 * 1.首先去查看是否已经有对应设备的硬件更新信息
			 */
			Boolean nessaryUpdateHareWare = CameraHardWareInfoManager.getInstance().getItem(did);
			if (nessaryUpdateHareWare == null) {
				//处理重复更新的可能性
				Integer updating = mUpdateMap.get(did);
				// A missing entry or an earlier error marks the query as running; a query already
				// running returns without starting another.
				if(updating==null||updating==Camera_Getting_Error){
					mUpdateMap.put(did, Camera_Getting_Update);
				}else if(updating==Camera_Getting_Update){
					return;//已经操作;
				}
				int avIndex = Integer.parseInt(mConnectManager.mAvIndexMap.get(did));
				// 2.异步查询是否有硬件更新
				CheckFirmwareVersion checkFirmwareVersion = new CheckFirmwareVersion();
				checkFirmwareVersion.checkVersion(avIndex, new ChannleWorkInterface<Bundle>() {

					@Override
					public Bundle onSuccess(Bundle bundle) {
						// 处理更新
						final boolean isNessaryUpdate = bundle == null ? false : bundle.getBoolean("new-version", false);
						CameraHardWareInfoManager.getInstance().addItem(did, isNessaryUpdate);
						// 保存新版本的信息
						if (isNessaryUpdate) {
							CameraHardWareInfoManager.getInstance().addItemInfo(did, bundle);
						}
						// Refreshes through mHandler; the next bind of this row finds the cached
						// answer and sets the badge from it.
						mHandler.sendEmptyMessage(NotifydatabaseChanged);
						String name = mRdm.getmCameraDevices().get(holder.position).getDalias();
						Log.i("123", "设备硬件更新"+name+(bundle!=null?true:false));
						return null;
					}

					@Override
					public void onFailed(String t) {
						// Marking the error lets the next bind of this row retry the query.
						mUpdateMap.put(did, Camera_Getting_Error);
						// 更新错误;
						try {
							// The holder may have moved to another row or the list may have shrunk
							// since the query started; the try swallows any failure of this log
							// lookup.
							String name = mRdm.getmCameraDevices().get(holder.position).getDalias();
							Log.i("123", "设备硬件更新出错"+name+t);
						} catch (Exception e) {
						}

					}
				});
			} else {
				if (nessaryUpdateHareWare) {
					holder.text_update.setVisibility(View.VISIBLE);
				} else {
					holder.text_update.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/*
	 * 设置密码的样式
	 */
	private void setIfWarnChangePassword(ViewHolder holder,int position) {
		// Share rooms never show the warning. Elsewhere it blinks when no password is stored for
		// the upper-case id or the stored one equals initial_password.
		if (!checkDoIt(0)) {// 分享房间不支持修改密码,直接隐藏;普通摄像头需要监测
			holder.text_reset_password.stopTwinkle();
			holder.text_reset_password.setVisibility(View.GONE);
			Log.i("123", "分享摄像头");
			return;
		} else {
			final Equipment eq = mRdm.getmCameraDevices().get(position);
			String dids=eq.getDids();
			dids=dids.toUpperCase();
			final String password = DevicesPasswordManger.getDevicesPasswordManger().mPasswordMap.get(dids);
			if (password != null && !password.equals(DevicesPasswordManger.initial_password)) {
				holder.text_reset_password.stopTwinkle();
				holder.text_reset_password.setVisibility(View.GONE);
			} else {
				// 没有密码或仍是初始密码时提醒修改密码;
				holder.text_reset_password.setVisibility(View.VISIBLE);
				holder.text_reset_password.startTwinkle();
			}
		}
	}

	/**
	 * Looks up the snapshot under "<id>.png" in memory or on the SD card and hides the centre
	 * camera icon when one is found. Otherwise it shows the default picture, scaled once to window
	 * width by 16:9 and cached under "default_camera_picture".
	 */
	private void setImageViewSrc(ImageView imageView, String key, ImageView imageCeneterCamera) {
		// 判断缓存是否存有此图片;
		Bitmap bitmap = bitmapLruCache.getBitmapFromMemCacheOrSd(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// 隐藏按钮
			imageCeneterCamera.setVisibility(View.INVISIBLE);
		} else {
			// 缓存缩放后的默认图片,避免重复加载;
			Bitmap def_bitmap = bitmapLruCache.get("default_camera_picture");
			if (def_bitmap == null) {
				def_bitmap = BitmapFactory.decodeResource(ac.getResources(), R.drawable.default_camera_picture);
				int windowWidht = App.getInstance().getWindowWidht();
				// Integer arithmetic truncates: a width of 1080 gives 1080 * 9 / 16 = 607.
				int height = windowWidht * 9 / 16;
				Bitmap new_default_bitmap = Bitmap.createScaledBitmap(def_bitmap, windowWidht, height, false);
				imageView.setImageBitmap(new_default_bitmap);// 设置默认的
				// Later binds take the scaled copy from the cache instead of decoding and scaling
				// the resource again; the unscaled decode is recycled right after.
				bitmapLruCache.put("default_camera_picture", new_default_bitmap);
				// 回收
				def_bitmap.recycle();
			} else {
				imageView.setImageBitmap(def_bitmap);// 设置默认的
				// 显示按钮
				imageCeneterCamera.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * 当前房间不是分享房间时返回true;
	 */
	private boolean checkDoIt(int type) {
		// The type argument is ignored; the result is false only in the share room.
		if (!mRdm.getmRoom().getGids().equals(Room.share_room_id)) {
			return true;
		}
		return false;
	}

	/*
	 * 重新设置房间设备,并将其设备标记为离线
	 */
	public void resetRoomDeviceManager(RoomDeviceManager rdm) {
		// Swaps in another room and marks all its devices offline, so they are neither connected
		// nor shown as connecting until a flush reset.
		this.mRdm = rdm;
		if(mRdm!=null&&mRdm.getmCameraDevices().size()>=0){
			int size=mRdm.getmCameraDevices().size();
			for(int i=0;i<size;i++){
				Equipment eq=mRdm.getmCameraDevices().get(i);
				mOnlineTable.put(eq.getDids(), Camera_OffLine);
			}
		}
		notifyDataSetChanged();
	}
	/*
	 * 根据刷新类型重置设备状态,只有三类:
	 */
	public void myNotifyDataSetChanged(int resetCameraState){
		// FlushNewAddCamera gives devices without an entry Camera_OffLine and leaves existing
		// entries alone; an entry already in Camera_Flushing is only logged.
		if(resetCameraState==FlushNewAddCamera){//只处理新添加的设备
			if(mRdm!=null&&mRdm.getmCameraDevices().size()>=0){
				int size=mRdm.getmCameraDevices().size();
				for(int i=0;i<size;i++){
					Equipment eq=mRdm.getmCameraDevices().get(i);
					if(!mOnlineTable.containsKey(eq.getDids())){
						mOnlineTable.put(eq.getDids(), Camera_OffLine);//新添加进来的摄像头;
					}else{//暂时只用分辨出是否在连接
						Integer integer = mOnlineTable.get(eq.getDids());
						int onLine=integer;
						if(onLine==Camera_Flushing){
							Log.i("123", "新添加的设备出现不可能情况");
						}
					}
					
				}
			}
		}else if(resetCameraState==FlushAllCamera){
			// FlushAllCamera sets every device of the room to state 0, so each row starts a
			// connection when it is next bound.
			if(mRdm!=null&&mRdm.getmCameraDevices().size()>=0){
				int size=mRdm.getmCameraDevices().size();
				for(int i=0;i<size;i++){
					Equipment eq=mRdm.getmCameraDevices().get(i);
					mOnlineTable.put(eq.getDids(), Camera_NoInitial);//重置为初始状态
				}
			}
		}else if(resetCameraState==FlushNotFlushingCamera){
			Log.i("123", "FlushNotFlushingCamera000");
			// FlushNotFlushingCamera moves online and offline devices to Flush (state 0) so they
			// reconnect on the next bind, and leaves connecting devices and devices without an
			// entry untouched.
			if(mRdm!=null&&mRdm.getmCameraDevices().size()>=0){
				int size=mRdm.getmCameraDevices().size();
				for(int i=0;i<size;i++){
					Equipment eq=mRdm.getmCameraDevices().get(i);
					if(!mOnlineTable.containsKey(eq.getDids())){
					}else{
						int onLine=mOnlineTable.get(eq.getDids());
						if(onLine==Camera_OnLine||onLine==Camera_OffLine){
							mOnlineTable.put(eq.getDids(), Flush);//重置不在刷新的摄像头状态;
							Log.i("123", "FlushNotFlushingCamera");
						}
					}
				}
			}
		}
		// Any other mode, including Flush, changes no state and only refreshes.
		notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		Log.i("===", "数据变化当中");
		// Every refresh path of the adapter, including the handler message and task callbacks,
		// ends here.
		super.notifyDataSetChanged();
	}
 
	private void createDeleteDeviceDialog() {

		// The URL is built when the button is pressed, from the device under currentHolder at that
		// moment, with an empty final argument; deleteDevice appends "1" to it for the retry.
		new AlertDialog.Builder(ac).setTitle(R.string.delete_device_hint).setMessage(R.string.delete_device_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = Url.removeCamera(App.getInstance().getUserId_2(), mRdm.getmCameraDevices().get(currentHolder.position).getGroupid(), mRdm.getmCameraDevices().get(currentHolder.position)
						.getDids(), mRdm.getmCameraDevices().get(currentHolder.position).getDtypes(), "");
				deleteDevice(url, currentHolder.position);
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	private void showDeleteDeviceDialog() {
		createDeleteDeviceDialog();
	}

	// 暂时不用
	private void deleteDevice() {

	}

	private void createInviteFriendDialog() {
		Intent intent = new Intent(ac, CreatShareActivity.class);
		// The cast assumes the list item implements Parcelable; the share screen receives it under
		// the "Equipment" extra.
		intent.putExtra("Equipment", (Parcelable) mRdm.getmCameraDevices().get(currentHolder.position));
		ac.startActivity(intent);
	}

	private void showInviteFriendDialog() {
		createInviteFriendDialog();
	}

	/*
	 * 关闭对话框
	 */
	private void dismissCameraDialog() {
		// dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after
		// the activity has saved its state.
		if (mNormalOnlineDialogFragment != null) {
			mNormalOnlineDialogFragment.dismissAllowingStateLoss();
		}
		if (mNormalOfflineDialogFragment != null) {
			mNormalOfflineDialogFragment.dismissAllowingStateLoss();
		}
		if (mGateOffDialogFragment != null) {
			mGateOffDialogFragment.dismissAllowingStateLoss();
		}
		if (mGateOnlineDialogFragment != null) {
			mGateOnlineDialogFragment.dismissAllowingStateLoss();
		}
	}

	private void showCameraDialog() {
		// 根据在线状态和设备类型显示对话框
		if(mChildFragmentManager==null){
			Log.i("123", "mChildFragmentManager是空的");
		}
		final Equipment eq=mRdm.getmCameraDevices().get(currentHolder.position);
		final String dids=eq.getDids();
		// Unboxing needs an entry for this device, which setCameraIsOnline creates when the row is
		// bound; a missing entry would throw here.
		final int onLine=mOnlineTable.get(dids);
		final String homeName =  mRdm.getmCameraDevices().get(currentHolder.position).getGroupname();
		// Any state other than Camera_OnLine, including connecting, uses an offline dialog. A
		// device that is neither a gateway nor a normal camera gets no dialog. Passing this routes
		// the dialog's buttons to onClick.
		if (onLine!= Camera_OnLine && EquipmentHelper.isGateEquipment(eq)) {
			if (mGateOffDialogFragment == null) {
				mGateOffDialogFragment = CameraMoreDialogFragment.getCameraMoreDialogFragment(CameraMoreDialogFragment.GateOffLineDialog);
			}
			mGateOffDialogFragment.showDialog(homeName, mChildFragmentManager, this);
		} else if (onLine!= Camera_OnLine && EquipmentHelper.isNormalCamera(eq)) {
			if (mNormalOfflineDialogFragment == null) {
				mNormalOfflineDialogFragment = CameraMoreDialogFragment.getCameraMoreDialogFragment(CameraMoreDialogFragment.NormalOffLineDialog);
			}
			mNormalOfflineDialogFragment.showDialog(homeName, mChildFragmentManager, this);
		} else if (onLine== Camera_OnLine && EquipmentHelper.isGateEquipment(eq)) {
			if (mGateOnlineDialogFragment == null) {
				mGateOnlineDialogFragment = CameraMoreDialogFragment.getCameraMoreDialogFragment(CameraMoreDialogFragment.GateOnLineDialog);
			}
			mGateOnlineDialogFragment.showDialog(homeName, mChildFragmentManager, this);
		} else if (onLine== Camera_OnLine && EquipmentHelper.isNormalCamera(eq)) {
			if (mNormalOnlineDialogFragment == null) {
				mNormalOnlineDialogFragment = CameraMoreDialogFragment.getCameraMoreDialogFragment(CameraMoreDialogFragment.NormalOnLineDialog);
			}
			mNormalOnlineDialogFragment.showDialog(homeName, mChildFragmentManager, this);
		}
	}

	private void createProgressDialog() {
		// Replaces the stored reference with a new, shown ProgressDialog.
		mProgressDialog = new ProgressDialog(ac, false);
		mProgressDialog.show();
	}

	private void showProgressDialog() {
		// A stored dialog that is hidden is shown again; in every other case a new dialog is
		// created.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		} else {
			createProgressDialog();
		}
	}

	private void dismisssProgressDialog() {
		// Dismisses only a dialog that exists and is showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/*
	 * 点击更新硬件;
	 */
	private void onUpdateHardWareClick() {
		// Works only for an online device with cached update info; a device without a table entry
		// does nothing and any other state shows a toast.
		Equipment e = mRdm.getmCameraDevices().get(currentHolder.position);
		Integer equipemntOnLie = mOnlineTable.get(e.getDids());
		if (equipemntOnLie != null) {
			int onLineState = equipemntOnLie;
			// 在线
			if (onLineState == Camera_OnLine) {
				String did = e.getDids().toUpperCase();
				Bundle b = CameraHardWareInfoManager.getInstance().getItemInfo(did);
				if (b != null) {
					String s = ConnectManager.getConnectmanager().mAvIndexMap.get(did);
					int avIndex = 0;
					try {
						// Integer.parseInt rejects a missing or non-numeric entry, and the click
						// then ends silently.
						avIndex = Integer.parseInt(s);
					} catch (Exception E) {
						return;
					}
					// Written into the cached bundle itself, so the update screen gets the avIndex
					// along with the version data through the "updateInfo" extra.
					b.putInt("avIndex", avIndex);
					// 只有在线状态的情况下才是可以进行升级;
					Intent intent = new Intent(ac, UpdateActivity.class);
					intent.putExtra("jumpFromHome", true);
					intent.putExtra("currentVersion", b.getString("currentVersion"));
					intent.putExtra("UUID", e.getDids());
					intent.putExtra("devType", e.getDtypes());
					intent.putExtra("updateInfo", b);
					ac.startActivity(intent);
				}
			} else {
				runInUi("设备不在线");
			}
		}
	}

	/*
	 * 点击某个摄像头的图片;
	 */
	private void onCameraPictureClick(int position) {
		// The position argument is unused; the row comes from currentHolder. A device without a
		// table entry does nothing and a device that is not online shows a toast.
		Equipment e = mRdm.getmCameraDevices().get(currentHolder.position);
		String dids = mRdm.getmCameraDevices().get(currentHolder.position).getDids();
		Integer equipemntOnLie = mOnlineTable.get(e.getDids());
		if (equipemntOnLie != null) {
			int onLineState = equipemntOnLie;
			// 在线
			if (onLineState != Camera_OnLine) {
				Toast.makeText(ac,ac.getString(R.string.equipment_offline), Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if(equipemntOnLie==null){
				return;
			}
		}
		Bundle bundle = new Bundle();
		dids = dids.toUpperCase();
		bundle.putString(PlayCurrentViewActivity.UIDTRANSLATE, dids);
		bundle.putString(PlayCurrentViewActivity.ISJUMP, "0");
		bundle.putString(PlayCurrentViewActivity.DIDTYPE, e.getDtypes());

		Intent intent = new Intent(ac, PlayCurrentViewActivity.class);
		intent.putExtras(bundle);
		// Registers the adapter so the snapshot returned by the live view reaches resultBitmap;
		// the request code is REQUEST_BITMAP.
		TransferBitmapUtils.getInstance().setTransferListener(this);
		ac.startActivityForResult(intent, REQUEST_BITMAP);
	}

	@Override
	public void onClick(View v) {
		// Each dialog button first closes all more-dialogs and then acts on the row in
		// currentHolder. Only the cancel-care case takes the holder from the clicked view, because
		// that view is in the row, not in a dialog.
		switch (v.getId()) {
		case R.id.camera_manager_set_password:// 设置密码
			dismissCameraDialog();
			onDialogSettingPassword();
			break;
		case R.id.camera_manager_home_mode_manager:
			dismissCameraDialog();
			onDialogSetHomeModeClick();
			break;
		case R.id.camera_manager_more:
			dismissCameraDialog();
			onDialogMoreClick(currentHolder.position);
			break;
		case R.id.camera_manager_share:
			dismissCameraDialog();
			onDialogShareClick(currentHolder.position);
			break;
		case R.id.camera_manager_delete:
			dismissCameraDialog();
			onDialogDeleteClick(currentHolder.position);
			break;
		case R.id.camera_manager_net_set:
			dismissCameraDialog();
			setCameraNet(currentHolder.position);
			break;
		case R.id.camera_listview_text_cancle_care:
			currentHolder = (ViewHolder) v.getTag();
			showCanaleCareDialog();
			break;
		}
	}

	/*
	 * 显示取消关注的对话框;
	 */
	private void showCanaleCareDialog() {
		createCancleCareDialog();
	}

	/*
	 * 创建取消关注当前分享摄像头的对话框;
	 */
	private void createCancleCareDialog() {
		// Only ShareCamera items send a request. The GET reply is parsed by JsonAnalyle; success
		// removes the item and refreshes on the UI thread, while failure shows the message mapped
		// from the error code.
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		builder.setTitle("取消关注").setMessage("确认取消关注").setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Equipment eq=mRdm.getmCameraDevices().get(currentHolder.position);
				if(eq instanceof ShareCamera){
					ShareCamera sa=(ShareCamera)eq;
					String url = Constants.deleteShareCamera(App.getInstance().getUserId_2(), sa.getUserid(), sa.getDids(), sa.getDevtype());
					showProgressDialog();
					Log.i("123", "取消的地址"+url);
					httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("123", "取消的结果"+responseInfo.result.toString());
							boolean b = JsonAnalyle.jsonAnalyse(responseInfo.result.toString(), ac, null, null);
							if(b){
								runInUi(null,new Runnable() {

									@Override
									public void run() {
										List<Equipment> cameraDevices = mRdm.getmCameraDevices();
										// Removes by the object captured when the button was
										// pressed, so the right item goes even if positions
										// changed during the request.
										cameraDevices.remove(eq);
										notifyDataSetChanged();
										Toast.makeText(ac, ac.getString(R.string.cancel_care_sucess), Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								String errcode=JsonAnalyle.getErrcode( responseInfo.result.toString(), null);
								String errmsg=JsonAnalyle.getErrMsg(errcode);
								runInUi(errmsg);
							}
							 // Runs after both reply branches; a network failure only closes the
							 // progress dialog and leaves the confirm dialog as it is.
							 mCancleCareDialog.dismiss();
							 dismisssProgressDialog();
						}
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							// Network failures show the generic network-error text.
							runInUi(ac.getString(R.string.net_error));
							dismisssProgressDialog();
						}
					});
				}
			}
		}).setNegativeButton("取消",null);
		mCancleCareDialog = builder.create();
		mCancleCareDialog.show();
	}

	private void onDialogSetHomeModeClick() {
		// 打开对应HomeMode页面
		Intent intent = new Intent(ac, ActivityHomeMode.class);
		Bundle bundle = new Bundle();
		Equipment eq = mRdm.getmCameraDevices().get(currentHolder.position);
		bundle.putParcelable("equipment",eq);
		intent.putExtras(bundle);
		Log.i("123", "房间的名字"+eq.getGroupname()+eq.getDids()+eq.getDalias());
		ac.startActivity(intent);
	}

	private void onDialogDeleteClick(int position) {
		showDeleteDeviceDialog();
	}

	// 设置密码的界面
	private void onDialogSettingPassword() {
		// 没在线的摄像头暂时不能进行密码操作
		final Equipment eq=mRdm.getmCameraDevices().get(currentHolder.position);
		// Unboxing needs a table entry; only an online camera may open the password screen.
		int online_flag=mOnlineTable.get(eq.getDids());
		if(online_flag!=Camera_OnLine){
			Toast.makeText(ac,"摄像头未在线",Toast.LENGTH_SHORT).show();
			return;
		}
		final Bundle bundle = new Bundle();
		String dids=mRdm.getmCameraDevices().get(currentHolder.position).getDids();
		// The uid extra is upper-cased, matching how the password map is keyed.
		dids=dids.toUpperCase();	String dType = mRdm.getmCameraDevices().get(currentHolder.position).getDtypes();
		bundle.putString("uid", dids); 
		bundle.putString("dType", dType);
		Intent res = new Intent(ac,ResetDevicePasswordActivity.class);
		res.putExtras(bundle);
		ac.startActivity(res);
		// The listener is set after the activity starts; a successful change refreshes the list so
		// setIfWarnChangePassword re-checks the stored password and can hide the warning.
		TransferSetPasswordOutCome.getInstance().setListener(new TransferSetPasswordOutCome.OnSetPasswordOutComeListener() {
			
			@Override
			public boolean setPasswodOutCome(boolean isSetPasswodOutCome) {
				if (isSetPasswodOutCome) {
					notifyDataSetChanged();
				} 
				return false;
			}
		});
	}

	private void onDialogShareClick(int position) {
		showInviteFriendDialog();
		
	}

	private void onDialogMoreClick(int position) {
		
		final Equipment eq=mRdm.getmCameraDevices().get(currentHolder.position);
		// Same rule as for passwords: unboxing needs an entry and only online devices may open the
		// more screen.
		int online_flag=mOnlineTable.get(eq.getDids());
		if(online_flag!=Camera_OnLine){
			Toast.makeText(ac,"摄像头未在线",Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle bundle = new Bundle();
		Equipment equipment = mRdm.getmCameraDevices().get(currentHolder.position);
		bundle.putParcelable("device", equipment);

		Intent in = new Intent(ac, MoreActivity.class);
		in.putExtras(bundle);
		ac.startActivity(in);

	}
	
	private void onEquipmentManagerClick(){
		Equipment equipment = mRdm.getmCameraDevices().get(currentHolder.position);
		Bundle bun=new Bundle();
		// The state passed to the manager screen defaults to equipment_offline when the global
		// manager has no value for this id; this click does not require the device to be online.
		int onLine=EquipmentManagerActivity.equipment_offline;
		Integer onLineMap = GlobalEquipmentOnLineManager.getEquipmentOnLineManager().get(equipment.getDids());
		if(onLineMap!=null){
			onLine=onLineMap;
		}
		bun.putInt("onLine", onLine);
		bun.putParcelable("equipment", equipment);
		Intent intent=new Intent(ac,EquipmentManagerActivity.class);
		intent.putExtras(bun);
		ac.startActivity(intent);
	}

	private void deleteDevice(final String url, final int position) {
		// The progress dialog is shown before the request and closed on success before the reply
		// is parsed.
		showProgressDialog();
		Log.i("123", "设备管理的地址"+url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("123", "设备管理的结果"+responseInfo.result.toString());
				dismisssProgressDialog();
				// 分析结果成功以后再进行对应的UI操作;
				runInUi(null, new Runnable() {

					@Override
					public void run() {
						// Parsing runs on the UI thread because success leads straight to list
						// changes.
						boolean b = JsonAnalyle.jsonAnalyse(responseInfo.result.toString(), null, null, null);
						if (b) {
							handleDeleteDeviceOperateOutcome(position);
						} else {
							String errCode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
							String errMsg = JsonAnalyle.getErrMsg(errCode);
							// 设备已经添加至房间模式，询问是否要删除相关的房间模式
							if (errCode.equals(JsonAnalyle.delete_with_remove_roommode)) {
								runInUi(null, new Runnable() {

									@Override
									public void run() {
										DeleteErrorFragment.showDeleteErrorFragment(mChildFragmentManager, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												deleteDevice(url + "1", position);
											}
										}, "deleteError");
									}
								});
							} else {
								runInUi(errMsg);
							}

						}

					}
				});

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The failure toast and closing the progress dialog are both posted to the UI
				// thread.
				runInUi(null, new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ac, ac.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						dismisssProgressDialog();
					}
				});

			}
		});
	}

	private void handleDeleteDeviceOperateOutcome(final int position) {
		// The id is read before deleteDevice, since the position no longer names this device
		// afterwards; the table entry is dropped so no state is left for it.
		String did = mRdm.getmCameraDevices().get(position).getDids();
		// 只需要从列表中删除至此设备即可;
		mRdm.deleteDevice(did);
		mOnlineTable.remove(did);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		/**
		 * Rewritten by getView on every bind; the click handlers read it through currentHolder.
		 */
		int position;
		public TextView text_update;//升级硬件-更新按钮
		public ImageView image_center_camera;
		public ImageView image_more;//更多
		public ImageView image_homemode_manager;
		public ImageView image_equipment_manager;
		public ImageView image_nocamera;//摄像头占位符
		public ImageView cameraPicture;//摄像头图片
		public TwinkleTextView text_reset_password;
		public View view_hascamera;//摄像头的父容器
		public TextView text_camera_name;//摄像头名称
		public TextView text_online; 
		public TextView text_cancel_care;
		public TextView text_deadline;
	}
	
	private void runInUi(final String info) {
		try {
			// Exceptions thrown while posting are swallowed, so a failed post shows nothing.
			ac.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ac, info, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
		}

	}

	/*
	 * 在ui线程中提示信息并执行runnable
	 */
	private void runInUi(final String info, final Runnable runnable) {
		// A null info shows no toast; the runnable, when given, runs after any toast on the UI
		// thread.
		try {
			ac.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (info != null) {
						Toast.makeText(ac, info, Toast.LENGTH_SHORT).show();
					}
					if (runnable != null) {
						runnable.run();
					}
				}
			});
		} catch (Exception e) {
		}

	}

	/*
	 * 显示返回的摄像头截图并缓存;
	 */
	@Override
	public Bitmap resultBitmap(Bitmap bitmap,int c) {
		// The snapshot goes to the row last clicked and is stored under the same "<id>.png" key
		// that setImageViewSrc reads. An IOException returns early and skips the reset below; a
		// negative c resets online and offline devices so they reconnect. The result is always
		// null.
		Log.i("123", "what"+c);
		if (currentHolder != null) {
			if (bitmap != null) {
				// 更新摄像头的图片
				currentHolder.cameraPicture.setImageBitmap(bitmap);
				try {
					bitmapLruCache.addBitmapToMemoryCacheAndSd(mRdm.getmCameraDevices().get(currentHolder.position).getDids() + ".png", bitmap);
					notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

		}
		//c小于0时重新刷新不在连接中的摄像头
		if (c < 0) {
			Log.i("123", "what通知数据变化");
			myNotifyDataSetChanged(FlushNotFlushingCamera);
		}
		return null;
	}

	private void setCameraNet(int position) {
		// Unboxing needs a table entry. Network setup is only for offline or connecting devices;
		// online ones get the set_net message.
		int onLine= mOnlineTable.get(mRdm.getmCameraDevices().get(currentHolder.position).getDids());
		Log.i("123", "设备状态"+onLine);
		if(onLine!=Camera_OffLine&&onLine!=Camera_Flushing){
			runInUi(ac.getResources().getString(R.string.set_net));
			return;
		}
		// The stop runs in the background, and the setup screen starts without waiting for it to
		// finish.
		if(onLine==Camera_Flushing){
			//如果是连接状态,则尝试停止连接;
			stopRefresh(mRdm.getmCameraDevices().get(currentHolder.position).getDids(), null, false);
		}
	Equipment e=mRdm.getmCameraDevices().get(currentHolder.position);
		Intent intent =new Intent(ac,SettingCameraNetActivity.class);
		intent.putExtra("UUID", e.getDids());
		intent.putExtra("DeviceType", e.getDtypes());
		ac.startActivity(intent);

	}
	
	/*
	 * 更新选择的日期
	 */
	@Subscribe
	public void onEvent(EventManager.SetDateEvent event){
		// EventBus calls this only while the adapter is registered with it; the chosen date is
		// kept, and it is shown in dialogTvDate whenever that view is set.
		mSelectDate = event.effectDate;
		if(dialogTvDate!=null){
		dialogTvDate.setText(mSelectDate);
		}
	}

}
