/*
 * After each edit, replaces the EditText's contents with RegexValidateUtil.stringFilter's result
 * and moves the caret to the end. The inequality check stops the recursion that setText starts by
 * firing afterTextChanged again. The second pass changes nothing once the filter leaves the text
 * unchanged.
 */
package com.pb.camera.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pb.camera.utils.RegexValidateUtil;

/**
 * 去掉输入中的特殊字符（不限长度）
 */
public class WipeSpecialWatcher implements TextWatcher {
    private final EditText mEditText;

    public WipeSpecialWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String filtered = RegexValidateUtil.stringFilter(text);
        if (!text.equals(filtered)) {
            mEditText.setText(filtered);
            mEditText.setSelection(filtered.length());
        }
    }
}
