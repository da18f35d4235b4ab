/*
 * Operations the home presenter calls on its view: dialogs, list refresh, messages and deferred
 * tasks.
 */
package com.pb.camera.mvp.homefragment;

public interface IHomeFragmentView {
	public void onRoomDeleteError(String homeId);
	public void dismissProgressDialog();
	void showProgressDialog();
	void notifiDatabaseChanaged();
	void showToast(String msg);
	void runInUi(String msg,Runnable r);
}
