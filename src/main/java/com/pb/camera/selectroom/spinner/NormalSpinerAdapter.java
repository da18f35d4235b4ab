/*
 * Spinner adapter over plain strings. It defines only a constructor, so all of its behaviour comes
 * from AbstractSpinerAdapter.
 */
package com.pb.camera.selectroom.spinner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context mContext) {
        super(mContext);
    }
}
