/*
 * Connects the home screen view to RoomManagerModule for renaming, deleting and adding rooms. Each
 * action shows a progress dialog and then calls the module. The module reports back through the
 * three listener interfaces this presenter implements. On success the presenter updates the
 * RoomManager singleton and asks the view to refresh. On an error code or a network failure it
 * dismisses the dialog and shows a message.
 */
package com.pb.camera.mvp.homefragment;

import android.text.TextUtils;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.mvp.roommanager.RoomManagerModule;
import com.pb.camera.roommanager.RoomManager;
import com.pb.camera.utils.JsonAnalyle;

import java.util.Map;

/**
 * 管理主界面
 */
public class HomeFragmentPresenter implements RoomManagerModule.OnRenameRoom, RoomManagerModule.OnDeleteRoom, RoomManagerModule.OnAddRoom{

	/**
	 * Created and owned by this presenter; the constructor registers the presenter as all three of
	 * its listeners.
	 */
	private RoomManagerModule mRoomManagerModule;
	private IHomeFragmentView mHomeFragmentView;
	
	/**
	 * Listeners must be set before any request is sent, otherwise the module drops the results.
	 */
	public HomeFragmentPresenter(IHomeFragmentView mHomeFragmentView) {
		super();
		this.mHomeFragmentView = mHomeFragmentView;
		mRoomManagerModule = new RoomManagerModule();
		mRoomManagerModule.setmRenameRoomListener(this);
		mRoomManagerModule.setmDeleteRoomListener(this);
		mRoomManagerModule.setmAddRoomListener(this);
	}

	//修改房间名
	public void renameRoom(String roomId,String newRoomName){
		mHomeFragmentView.showProgressDialog();
		mRoomManagerModule.renameRoom(roomId, newRoomName);
	}
	
	//删除房间
	public void deleteRoom(String roomid,boolean forgeDelete){
		mHomeFragmentView.showProgressDialog();
		mRoomManagerModule.deleteRoom(roomid,forgeDelete);
	}
	
	//添加房间
	public void addRoom(String newRoomName){
		mHomeFragmentView.showProgressDialog();
		mRoomManagerModule.addRoom(newRoomName);
	}
	
	/**
	 * Looks up readable text for a server error code and shows it only when text exists; an
	 * unknown code yields an empty message and nothing is shown.
	 */
	private void onErrcode(String errcode) {
		String msg = JsonAnalyle.getErrMsg(errcode);
		if(!TextUtils.isEmpty(msg)){
			mHomeFragmentView.runInUi(msg,null);
		}
	}
	/**
	 * The dialog dismissal, the RoomManager update and the refresh are wrapped in a Runnable
	 * passed to the view's runInUi rather than run directly here.
	 */
	@Override
	public void onAddSucess(final Map<String, Object> roomMap) {
		mHomeFragmentView.runInUi(null,new Runnable() {
			
			@Override
			public void run() {
				mHomeFragmentView.dismissProgressDialog();
				RoomManager.getRoomManager().addRoom(roomMap);
				mHomeFragmentView.notifiDatabaseChanaged();
			}
		});
	}

	/**
	 * Dismisses the dialog directly, without going through runInUi, then shows the mapped message.
	 */
	@Override
	public void onAddErrcode(String errcode) {
		mHomeFragmentView.dismissProgressDialog();
		onErrcode(errcode);
	}

	@Override
	public void onDeleteSucess(final String roomId) {
		mHomeFragmentView.runInUi(null,new Runnable() {
			@Override
			public void run() {
				mHomeFragmentView.dismissProgressDialog();
				RoomManager.getRoomManager().deleteRoom(roomId);
				mHomeFragmentView.notifiDatabaseChanaged();
			}
		});
		
	}

	/**
	 * The delete_with_remove_roommode code is handled apart: the view gets onRoomDeleteError with
	 * the room id and no generic message is shown.
	 */
	@Override
	public void onDeleteErrcode(String errcode,final String homeId) {
		mHomeFragmentView.dismissProgressDialog();
		if(JsonAnalyle.delete_with_remove_roommode.equals(errcode)){
			mHomeFragmentView.runInUi(null,new Runnable() {
				@Override
				public void run() {
					mHomeFragmentView.onRoomDeleteError(homeId);
					
				}
			});
			return ;
		}
		onErrcode(errcode);
	}

	/**
	 * Applies the new name passed back by the module to the local RoomManager list.
	 */
	@Override
	public void onRenameSucess(final String roomId,final String newName) {
		mHomeFragmentView.runInUi(null,new Runnable() {
			@Override
			public void run() {
				mHomeFragmentView.dismissProgressDialog();
				RoomManager.getRoomManager().renameRoom(roomId, newName);
				mHomeFragmentView.notifiDatabaseChanaged();
			}

		});
		
	}

	@Override
	public void renameErrcode(String errcode) {
		mHomeFragmentView.dismissProgressDialog();
		onErrcode(errcode);
	}

	/**
	 * The exception and message are ignored; every transport failure shows the same net_error
	 * string.
	 */
	@Override
	public void onFial(Exception e, String msg) {
		mHomeFragmentView.dismissProgressDialog();
		mHomeFragmentView.runInUi(App.getInstance().getString(R.string.net_error),null);
	}


	


}
