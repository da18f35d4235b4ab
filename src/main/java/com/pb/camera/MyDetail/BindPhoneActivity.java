/*
 * Binds a new phone number to the account in two server steps. The send button asks
 * VerrificationModule to text a code to the typed number, and the next button has the module check
 * that code. When the check succeeds, changePhone sends the change with the old number and the
 * code, and on success the new number is stored in App and UserInfoManager. The send button stays
 * unclickable from a send until the 30-second CountDownTimer finishes or the send request fails.
 * Callbacks show their toasts through runInUi, which posts to the UI thread.
 */
package com.pb.camera.MyDetail;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.mvp.verification.VerrificationModule;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.RegexValidateUtil;
import com.pb.camera.utils.UserInfoManager;
import com.pb.camera.work.HttpException;
import com.pb.camera.work.HttpRequest;
import com.pb.camera.work.HttpUtils;
import com.pb.camera.work.RequestCallBack;
import com.pb.camera.work.ResponseInfo;

public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText mETInput;
    private TextView btnSendVerifyCode;
    private CountDownTimer mTimer;
    private VerrificationModule mModule;
    private HttpUtils http;
    private EditText mCodeEdit;
    private final int COUNT_DOWN = 0;//发送短信按钮倒计时

    private final int WAIT_TIME = 30;
    private int count = WAIT_TIME;
    /**
     * Counts down once per second by re-posting COUNT_DOWN to itself and showing count on the send
     * button, then shows reve_verify once count reaches 0. For example, from 30 the labels run 30,
     * 29 … 1, and the next message shows the text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNT_DOWN) {
                if (count <= 0) {
                    btnSendVerifyCode.setText(R.string.reve_verify);
                } else if (count > 0) {
                    btnSendVerifyCode.setText(count-- + "");
                    handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                }
            }
        }
    };
    private View mNextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiView();
        initData();

    }

    private void initData() {
        http = new HttpUtils();
        // Drives the send button's label during the wait. onTick shows whole seconds left by
        // integer division, so 29400 ms reads as 29, and onFinish makes the button clickable
        // again.
        mTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendVerifyCode.setText((millisUntilFinished / 1000) + "秒后重新发送");

            }

            @Override
            public void onFinish() {
                btnSendVerifyCode.setText("重新发送");
                btnSendVerifyCode.setClickable(true);
            }
        };

        mModule = new VerrificationModule();
        // Answers the send-code request. Both error paths make the button clickable again at once,
        // while success starts the timer that does so after 30 seconds.
        mModule.setmNewPhoneNumListener(new VerrificationModule.OnGetVerrification() {
            @Override
            public void onSucess() {
                runInUi("短信验证码已发送", null);

                mTimer.start();
            }

            @Override
            public void onErrcode(String errcode) {
                String msg = JsonAnalyle.getErrMsg(errcode);
                runInUi(msg, null);
                btnSendVerifyCode.setClickable(true);
            }

            @Override
            public void onFail(Exception e, String msg) {
                String m = getString(R.string.net_error);
                btnSendVerifyCode.setClickable(true);
                runInUi(m, null);
            }
        });


        // Answers the code check. Only a matching code goes on to changePhone; errors just show a
        // toast and leave the form as it is.
        mModule.setCompareVerrificationListener(new VerrificationModule.OnCompareVerrification() {
            @Override
            public void onSucess() {
                changePhone();
            }

            @Override
            public void onErrcode(String errcode) {
                String msg = JsonAnalyle.getErrMsg(errcode);
                runInUi(msg, null);
            }

            @Override
            public void onFail(Exception e, String msg) {
                String m = getString(R.string.net_error);
                runInUi(m, null);
            }
        });

    }


    /**
     * Sends the number change as a GET built from the typed new number, the current number and the
     * typed code. The current number is App's mobile, or the account name when no mobile is
     * stored.
     */
    private void changePhone() {

        String oldPhone = App.getInstance().getMobile();
        if (TextUtils.isEmpty(oldPhone)) {
            oldPhone = App.getInstance().getAccount();
        }
        String url = Constants.changePhonenum(mETInput.getText().toString(), oldPhone, mCodeEdit.getText().toString());
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String errcode = JsonAnalyle.getErrcode(responseInfo.result.toString(), null);
                // The change counts as done only when errcode equals JsonAnalyle.sucess. Any other
                // code shows its message, and shows nothing when that message is empty.
                if (JsonAnalyle.sucess.equals(errcode)) {
                    runInUi("修改成功", null);
                    onChangeSucess();
                } else {
                    String msg = JsonAnalyle.getErrMsg(errcode);
                    if (!TextUtils.isEmpty(msg)) {
                        runInUi(msg, null);
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                runInUi(msg, null);
            }
        });
    }

    private void intiView() {
        setContentView(R.layout.activity_bind_phone);
        toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.bind_phone_number);
        mETInput = (EditText) findViewById(R.id.verrification_edit_account);
        // Enables the send button and turns its text white once the field holds exactly 11
        // characters. Text of any other length leaves the button's state as it was.
        mETInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 11) {
                    btnSendVerifyCode.setEnabled(true);
                    btnSendVerifyCode.setTextColor(Color.WHITE);
                }
            }
        });
        btnSendVerifyCode = (TextView) findViewById(R.id.verrification_textviwe_timer);
        btnSendVerifyCode.setOnClickListener(this);
        mCodeEdit = (EditText) findViewById(R.id.verrification_edit_code);
        mNextView = findViewById(R.id.verrification_line_next);
        mNextView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verrification_textviwe_timer:
                mModule.getVerrificationWithNewPhoneNum(mETInput.getText().toString());
                // The button is made unclickable straight after the request, so repeated taps
                // cannot send again before a callback or the timer re-enables it.
                btnSendVerifyCode.setClickable(false);
                break;
            case R.id.verrification_line_next:
                String code = mCodeEdit.getText().toString();
                String phoneNum = mETInput.getText().toString();
                // The number is checked before the code, so an invalid number shows
                // phone_cannot_empty even when the code is filled in.
                if (!RegexValidateUtil.checkMobileNumber(phoneNum)) {
                    Toast.makeText(this, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    runInUi("验证码不能为空", null);
                } else {
                    mModule.compareVerrification(mETInput.getText().toString(), mCodeEdit.getText().toString());
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages and stops the timer, so neither touches the button
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        mTimer.cancel();
    }

    /**
     * Shows info as a toast when it is not null, then runs runnable when it is not null, both on
     * the UI thread. Any exception from posting is swallowed.
     */
    private void runInUi(final String info, final Runnable runnable) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (info != null) {
                        Toast.makeText(BindPhoneActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    private void onChangeSucess() {
        // Records the new number in App, so a later changePhone uses it as the old number, and
        // also in UserInfoManager.
        App.getInstance().setMobile(mETInput.getText().toString());
        UserInfoManager.changePhone(mETInput.getText().toString());
    }
}
