/*
 * Keeps a clear icon in step with an EditText. The constructor sets the icon's starting visibility
 * from the current text and makes a click empty the field; afterTextChanged then updates
 * visibility on each edit. Updates only happen once this watcher is added to the same EditText
 * with addTextChangedListener.
 */
package com.pb.camera.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 有内容时显示清除图标，点击图标清空输入框
 */
public class MyTextWatcher implements TextWatcher {
    private final ImageView mClearIcon;

    public MyTextWatcher(final EditText editText, ImageView clearIcon) {
        mClearIcon = clearIcon;
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift as text
        // comes and goes.
        mClearIcon.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        mClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the watcher is registered, setText("") triggers afterTextChanged, which
                // hides the icon.
                editText.setText("");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mClearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
