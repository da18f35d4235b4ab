/*
 * Shows a cancellable dialog built from window_layout with one message TextView, whose text and
 * colour can be changed from any thread. Off the looper thread, setMessage packs the text and
 * colour into a Bundle and sends it to handler, which applies them. On the main looper it sets
 * them directly. Whether a touch outside cancels the dialog is chosen in the constructor.
 */
package com.pb.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.pb.camera.R;

public class ProgressDialog extends Dialog {
    private TextView mTvMsg;
    private static final int UPDATE_MEASSAGE = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the dialog. Posted updates reach the main thread only when the dialog was created
     * there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_MEASSAGE:
                    Bundle bundle = msg.getData();
                    mTvMsg.setText(bundle.getString("msg"));
                    // The default of -1 is 0xFFFFFFFF, which is opaque white.
                    mTvMsg.setTextColor(bundle.getInt("color", -1));
                    break;
                default:
                    break;
            }
        }
    };

    public ProgressDialog(Context context, boolean isTouchOutsideCancelable) {
        super(context, R.style.theme_dialog_alert);
        setContentView(R.layout.window_layout);
        setCanceledOnTouchOutside(isTouchOutsideCancelable);
        setCancelable(true);
        // The TextView can only be found after setContentView has inflated the layout.
        mTvMsg = (TextView) findViewById(R.id.tv_hint_msg);
    }

    public void setMessage(@StringRes int msgResource) {
        String msg = getContext().getResources().getString(msgResource);
        setMessage(msg);
    }

    public void setMessage(String msg) {
        // A colour of -1 makes the text opaque white.
        setMessage(msg, -1);
    }

    public void setMessage(String msg, @ColorInt int color) {
        // views may only be touched on the main thread; post otherwise
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Message message = new Message();
            message.what = UPDATE_MEASSAGE;
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putInt("color", color);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            mTvMsg.setText(msg);
            mTvMsg.setTextColor(color);
        }
    }

    public TextView getMsg() {
        return mTvMsg;
    }
}
