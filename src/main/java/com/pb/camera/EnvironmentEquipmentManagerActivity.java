/*
 * Lists the devices attached to one environment gateway, lets the user delete or rename them, and
 * shows the gateway's online state in the title. onCreate resolves the gateway, creates the
 * presenter with this activity as its view, and builds the list. A pull-to-refresh calls the
 * presenter with the gateway's group id. Messages arriving at sendMessage drive the progress
 * dialog, adapter updates and refresh results. Adapter callbacks store the chosen device in
 * mCurrentEquipment before a dialog opens, and the dialogs' delete and rename act on that field.
 */
package com.pb.camera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.adapter.EnvironmentEquipmentManagerAdapter;
import com.pb.camera.bean.Equipment;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.mvp.environment.EnvironmentDeviceManagerPresenter;
import com.pb.camera.mvp.mInterface.IView;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentEquipmentManagerActivity extends FragmentActivity implements XListView.IXListViewListener,IView {

    private EnvironmentEquipmentManagerAdapter mAdapter;
    /**
     * Gateway whose group id selects the room device manager and whose dids identify its own entry
     * in refresh results; saved in onSaveInstanceState so a recreated activity can find it again.
     */
    private Equipment mGateEquipment;
    /**
     * Device picked from the list by the adapter; the delete and rename paths read this field
     * rather than their parameters.
     */
    private Equipment mCurrentEquipment;
    private ImageView mBackImage;
    private TextView mTitleText;
    /**
     * Built once on first rename and reused afterwards, so the same EditText instance is shown
     * each time.
     */
    private Dialog mReplaceNameDialog;
    private Dialog mProgressDialog;
    private XListView mListView;
    /**
     * Non-null exactly while the empty-list placeholder is attached to the list; it keeps the
     * placeholder from being added twice.
     */
    private View mFootView;
    private EnvironmentDeviceManagerPresenter mPresenter;
    private ImageView mNoEquipmentImage;
    /**
     * Values matched against Message.what in sendMessage.
     */
    public static final int Show_ProgressDialog = 0;
    public static final int Dismisss_ProgressDialog = 4;
    public static final int  DataBaseChanaged =5;  // 更新数据库成功
     public static final int DeleteEquipmentError = 7;
     public static final int Refresh_Equipemnt = 6;  // 刷新设备
    /**
     * Status codes for setActivityTitle; any value other than 1 or 2, such as equipment_flushing,
     * produces the connecting title.
     */
    public static int equipment_online=1;
    public static int equipment_offline =2;
    public static int equipment_flushing =3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_manager);
        // Must run before the presenter and initView, because the adapter is built with
        // mGateEquipment.
        getArguments(savedInstanceState);
        mPresenter = new EnvironmentDeviceManagerPresenter(this);
        initView();
    }

    //拿到设备网关
    private void getArguments(Bundle savedInstanceState){
        // On recreation the parceled gateway is read first, because its group id is needed to look
        // up the room. It is then replaced by the first environment-gate device held by that
        // room's manager. If no manager exists, the parceled copy is kept.
        if(savedInstanceState!=null){
            mGateEquipment = savedInstanceState.getParcelable("equipment");
            RoomDeviceManager deviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(mGateEquipment.getGroupid());
            if(deviceManager!=null){
                  for(Equipment equipment: deviceManager.getmOtherDevices()){
                        if(DeviceType.isEnvironmentGate(equipment.getDtypes())){
                             mGateEquipment = equipment;
                            break;
                        }
                  }
            }
        }else{
            // Fresh start: the gateway comes from the launching intent's "equipment" extra.
            mGateEquipment = (Equipment)getIntent().getExtras().getParcelable("equipment");
        }
    }

    //初始化view
    private void initView() {
        mNoEquipmentImage =(ImageView) findViewById(R.id.nootherequipment);
        mListView = (XListView)findViewById(R.id.listview);
        mListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, which matches onLoadMore doing nothing.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mTitleText = (TextView) findViewById(R.id.mtitle);
        mBackImage = (ImageView) findViewById(R.id.go_back);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mAdapter= new EnvironmentEquipmentManagerAdapter(mGateEquipment,this,getLayoutInflater());
        // Each callback records the device in mCurrentEquipment before acting, since the dialogs
        // read that field later.
        mAdapter.setEquipmentManager(new EnvironmentEquipmentManagerAdapter.EquipmentManagerListener() {
            @Override
            public void onDeleteEquipment(Equipment deleteEquipment) {
                 mCurrentEquipment = deleteEquipment;
                createDeleteDeviceDialog(deleteEquipment);//删除设备
            }

            @Override
            public void onRenameEquipment(Equipment reEquipment) {
                   mCurrentEquipment = reEquipment;
                   showReplaceHomeDiaolog();
            }
            @Override
            public void onNoneEquipment(){
                addFootView();
            }
        });
        mListView.setAdapter(mAdapter);
        // Starts a refresh automatically on open, but only when the list is visible.
        if (mListView.getVisibility() == View.VISIBLE) {
            performPullToRefresh(mListView);
        }

    }
    private void addFootView(){
        if(mFootView==null){
            // The placeholder is built in code: a full-size LinearLayout holding a centered image,
            // attached as a list footer.
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            lp.gravity= Gravity.CENTER;
            ImageView  imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.nootherequipment);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            linearLayout.addView(imageView,lp);
             mListView.addFooterView(linearLayout);
             mFootView = linearLayout;
            Log.i("123",getClass().getName()+"dootview");
        }
    }
    private void removeFootView(){
        if(mFootView!=null){
            mListView.removeFooterView(mFootView);
            mFootView = null;
        }
    }
    //删除设备
    private void deleteEquipmetn(Equipment equipment,boolean isFrecedDelete){
        // Passes mCurrentEquipment; the confirm dialog calls this with isFrecedDelete set to
        // false.
        mPresenter.deleteEquipmet(mCurrentEquipment,isFrecedDelete);
    }
    //重命名设备
    private void renameEquipment(String newName,Equipment  equipment){
        mPresenter.renameEquipment(mCurrentEquipment, newName);
    }
    //刷新设备
    private void refreshRquipment(){
        // Refresh is scoped to the gateway's group; results come back as a Refresh_Equipemnt
        // message.
        mPresenter.refreshEquipment(mGateEquipment.getGroupid());
    }
   private void performPullToRefresh(View view){
        if(view!=null){
            // Schedules the list's pull refresh after 500 ms; a null view schedules nothing.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.performPullRefresh(0, 200);
                }
            }, 500);
        }
   }
    private void createDeleteDeviceDialog(final Equipment equipment){
            Log.i("123","设备房间号码"+equipment.getGroupid());
            HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
            builder.setTitle(R.string.delete_device_hint)
                    .setMessage(R.string.delete_device_message)
                    .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                       @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Confirming starts a normal delete; cancelling has no listener and does
                          // nothing.
                          deleteEquipmetn(equipment,false);
                      }
                    })
                    .setNegativeButton(R.string.cancel,null)
         .show();
    }

    //创建强制删除提示框
    private void showForgeDeleteDialog(final Equipment deleteEquipment){
        HDAlertDialogBuilder builder  = new HDAlertDialogBuilder(this);
        builder.setTitle("删除失败");
        builder.setMessage("还没有切话到回家模式,是否确认删除摄像头");
        builder.setPositiveButton(getString(R.string.button_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteEquipmetn(mCurrentEquipment, true);
            }
        });
        builder.setNegativeButton(getString(R.string.button_negative), null);
        builder.show();
    }

    private void createReplaceHomeDialog(){
        // The maximum name length is read from resources and shared with room names.
        final int nameLen = getResources().getInteger(R.integer.room_name_max_length);
        final HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.rename_equipment_name));
        builder.setMessage(getString(R.string.equipment_name));
        final EditText editText = new EditText(this);
        editText.setHint(getString(R.string.name_length_hint));
        builder.setView(editText);
        builder.setNegativeButton(R.string.button_negative, null);
        builder.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = editText.getText().toString();
                        // An empty or too-long name only shows a toast. A valid name is sent for
                        // rename, the field is cleared for the next reuse of the dialog, and the
                        // dialog is dismissed explicitly.
                        if (name == null || name.equals("")) {
                            Toast.makeText(EnvironmentEquipmentManagerActivity.this, getString(R.string.equipment_name_not_null), Toast.LENGTH_SHORT).show();
                        } else if (name.length() > nameLen) {
                            Toast.makeText(EnvironmentEquipmentManagerActivity.this, getString(R.string.equipment_name_length), Toast.LENGTH_SHORT).show();
                        }else{
                            renameEquipment(name,mCurrentEquipment);//重命名
                            editText.setText("");
                            mReplaceNameDialog.dismiss();
                        }
                    }
                });
        mReplaceNameDialog = builder.create();
        mReplaceNameDialog.show();
    }
    private void showReplaceHomeDiaolog(){
          // The first call creates and shows the dialog; later calls reshow the stored dialog only
          // if it is hidden.
          if(mReplaceNameDialog==null){
              createReplaceHomeDialog();
          }else if(!mReplaceNameDialog.isShowing()){
              mReplaceNameDialog.show();
          }
    }

    public void setActivityTitle(int onLine){
        // The suffix is chosen by status code. Example: group name "Hall", online, gives
        // "Hall-网关在线". stare is 4+1 = 5, so the colour span starts right after the hyphen and
        // covers "网关在线".
        String title =  mGateEquipment.getGroupname() + "-网关";
        if (onLine==equipment_online) {
            title = title + "在线";
        } else if(onLine==equipment_offline) {
            title = title + "离线";
        }else{
            title = title + "连接中";
        }
        SpannableStringBuilder spanText = new SpannableStringBuilder(title);
        int stare = mGateEquipment.getGroupname().length() + 1;
        // Black only when online; offline and connecting both use red.
        if (onLine==equipment_online) {
            spanText.setSpan(new ForegroundColorSpan(Color.BLACK), stare,
                    spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanText.setSpan(new ForegroundColorSpan(Color.RED), stare, spanText
                    .length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mTitleText.setText(spanText);
    }

    /**
     * A null list does nothing at all, including not stopping the refresh indicator.
     */
    private void handleRefreshEquipment(final List<Equipment> eList){
          if (eList != null) {
              List<Equipment> gateList = new ArrayList<>();
               RoomDeviceManager rdm =GlobalRoomDeviceManager.getInstance().getDeviceManager(mGateEquipment.getGroupid());
                for(int i=0;i<eList.size();i++){
                    Equipment eq = eList.get(i);
                    // The gateway's own entry updates the title and mGateEquipment. Every other
                    // entry is pushed into the room's shared device manager, when one exists.
                    if(eq.getDids()!=null&&eq.getDids().equals(mGateEquipment.getDids())){
                        // A state of "0" means offline; any other value is treated as online, and
                        // the gateway's stored state is normalised to "0" or "1".
                        if (eq.getDevState().equals("0")) {
                            setActivityTitle(equipment_offline);
                            mGateEquipment.setDevState("0");
                          } else {
                            setActivityTitle(equipment_online);
                            mGateEquipment.setDevState("1");
                        }
                    }else if(rdm!=null){
                        rdm.resetDeviceState(eq.getDids(),eq.getDevState());
                    }

                    // Environment gateways are collected and removed afterwards, so the adapter
                    // shows only the attached devices. removeAll changes the list the caller
                    // passed in.
                    if(EquipmentHelper.isEnvironmentGate(eq)){
                        gateList.add(eq);
                    }
                }
              eList.removeAll(gateList);
              // The placeholder is removed only when devices remain; an empty result leaves the
              // footer as it was.
              if(eList.size()!=0){
                  removeFootView();
              }
               mAdapter.resetEquipments(eList);
                // Ends the pull-refresh state once the new data is in the adapter.
                mListView.stopRefresh();
            }
  }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that getArguments reads back.
        outState.putParcelable("equipment", mGateEquipment);
    }



    public void createProgressDialog(){
        mProgressDialog = new ProgressDialog(this,false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog(){
        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
    /**
     * Creates the dialog lazily on the first request; afterwards it shows the same dialog only if
     * it is not already visible.
     */
    public void showProgressDialog(){
          if(mProgressDialog==null){
                createProgressDialog();
          }else{
              if(!mProgressDialog.isShowing()){
                  mProgressDialog.show();
              }
          }
    }

    // 下拉
    @Override
    public void onRefresh() {
        refreshRquipment();
    }

    @Override
    public void onLoadMore() {

    }
    @Override
    public void runInUi(final Runnable action) {
        // The try only covers posting the Runnable; an exception thrown later by action.run on the
        // UI thread is not caught here. A null action is ignored.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action != null) {
                        action.run();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public Message sendMessage(Message message) {
        // Dispatches on message.what; a DeleteEquipmentError message and unknown codes cause no
        // action. For Refresh_Equipemnt, obj is cast unchecked to a device list. The return value
        // is always null.
        if (message != null) {
                if (message.what == Show_ProgressDialog) {
                    showProgressDialog();
                } else if (message.what == Dismisss_ProgressDialog) {
                    dismissProgressDialog();
                } else if (message.what == DeleteEquipmentError) {
                }else if (message.what == DataBaseChanaged) {
                             // Tells the adapter that stored device data changed, for example
                             // after a rename or delete.
                             mAdapter.myNotifyDatebaseChanged();
                         } else if (message.what == Refresh_Equipemnt) {
                      handleRefreshEquipment((List<Equipment>)message.obj);
            }
        }
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }


}
