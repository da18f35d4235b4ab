/*
 * Keeps an in-memory, append-only list of received push notices in a synchronized, lazily created
 * singleton. After each addition it notifies the one registered listener with the whole list. It
 * also holds a flag for whether the app was started by tapping a notice.
 */
package com.pb.camera.work;

import com.pb.camera.bean.NoticeMessage;
import com.pb.camera.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 用于管理极光推送通知的 消息个数
 */
public class NoticeMessageManager {
	public static NoticeMessageManager mNoticeMessageManager=null;
	private String TAG="NoticeMessageManager";
	public List<NoticeMessage> listNotice=new ArrayList<NoticeMessage>();
	/**
	 * Only one listener is kept; setting a new one replaces the previous one.
	 */
	private NoticeNumChangerInterface noticeNumChangerInterface;
	private boolean isClickNoticeStart=false;

	public boolean isClickNoticeStart() {
		return isClickNoticeStart;
	}

	public void setIsClickNoticeStart(boolean isClickNoticeStart) {
		this.isClickNoticeStart = isClickNoticeStart;
	}

	private NoticeMessageManager(){
	}
	public static  synchronized NoticeMessageManager getNoticeMessageManager(){
		if(mNoticeMessageManager==null){
			mNoticeMessageManager=new NoticeMessageManager();
		}
		return mNoticeMessageManager;
	}

	/**
	 * Appends rather than replaces; the listener receives the live list itself, not a copy.
	 */
	public void setNoticeNum(NoticeMessage noticeMessage){
		listNotice.add(noticeMessage);
		Logger.d(TAG,"通知的条数"+listNotice.size());
		if (noticeNumChangerInterface!=null){
			noticeNumChangerInterface.onNoticeNumChangerInterface(listNotice);
		}

	}
	public void setOnNoticeNumChangerInterface(NoticeNumChangerInterface noticeNumChangerInterface){
		this.noticeNumChangerInterface=noticeNumChangerInterface;
	}
	public  interface  NoticeNumChangerInterface{
		void  onNoticeNumChangerInterface(List<NoticeMessage> list);
	}

	/**
	 * Returns the most recently added notice, or null when none has been added.
	 */
	public NoticeMessage getLastNoticeMessage(){
		if (listNotice!=null&&listNotice.size()>0){
			return listNotice.get(listNotice.size()-1);
		}
		return null;
	}
}
