/*
 * Base for device setting screens that talk to one camera over an AV channel index. setArguments
 * reads the device, looks up its cached channel index and starts the shared receive loop for it.
 * Subclasses call progressSetting or progressGettingInfo, which each arm a 5 s timeout. Any reply
 * delivered to update() cancels both timeouts; otherwise the timeout dismisses the dialog and
 * shows a failure toast. The channel index can later be replaced by the init callback, an
 * AvIndexRefreshEvent, or refreshAvIndex.
 */
package com.pb.camera.more.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.manager.EventManager;
import com.pb.camera.more.MoreActivity;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.IOTCInit;
import com.pb.camera.work.IOTCInitHelper;
import com.pb.camera.work.ReceiveTask;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseSetFragment extends Fragment implements Observer, IOTCInit.InitSuccessCallBack {
    protected Equipment equiment;
    protected Handler mHandler;
    protected ProgressDialog mProgressDialog;
    protected int avIndex;
    protected String uID;
    protected String devType;
    /**
     * What codes for the two timeout messages handled by mHandler.
     */
    protected final int SET_DELAY = 0;
    protected final int GET_INFO_DELAY = 1;
    private static final String TAG = "BaseSetFragment";
    protected boolean isInited = false;
    protected boolean isIniting = false;
    private ReceiveTask mReceiveTask;

    public BaseSetFragment() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // where the timeout messages are handled.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SET_DELAY:
                        mProgressDialog.dismiss();
                        Toast.makeText(getContext(), R.string.set_failed_hint, Toast.LENGTH_SHORT).show();
                        break;
                    case GET_INFO_DELAY:
                        mProgressDialog.dismiss();
                        Toast.makeText(getContext(), R.string.get_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProgressDialog = new ProgressDialog(getActivity(), false);
        initView();
        initListener();
        // Assumes the host is a MoreActivity; replies from its receive task reach update().
        ReceiveTask receiveTask = ((MoreActivity) getActivity()).getReceiveTask();
        receiveTask.addObserver(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setIsIniting(boolean isIniting) {
        this.isIniting = isIniting;
    }

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public void update(Observable observable, Object data) {
        // Any incoming data counts as a reply, so both pending timeouts are cancelled whichever
        // request was made.
        if (mHandler.hasMessages(GET_INFO_DELAY)) {
            mHandler.removeMessages(GET_INFO_DELAY);
        }

        if (mHandler.hasMessages(SET_DELAY)) {
            mHandler.removeMessages(SET_DELAY);
        }


    }

    @Override
    public void OnInitSuccess(String mUIdV, int avIndex, int mSid) {
        this.avIndex = avIndex;
    }

    public void progressSetting() {
        mProgressDialog.setMessage(R.string.setting);
        // Fires SET_DELAY after 5000 ms unless update() removes it first.
        mHandler.sendEmptyMessageDelayed(SET_DELAY, 5000);
    }

    public void progressGettingInfo() {
        mProgressDialog.setMessage(R.string.geting_info);
        mHandler.sendEmptyMessageDelayed(GET_INFO_DELAY, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiveTask.getDefault().deleteObserver(this);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        equiment = args.getParcelable("device");
        uID = equiment.getDids().toUpperCase();
        devType = equiment.getDtypes();
        Assert.notNull(uID);
        String cacheAvIndex = ConnectManager.getConnectmanager().mAvIndexMap.get(uID);
        try {
            Assert.notNull(cacheAvIndex);
        } catch (Exception e) {
            Logger.d(TAG, this.getClass().getName() + "has error");
            throw e;
        }
        try {
            avIndex = Integer.parseInt(cacheAvIndex);
        } catch (NumberFormatException e) {
            // A non-numeric cached index is only logged, so avIndex keeps its previous value, 0 on
            // a new fragment.
            Logger.e(TAG, e.getMessage());
        }
        mReceiveTask = ReceiveTask.getDefault();
        mReceiveTask.startReceiveTask(avIndex);
    }

    protected void refreshAvIndex() {
        avIndex = IOTCInitHelper.refreshAvIndex(uID);
        // A negative index means no channel could be obtained, so the host activity is closed.
        if (avIndex < 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending timeouts so no failure toast appears after the fragment stops.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onEvent(EventManager.AvIndexRefreshEvent event) {
        Assert.notNull(event);
        // Only events for this fragment's device replace the channel index.
        if (uID.equals(event.mUUID)) {
            this.avIndex = event.mAvIndex;
        }

    }

    public void setInited() {
        this.isInited = true;
    }

    protected void setNotInited() {
        this.isInited = false;
    }

    public abstract void onTouch(MotionEvent ev);

    public abstract void initData();

}
