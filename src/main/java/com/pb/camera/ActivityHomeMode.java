/*
 * Lets the user switch between two home modes, sleep and away, each shown by its own
 * HomeModeFragment in one container, and upload the mode in view. onCreate first wires the views
 * and marks sleep as current. getArguments then loads the camera equipment from the intent or
 * saved state and swaps it for its group's gateway equipment. The sleep fragment is added only
 * once that equipment has a uid, which is fetched from the server first if missing. Tab clicks
 * hide both fragments and show or create the chosen one, and the confirm image uploads whichever
 * mode mCurrentHomeMode names.
 */
package com.pb.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.bean.Equipment;
import com.pb.camera.fragment.HomeModeFragment;
import com.pb.camera.helper.EquipmentHelper;
import com.pb.camera.mvp.equipmentmanager.EquipmentManagerModule;

import java.util.List;

public class ActivityHomeMode extends FragmentActivity implements View.OnClickListener {

    private ImageView mImageCertain;
    private TextView mTextSleep;
    private TextView mTextRemoveHome;
    /**
     * Starts as the passed-in camera and is replaced by its group's gateway equipment when one
     * exists; this value is saved on recreation and handed to each fragment.
     */
    private Equipment mCameraEquipment;

    private FragmentManager fragmentManager;
    private HomeModeFragment mSleepFragment;
    private HomeModeFragment mRemoveHomeFragment;
    private int mCurrentHomeMode=-1;//当前所选择的模式,0表示为休眠，1表示为离家模式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_mode);
        initView();
        // Runs after initView because the sleep fragment it may add needs the fragmentManager set
        // there.
        getArguments(savedInstanceState);
    }

    /**加载控件*/
    private void initView(){
        View view=findViewById(R.id.activity_home_mode_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImageCertain=(ImageView)findViewById(R.id.activity_home_mode_certain);
        mImageCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sleep is current from the start, but its fragment may not exist yet while the
                // gateway uid is being fetched, hence the null check.
                if (mCurrentHomeMode==0){
                    if (mSleepFragment!=null) mSleepFragment.uploadAtHomeHomeMode();
                }else if (mCurrentHomeMode==1){
                    // No null check here: mode 1 is set only in onClick, after mRemoveHomeFragment
                    // has been assigned.
                    mRemoveHomeFragment.uploadAtHomeHomeMode();
                }
            }
        });
        mTextRemoveHome=(TextView)findViewById(R.id.activity_home_mode_remove_home);
        mTextSleep=(TextView)findViewById(R.id.activity_home_mode_sleep);
        mTextSleep.setOnClickListener(this);
        mTextRemoveHome.setOnClickListener(this);
        // Sleep starts selected to match mCurrentHomeMode being set to 0 below.
        mTextSleep.setSelected(true);

        fragmentManager = getSupportFragmentManager();

        mCurrentHomeMode=0;
    }

    private void getArguments(Bundle savedInstanceState){
        // A fresh start reads the intent extra; after recreation the copy stored by
        // onSaveInstanceState is used.
        if (savedInstanceState==null){
            mCameraEquipment=getIntent().getExtras().getParcelable("equipment");
        }else {
            mCameraEquipment=savedInstanceState.getParcelable("equipment");
        }
        Log.i("123",getClass().getName()+"网关id"+mCameraEquipment.getGroupid()+mCameraEquipment.getDtypes()+"uid"+mCameraEquipment.getUids());
        // If no gateway is found for the group, no fragment is added here and the container stays
        // empty until a tab is clicked.
        Equipment equipment= EquipmentHelper.hasGateEquipment(mCameraEquipment.getGroupid());
        if (equipment!=null){
            mCameraEquipment=equipment;
            // With no uid, the group's equipment list is refreshed and handleNoneUidCamera takes
            // the uid from the matching entry before building the sleep fragment.
            if (mCameraEquipment.getUids()==null){
                EquipmentManagerModule emm=new EquipmentManagerModule();
                emm.setmRefreshListener(new EquipmentManagerModule.RefreshListener() {
                    @Override
                    public void onRefreshSucess(List<Equipment> data) {
                        handleNoneUidCamera(data);
                    }

                    @Override
                    public void onRefreshError(String errcode) {
                        // Both error callbacks only show a toast and add no fragment.
                        runInUi("网络不给力,请重试",null);
                    }

                    @Override
                    public void onRefreshFail(Exception e, String msg) {
                        runInUi("网络不给力,请重试",null);
                    }
                });
                emm.refreshEquipment(mCameraEquipment.getGroupid());
            }else {
                // The uid is already known, so the sleep fragment is added right away with flag 0
                // under tag "sleep".
                mSleepFragment=new HomeModeFragment();
                mSleepFragment.setFlag(0);
                mSleepFragment.setCameraEquipmet(mCameraEquipment);
                FragmentTransaction ft=fragmentManager.beginTransaction();
                ft.add(R.id.activity_home_mode_linear, mSleepFragment, "sleep");
                ft.commit();
            }
        }
    }

    /**处理摄像头换uid*/
    private void handleNoneUidCamera(List<Equipment> data){
        // A null list only logs; no fragment is added.
        if (data==null){
            Log.i("123",getClass().getName()+"获取uid失败");
        }else {
            for (int j=0,length=data.size();j<length;j++){
                final Equipment equipment = data.get(j);
                // Matches on device id and skips entries with no id; each match copies the uid and
                // adds the sleep fragment through runInUi, which runs on the UI thread.
                if (equipment.getDids()!=null&&equipment.getDids().equals(mCameraEquipment.getDids())){
                    runInUi(null, new Runnable() {
                        @Override
                        public void run() {
                            mCameraEquipment.setUids(equipment.getUids());
                            mSleepFragment=new HomeModeFragment();
                            mSleepFragment.setFlag(0);
                            mSleepFragment.setCameraEquipmet(mCameraEquipment);
                            FragmentTransaction ft=fragmentManager.beginTransaction();
                            ft.add(R.id.activity_home_mode_linear, mSleepFragment, "sleep");
                            ft.commit();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current equipment under the same "equipment" key that getArguments reads
        // back.
        outState.putParcelable("equipment", mCameraEquipment);
    }

    @Override
    public void onClick(View view) {
        // One transaction per click: both tabs are deselected and both fragments hidden first,
        // then the chosen one is selected and shown or created.
        FragmentTransaction ft=fragmentManager.beginTransaction();
        mTextSleep.setSelected(false);
        mTextRemoveHome.setSelected(false);
        hiddenFragment(ft);
        switch (view.getId()){
            case R.id.activity_home_mode_sleep:
                view.setSelected(true);
                // Created only on the first visit; later visits show the hidden instance, so its
                // state is kept.
                if (mSleepFragment==null){
                    mSleepFragment=new HomeModeFragment();
                    mSleepFragment.setFlag(0);
                    mSleepFragment.setCameraEquipmet(mCameraEquipment);
                    ft.add(R.id.activity_home_mode_linear,mSleepFragment,"sleep");
                }else {
                    ft.show(mSleepFragment);
                    Log.i("123","暂时啊");
                }
                mCurrentHomeMode=0;
                ft.commit();
                break;
            case R.id.activity_home_mode_remove_home:
                view.setSelected(true);
                // The away fragment is built with flag 1 and tag "remove" on its first visit.
                if (mRemoveHomeFragment==null){
                    mRemoveHomeFragment=new HomeModeFragment();
                    mRemoveHomeFragment.setFlag(1);
                    mRemoveHomeFragment.setCameraEquipmet(mCameraEquipment);
                    ft.add(R.id.activity_home_mode_linear,mRemoveHomeFragment,"remove");
                }else {
                    ft.show(mRemoveHomeFragment);
                }
                mCurrentHomeMode=1;
                ft.commit();
                break;
            default:break;
        }
    }

    private void hiddenFragment(FragmentTransaction ft){
        // Each fragment is skipped while null, since each is created only on first use.
        if (mSleepFragment!=null){
            ft.hide(mSleepFragment);
        }
        if (mRemoveHomeFragment!=null){
            ft.hide(mRemoveHomeFragment);
        }
    }

    /**在主线程刷新UI*/
    private void runInUi(final String info,final Runnable runnable){
        // Shows info when it is not null, then runs the runnable when it is not null.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info!=null) Toast.makeText(ActivityHomeMode.this, info, Toast.LENGTH_SHORT).show();
                    if (runnable!=null) runnable.run();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
