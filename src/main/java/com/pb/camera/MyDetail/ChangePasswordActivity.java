/*
 * Changes the account password. On confirm, three fields, each guarded by a WipeSpecialWatcher,
 * are checked in order. The old and new passwords are then encoded with Encryption.encode and sent
 * with App's mobile number through DrPengChannleWork.changePassword. Both results are shown as
 * toasts through the handler, and on success the encoded new password is saved through
 * UserInfoManager and the activity closes.
 */
package com.pb.camera.MyDetail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.utils.Assert;
import com.pb.camera.utils.Encryption;
import com.pb.camera.utils.RegexValidateUtil;
import com.pb.camera.utils.UserInfoManager;
import com.pb.camera.view.WipeSpecialWatcher;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText mETConfrimPassword;
    private EditText mETNewPassword;
    private EditText mETPriPasswrod;
    private Button mBtnConfirm;
    private final int SHOW_TOAST = 0;
    /**
     * Shows msg.obj as a toast. It is created without a Looper argument while the activity is
     * built, so it handles messages on the main thread even if the callbacks run elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TOAST) {
                Toast.makeText(ChangePasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();

    }

    private void initView() {
        setContentView(R.layout.activity_change_password);

        toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.chang_password);
        mETConfrimPassword = (EditText) findViewById(R.id.et_confirm_password);
        mETConfrimPassword.addTextChangedListener(new WipeSpecialWatcher(mETConfrimPassword));
        mETPriPasswrod = (EditText) findViewById(R.id.et_pri_password);
        mETPriPasswrod.addTextChangedListener(new WipeSpecialWatcher(mETPriPasswrod));
        mETNewPassword = (EditText) findViewById(R.id.et_new_password);
        mETNewPassword.addTextChangedListener(new WipeSpecialWatcher(mETNewPassword));
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
    }

    private void initData() {
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                checkMatch();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: both new fields empty, new and confirm
     * differing, old password empty, then the new password failing RegexValidateUtil.checkName. A
     * single empty field is caught by the mismatch check; for example, new "abc1" with an empty
     * confirm shows not_match.
     */
    private void checkMatch() {
        Assert.isTrue(mETConfrimPassword != null && mETNewPassword != null);
        String newPassword = mETNewPassword.getText().toString();
        String confirmPassword = mETConfrimPassword.getText().toString();
        String priPassword = mETPriPasswrod.getText().toString();

        if (TextUtils.isEmpty(newPassword) && TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, R.string.password_cannot_empty, Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(this, R.string.not_match, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(priPassword)) {
            Toast.makeText(this, R.string.input_pri_password_hint, Toast.LENGTH_SHORT).show();
        } else if (!RegexValidateUtil.checkName(newPassword)) {
            Toast.makeText(this, R.string.password_new_no_used, Toast.LENGTH_SHORT).show();
        } else {
            // Both passwords are encoded before sending. finalNewPassword holds the encoded new
            // one so the callback can store it.
            priPassword = Encryption.encode(priPassword);
            final String finalNewPassword = newPassword = Encryption.encode(newPassword);

            // The account is identified by App's stored mobile number.
            DrPengChannleWork.changePassword(App.getInstance().getMobile(), priPassword, newPassword, new ChannleWorkInterface<String>() {
                @Override
                public String onSuccess(String s) {
                    Message message = new Message();
                    message.what = SHOW_TOAST;
                    message.obj = getString(R.string.change_password_success);
                    handler.sendMessage(message);
                    // The saved password is the encoded form, the same value sent to the server.
                    UserInfoManager.updateUserPassword(finalNewPassword);
                    finish();
                    return null;
                }

                @Override
                public void onFailed(String t) {
                    Message message = new Message();
                    message.what = SHOW_TOAST;
                    message.obj = t;
                    handler.sendMessage(message);

                }
            });

        }

    }
}
