/*
 * Sends room requests to the server as GET URLs built by Url and routes each reply to the matching
 * listener. Rename, delete and add read the errcode from the response text. Only "0" is success;
 * any other code goes to the error callback, and transport failures go to onFial. Room ids and
 * names given to each call are echoed back in the callbacks, so the receiver knows which room
 * changed.
 */
package com.pb.camera.mvp.roommanager;

import android.util.Log;

import com.pb.camera.application.App;
import com.pb.camera.bean.AllRoom;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.Url;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

import java.util.Map;

/**
 * 房间管理
 */
public class RoomManagerModule {
	/**
	 * Each listener is optional and set through its own setter; when it is null, results of that
	 * operation are silently dropped.
	 */
	private OnRenameRoom mRenameRoomListener;
	private OnDeleteRoom mDeleteRoomListener;
	private OnAddRoom mAddRoomListener;
	
	/**
	 * One HttpUtils instance sends every request from this module.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	
	//修改房间名
	public void renameRoom(final String roomId,final String newRoomName){
		final String path = Url.replaceGroupName(roomId, newRoomName);
		httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				// Any value other than the exact string "0", including whatever getErrcode returns
				// when no code is found, is treated as an error.
				String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(),null);
				if("0".equals(errcode)){
					if(mRenameRoomListener!=null){
						// Passes back the arguments captured when the call was made, not values
						// read from the response.
						mRenameRoomListener.onRenameSucess(roomId,newRoomName);
					}
				}else {
					if(mRenameRoomListener!=null){
						mRenameRoomListener.renameErrcode(errcode);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(mRenameRoomListener!=null){
					mRenameRoomListener.onFial(error,msg);
				}
			}

			// Progress and start events are not reported to any listener.
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {

			}
		});
	}
	//删除房间
	public void deleteRoom(final String roomid,boolean forgeDelete){
		// The boolean becomes the query value sent to the server: true gives "1", false gives "0".
		final String forge;
		if(forgeDelete){
			forge = "1";
		}else {
			forge = "0";
		}
		// The request also carries the current user id from App.
		final String path =Url.deleteGroup(roomid,App.getInstance().getUserId_2(),forge);
		httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Log.i("123","删除房间的额结果"+responseInfo.result.toString()+path);
				String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(),null);
				if("0".equals(errcode)){
					if(mDeleteRoomListener!=null){
						mDeleteRoomListener.onDeleteSucess(roomid);
					}
				}else {
					if(mDeleteRoomListener!=null){
						// The room id is passed as the second argument so the receiver can act on
						// the room that failed to delete.
						mDeleteRoomListener.onDeleteErrcode(errcode,roomid);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(mDeleteRoomListener!=null){
					mDeleteRoomListener.onFial(error,msg);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {

			}
		});
	}
	//添加房间
	public void addRoom(String newRoomName){
		// Built from the new name and the current user id; the new room's id comes only from the
		// response.
		final String path = Url.createGroup(newRoomName,App.getInstance().getUserId_2());
		httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				Log.i("123","添加房间"+responseInfo.result.toString());
				String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(),null);
				if("0".equals(errcode)){
					// On success the response text is parsed a second time, into a map describing
					// the new room, which is handed to onAddSucess.
					Map<String, Object> map = JsonAnalyle.addRoom(responseInfo.result.toString());
					if(mAddRoomListener!=null){
						mAddRoomListener.onAddSucess(map);
					}
				}else if(mAddRoomListener!=null){
					mAddRoomListener.onAddErrcode(errcode);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(mAddRoomListener!=null){
					mAddRoomListener.onFial(error,msg);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {

			}
		});
	}
	//获取全部房间
	public void getAllRoom(){
		String url = Url.selectAllGroups(App.getInstance().getUserId_2(),0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * Each setter replaces the previous listener; passing null stops delivery for that operation.
	 */
	public void setmRenameRoomListener(
			OnRenameRoom mRenameRoomListener) {
		this.mRenameRoomListener = mRenameRoomListener;
	}

	public void setmDeleteRoomListener(
			OnDeleteRoom mDeleteRoomListener) {
		this.mDeleteRoomListener = mDeleteRoomListener;
	}

	public void setmAddRoomListener(OnAddRoom mAddRoomListener) {
		this.mAddRoomListener = mAddRoomListener;
	}

	/**
	 * Each operation has its own listener interface with success, error-code and failure
	 * callbacks, so one object can implement all three, as HomeFragmentPresenter does.
	 */
	public interface OnAddRoom{
		void onAddSucess(Map<String, Object> roomMap);
		void onAddErrcode(String errcode);
		void onFial(Exception e, String msg);
	}
	public interface OnDeleteRoom{
		void onDeleteSucess(String roomId);
		void onDeleteErrcode(String errcode,String homeId);
		void onFial(Exception e, String msg);
	} 
	public interface OnRenameRoom{
		void onRenameSucess(String roomId,String newName);
		void renameErrcode(String errcode);
		void onFial(Exception e, String msg);
	}
	
	/**
	 * Same shape as the other listeners, with success carrying an AllRoom.
	 */
	public interface OnGetAllRoom{
		void onAllRoomSucess(AllRoom allRoom);
		void onAllRoomErrcode(String errcode);
		void onFial(Exception e, String msg);
	}
}
