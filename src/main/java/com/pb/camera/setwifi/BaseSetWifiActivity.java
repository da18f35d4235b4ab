/*
 * Shared frame for the Wi-Fi setup wizard screens. It provides a header with a step image, a
 * title, action-button text and a bottom hint, plus a FrameLayout where each subclass places its
 * own page. A subclass must call onCreateView first, which inflates the frame and binds the header
 * views. It then calls setContent to add its page and onStep to fill in the header for its step.
 * The last step is remembered so helpJump can pass it on, and checkPositionPerssmion handles the
 * location permission requests.
 */
package com.pb.camera.setwifi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @des 配置网络的基类
 */
public abstract class BaseSetWifiActivity extends BaseActivity {
    /**
     * Request codes passed to requestPermissions. A subclass matches them in
     * onRequestPermissionsResult to tell which of the two location requests is being answered.
     */
    protected static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 2;
    protected static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 3;
    /**
     * Step value for the self-research camera's scan step. It is kept apart from 1 to 5 so that
     * onStep gives it its own header.
     */
    protected static final int FOURTH_STEP_SELF_RESEARCH_CAM = 20;

    private TextView mTitle;
    private TextView mBtnText;
    private TextView mBottomText;
    private ImageView mIvStepNum;
    protected FrameLayout mFrameLayout;
    /**
     * Last step passed to onStep, or 0 if onStep has not been called. helpJump sends this value to
     * HelpActivity.
     */
    private int mStep;

    protected View contentView;

    public void onCreateView() {
        setContentView(R.layout.activity_base_set_wifi);
        mFrameLayout = (FrameLayout) findViewById(R.id.fv_content);
        mIvStepNum = (ImageView) findViewById(R.id.iv_step_num);
        mTitle = (TextView) findViewById(R.id.tv_step_title);
        mBtnText = (TextView) findViewById(R.id.btn_content);
        mBottomText = (TextView) findViewById(R.id.tv_bottom_hint);
        // The back button runs the subclass's onFinish hook before finish, so that cleanup runs
        // before the activity starts closing.
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
                finish();
            }
        });
    }

    private void setContentViewParams(){
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        mFrameLayout.addView(contentView);
    }

    protected void setContent(@LayoutRes int layoutId) {
        // Inflating with a null parent drops the layout root's XML layout params.
        // setContentViewParams replaces them with MATCH_PARENT before adding the view to the
        // frame.
        setContent(View.inflate(this, layoutId, null));
    }

    protected void setContent(View view) {
        contentView = view;
        setContentViewParams();
    }


    /**
     * 配置网络下面的帮助文本跳转
     */
    public void helpJump(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("step", mStep);
        startActivity(intent);
    }

    public abstract void OnNextStep(View view);

    protected abstract void onFinish();

    protected void onStep(int step) {
        // filterItem runs before the step is stored, and onStep does not use its return value, so
        // an override can act only through side effects.
        filterItem(step);
        mStep = step;
        switch (step) {
            case 1://开始设置网络
                mIvStepNum.setImageResource(R.drawable.set_wifi_step_1);
                mBottomText.setVisibility(View.GONE);
                mBtnText.setText(R.string.I_Know);
                mTitle.setText(R.string.start_set_net);
                break;
            case 2://准备配置网络
                mIvStepNum.setImageResource(R.drawable.set_wifi_step_2);
                mBottomText.setVisibility(View.VISIBLE);
                mBottomText.setText(R.string.set_net_hint_2);
                mBtnText.setText(R.string.hint_voice_start);
                mTitle.setText(R.string.prpare_set_net);
                break;
            case 3://选择摄像头
                mIvStepNum.setImageResource(R.drawable.set_wifi_step_3);
                mBottomText.setVisibility(View.VISIBLE);
                mBottomText.setText(R.string.without_IPC_code);
                mBtnText.setText(R.string.refresh);
                mTitle.setText(R.string.select_camera_set);
                break;
            case 4://选择wifi网络
                // For a self-research camera, the Wi-Fi page shows the third step image and
                // FOURTH_STEP_SELF_RESEARCH_CAM uses the fourth. Other cameras show step 3 for
                // camera selection and step 4 for Wi-Fi.
                if (isSelfResearchCam()) {
                    mIvStepNum.setImageResource(R.drawable.set_wifi_step_3);
                } else {
                    mIvStepNum.setImageResource(R.drawable.set_wifi_step_4);
                }
                mBottomText.setVisibility(View.VISIBLE);
                mBottomText.setText(R.string.wifi_neccessary_require);
                mBtnText.setText(R.string.connect_wifi);
                mTitle.setText(R.string.select_wifi_set);
                break;
            case 5://连接摄像头
                mIvStepNum.setImageResource(R.drawable.set_wifi_step_5);
                mBottomText.setVisibility(View.VISIBLE);
                mBottomText.setText(R.string.why_connect_failed);
                mBtnText.setText(R.string.voice_hint_is_failed);
                mTitle.setText(R.string.connectint_camera);
                break;
            case FOURTH_STEP_SELF_RESEARCH_CAM://自主研发摄像头第四步
                mIvStepNum.setImageResource(R.drawable.set_wifi_step_4);
                mBottomText.setVisibility(View.VISIBLE);
                mBottomText.setText(R.string.how_to_scan);
                mBtnText.setText(R.string.scan_success);
                mTitle.setText(R.string.scan_two_dimension_code_2);
                break;
        }
    }

    protected int filterItem(int step) {
        return step;
    }


    public boolean isSelfResearchCam(){
        // Returns false when SetWifiConstants has no instance, so the generic camera flow is the
        // default.
        if (SetWifiConstants.getInstance() != null){
            return SetWifiConstants.getInstance().isSelfReCamera();
        }
        return false;
    }

    /**
     * Source-only annotation that lets lint flag step values outside 1 to 5 and 20. Nothing
     * enforces it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({1, 2, 3, 4, 5, FOURTH_STEP_SELF_RESEARCH_CAM})
    public @interface StepLimit {
    }

    /**
     * 校验定位权限
     * @return true:已经拥有权限 无需再次请求 false:需要再次请求权限
     */
    protected boolean checkPositionPerssmion(){
        // Fine location is checked first, and coarse location only once fine is granted. So each
        // call makes at most one permission request.
        boolean isGranded = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // The request is asynchronous, so this call returns false and the user's answer
            // arrives later under code 2.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_FINE_LOCATION);

        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Reached only when fine location is already granted. This request's answer arrives
            // under code 3.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
        } else {
            // true only when both fine and coarse location are already granted.
            isGranded = true;
        }
        return isGranded;
    }
}
