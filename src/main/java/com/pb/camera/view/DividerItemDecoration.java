package com.pb.camera.view;

import android.content.Context;

/**
 * The support library's list divider; orientation is 0 (HORIZONTAL) or 1 (VERTICAL).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
