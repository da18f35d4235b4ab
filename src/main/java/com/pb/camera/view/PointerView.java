package com.pb.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot of a carousel indicator. Its look comes from the background (a selector on the
 * selected state), so the current page's dot is marked with setSelected.
 */
public class PointerView extends View {

    public PointerView(Context context) {
        super(context);
    }

    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
