/*
 * Lazily created singleton that forwards IO control commands to AVAPIs.avSendIOCtrl. It
 * synchronizes on the instance, so sends made through it never overlap, and returns the SDK's
 * result code unchanged.
 */
package com.pb.camera.work;

import com.tutk.IOTC.AVAPIs;

/**
 * 用于发送avIOcontrol的发送管理者，统一管理
 */
public class SendAvIoControlManager {
	private static SendAvIoControlManager mSendAvIoControlManager=null;
	private SendAvIoControlManager(){
	}
	public static  SendAvIoControlManager getSendAvIoControlManager(){
		if (mSendAvIoControlManager==null){
			mSendAvIoControlManager=new SendAvIoControlManager();
		}
		return mSendAvIoControlManager;
				   }

	public synchronized int sendOnlyFeath(int avIndex,int ioType,byte[] ioCtrlBuf,int ioCtrlBufSize){
		int ret;
		ret=AVAPIs.avSendIOCtrl(avIndex,ioType,ioCtrlBuf,ioCtrlBufSize);
		return ret;
	}
}
