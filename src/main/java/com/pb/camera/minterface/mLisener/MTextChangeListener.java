/*
 * Subclass that adds no behaviour of its own and only passes the EditText to
 * FourCharLimitListener.
 */
package com.pb.camera.minterface.mLisener;

import android.widget.EditText;

import com.pb.camera.widgets.FourCharLimitListener;

/**
 * 房间名输入：去掉特殊字符并限 4 个字，同 FourCharLimitListener
 */
public class MTextChangeListener extends FourCharLimitListener {

    public MTextChangeListener(EditText editText) {
        super(editText);
    }
}
