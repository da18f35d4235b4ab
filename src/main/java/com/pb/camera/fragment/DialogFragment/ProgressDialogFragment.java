package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pb.camera.view.ProgressDialog;

/**
 * The app's waiting dialog (view.ProgressDialog) as a fragment. Touching outside does not close it.
 */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ProgressDialog(getActivity(), false);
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
