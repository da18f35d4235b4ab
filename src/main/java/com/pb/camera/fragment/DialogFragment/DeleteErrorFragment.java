/*
 * Shows a confirmation dialog before a camera is deleted and can dismiss it again by tag. The
 * static show helper removes any fragment already under the tag and shows a DeleteErrorFragment in
 * the same transaction. The positive button runs the caller's listener; the negative button only
 * closes the dialog.
 */
package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pb.camera.R;
import com.pb.camera.view.HDAlertDialogBuilder;

public class DeleteErrorFragment extends DialogFragment{

    private DialogInterface.OnClickListener onClickListener;

    /**
     * If the tagged fragment is already a DeleteErrorFragment, that same instance is removed and
     * shown again in one transaction with the new listener; otherwise a new instance is created
     * and shown.
     */
    public static void  showDeleteErrorFragment(FragmentManager fg, DialogInterface.OnClickListener onClickListener,String tag){
        Fragment fragment = fg.findFragmentByTag(tag);
        FragmentTransaction ft = fg.beginTransaction();
        if (fragment != null){
            ft.remove(fragment);
        }
        if (fragment instanceof  DeleteErrorFragment){
            DeleteErrorFragment deleteErrorFragment = (DeleteErrorFragment) fragment;
            deleteErrorFragment.showDialog(ft,onClickListener,tag);
        } else {
            DeleteErrorFragment deleteErrorFragment = new DeleteErrorFragment();
            deleteErrorFragment.showDialog(ft,onClickListener,tag);
        }

    }

    public static void  dismissDeleteErrorFragment( FragmentManager fg,String tag){
        Fragment fragment = fg.findFragmentByTag(tag);
        // Any DialogFragment under the tag is dismissed, not only this class. Allowing state loss
        // lets this run even after the activity has saved its state.
        if (fragment != null  && fragment instanceof  DialogFragment){
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismissAllowingStateLoss();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HDAlertDialogBuilder builder = new HDAlertDialogBuilder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("还没有切话到回家模式,是否确认删除摄像头");
        // The caller's listener receives the positive click. It is held only in a field, so after
        // the framework re-creates the fragment it is null and the button just closes the dialog.
        builder.setPositiveButton(getString(R.string.button_positive),onClickListener);
        builder.setNegativeButton(getString(R.string.button_negative),null);
        return builder.create();
    }

    public void showDialog(FragmentTransaction ft, DialogInterface.OnClickListener onClickListener, String tag){
        this.onClickListener = onClickListener;
        this.show(ft,tag);
    }
}
