// Stand-in for the modified ZXing demo scanner com.zijunlin.Zxing.Demo.CaptureActivity. There is no
// camera here, so the code the camera would read is typed in. It answers its caller
// (add_device/AddDeviceNotice, request CALL_UP_CAMERA) as the scanner did, with extras read through
// data.getExtras(): "code" (the scanned text), or "jumpToInput" = true (enter the code by hand),
// or "chooseImage" = true (decode a picture from the album). Back returns no data.
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    private EditText mCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView hint = new TextView(this);
        hint.setText("扫描二维码：请输入二维码中的设备编码");
        root.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mCodeText = new EditText(this);
        mCodeText.setSingleLine(true);
        mCodeText.setHint("设备编码");
        root.addView(mCodeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(button("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String code = mCodeText.getText().toString().trim();
                // Nothing read means a failed scan: the caller then finds no "code".
                if (!TextUtils.isEmpty(code)) {
                    bundle.putString("code", code);
                }
                finishWith(bundle);
            }
        }));
        root.addView(button("手动输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("jumpToInput", true);
                finishWith(bundle);
            }
        }));
        root.addView(button("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("chooseImage", true);
                finishWith(bundle);
            }
        }));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void finishWith(Bundle bundle) {
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
