/*
 * Shows the devices of one room behind a gateway and lets the user refresh, rename or delete them.
 * The room comes from the "equipment" parcelable, read from saved state or the intent. A pull on
 * the XListView calls onRefresh, which asks the presenter for the room's devices by group id. The
 * presenter answers through the IEquipmentManagerView methods, and handleRefreshEquipment filters
 * the result into the adapter. Adapter callbacks store mCurrentEquipment before the delete or
 * rename dialog opens, and both dialogs act on that field. Toasts and runnables from the presenter
 * are posted to the UI thread through runInUi.
 */
package com.pb.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.adapter.EquipmentManagerAdapter;
import com.pb.camera.bean.Equipment;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.mvp.equipmentmanager.EquipmentManagerPresenter;
import com.pb.camera.mvp.equipmentmanager.IEquipmentManagerView;
import com.pb.camera.mvp.mInterface.IEquipmentManagerPresenter;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * description:设备管理页面
 */
public class EquipmentManagerActivity extends FragmentActivity implements XListView.IXListViewListener,IEquipmentManagerView {

	/**记录当前设备的状态值*/
	public static int equipment_online=1;
	/**
	 * With equipment_online (1), these codes pick the title suffix in setActivityTitle. 2 gives
	 * the offline text, and 3 or any value other than 1 and 2 gives the connecting text; both are
	 * red.
	 */
	public static int equipment_offline=2;
	public static int equipment_flushing=3;
	/**返回按钮*/
	private ImageView mBackImage;
	/**设备顶部标题*/
	private TextView mTitleText;
	/**listview*/
	private XListView mListView;
	private View mFootView;
	/**没有设备时显示界面*/
	private ImageView mNoEquipmentImage;
	/**设备列表页面适配器*/
	private EquipmentManagerAdapter mAdapter;
	/**Dialog提示对象*/
	private Dialog mProgressDialog;
	/**摄像头数据实体*/
	private  Equipment mCameraEquipment;
	/*记录当前用户操作的设置*/
	private Equipment mCurrentEquipment;
	/**重命名设备Dialog*/
	private Dialog mReplaceNameDialog;
	/**
	 * Built with this activity as its view in onCreate; every refresh, rename and delete request
	 * goes through it.
	 */
	private IEquipmentManagerPresenter mPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_manager);
		// Must run before initView, because the adapter and the first refresh both read
		// mCameraEquipment.
		getArguments(savedInstanceState);
		mPresenter = new EquipmentManagerPresenter(this);
		initView();
	}

	/**
	 * Saved state takes precedence over the intent, so the room survives recreation;
	 * onSaveInstanceState writes the same "equipment" key. The intent path expects extras to be
	 * present.
	 */
	private void getArguments(Bundle savedInstanceState){
		if(savedInstanceState != null){
			mCameraEquipment = savedInstanceState.getParcelable("equipment");
		}else{
			mCameraEquipment= (Equipment) this.getIntent().getExtras().getParcelable("equipment");
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView(){
		mNoEquipmentImage = (ImageView) findViewById(R.id.nootherequipment);
		mListView = (XListView) findViewById(R.id.listview);
		// Only pull-to-refresh is enabled; load-more stays off, which is why onLoadMore is empty.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mTitleText = (TextView) findViewById(R.id.mtitle);
		mBackImage = (ImageView) findViewById(R.id.go_back);
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EquipmentManagerActivity.this.finish();
			}
		});
		mAdapter=new EquipmentManagerAdapter(mCameraEquipment,this,getLayoutInflater());
		/*用户操作listview回调*/
		mAdapter.setEquipmentManager(new EquipmentManagerAdapter.EquipmentManagerListener() {
			@Override
			public void onDeleteEquipment(Equipment e) {//删除设备
				// Stored before the dialog opens, because the confirm handlers and onDeleteError
				// read this field, not the dialog's argument.
				mCurrentEquipment = e;
				createDeleteDeviceDialog(e);
			}
			@Override
			public void onRenameEquipment(Equipment e) {//重命名
				mCurrentEquipment=e;
				showReplaceHomeDiaolog();
			}

			@Override
			public void onNoneEquipment() {
				// The adapter reports an empty list, and the screen switches to the no-device
				// image.
				addFootView();
			}
		});
		mListView.setAdapter(mAdapter);
		// Starts a refresh automatically when the screen opens, so the list fills without a manual
		// pull.
		if(mListView.getVisibility()==View.VISIBLE){
			performPullToRefresh(mListView);
		}
	}
	

	/**显示没有设备时的界面*/
	private void addFootView(){
		mListView.setVisibility(View.GONE);
		mNoEquipmentImage.setVisibility(View.VISIBLE);
		if(mFootView == null){
		}
	}
	/**删除FootView*/
	private void removeFootView(){
		if(mFootView != null){
			mListView.removeFooterView(mFootView);
			mFootView=null;
		}
	}
	

	/**删除设备
	 * @param equipment 设备信息实体
	 */
	private void deleteEquipmetn(Equipment equipment,boolean forgetDelete){
		// Passes mCurrentEquipment, not the argument, to the presenter. forgetDelete is false on
		// the first attempt and true for the forced retry from showForgeDeleteDialog.
		mPresenter.deleteEquipmet(mCurrentEquipment,forgetDelete);
	}
	
	/**重命名设备
	 * @param name 新设备名
	 * @param e 设备实体
	 */
	private void renameEquipment(String name,Equipment e){
		mPresenter.renameEquipment(mCurrentEquipment,name);
	}
	
	/**刷新设备*/
	private void refreshRquipment(){
		// The refresh is keyed by the group id of the room entry, not by any single device.
		mPresenter.refreshEquipment(mCameraEquipment.getGroupid());
	}
	
	
	
	/**
	 * 
	 * @param view
	 * 设置下拉刷新动画
	 */
	private void performPullToRefresh(final View view) {  
	        if (view != null) {  
	        	// Posted 500 ms later on the view's queue, so the refresh animation starts after
	        	// onCreate has returned.
	        	view.postDelayed(new Runnable() {  
	                       public void run() {  
	                    	   mListView.performPullRefresh(0, 200);  
	                          }  
	              }, 500);  
	           }   
	}
	

	/**
	 * 删除设备提示
	 * @param equipment
	 */
	private void createDeleteDeviceDialog(final Equipment equipment){
		Log.i("123","设备房间号码"+equipment.getGroupid());
		HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
		builder.setTitle(R.string.delete_device_hint).setMessage(R.string.delete_device_message)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A normal delete. If the presenter reports failure through onDeleteError, the
				// forced-delete dialog follows.
				deleteEquipmetn(equipment,false);
			}
		})
		.setNegativeButton(R.string.cancel, null).show();
	}


	/**
	 * Shown only from onDeleteError. Confirming repeats the delete on mCurrentEquipment with
	 * forgetDelete set to true.
	 */
	private void showForgeDeleteDialog(Equipment equipment) {
		HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
		builder.setTitle("删除失败");
		builder.setMessage("还没有切话到回家模式,是否确认删除摄像头");
		builder.setPositiveButton(getString(R.string.button_positive),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEquipmetn(mCurrentEquipment,true);
					}
				});
		builder.setNegativeButton(getString(R.string.button_negative), null);
		builder.show();
	}

	
	/**
	 * 创建重命名对话框
	 */
	private void createReplaceHomeDialog(){
		// Upper bound on the new name's length, read from resources; names longer than this are
		// rejected with a toast.
		final  int nameLen=getResources().getInteger(R.integer.room_name_max_length);
		HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
		builder.setTitle(getString(R.string.rename_equipment_name));
		builder.setMessage(getString(R.string.equipment_name));
		// Created only once, because showReplaceHomeDiaolog reuses the dialog. It is cleared after
		// a successful rename, so the next rename starts empty.
		final EditText editText = new EditText(this);
		editText.setHint(getString(R.string.name_length_hint));

		builder.setView(editText);
		builder.setNegativeButton(R.string.button_negative, null);
		builder.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String result = editText.getText().toString();//返回结果
				// toString never returns null, so in practice only the empty check decides this
				// branch.
				if (result == null || result.equals("")) {
					Toast.makeText(EquipmentManagerActivity.this, getString(R.string.equipment_name_not_null), Toast.LENGTH_SHORT).show();
				}else if(result.length() > nameLen){
					Toast.makeText(EquipmentManagerActivity.this, getString(R.string.equipment_name_length), Toast.LENGTH_SHORT).show();
				}else{
					renameEquipment(result,mCurrentEquipment);
					editText.setText("");
					mReplaceNameDialog.dismiss();
				}
			}
		});
		mReplaceNameDialog = builder.create();
		mReplaceNameDialog.show();
	}
	/**
	 * 设备重命名dialog
	 */
	private void showReplaceHomeDiaolog(){
		// The dialog is built on first use and reused later, so the EditText and its handler stay
		// the same for every rename.
		if(mReplaceNameDialog == null){
			createReplaceHomeDialog();
		}else{
			if(!mReplaceNameDialog.isShowing()){
				mReplaceNameDialog.show();
			}
		}
	}


	/**
	 * A null list leaves the list and the refresh indicator as they are. Entries without uids
	 * update the room's device manager, when one exists. Entries with uids set the title and the gateway state: "0"
	 * means offline and any other value online. Camera and gate entries are then dropped before
	 * display.
	 */
	private  void handleRefreshEquipment(List<Equipment> eList){
		if(eList !=null){
			List<Equipment> cameraList=new ArrayList<Equipment>();
			// May be null when no manager is registered for this group; entries without uids are
			// then skipped.
			RoomDeviceManager rdm= GlobalRoomDeviceManager.getInstance().getDeviceManager(mCameraEquipment.getGroupid());
			for(int i=0;i<eList.size();i++){
				Equipment eq=eList.get(i);
				if(eq.getUids()==null || eq.getUids().equals("")){
					if(rdm!=null) rdm.resetDeviceState(eq.getDids(),eq.getDevState());
				}else{
					String devState=eq.getDevState();
					if(devState.equals("0")){
						setActivityTitle(equipment_offline);
						mCameraEquipment.setDevState("0");
					}else {
						setActivityTitle(equipment_online);
						mCameraEquipment.setDevState("1");
					}
				};
				// Example: for [gateway with uids and state "0", camera, switch], the title turns
				// offline and the room state becomes "0". The camera is then filtered out, and
				// only the switch reaches the adapter.
				if(EquipmentHelper.isCameraEuqipment(eq) || EquipmentHelper.isGateEquipment(eq)){//摄像头设备
					cameraList.add(eq);
				}
			}
			// This modifies the list passed in by the presenter rather than a copy.
			eList.removeAll(cameraList);
			// An empty list after filtering shows the no-device image; the list only becomes
			// visible again here.
			if(eList.size()==0){
				mListView.setVisibility(View.GONE);
				mNoEquipmentImage.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				mNoEquipmentImage.setVisibility(View.GONE);
			}
			mAdapter.resetEquipments(eList);
			// A null list skips this line, so the indicator keeps spinning until the presenter
			// calls stopRefresh.
			mListView.stopRefresh();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("equipment",mCameraEquipment);
	}
	

	/**创建Dialog*/
	public void createProgressDialog(){
		// Built lazily by showProgressDialog and then reused; dismissProgressDialog hides it
		// without clearing the field.
		mProgressDialog = new ProgressDialog(this,false);
		mProgressDialog.show();
	}

	@Override
	public void runInUi(Runnable runnable){
		// Delegates to the private overload with no toast text, so only the runnable runs on the
		// UI thread.
		runInUi(null, runnable);
	}

	@Override
	public void showToast(String msg) {
		runInUi(msg,null);
	}

	@Override
	public void showToast(int id) {
		String msg=getString(id);
		runInUi(msg,null);
	}

	@Override
	public void dismissProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showProgressDialog() {
		if (mProgressDialog == null){
			createProgressDialog();
		}else if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}

	@Override
	public void onDeleteError() {
		// Offers the forced delete for the device stored when the user asked to delete it.
		showForgeDeleteDialog(mCurrentEquipment);
	}

	@Override
	public void onRefreshSucess(List<Equipment> eList) {
		handleRefreshEquipment(eList);
	}


	@Override
	public void notifyDataSetChanged(Equipment equipment,int opera) {
		// Both arguments are ignored; the adapter is simply told to redraw.
		mAdapter.myNotifyDatebaseChanged();
	}

	@Override
	public void stopRefresh() {
		mListView.stopRefresh();
	}

	@Override
	public void setActivityTitle(int onLine) {
		// Example: group name "Room" gives "Room-网关在线" when online. starePos is 4+1=5, so the span
		// colors everything after "Room-" black; offline and connecting titles are colored red
		// instead.
		String title=mCameraEquipment.getGroupname()+"-网关";
		if(onLine==equipment_online){
			title=title+"在线";
		}else if(onLine==equipment_offline){
			title=title+"离线";
		}else{
			title=title+"连接中";
		}
		SpannableStringBuilder spanText=new SpannableStringBuilder(title);
		int starePos=mCameraEquipment.getGroupname().length()+1;
		if(onLine==equipment_online){
			spanText.setSpan(new ForegroundColorSpan(Color.BLACK), starePos, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}else{
			spanText.setSpan(new ForegroundColorSpan(Color.RED), starePos, spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		mTitleText.setText(spanText);
	}

	/**
	 * The toast text and the runnable are each optional. When both are given, the toast is shown
	 * first, then the runnable runs, both in one UI-thread task.
	 */
	private void runInUi(final String info, final Runnable run){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(info != null){
					Toast.makeText(EquipmentManagerActivity.this, info, Toast.LENGTH_SHORT).show();
				}
				if(run != null){
					run.run();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Called by the XListView on a pull and by the automatic refresh at startup.
		refreshRquipment();
	}

	@Override
	public void onLoadMore() {

	}
}
