/*
 * Shows one room's devices in a pull-to-refresh list, using the camera adapter or the environment
 * adapter depending on whether the room is the environment room. resetRoom has to run before the
 * view is created. onCreateView then builds both adapters, gets the room's device manager, and
 * registers both a change listener and the EventBus subscriptions. A pull refresh waits one
 * second. For the share room it then re-fetches shared cameras over HTTP; for any other room it
 * just ends the refresh.
 */
package com.pb.camera.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pb.camera.R;
import com.pb.camera.adapter.CameraPictureListViewAdapter;
import com.pb.camera.adapter.EnvironementPictureListViewAdapter;
import com.pb.camera.application.App;
import com.pb.camera.bean.AllShareCamera;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.bean.ShareCamera;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.manager.EventManager;
import com.pb.camera.minterface.RoomDeviceChangeListener;
import com.pb.camera.roommanager.CameraHardWareInfoManager;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.view.XListView;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * HomePageViewPager的每个子Fragment 使用listview显示
 */
public class HomePageViewPagerFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * When this is true on the page at position 0, init schedules one automatic pull refresh and
	 * then clears the flag, so the refresh fires only once.
	 */
	public boolean refresh = false;

	private XListView mCameraPictureListView;
	private EnvironementPictureListViewAdapter mEnvironemntAdapter;
	private CameraPictureListViewAdapter adapter;
	// 该页显示的房间
	private Room room;
	// 是否为摄像头房间（非环境房间）
	private boolean isCameraRoom;
	private int position;
	private Handler handler;
	// 就是根据roomid获取到的roomDeviceManager
	private RoomDeviceManager mRdm;
	// 设备变化的监听器
	private RoomDeviceChangeListener mListener;
	// 刷新共享摄像头
	private HttpUtils httpUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler binds to the thread that runs onCreate. Every listener, timer and HTTP
		// callback below posts through it before touching views or adapters.
		handler = new Handler();
		httpUtils = new HttpUtils();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.camera_listview, container, false);
		// initView has to run before init, because init gives the device manager to the adapters
		// that initView creates.
		initView(v);
		init();
		EventBus.getDefault().register(this);
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	private void initView(View v) {
		mCameraPictureListView = (XListView) v.findViewById(R.id.camera_list);
		mCameraPictureListView.setPullLoadEnable(false);
		// 初始化adapter
		adapter = new CameraPictureListViewAdapter(null, getActivity(),
				getChildFragmentManager());
		mEnvironemntAdapter = new EnvironementPictureListViewAdapter(null,
				getActivity(), getChildFragmentManager());
		// Both adapters are built, but only the one matching isCameraRoom (set by resetRoom) is
		// attached to the list.
		if (isCameraRoom) {
			mCameraPictureListView.setAdapter(adapter);
		} else {
			mCameraPictureListView.setAdapter(mEnvironemntAdapter);
		}
		mCameraPictureListView.setXListViewListener(this);
	}

	private void init() {
		// 获取管理这个房间的roomDeviceManger
		mRdm = GlobalRoomDeviceManager.getInstance().getDeviceManager(
				room.getGids());
		// room must already be set by resetRoom, because its gids select the device manager that
		// is given to the attached adapter.
		if (isCameraRoom) {
			adapter.resetRoomDeviceManager(mRdm);
		} else {
			mEnvironemntAdapter.resetRoomDeviceManager(mRdm);
		}
		// 设备改变的监听器
		mListener = new RoomDeviceChangeListener() {

			@Override
			public void onDeviceRename(final Equipment eq,
					final RoomDeviceManager rdm) {
				// Each callback defers its adapter work to handler, so the update runs on the
				// thread that created the handler in onCreate.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (EquipmentHelper.isCameraEuqipment(eq)) {
							adapter.notifyDataSetChanged();
						} else if (EquipmentHelper.isEnvironmentGate(eq)) {
							mEnvironemntAdapter.notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onDeviceDelete(final Equipment eq,
					final RoomDeviceManager rdm) {
				Log.i("123", "环境设备箭筒" + eq.getDids() + eq.getDalias());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Deletions test isEnvironmentDevice rather than isEnvironmentGate, and
						// they rebuild the environment adapter from the passed manager instead of
						// only redrawing it.
						if (EquipmentHelper.isCameraEuqipment(eq)) {
							adapter.notifyDataSetChanged();
						} else if (EquipmentHelper.isEnvironmentDevice(eq)) {
							mEnvironemntAdapter.resetRoomDeviceManager(rdm);
						}
					}
				});
			}

			@Override
			public void onDeviceAdd(final Equipment eq,
					final RoomDeviceManager rdm) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						// For cameras, additions call myNotifyDataSetChanged(1). The environment
						// adapter is rebuilt for a gate, or for any equipment whose dtypes is "2".
						if (EquipmentHelper.isCameraEuqipment(eq)) {
							adapter.myNotifyDataSetChanged(1);
						} else if (EquipmentHelper.isEnvironmentGate(eq)
								|| "2".equals(eq.getDtypes())) {
							mEnvironemntAdapter.resetRoomDeviceManager(rdm);
						}
					}
				});
			}
		};
		mRdm.addDeviceChangedListener(mListener);
		if (position == 0 && refresh) {
			if (mCameraPictureListView != null) {
				mCameraPictureListView.postDelayed(new Runnable() {
					public void run() {
						if (mCameraPictureListView != null) {
							mCameraPictureListView.performPullRefresh(0, 100);
						}

					};
				}, 1000);
			}
			refresh = false;
		}
	}

	/**
	 * A room counts as a camera room unless its gids equal the environment room's gids; if there
	 * is no environment room, every room is a camera room. For example, with environment gids "5",
	 * a room with gids "5" gets the environment adapter.
	 */
	public void resetRoom(Room room, int position) {
		this.room = room;
		// 改变摄像头的显示
		Room RoomCamera = RoomManager.getRoomManager().getEnvironemtRoom();
		if (RoomCamera != null) {
			if (room.getGids().equals(RoomManager.getRoomManager()
					.getEnvironemtRoom().getGids())) {
				isCameraRoom = false;
			} else {
				isCameraRoom = true;
			}
		} else {
			isCameraRoom = true;
		}
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		// After one second, the share room starts an HTTP refresh, and handleShareCamera stops the
		// indicator later. Any other room stops the indicator at once, and the environment adapter
		// is notified after that.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mRdm != null
						&& mRdm.getmRoom().getGids()
								.equals(Room.share_room_id)) {
					refreshShsreCamera();
				} else {
					if (isCameraRoom) {
						adapter.stopRefresh();
						stopRefresh();
					} else {
						stopRefresh();
						mEnvironemntAdapter.myNotifi();
					}
				}
			};
		}, 1000);
	}

	@Override
	public void onDestroyView() {
		Log.i("123", "onDestroyView");
		// The listener is removed and EventBus is unregistered only while mRdm is set. Clearing
		// the fields makes a repeated call skip both steps.
		if (mRdm != null) {
			mRdm.deleteDeviceChangedListener(mListener);
			mRdm = null;
			mListener = null;
			EventBus.getDefault().unregister(this);
		}
		super.onDestroyView();
	}

	public void performRefresh() {
		if (mCameraPictureListView != null) {
			mCameraPictureListView.performPullRefresh(0, 200);
		}
	}

	// 收到有设备上线的消息
	@Subscribe
	public void onEvent(EventManager.SetNetEvent event) {
		// A device coming online refreshes the list only when this room holds a camera with that
		// id, compared without regard to case.
		if (event != null) {
			if (containsTheCamera(event.deviceId)) {
				// 刷新Adapter
				performRefresh();
			}
		}
	}

	// 更新硬件版本后调用
	@Subscribe
	public void onEvent(EventManager.UpdateHardWareEvent event) {
		if (event != null) {
			Log.i("123", "更新硬件刷新" + event.deviceId);
			String uid = event.deviceId;
			// The lookup ignores case. The id is upper-cased before it becomes the hardware-info
			// key, so "ab12" is stored as "AB12".
			uid = uid.toLowerCase();
			if (containsTheCamera(uid)) {
				uid = uid.toUpperCase();
				CameraHardWareInfoManager.getInstance().addItem(uid, false);
				Log.i("123", "更新硬件刷新");
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Scans the manager's camera list by dids, ignoring case. Returns false for a null id, or when
	 * mRdm is unset.
	 */
	private boolean containsTheCamera(String uid) {
		boolean contains = false;
		if (uid == null || mRdm == null) {
			return contains;
		}
		int size = mRdm.getmCameraDevices().size();
		for (int i = 0; i < size; i++) {
			Equipment camera = mRdm.getmCameraDevices().get(i);
			if (camera.getDids().equalsIgnoreCase(uid)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	// 刷新共享摄像头
	private void refreshShsreCamera() {
		// Both the failure path and the success path end in handleShareCamera, which always stops
		// the refresh indicator.
		String userId = App.getInstance().getUserId_2();
		String url = Constants.getShareCamera(userId);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// Passing null marks the request as failed, so handleShareCamera only stops
				// refreshing.
				handleShareCamera(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("123", "刷新共享摄像头" + responseInfo.result);
				AllShareCamera allShare = JsonUtil.parseJsonToBean(responseInfo.result,
						AllShareCamera.class);
				handleShareCamera(allShare);
			}
		});
	}

	private void handleShareCamera(final AllShareCamera allShareCamera) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (allShareCamera == null) {
					adapter.stopRefresh();
					stopRefresh();
				} else {
					String errcode = allShareCamera.getErrcode();
					// The list is replaced only for a success errcode with a non-null camera list.
					// Otherwise the share room keeps its old cameras, but refreshing still stops.
					if (JsonAnalyle.sucess.equals(errcode)
							&& allShareCamera.getCameras() != null) {
						ArrayList<ShareCamera> othersCamera = new ArrayList<ShareCamera>();
						if (allShareCamera.getCameras() != null) {
							for (ShareCamera camera : allShareCamera
									.getCameras()) {
								// Outdated and deleted shares are collected first and removed
								// afterwards, which avoids changing the list while iterating over
								// it.
								if (camera.getState().equals(
										ShareCamera.camera_outdate)) {
									othersCamera.add(camera);
								} else if (camera.getState().equals(
										ShareCamera.camera_delete)) {
									othersCamera.add(camera);
								}
							}
							allShareCamera.getCameras().removeAll(othersCamera);
							// 获取到共享设备manager
							RoomDeviceManager rdm = GlobalRoomDeviceManager
									.getInstance().getDeviceManager(
											Room.share_room_id);
							if (rdm != null) {
								// The share room manager's camera list is replaced with the remaining
								// shared cameras.
								rdm.getmCameraDevices().clear();
								rdm.getmCameraDevices().addAll(
										allShareCamera.getCameras());
							}
						}
					}
					adapter.stopRefresh();
					stopRefresh();
				}
			}
		});

	}

	private void stopRefresh() {
		mCameraPictureListView.stopRefresh();
		// Ends the list refresh and stamps it with the current local time in yyyy-MM-dd HH:mm:ss
		// form, with three spaces between the date and the time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mCameraPictureListView.setRefreshTime(date);
	}
}
