/*
 * Runs the post-login data load: three server requests fetch rooms, devices and shared cameras,
 * and a fourth fills the device password map. Each of the three tracked responses reports through
 * a setDownloadXxx method that records a done flag, an outcome and the data, then calls
 * checkDoInitial. Whichever response arrives last triggers intital, which either hands the data to
 * RoomManager and GlobalRoomDeviceManager or asks OnInitialError whether to retry. Callbacks reach
 * the object through the static singleton, and a finished run clears that singleton. A separate
 * static helper keeps retrying the IOTC platform start on its own thread.
 */
package com.pb.camera.roommanager;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.AllDevice;
import com.pb.camera.bean.AllDevicesPassword;
import com.pb.camera.bean.AllRoom;
import com.pb.camera.bean.AllShareCamera;
import com.pb.camera.bean.DevicePassword;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.bean.ShareCamera;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.JsonUtil;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.Url;
import com.pb.camera.utils.UserInfoManager;
import com.pb.camera.work.DevicesPasswordManger;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class InitialApp {

	/**
	 * Lazily built singleton; intital() sets it back to null after a finished run, so the next
	 * getInstance() builds a new object with every flag cleared.
	 */
	private static InitialApp mInitialApp;
	/**
	 * Lets intital() run only once per instance; only the retry path sets it back to false.
	 */
	private boolean hasInitial = false;
	// 三个请求是否已经完成
	private boolean downloadAllRoom;
	private boolean downloadAllDevice;
	private boolean downloadShareCamera;
	// 三个请求的结果
	private boolean downloadAllRoomOutcome;
	private boolean downloadAllDeviceOutcome;
	private boolean downloadShareCameraOutcome;

	// 从服务器下载的数据
	private AllRoom allRoom;
	private AllShareCamera allShareCamera;
	private AllDevice allDevice;
	/**
	 * Called only after a fully successful run, then set to null, so a caller must register it
	 * again on each new instance.
	 */
	private OnAfterInitialListener mListener;
	private HttpUtils httpUtils;
	/**
	 * Its boolean return decides whether a failed run is retried; unlike the listener it is not
	 * cleared at the end of a run.
	 */
	private OnInitialError mInitialError;
	public static String TAG = "InitialApp";

	private InitialApp() {
		httpUtils = new HttpUtils();
	}

	/**
	 * Not synchronized; the HTTP callbacks call this too, so their results go to whichever
	 * instance is current at that moment.
	 */
	public static InitialApp getInstance() {
		if (mInitialApp == null) {
			mInitialApp = new InitialApp();
		}
		return mInitialApp;
	}

	/**
	 * The done flag is set on failure too, with room null, so a failed request still lets the run
	 * finish; checkDoInitial fires intital once all three flags are set.
	 */
	public void setDownloadAllRoom(boolean isSuccess, AllRoom room) {
		this.downloadAllRoom = true;
		this.allRoom = room;
		this.downloadAllRoomOutcome = isSuccess;

		checkDoInitial();
	}

	public void setDownloadAllDevice(boolean isSuccess, AllDevice device) {
		this.downloadAllDevice = true;
		this.allDevice = device;
		this.downloadAllDeviceOutcome = isSuccess;
		//所有设备的转换
		if(allDevice!=null&&allDevice.getData()!=null){
			List<Equipment> listEquipment=EquipmentHelper.toEquipments(device.getData());
			if(listEquipment!=null){
				allDevice.setData(listEquipment);
			}
		}
		checkDoInitial();
	}

	public void setDownloadShareCamera(boolean isSuccess, AllShareCamera shareCamera) {
		this.downloadShareCamera = true;
		this.allShareCamera = shareCamera;
		this.downloadShareCameraOutcome = isSuccess;

		checkDoInitial();
	}

	public synchronized void intital() {
		if (!hasInitial) {
			hasInitial = true;
			// A failure in any one of the three requests makes the whole run a failure.
			if (!downloadAllDeviceOutcome || !downloadAllRoomOutcome
					|| !downloadShareCameraOutcome) {
				// A static count, so it keeps growing across the new instances created after each
				// finished run.
				mInitTime++;
				Log.i("123", getClass().getName()
						+ "初始化用户信息失败");
				// If the handler returns true, the done flags and hasInitial are cleared and all
				// requests are sent again on this same instance. The early return skips the
				// teardown below, so the instance and listener stay alive for the retry. With no
				// handler, or a false return, the code falls through to teardown and
				// onAfterInitial is never called.
				if(mInitialError!=null&&mInitialError.onError(null,mInitTime)){
					downloadAllDevice = false;
					downloadAllRoom = false;
					downloadShareCamera = false;
					hasInitial = false;
					initApp();
					return ;
				}
			} else {
				// 用户登录的第一步，初始化房间号
				if (allRoom != null || allRoom.getData() != null) {
					// Rooms come first; handleRooms reads allDevice to find the sensor room it has
					// to take out of the normal room list.
					handleRooms();
				}
				// 第二步，初始化所有设备
				if (allDevice != null && allDevice.getData() != null) {
					GlobalRoomDeviceManager.getInstance().initialAllDevices(
							allDevice);
				}
				// 第三步，初始化共享房间
				if (allShareCamera != null && allShareCamera.getCameras() != null&&allShareCamera.getCameras().size()!=0) {
					RoomManager.getRoomManager().initShareRoom(
							allShareCamera.getCameras());

				}
				if (mListener != null) {
					mListener.onAfterInitial();
				}

			}
			// Teardown: the next getInstance() starts from a clean object, and the listener fires
			// at most once.
			mInitialApp = null;
			mListener = null;
		}
	}

	// 检查是否已经走完三个初始化请求数据
	private boolean checkDoInitial() {
		// Example: rooms and shared cameras have reported, then the device response arrives; all
		// three flags are now true, so intital runs on that callback's thread.
		if (downloadShareCamera && downloadAllRoom && downloadAllDevice) {
			intital();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 初始化iotc平台
	 */
	static public void initIotcPlatform() {
		// A background thread that loops until iotcInitFirst returns a non-negative value.
		// stopInitialize is called once before the first attempt and again after each failure or
		// exception. There is no pause between attempts.
		new Thread(new Runnable(){
			int outcome=-1;
			int initialCount=0;
			public void run() {
				IOTCInit.stopInitialize();
				while(outcome<0){
					try {
						initialCount++;
						outcome=IOTCInit.iotcInitFirst();
						if(outcome>=0){
							Log.i("123","平台初始化的结果成功");
							return ;
						}else{
							if(outcome<0){
								Log.i("123","平台初始化的结果失败");
								IOTCInit.stopInitialize();				//反初始化				
							}
						}
					} catch (Exception e) {
						Log.i("123","初始化异常"+e.getMessage());
						IOTCInit.stopInitialize();				//反初始化
					}
				}
			}
		}).start();
	}

	/**
	 * 初始化用户信息
	 * 
	 * @param application
	 */
	static public void initUserInfo(Application application) {
		UserInfoManager.initUserInfo(application);
	}

	// 初始化失败的次数
	private static int mInitTime = 0;

	/**
	 * Sends four requests at once. Only rooms, devices and shared cameras set done flags; the
	 * password request writes straight into DevicesPasswordManger and never holds up intital.
	 */
	public void initApp() {
		// 第一步 获取所有房间
		String mUrlAllRoom = Url.selectAllGroups(App.getInstance().getUserId_2(),
				0);
		getAllRoom(mUrlAllRoom);
		getAllDevice();
		getAllDevicePassword();
		getShsreCamera();
	}

	/**
	 * 
	 * 查询所有设备请求
	 */
	private void getAllDevice() {
		String mUrlAllDevice = Constants.getAllDevices(App.getInstance()
				.getUserId_2());
		// Every failure path reports false with null data, so the device flag is always set and
		// the run can finish.
		httpUtils.send(HttpRequest.HttpMethod.GET, mUrlAllDevice,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						getInstance().setDownloadAllDevice(false, null);
						Log.i("123", "alldevices" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("123", "alldevices" + arg0.result);
						AllDevice allDevice = (AllDevice) JsonUtil
								.parseJsonToBean(arg0.result, AllDevice.class);
						if (allDevice == null) {
							InitialApp.getInstance().setDownloadAllDevice(
									false, null);
						} else {
							// Success needs a non-null errcode equal to JsonAnalyle.sucess;
							// anything else counts as a failure.
							String errcode = allDevice.getErrcode();
							if (errcode != null
									&& errcode.equals(JsonAnalyle.sucess)) {
								InitialApp.getInstance().setDownloadAllDevice(
										true, allDevice);
							} else {
								InitialApp.getInstance().setDownloadAllDevice(
										false, null);
							}
						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}
				});

	}

	/**
	 * 
	 * 获取所有房间请求
	 */
	private void getAllRoom(String url) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				InitialApp.getInstance().setDownloadAllRoom(false, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				Log.i("123", "所有的房间" + arg0.result);
				AllRoom allRoom = (AllRoom) JsonUtil.parseJsonToBean(
						arg0.result, AllRoom.class);
				if (allRoom == null) {

					InitialApp.getInstance().setDownloadAllRoom(false, null);
				} else {
					// Calling equals on the constant also treats a null errcode as a failure.
					if (JsonAnalyle.sucess.equals(allRoom.getErrcode())) {
						InitialApp.getInstance().setDownloadAllRoom(true,
								allRoom);
					} else {
						String err = allRoom.getErrcode();
						// The looked-up message is discarded; the request is only reported as
						// failed.
						JsonAnalyle.getErrMsg(err);

						InitialApp.getInstance().setDownloadAllRoom(false,
								null);
					}
				}

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
		});
	}

	/**
	 * 所有设备的密码
	 */
	private void getAllDevicePassword() {
		String getDevicesPasswordUrl = Url.getDevicesPassword(App.getInstance()
				.getUserId_2());
		httpUtils.send(HttpRequest.HttpMethod.GET, getDevicesPasswordUrl,
				new RequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo arg0) {
						String result = arg0.result.toString();
						// An empty body or "{}" returns quietly, and so does a failed request;
						// neither affects any done flag.
						if (TextUtils.isEmpty(result)
								|| "{}".equals(result)) {
							return;
						}
						Logger.d(TAG, "获取到的设备密码信息" + result);
						AllDevicesPassword allDevicesPassword = (AllDevicesPassword) JsonUtil
								.parseJsonToBean(result, AllDevicesPassword.class);
						if (allDevicesPassword != null) {
							String errcode = allDevicesPassword.getErrcode();
							// 看是否请求成功 0表示请求成功
							if ("0".equals(errcode)) {
								List<DevicePassword> devicePasswords = allDevicesPassword
										.getData();
								for (int i = 0; devicePasswords != null && i < devicePasswords.size(); i++) {
									DevicePassword devicePassword = devicePasswords
											.get(i);
									// Keys are stored upper-case, so lookups in mPasswordMap must
									// use upper-case uids.
									String deviceUid = devicePassword
											.getCameraid().toUpperCase();
									String deviceNewPassword = devicePassword
											.getCamerapwd();
									String password = Encryption
											.decodeDes(deviceNewPassword);
									Logger.d(TAG, "设备uid" + deviceUid);
									// If decoding gives null, a fixed default password is stored
									// instead, so every listed device still gets an entry.
									if (password == null) {
										password = "12345678";
									}
									DevicesPasswordManger
											.getDevicesPasswordManger().mPasswordMap
											.put(deviceUid, password);

								}

							}

						} else {
							Logger.d(TAG, "设备密码获取结果是空");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 获取共享摄像头
	 */
	private void getShsreCamera() {
		String userId = App.getInstance().getUserId_2();
		String getShareCamera = Constants.getShareCamera(userId);

		httpUtils.send(HttpRequest.HttpMethod.GET, getShareCamera,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						Log.i("123", "共享摄像头" + arg0.result);
						AllShareCamera allShareCamera = (AllShareCamera) JsonUtil
								.parseJsonToBean(arg0.result,
										AllShareCamera.class);
						if (allShareCamera == null) {

							InitialApp.getInstance().setDownloadShareCamera(
									false, null);
						} else {
							String errcode = allShareCamera.getErrcode();
							if (JsonAnalyle.sucess.equals(errcode)) {
								// Expired and deleted cameras are collected first and removed
								// after the loop; removing inside a for-each loop would throw
								// ConcurrentModificationException.
								List<ShareCamera> deleteCameraList = new ArrayList<ShareCamera>();
								if (allShareCamera != null
										&& allShareCamera.getCameras() != null) {
									// 过期或已删除的共享摄像头不再保留
									for (ShareCamera temp : allShareCamera
											.getCameras()) {
										if (temp.getState().equals(
												ShareCamera.camera_outdate)) {
											deleteCameraList.add(temp);
										} else if (temp.getState().equals(
												ShareCamera.camera_delete)) {
											deleteCameraList.add(temp);
										}
									}

									allShareCamera.getCameras().removeAll(
											deleteCameraList);
								}
								// Reported before the cleanup requests go out; if this is the last
								// of the three responses, intital runs with the filtered list
								// before any delete is sent.
								InitialApp.getInstance().setDownloadShareCamera(
										true, allShareCamera);
								handleOutdateShareCamera(deleteCameraList);
							} else {
								InitialApp.getInstance().setDownloadShareCamera(
										false, null);
							}
						}

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						InitialApp.getInstance()
								.setDownloadShareCamera(false, null);
					}
				});
	}

	/**
	 * 处理过期的摄像头
	 * 
	 */
	private void handleOutdateShareCamera(List<ShareCamera> deleteCameraList) {

		if (deleteCameraList != null) {
			String userId = App.getInstance().getUserId_2();
			for (ShareCamera temp : deleteCameraList) {
				// Only expired shares get a server delete request; cameras with the deleted state
				// are just dropped from the local list.
				if (ShareCamera.camera_outdate.equals(temp.getState())) {
					String deleteShareCameraUrl = Constants
							.deleteOutdateShareCamera(userId, temp.getDids(),
									temp.getDevtype());
					deleteOutDateShareCamera(deleteShareCameraUrl);
				}
			}
		}
	}

	// 请求删除无效共享 摄像头
	private void deleteOutDateShareCamera(String deleteShareCameraUrl) {
		Log.i("123", "删除无效的摄像头" + deleteShareCameraUrl);
		// Fire-and-forget: every callback is empty, so the response and any failure are ignored.
		httpUtils.send(HttpRequest.HttpMethod.GET, deleteShareCameraUrl,
				new RequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo arg0) {
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
					}
				});
	}

	/**
	 * Takes the room of the first environment-gate device out of the room list and registers it
	 * separately as the environment room. This needs allDevice, which is always set before intital
	 * runs.
	 */
	private void handleRooms() {
		String needFilterRoomId = null;
		Room environmentRoom = null;
		// 过滤出需要过滤的房间编号
		if (allDevice != null && allDevice.getData() != null) {
			List<Equipment> values = allDevice.getData();
			for (Equipment temp : values) {
				// Only the first environment gate found decides which room is filtered out.
				if (DeviceType.isEnvironmentGate(temp.getDtypes())) {
					needFilterRoomId = temp.getGroupid();
					break;
				}
			}
			// 过滤出需要过滤的房间，即传感器所在的房间
			if (needFilterRoomId != null && allRoom != null&&allRoom.getData()!=null) {
				List<Room> roomList = allRoom.getData();
				for (Room temp : roomList) {
					if (needFilterRoomId.equals(temp.getGids())) {
						environmentRoom = temp;
						break;
					}
				}
				if (environmentRoom != null) {
					// Removed before initialRooms, so the sensor room reaches RoomManager only
					// through initEnvironemntRoom.
					allRoom.getData().remove(environmentRoom);
				}
			}
		}

		RoomManager.getRoomManager().initialRooms(allRoom.getData());
		if (environmentRoom != null) {
			RoomManager.getRoomManager().initEnvironemntRoom(environmentRoom);
		}
	}

	public void setListener(OnAfterInitialListener mListener) {
		this.mListener = mListener;
	}

	public void setmInitialError(OnInitialError mInitialError) {
		this.mInitialError = mInitialError;
	}

	public interface OnAfterInitialListener {
		void onAfterInitial();
	}

	public interface OnInitialError {
		boolean onError(String errorMessage, int couTime);
	}
}
