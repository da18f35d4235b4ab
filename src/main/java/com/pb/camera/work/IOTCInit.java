/*
 * Wraps the IOTC and AV SDK calls that connect to a camera by UID. The static helpers follow a
 * fixed order: iotcInitFirst initializes the SDK once, and a session id (sid) is obtained for the
 * UID. An AV channel index is then started on that sid with the device password, and
 * startIpcamStream asks the device to start sending video and audio. Teardown goes in reverse
 * through stopAvClient, stopSid and stopInitialize. An instance keeps the UID, sid and avIndex of
 * one connection; runInit drives these steps and reports through InitSuccessCallBack or
 * RestartUseUid.
 */
package com.pb.camera.work;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.h264.VedioPlayView;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.ProgressDialog;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

/**
 * IOTC SDK常用方法进行封装
 */
public class IOTCInit {
	/**
	 * AV channel from the last runInit, stored even when negative; stopClient stops it.
	 */
	private int mAvIndex;
	/**
	 * Session id from the last runInit; it is negative when the connect failed.
	 */
	private int mSid;
	private String mUIdV;
	private ProgressDialog mProgressDialog;
	private static String TAG="IOTCInit";
	private static final int START_CLIENT_FAILED = 0;
	private VedioPlayView mDependView;
	private InitSuccessCallBack mInitSuccessCallBack;
	/**
	 * Shared static flag: true only after IOTC_Initialize2 returned 0 and avInitialize ran; reset
	 * to false when initialization fails.
	 */
	public static boolean initializeState=false;
	/**
	 * Must be set through setOnRestartUseUid before runInit, which calls it whenever the sid or
	 * avIndex step fails.
	 */
	private RestartUseUid restartUseUid;

	/**
	 * 针对已经连接成功的UID序列号的手机单独处理，不用重新给它添加账号和密码
	 *
	 * @param uIdv UID序列号
	 */
	public IOTCInit(String uIdv) {
		this.mUIdV = uIdv;
	}
    public IOTCInit(String uIdv,ProgressDialog progressDialog){
		this.mProgressDialog=progressDialog;
		this.mUIdV=uIdv;
	}
	public static void stopSid(int sid) {
		IOTCAPIs.IOTC_Session_Close(sid);
		Logger.d(TAG, "关闭了sid" + sid);
	}

	public static void stopAvClient(int avIndex) {
		AVAPIs.avClientStop(avIndex);
		Logger.d(TAG, "关闭了avIndex" + avIndex);

	}
	public static void stopConnectyAvClient() {
		IOTCAPIs.IOTC_Connect_Stop();
		Logger.d(TAG, "强制关闭连接中的设备");
	}
	public static int stopConnectyBySid(int sid) {
		final int i = IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
		Logger.d(TAG, "强制关闭连接中的设备");
		return i;
	}

	/**
	 * Stops the channel before closing the session that carries it.
	 */
	public void stopClient() {
		stopAvClient(mAvIndex);
		System.out.printf("avClientStop OK\n");
		stopSid(mSid);
		System.out.printf("IOTC_Session_Close OK\n");
		System.out.printf("StreamClient exit...\n");
	}

	public static void stopInitialize() {
		// avDeInitialize runs only on API levels above 17, while IOTC_DeInitialize runs on every
		// level.
		if (Build.VERSION.SDK_INT > 17) {
			AVAPIs.avDeInitialize();
		}
		IOTCAPIs.IOTC_DeInitialize();
	}

	/**
	 *初始化SDK初始化，只需要启动一次
	 */
	public static int iotcInitFirst() {
		int ret;

		int iotcInitPort = 0;
		// The local port always falls in 10000–19999: a clock reading ending in ...4567 ms gives
		// 4567 + 10000 = 14567.
		iotcInitPort = (int) (System.currentTimeMillis() % 10000 + 10000);

		ret = IOTCAPIs.IOTC_Initialize2(iotcInitPort);

		System.out.printf("IOTC_Initialize() ret = %d\n", ret);
		if (ret != 0) {
			System.out.printf("IOTCAPIs_Device exit...!!\n");
			initializeState=false;
			return -1;
		}

		// The AV layer is initialized only after IOTC succeeds, and only this path sets
		// initializeState to true.
		AVAPIs.avInitialize(64);
        initializeState=true;
		return 0;
	}

	/**
	 * 连接Iotc获取SID方法
	 */
	public static int getSid(String UUid) {
		// The SDK returns a non-negative sid or a negative error code; callers test for < 0.
		int i = IOTCAPIs.IOTC_Connect_ByUID(UUid);
		Logger.d(TAG, UUid+"连接sid一部的方法" + i);
		return i;
	}
	/**
	 * 获取一个sid
	 */
	public static int getNousedSid() {
		return IOTCAPIs.IOTC_Get_SessionID();
	}

	/**
	 *绑定没用的sid到UUid上
	 * @param nousedSid 没用的sid
	 */
	public static int bindNousedSidWithUid(String UUid,int nousedSid) {
		return IOTCAPIs.IOTC_Connect_ByUID_Parallel(UUid,  nousedSid);
	}
	/**
	 * 获取sid 1
	 * 2 绑定该sid到已经给定的UID上
	 * 一般连接摄像头流程如上面1,2个步骤所示
	 * @return sid
	 */
	public static int getSidUsingParaell(String UUid) {
		// Two-step connect: reserve a free session id, then bind it to the UID in parallel mode. A
		// failed bind closes the reserved sid, and both kinds of failure collapse to -1.
		final int newSid = getNousedSid();
		Log.i(TAG, "SID" + newSid);
		if (newSid < 0) {
			System.out.printf("IOTC_Get_SessionID error code [%d]\n", newSid);
			return -1;
		}
		int result = bindNousedSidWithUid(UUid,newSid);
		if (result < 0) {
			Logger.e(TAG, "the result parallel uuid with sid is failed : " + result);
			stopSid(newSid);
			return -1;
		}
		Logger.d(TAG, "the result parallel uuid with sid is : " + result);
		return newSid;
	}

	/**
	 * 根据sid获取avindex，使用默认账号密码
	 */
	public static int getAvIndex(int sid) {
		int AvIndex;
		int chID = 0;
		int timeout_sec = 30;
		String accountOrIdentity = "admin";
		String passwordOrToken = "12345678";
		int[] srvType = new int[1];
		// Uses the fixed admin account with the built-in password, channel 0 and a 30-second
		// timeout; srvType is an output array filled by the SDK.
		AvIndex = AVAPIs.avClientStart(sid, accountOrIdentity, passwordOrToken,
				timeout_sec, srvType, chID);
		Logger.d(TAG, "get AvIndex "
				+ (AvIndex < 0 ? "failed" : "success") + " AvIndex = "
				+ AvIndex + "sid = " + sid);
		return AvIndex;
	}
	/**
	 * 根据sid和设备密码获取avindex，失败时最多重试6次，返回最后一次的结果
	 */
	public static int getAvIndexUsePassword(int sid,String filePassword) {
		int AvIndex=-1;
		int chID = 0;
		int timeout_sec = 5;
		String accountOrIdentity = "admin";
		String passwordOrToken = filePassword;
		int[] srvType = new int[1];
		int[] ss = new int[1];
		// Up to 6 rounds, and each round tries avClientStart, then avClientStart2 if that failed,
		// so there are at most 12 SDK calls with a 5-second timeout each. Example: if round 3's
		// avClientStart2 returns 0, the loop breaks and 0 is returned; if every call fails, the
		// last negative code is returned.
		for (int i = 0; i <6 ; i++) {
			AvIndex = AVAPIs.avClientStart(sid, accountOrIdentity, passwordOrToken, timeout_sec, srvType, chID);
			Logger.d("123","avClientStart"+AvIndex);
			if(AvIndex<0){
			AvIndex = AVAPIs.avClientStart2(sid, accountOrIdentity, passwordOrToken, timeout_sec, srvType, chID, ss);
			Logger.d("123","avClientStart2"+AvIndex);}
			if (AvIndex >=0) {
				break;
			}
		}
		Logger.d(TAG, "get AvIndex "
				+ (AvIndex < 0 ? "failed" : "success") + " AvIndex = "
				+ AvIndex + "sid = " + sid);
		return AvIndex;
	}

/**
	 * 根据sid和设备密码通过avClientStart2获取avindex
	 */
	public static int getAvIndexUsePassword2(int sid,String filePassword) {
		int AvIndex;
		int chID = 0;
		int timeout_sec = 30;
		String accountOrIdentity = "admin";
		String passwordOrToken = filePassword;
		int[] srvType = new int[1];
		int[] ss = new int[1];
		// A single attempt through avClientStart2 only, with a 30-second timeout; ss is an extra
		// output array filled by the SDK.
		AvIndex = AVAPIs.avClientStart2(sid, accountOrIdentity, passwordOrToken, timeout_sec, srvType, chID, ss);
		Logger.d(TAG, "get AvIndex "
				+ (AvIndex < 0 ? "failed" : "success") + " AvIndex = "
				+ AvIndex + "sid = " + sid);
		Logger.d("123","avClientStart2"+AvIndex);
		return AvIndex;
	}
	/**
	 * 正式启动流程：获取sid和avIndex，需要播放时开启视频流
	 */
	public boolean runInit(boolean isplay,String devicePassword) {
		// Uses the blocking UID connect, not the parallel variant; a negative sid goes straight to
		// the restart callback and the method returns false.
		mSid = getSid(mUIdV);
		if (mSid < 0) {
			restartUseUid.OnRestartUseUid();
		} else {
			System.out.printf(
					"Step 2: call IOTC_Connect_ByUID(%s).......\n", mUIdV);
			Log.d("初始化:", "sid:" + mSid);
			// When the channel fails, the sid is closed before the listener is asked to restart.
			int i = getAvIndexUsePassword(mSid,devicePassword);
			mAvIndex=i;
				if (i < 0) {
					stopSid(mSid);
					Logger.d(TAG, "设备重启失败");
					restartUseUid.OnRestartUseUid();
				} else {
					Log.d("av初始化结果","i+iii"+i);
					System.out.printf(
							"Step 2: call avClientStart(%d).......\n", mAvIndex);
					if (mAvIndex < 0) {
						System.out.printf("avClientStart failed[%d]\n",
								mAvIndex);
						return false;
					} else {
						// With isplay false, the connection stays up without a stream and true is
						// returned.
						if (isplay) {

							// If startIpcamStream fails, false is returned and the success
							// callback is skipped.
							if (startIpcamStream(mAvIndex)) {
								// The success callback fires only after a stream has started;
								// without a listener the result is still true.
								if (mInitSuccessCallBack != null) {
									mInitSuccessCallBack.OnInitSuccess(mUIdV, mAvIndex, mSid);

									return true;
								}
								return true;
							}
							return false;
						}
						return true;
					}
				}
			}
			return false;

	}

	/**
	 * 关闭音频和视频流
	 */
	public static boolean stopIpcamStream(int avIndex) {
		// Sends audio stop first, then video stop, each with an 8-byte zero payload; the first
		// negative return ends the sequence with false.
		AVAPIs av = new AVAPIs();
		int ret = 0;
		final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
		final int IOTYPE_USER_IPCAM_STOP = 0x02FF;

		ret = av.avSendIOCtrl(avIndex, IOTYPE_USER_IPCAM_AUDIOSTOP,
				new byte[8], 8);
		if (ret < 0) {
			System.out.printf("start_ipcam_stream failed[%d]\n", ret);
		} else {
			ret = av.avSendIOCtrl(avIndex, IOTYPE_USER_IPCAM_STOP, new byte[8],
					8);
			if (ret < 0) {
				System.out.printf("start_ipcam_stream failed[%d]\n", ret);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动视频和音频流
	 */
	public static boolean startIpcamStream(int avIndex) {
		// Sends three controls in order: the send-delay setting with a 2-byte zero payload, then
		// video start, then audio start. Any negative return stops the chain with false, and
		// commands already sent are not undone.
		AVAPIs av = new AVAPIs();
		int ret = 0;
		final int IOTYPE_USER_IPCAM_START = 0x01FF;
		final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
		final int IOTYPE_INNER_SND_DATA_DELAY = 0xFF;

		int SAMPLE_SIZE = 0x02;
		ret = av.avSendIOCtrl(avIndex, IOTYPE_INNER_SND_DATA_DELAY,
				new byte[SAMPLE_SIZE], SAMPLE_SIZE);

		if (ret < 0) {
			System.out.printf("start_ipcam_stream failed[%d]\n", ret);
		} else {
			ret = av.avSendIOCtrl(avIndex, IOTYPE_USER_IPCAM_START,
					new byte[8], 8);
			if (ret < 0) {
				System.out.printf("start_ipcam_stream failed[%d]\n", ret);
			} else {
				ret = av.avSendIOCtrl(avIndex, IOTYPE_USER_IPCAM_AUDIOSTART,
						new byte[8], 8);

				if (ret < 0) {
					System.out.printf("start_ipcam_stream failed[%d]\n", ret);
				} else {
					return true;
				}
			}
		}
		return false;
	}

	public void setUID(String UID){
		this.mUIdV=UID;
	}

	public void setOnInitSuccessCallBack(InitSuccessCallBack initSuccessCallBack){
		this.mInitSuccessCallBack=initSuccessCallBack;
	}
	public void setOnRestartUseUid(RestartUseUid restartUseUid){
		this.restartUseUid=restartUseUid;
	}
	public interface RestartUseUid{
		void OnRestartUseUid();
	}
	/**
	 * While the sid is valid this updates the dialog text, and a negative sid dismisses the
	 * dialog; nothing happens when no dialog is showing.
	 */
	private void setMessage(String str,int sid){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			if(sid>=0){
			mProgressDialog.setMessage(str);}else{
				mProgressDialog.dismiss();
			}
		}
	}
	public interface InitSuccessCallBack{

		void OnInitSuccess(String uid,int avindex,int sid);

	}
	/**
	 * Scans App's activity list for the last activity whose class name contains
	 * PlayCurrentViewActivity, and finishes only that one.
	 */
	private void finishActivty(){
       int index=-1;
		for (int i = 0; i < App.getInstance().getAllActivity().size(); i++) {
			if(((Activity) App.getInstance().getAllActivity().get(i)).getClass().getName().contains("PlayCurrentViewActivity")){
				index=i;
			}

		}
		if (index!=-1){
		((Activity) App.getInstance().getAllActivity().get(index)).finish();}
	}
}
