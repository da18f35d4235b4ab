/*
 * Shares the camera passed in the "Equipment" extra with the account behind a typed phone number.
 * onClick checks the number, takes the period from the checked radio button and sends
 * createShareVideo. Success closes the screen with a toast. Failure dismisses the progress dialog
 * and shows the server message, but only while isStop is false; onStart and onStop switch that
 * flag.
 */
package com.pb.camera.MyDetail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.RegexValidateUtil;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

/**
 * 分享摄像头：把 extra "Equipment" 的摄像头按手机号分享给另一个账号（function=shareVedio）。
 * t is the period in months, "0" meaning no limit (the server then reports a 9999 end date);
 * ct is the camera's device type, which the share lists report back per device.
 */
public class CreatShareActivity extends AppCompatActivity implements View.OnClickListener {

    private Equipment mEquipment;
    private EditText mEtPhone;
    private RadioGroup mRgPeriod;
    private ProgressDialog mProgressDialog;
    /**
     * True from onStop until the next onStart; the failure dialog is skipped then.
     */
    private boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEquipment = getIntent().getParcelableExtra("Equipment");
        // The screen relies on the extra, whose id and type are sent with the share.
        Assert.notNull(mEquipment);
        setContentView(R.layout.activity_creat_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("分享摄像头");
        ((TextView) findViewById(R.id.tv_share_camera_name)).setText(mEquipment.getDalias());
        mEtPhone = (EditText) findViewById(R.id.et_share_phone);
        mRgPeriod = (RadioGroup) findViewById(R.id.rg_share_period);
        findViewById(R.id.btn_share_confirm).setOnClickListener(this);
        // Shown when the request starts and dismissed on the UI thread in both callbacks and in
        // onDestroy.
        mProgressDialog = new ProgressDialog(this, false);
    }

    @Override
    protected void onStart() {
        // Cleared before super.onStart, so the flag is already false once the screen is visible
        // again.
        isStop = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    public void onClick(View v) {
        // Trimmed so surrounding spaces neither pass the empty check nor fail the number pattern.
        String phone = mEtPhone.getText().toString().trim();
        // The empty check comes first, so an empty field gets its own message instead of the
        // format error.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexValidateUtil.checkMobileNumber(phone)) {
            Toast.makeText(this, R.string.phonenum_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each period button carries its month count as its tag.
        String period = (String) findViewById(mRgPeriod.getCheckedRadioButtonId()).getTag();
        // Sent with the camera's did and dtype, the phone and the period tag as the month count.
        mProgressDialog.show();
        DrPengChannleWork.createShareVideo(mEquipment.getDids(), phone, mEquipment.getDtypes(), period,
                new ChannleWorkInterface() {
                    @Override
                    public Object onSuccess(Object result) {
                        // The result may arrive on another thread, so dialog, toast and finish are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                Toast.makeText(CreatShareActivity.this, R.string.create_share_success, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                        return null;
                    }

                    // 50037 own phone, 50038 unknown phone, 50039 already shared: handleErrmsg has the texts.
                    @Override
                    public void onFailed(String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        });
                        // Read in the callback's own thread, after the dismiss has been posted.
                        if (!isStop) {
                            HDAlertDialogBuilder.showMessage(CreatShareActivity.this, msg, false);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still open when the screen goes, e.g. a request that never answered.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
