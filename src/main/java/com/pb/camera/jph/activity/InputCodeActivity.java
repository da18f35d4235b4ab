/*
 * Collects a serial code and an ID code from two text fields, checks that both are filled, then
 * asks DrPengChannleWork for the device UID and returns the built code to the calling activity.
 * Pressing confirm runs onInputOver, which calls checkInput first; the request goes out only when
 * both trimmed fields are non-empty. The request callback builds a code string from the JSON reply
 * and, on the UI thread, either finishes with that string as the result or shows an error.
 */
package com.pb.camera.jph.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.setwifi.BaseActivity;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.ProgressDialog;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入识别码页面
 */
public class InputCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtIdCode;
    private EditText mEtSnCode;
    /**
     * Trimmed copies filled by checkInput and read by the request in onInputOver, so checkInput
     * must run before the request is sent.
     */
    private String   mIdCode;
    private String   mSnCode;


    private static final String TAG = "InputCodeActivity";
    private static final int SHOW_TOAST = 1;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        mEtIdCode = (EditText) findViewById(R.id.et_id_code);
        mEtSnCode = (EditText) findViewById(R.id.et_sn_code);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.ib_back_add).setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this,false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_add:
                finish();
                break;
            case R.id.btn_confirm:
                onInputOver();
                break;
        }
    }

    /**
     * 校验用户输入并请求设备 UID
     */
    private void onInputOver() {
        // The dialog is shown before validation, so each early return below has to dismiss it
        // again.
        mProgressDialog.show();
        boolean result = checkInput();
        if (!result) {
            mProgressDialog.dismiss();
            return;
        }
        DrPengChannleWork.getUUIDThoughId(mSnCode, mIdCode, new ChannleWorkInterface<JSONObject>() {
            @Override
            public JSONObject onSuccess(JSONObject jsonObject) {
                String s = null;
                try {
                    // When the reply has a uid but no type, the literal "0005" is appended; with
                    // both, the uid is followed by the type, e.g. uid "ABC" and type "0003" give
                    // "ABC0003". Without a uid, s stays null. A JSONException also leaves s null,
                    // because s is assigned only after getString returns.
                    if(jsonObject.has("uid") && !jsonObject.has("type")){
                        s = jsonObject.getString("uid");
                        s += "0005";
                    } else if(jsonObject.has("uid") && jsonObject.has("type")){
                        s = jsonObject.getString("uid") + jsonObject.getString("type");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the Runnable can capture it.
                final String finalS = s;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // A null or empty code only shows the unknown-error toast and keeps the
                        // page open so the user can try again.
                        if(TextUtils.isEmpty(finalS)){
                            Toast.makeText(InputCodeActivity.this,R.string.unkonw_error,Toast.LENGTH_SHORT).show();
                        } else {
                            Logger.d(TAG,"request code result is :" + finalS );
                            Bundle b = new Bundle();
                            b.putString("code",finalS);
                            Intent data = new Intent();
                            data.putExtras(b);
                            // The result code 0 equals Activity.RESULT_CANCELED, so the caller has
                            // to read the "code" extra from the data instead of testing for
                            // RESULT_OK.
                            setResult(0,data);
                            finish();
                        }
                    }
                });
                return null;
            }
            @Override
            public void onFailed(final String t) {
                // isDestroyed is checked before posting and again inside run, because onDestroy
                // can run between the two; when it has, no dialog is built for the finished page.
                if(!isDestroyed){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed) return;
                            mProgressDialog.dismiss();
                            HDAlertDialogBuilder dialog = new HDAlertDialogBuilder(InputCodeActivity.this);
                            dialog.setMessage(t)
                                    .setPositiveButton(R.string.confirm,null)
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Set only in onDestroy and read by the failure callback.
     */
    private boolean isDestroyed;
    /**
     * 校验输入的正确性
     */
    private boolean checkInput() {
        String dialogHint = null;
        // Both fields are always read. When both are empty, the ID-code message overwrites the
        // serial-code one, so only the ID-code message is shown.
        mSnCode = mEtSnCode.getText().toString().trim();
        if (TextUtils.isEmpty(mSnCode)) {
            dialogHint = getResources().getText(R.string.sn_code_empty_error).toString();
        }
        mIdCode = mEtIdCode.getText().toString().trim();
        if (TextUtils.isEmpty(mIdCode)) {
            dialogHint = getResources().getText(R.string.id_code_empty_error).toString();
        }
        if (dialogHint == null) {
            return true;
        }
        HDAlertDialogBuilder builder = new HDAlertDialogBuilder(InputCodeActivity.this);
        builder.setMessage(dialogHint)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancle_intput, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputCodeActivity.this.finish();
                    }
                }).show();
        return false;
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }
}
