/*
 * Shows a home-mode dialog with four entries: remove home, go home, at home and warning settings.
 * All four send clicks to the one listener given to showDialog. As in the sibling menu dialogs,
 * showDialog stores its arguments in fields before showing, and onCreateDialog reads them when the
 * transaction commits. The window width is a screen-width fraction taken from a resource.
 */
package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;

/**
 * 家庭模式管理对话框
 */
public class HomeModeManagerDialogFragment extends DialogFragment {

    private Equipment mEquipment;
    private String mTitle;
    private View.OnClickListener mOnClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_float_view,null);
        builder.setView(view);
        View removeHome = view.findViewById(R.id.float_view_remove_home);
        // All four entries share this listener, so the receiver must tell them apart by view id.
        // The listener is null if the dialog is built before showDialog or after onDestroyView.
        removeHome.setOnClickListener(mOnClickListener);
        View goHome = view.findViewById(R.id.float_view_gohome);
        goHome.setOnClickListener(mOnClickListener);
        View atHome = view.findViewById(R.id.float_view_athome);
        atHome.setOnClickListener(mOnClickListener);
        TextView textWarnSetting = (TextView) view.findViewById(R.id.float_view_warn);
        textWarnSetting.setOnClickListener(mOnClickListener);
        Dialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Same sizing rule as the home manager dialog: for example, 0.5 on a 720-pixel-wide screen
        // gives 360 pixels.
        float percent = Float.parseFloat(getResources().getString(R.string.homefragment_dialog_percent));
        lp.width = (int)(getResources().getDisplayMetrics().widthPixels * percent);
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Releases the caller's listener and equipment. A dialog built after this has entries with
        // no listener attached.
        mOnClickListener = null;
        mEquipment = null;
        super.onDestroyView();
    }

    /**
     * Any fragment already under the tag is removed in the same transaction that shows this one,
     * so a repeated call replaces the dialog rather than stacking it.
     */
    public void showDialog(FragmentManager fg, String tag, Equipment equipment, View.OnClickListener onClickListener, String title){
        mEquipment = equipment;
        mTitle = title;
        mOnClickListener = onClickListener;
        FragmentTransaction ft = fg.beginTransaction();
        Fragment fragment = fg.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }
        show(ft,tag);
    }
}
