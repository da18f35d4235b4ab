/*
 * Reads a camera's model and firmware version over an open AV channel and asks the update server
 * whether newer firmware exists. checkVersion sends a device-info request on a background task,
 * polls for the reply, and keeps the parsed model, type and second type in instance fields. Its
 * callback hands those fields to checkUpdate, which picks one of two server requests. Each request
 * compares the server version with the device version through compareVersion and reports to the
 * caller's ChannleWorkInterface as a Bundle on success or a message string on failure.
 */
package com.pb.camera.more.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pb.camera.bean.HardwareUpdateBean;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CommApis;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFirmwareVersion {
	private static final int MAX_BUF_SIZE = 1024;
	public static final String NEW_VERSION = "new-version";
	/**
	 * Written by the background task in checkVersion and read in its callback, so overlapping
	 * checks on one instance share these values.
	 */
	private String mModel, mDevType, mDevSecondType;

	/**
	 * Up to 20 receive attempts are made, each with a 2000 timeout; messages of other IO types are
	 * dropped, and the loop stops at the first device-info response.
	 */
	public void checkVersion(final int avIndex,
			final ChannleWorkInterface channleWorkInterface) {
		TaskHelper.exec(new TaskHelper.Task() {
			// Stays null unless a device-info response arrived, and the callback treats null as
			// failure.
			AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp = null;

			@Override
			public void execute() throws Exception {
				ControlTask.getDeviceInfo(avIndex);
				for (int i = 0; i < 20; i++) {
					int[] ioType = new int[1];
					byte[] ioCtrlBuf = new byte[MAX_BUF_SIZE];
					AVAPIs.avRecvIOCtrl(avIndex, ioType, ioCtrlBuf,	ioCtrlBuf.length, 2000);
					if (ioType[0] == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
						resp = new AVIOCTRLDEFs().new SMsgAVIoctrlDeviceInfoResp();
						resp.model = Arrays.copyOfRange(ioCtrlBuf, 0, 16);
						mModel = CommApis.ByteToString(resp.model);
						// A model such as A#B#C becomes model A, type B and second type C; with
						// fewer than three parts the whole text stays the model and both types are
						// reset to null, which later selects the request without types.
						String[] split = mModel.split("#");
						mDevType = null;
						mDevSecondType = null;
						if(split.length>2){
							mModel = split[0]; 
							mDevType = split[1];
							mDevSecondType = split[2];
						}
						// Version parts are read from byte 35 down to byte 32, so bytes 32..35
						// holding 4, 3, 2, 1 give 1.2.3.4.
						resp.version = (int) ioCtrlBuf[35] + "." + (int) ioCtrlBuf[34] + "."
								+ (int) ioCtrlBuf[33] + "." + (int) ioCtrlBuf[32];

						break;
					}
				}

			}

			@Override
			public void callback(Exception e) {

				// The exception argument is not examined; only whether a response was parsed
				// decides the outcome.
				if (resp == null) {
					channleWorkInterface.onFailed("error get device info");
				} else {
					checkUpdate(mModel, resp.version, channleWorkInterface, mDevType, mDevSecondType);
				}
			}
		});

	}

	/**
	 * 新的获取最新版本的方法
	 * @param model
	 * @param version
	 * @param channleWorkInterface
	 * @param devType
	 * @param devSecondType
	 */
	public void onRequestNewVerison(final String model, final String version, final ChannleWorkInterface channleWorkInterface, String devType, String devSecondType) {
		//网络请求
		ControlTask.checkUpdate(model, new DrPengChannleWork.SimpleRequestCallBack(channleWorkInterface){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				//解析的json
				Gson gson = new Gson();
				HardwareUpdateBean hardwareUpdateBean = gson.fromJson(responseInfo.result, HardwareUpdateBean.class);
				// Only errcode 0 builds a Bundle; this override sends nothing to the interface for
				// other codes.
				if(hardwareUpdateBean.errcode!=null&&hardwareUpdateBean.errcode.equals("0")){
					Bundle bundle = new Bundle();
					// The download address comes from the server's typeid and subtype, not from
					// the device model.
					String url = gethardWareUrl(hardwareUpdateBean.data.getTypeid(),hardwareUpdateBean.data.getSubtype());
					bundle.putString("downloadUrl", url);
					bundle.putString("lastestVersion", hardwareUpdateBean.data.getVersion());
					bundle.putString("model", model);
					bundle.putString("currentVersion", version);
					bundle.putString("update", hardwareUpdateBean.data.getInfo());
					bundle.putBoolean(NEW_VERSION,compareVersion(hardwareUpdateBean.data.getVersion(), version) > 0 ? true : false);
					channleWorkInterface.onSuccess(bundle);
				}
			}
		},devType,devSecondType);
	}

	/**
	 * Both type fields null means the model text had no three #-separated parts, so the request
	 * without types is used; any other combination uses the typed request.
	 */
	public void checkUpdate(String model, String version, final ChannleWorkInterface channleWorkInterface, String devType, String devSecondType) {
		if(devType==null&&devSecondType==null) {
			onRequestNewVerison(model,version,channleWorkInterface);
		}else{
			onRequestNewVerison(model,version,channleWorkInterface,devType,devSecondType);
		}
	}
	/**
	 * 获取最新的固件版本
	 * @param model
	 * @param version
	 * @param channleWorkInterface
	 */
	public void onRequestNewVerison(final String model, final String version, final ChannleWorkInterface channleWorkInterface) {
		//网络请求
		ControlTask.checkUpdate(model, new RequestCallBack<String>(){
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				channleWorkInterface.onFailed(msg);

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = null;
				String mUrl = null;
				String mLastestVersion = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);

					if (jsonObject.has("url")) {
						mUrl = jsonObject.getString("url");
					}
					if (jsonObject.has("version")) {
						mLastestVersion = jsonObject.getString("version");
						//将"2.2."后面的每个字符用"."隔开，作为新的版本号
						if (mLastestVersion.startsWith("2.2.")) {
							String version = mLastestVersion.replace("2.2.",
									"");
							if (!TextUtils.isEmpty(version)) {
								mLastestVersion = new String();
								for (int i = 0; i < version.length(); i++) {
									mLastestVersion += version.charAt(i);
									if (i == (version.length() - 1)) {
										break;
									}
									mLastestVersion += ".";
								}
							}
						}
					} else {
						// Without a version key the call fails with net error and returns before
						// the Bundle step.
						channleWorkInterface.onFailed("net error");
						return;
					}
				} catch (JSONException e) {
					// Parse errors are only logged; if no version was read, the null check below
					// reports unknow error.
					e.printStackTrace();
				}

				if (mLastestVersion == null) {
					channleWorkInterface.onFailed("unknow error");
				} else {		
					Bundle bundle = new Bundle();
					bundle.putString("downloadUrl", mUrl);
					bundle.putString("lastestVersion",mLastestVersion );
					bundle.putString("model", model);
					bundle.putString("currentVersion", version);
					bundle.putBoolean(NEW_VERSION,compareVersion(mLastestVersion, version) > 0 ? true : false);
					channleWorkInterface.onSuccess(bundle);
				}
			}},null,null);
	}

	/**
	 * 根据typeid和subtype区别设备类型
	 * @param typeid
	 * @param subtype
	 * @return
     */
	private String gethardWareUrl(String typeid, String subtype) {
		return "ftp://firmware.example/productversion/" + typeid + "/" + subtype + "/" + "update_appfs.bin";
	}

	/**
	 * Compares dot-separated versions part by part, padding the shorter one with 0, so 1.2 equals
	 * 1.2.0 and 1.2.10 is greater than 1.2.9. When either part is not an integer, that pair is
	 * compared as text ignoring case. The first unequal part decides the sign.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Integer.valueOf(x).compareTo(Integer.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareToIgnoreCase(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
