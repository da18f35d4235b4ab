package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pb.camera.R;

/**
 * A waiting dialog: a spinner and a short text. Touching outside does not close it.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_progress, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(contentView).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The dismissal of a dialog shown before a re-show arrives late; it must not close the new one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Shows the dialog again, unless it is still showing: another fragment holding the tag is
     * removed and this one added in the same transaction. Pending transactions (a dismiss not yet
     * carried out) are run first, so this instance's state is settled.
     */
    public void showDialog(FragmentManager fg, String tag) {
        fg.executePendingTransactions();
        if (isAdded()) {
            return;
        }
        FragmentTransaction fragmentTransaction = fg.beginTransaction();
        Fragment fragment = fg.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        show(fragmentTransaction, tag);
    }
}
