/*
 * Drives six preset-position quick buttons for a pan-tilt camera shown in PlayCurrentViewActivity.
 * initView finds the buttons, registers this object as an observer of the shared ReceiveTask,
 * looks up the connection index for the device uid and starts receiving on it, then asks the
 * device which presets are saved. ControlTask calls run on TaskHelper background tasks. Replies
 * come back later through update as SMsgMptzResp. Each result code becomes a toast, and for ioType
 * 6 each set bit of the reply bitmap marks a button as selected: bit value 1 for button one, up to
 * 32 for button six. Clicking a selected button asks the device to go to that preset number, and
 * the progress dialog stays up until a reply arrives or the send fails.
 */
package com.pb.camera.h264;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.ConnectManager;
import com.pb.camera.work.ControlTask;
import com.pb.camera.work.ReceiveTask;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 预知位控制快捷控制类
 */
public class CradleQuickControl implements Observer, View.OnClickListener {


    private Context context;
    private ImageButton ib_cradle_preset_quick_one;
    private ImageButton ib_cradle_preset_quick_tow;
    private ImageButton ib_cradle_preset_quick_three;
    private ImageButton ib_cradle_preset_quick_four;
    private ImageButton ib_cradle_preset_quick_five;
    private ImageButton ib_cradle_preset_quick_six;
    private ReceiveTask receiveTask;
    /**
     * Stays 0 when the uid has no entry in mAvIndexMap, and the requests below are then sent on
     * index 0.
     */
    private int avIndex;
    /**
     * Created in initView; showDialogLoading checks it for null, but the task callbacks and
     * onClick paths assume initView has already run.
     */
    private ProgressDialog mProgressDialog;
    private String TAG = "CradleQuickControl";
    private String dUid;
    private PlayCurrentViewActivity mPlayCurrentViewActivity;
    /**
     * 是否自己请求
     */
    public boolean isMySelefGet = false;

    /**
     * The context must be a PlayCurrentViewActivity, or the cast throws ClassCastException.
     */
    public CradleQuickControl(Context context, String dUid) {
        this.context = context;
        this.dUid = dUid;
        mPlayCurrentViewActivity = (PlayCurrentViewActivity) context;
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Opens the gate in update. Until initView runs, every notification is ignored, and
        // nothing shown here sets it back to false.
        isMySelefGet = true;
        ib_cradle_preset_quick_one = (ImageButton) mPlayCurrentViewActivity.findViewById(R.id.ib_cradle_preset_quick_one);
        ib_cradle_preset_quick_tow = (ImageButton) mPlayCurrentViewActivity.findViewById(R.id.ib_cradle_preset_quick_tow);
        ib_cradle_preset_quick_three = (ImageButton) mPlayCurrentViewActivity.findViewById(R.id.ib_cradle_preset_quick_three);
        ib_cradle_preset_quick_four = (ImageButton) mPlayCurrentViewActivity.findViewById(R.id.ib_cradle_preset_quick_four);
        ib_cradle_preset_quick_five = (ImageButton) mPlayCurrentViewActivity.findViewById(R.id.ib_cradle_preset_quick_five);
        ib_cradle_preset_quick_six = (ImageButton) mPlayCurrentViewActivity.findViewById(R.id.ib_cradle_preset_quick_six);
        //请求状态等待弹框
        mProgressDialog = new ProgressDialog(context, false);
        // Observable.addObserver does not add the same observer twice, so calling initView again
        // does not cause duplicate updates.
        receiveTask = ReceiveTask.getDefault();
        receiveTask.addObserver(this);
        //连接的唯一标识
        if (ConnectManager.getConnectmanager().mAvIndexMap.get(dUid) != null) {
            // The map value is turned into text and parsed, so it must be a decimal integer, or
            // parseInt throws NumberFormatException.
            avIndex = Integer.parseInt(ConnectManager.getConnectmanager().mAvIndexMap.get(dUid).toString());
            // Receiving starts only for a known uid, but the preset query below is sent either
            // way.
            receiveTask.startReceiveTask(avIndex);
        }
        //获取预知位的设置
        getLocationSetting();
        // Listeners are attached after the query has been sent.
        ib_cradle_preset_quick_one.setOnClickListener(this);
        ib_cradle_preset_quick_tow.setOnClickListener(this);
        ib_cradle_preset_quick_three.setOnClickListener(this);
        ib_cradle_preset_quick_four.setOnClickListener(this);
        ib_cradle_preset_quick_five.setOnClickListener(this);
        ib_cradle_preset_quick_six.setOnClickListener(this);
    }

    /**
     * 获取预知位的设置
     */
    private void getLocationSetting() {
        // This dialog is closed in update() when an SMsgMptzResp arrives, or in callback() when the request fails.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
        // execute and callback share isGetPreset through this task instance. If execute throws
        // before assigning it, the flag keeps its default false, and callback, which ignores e,
        // treats that as a failure.
        TaskHelper.exec(new TaskHelper.Task() {
            private boolean isGetPreset;

            @Override
            public void execute() throws Exception {
                // True only means the request was sent. The saved-preset bitmap arrives later in
                // update with ioType 6.
                isGetPreset = ControlTask.getCradleCameraPresetting(avIndex);
            }

            @Override
            public void callback(Exception e) {
                Logger.d(TAG, "设置获取预知位的结果" + isGetPreset);
                if (!isGetPreset && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The six cases differ only in button and preset number. Note that the number sent is the
        // position 1 to 6, not the bit value: button three sends 3 but is marked by bit value 4.
        switch (v.getId()) {
            //预知位1
            case R.id.ib_cradle_preset_quick_one:
                //判断是否设置过
                if (ib_cradle_preset_quick_one.isSelected()) {
                    showDialogLoading();
                    // Sends preset 1 with state 1. The device's reply reaches update with an
                    // ioType other than 6, so success there shows the generic success toast.
                    avSetPresettingBit(1, 1);
                } else {
                    //未设置
                    Toast.makeText(context, context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ib_cradle_preset_quick_tow:
                //判断是否设置过
                if (ib_cradle_preset_quick_tow.isSelected()) {
                    showDialogLoading();
                    avSetPresettingBit(2, 1);
                } else {
                    //未设置
                    Toast.makeText(context, context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ib_cradle_preset_quick_three:
                //判断是否设置过
                if (ib_cradle_preset_quick_three.isSelected()) {
                    showDialogLoading();
                    avSetPresettingBit(3, 1);
                } else {
                    //未设置
                    Toast.makeText(context, context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ib_cradle_preset_quick_four:
                //判断是否设置过
                if (ib_cradle_preset_quick_four.isSelected()) {
                    showDialogLoading();
                    avSetPresettingBit(4, 1);
                } else {
                    //未设置
                    Toast.makeText(context, context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ib_cradle_preset_quick_five:
                //判断是否设置过
                if (ib_cradle_preset_quick_five.isSelected()) {
                    showDialogLoading();
                    avSetPresettingBit(5, 1);
                } else {
                    //未设置
                    Toast.makeText(context, context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ib_cradle_preset_quick_six:
                //判断是否设置过
                if (ib_cradle_preset_quick_six.isSelected()) {
                    showDialogLoading();
                    avSetPresettingBit(6, 1);
                } else {
                    //未设置
                    Toast.makeText(context, context.getString(R.string.cradle_control_no_presetting), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 显示弹框信息
     */
    private void showDialogLoading() {
        // The null check covers clicks or calls that come before initView has created the dialog.
        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 预知位的设置请求
     *
     * @param setNum   请求的位号
     * @param setState 请求的位的状态
     */
    private void avSetPresettingBit(final int setNum, final int setState) {
        // On failure the dialog is closed here. Otherwise it stays up until the device response reaches
        // update().
        TaskHelper.exec(new TaskHelper.Task() {
            // Written on the background thread in execute and read in callback.
            private boolean isSetSuccess;

            @Override
            public void execute() throws Exception {
                // The argument order is state then number, the reverse of this method's own
                // parameters.
                isSetSuccess = ControlTask.setCradleCameraPre(avIndex, setState, setNum);
                Logger.d(TAG, "设置预知位" + isSetSuccess + "--0--" + setNum);
            }

            @Override
            public void callback(Exception e) {
                // Only failure is reported here. On success, the toast and closing the dialog are
                // left to update.
                if (!isSetSuccess) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(context, context.getString(R.string.cradle_control_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void update(Observable observable, Object data) {
        //判断是否为自己想要的信息
        if (!isMySelefGet) {
            // Notifications from the shared ReceiveTask that arrive before initView are dropped.
            return;
        }
        // Any other notification type from the shared ReceiveTask is ignored.
        if (data instanceof AVIOCTRLDEFs.SMsgMptzResp) {
            // The dialog closes for any preset reply, whatever its result or ioType.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            Logger.d(TAG, (((AVIOCTRLDEFs.SMsgMptzResp) data).result) + "");
            int ioType = ((AVIOCTRLDEFs.SMsgMptzResp) data).ioType;
            int result = ((AVIOCTRLDEFs.SMsgMptzResp) data).result;
            int locationState = ((AVIOCTRLDEFs.SMsgMptzResp) data).bitmap;
            //状态提示信息
            switch (result) {
                // Results -1 to 5 each map to a toast. Any other value shows nothing, and if it is
                // not negative it still goes on to the ioType handling.
                case -1:
                    Toast.makeText(context, context.getString(R.string.cradle_control_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    //区分获取结果和请求结果
                    if (ioType == 6) {
                        Toast.makeText(context, context.getString(R.string.cradle_control_get_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.cradle_control_success), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Toast.makeText(context, context.getString(R.string.cradle_control_toline), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, context.getString(R.string.cradle_control_islocation), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, context.getString(R.string.cradle_control_iscruising), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, context.getString(R.string.cradle_control_isrecting), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, context.getString(R.string.cradle_control_turn_presetting), Toast.LENGTH_SHORT).show();
                    break;
            }
            //过滤方便显示
            if (result < 0)
                return;

            // Only ioType 6, the saved-preset query, changes the buttons; other ioTypes stop after
            // the toast.
            switch (ioType) {
                case 6://获取预知位状态
                    // A negative bitmap is skipped entirely, leaving every button's selected state
                    // unchanged.
                    if (locationState < 0)
                        return;
                    List<Integer> list = new ArrayList<>();
                    // Example: bitmap 13 (binary 1101) gives [1, 4, 8], so buttons one, three and
                    // four are selected and two, five and six are cleared.
                    int[] byteState = intToIntegerList(locationState);
                    Logger.d(TAG, "获取到的状态" + (locationState) + "sss" + byteState.length + "内容" + Arrays.toString(byteState));
                    for (int i = 0; i < byteState.length; i++) {
                        list.add(byteState[i]);
                    }
                    // Button n is selected exactly when bit value 1 << (n - 1) is present.
                    if (list.contains(1)) {
                        ib_cradle_preset_quick_one.setSelected(true);
                    } else {
                        ib_cradle_preset_quick_one.setSelected(false);
                    }
                    if (list.contains(2)) {
                        ib_cradle_preset_quick_tow.setSelected(true);
                    } else {
                        ib_cradle_preset_quick_tow.setSelected(false);
                    }
                    if (list.contains(4)) {
                        ib_cradle_preset_quick_three.setSelected(true);
                    } else {
                        ib_cradle_preset_quick_three.setSelected(false);
                    }
                    if (list.contains(8)) {
                        ib_cradle_preset_quick_four.setSelected(true);
                    } else {
                        ib_cradle_preset_quick_four.setSelected(false);
                    }
                    if (list.contains(16)) {
                        ib_cradle_preset_quick_five.setSelected(true);
                    } else {
                        ib_cradle_preset_quick_five.setSelected(false);
                    }
                    if (list.contains(32)) {
                        ib_cradle_preset_quick_six.setSelected(true);
                    } else {
                        ib_cradle_preset_quick_six.setSelected(false);
                    }
                    break;
            }

        }
    }

    /**
     * 将int拆分为其中各个置位的值组成的数组
     */
    public int[] intToIntegerList(int ind) {
        // The array is sized by bitCount. The loop walks i through 1, 2, 4, and so on, and stops
        // when every set bit is stored or when i turns negative after 1 << 30. Example: ind 6
        // gives [2, 4]. For a negative ind, bit 31 is counted but never visited, so the last slot
        // stays 0.
        int[] x = new int[Integer.bitCount(ind)];
        for (int i = 1, c = 0; i > 0 && c < x.length; i <<= 1) {
            if (((ind & i) != 0)) x[c++] = i;
        }
        return x;
    }


}
