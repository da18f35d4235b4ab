// Stand-in for net.simonvt.numberpicker.NumberPicker (a back-port of Android's NumberPicker, in
// the app's own fork with four extra methods). It is Android's NumberPicker plus the fork's
// listener type and those four methods.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class NumberPicker extends android.widget.NumberPicker {

    /** Number of items the wheel shows at once (the one in the middle is the value). */
    private static final int SHOWN_ITEMS = 3;

    private boolean mMoveEnabled = true;

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }

    /** Whether the wheel may be moved by touch (flung and dragged); when false it ignores touches. */
    public void addNumberPickerMove(boolean move) {
        mMoveEnabled = move;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mMoveEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mMoveEnabled && super.onTouchEvent(event);
    }

    /** Height of one item of the wheel, in pixels. */
    public int getItemHeight() {
        return getHeight() / SHOWN_ITEMS;
    }

    /** With true, numbers show with two digits ("05"), as hours and minutes do. */
    public void setDuplicateNum(boolean twoDigits) {
        setFormatter(twoDigits ? new Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        } : null);
    }

    /** Hides the text field of the current value, so the wheel draws that value like the others. */
    public void setInputViewInvisible() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }
}
