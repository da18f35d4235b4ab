/*
 * Builds alert dialogs whose positive, negative and neutral buttons are recoloured from app colour
 * resources. The colours can only be applied once the dialog has been shown, because the buttons
 * are reached through the shown dialog. A static helper does the same for a dialog built
 * elsewhere. Another helper posts a one-button message dialog to the UI thread.
 */
package com.pb.camera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.pb.camera.R;

public class HDAlertDialogBuilder extends AlertDialog.Builder{

    public HDAlertDialogBuilder(Context context) {
        super(context);
    }

    public HDAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog show() {
        // The button colours are set only after super.show() has shown the dialog.
        AlertDialog dialog = super.show();
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.dialog_confrim));

        dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.dialog_cancel));
        dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources().getColor(R.color.special_color));

        return dialog;
    }

    /**
     * Shows the given dialog first, then colours its buttons with the same three colours used by
     * show().
     */
    public static void HandleDialogShow(Context context, AlertDialog dialog) {
        dialog.show();
        Button confrim = dialog.getButton(Dialog.BUTTON_POSITIVE);
        confrim.setTextColor(context.getResources().getColor(R.color.dialog_confrim));

        Button btn = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        btn.setTextColor(context.getResources().getColor(R.color.dialog_cancel));
        Button btn2 = dialog.getButton(Dialog.BUTTON_NEUTRAL);
        btn2.setTextColor(context.getResources().getColor(R.color.special_color));
    }

    /**
     * Posts to the UI thread so it can be called from any thread; when isNeedFinish is true, the
     * confirm button also finishes the activity.
     */
    public static void showMessage(final Activity activity, final String t, final boolean isNeedFinish) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HDAlertDialogBuilder(activity)
                        .setMessage(t)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isNeedFinish) {
                                    activity.finish();
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
