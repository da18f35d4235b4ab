/*
 * Shows a share dialog with a title and one add icon, built from the fields that showDialog sets
 * before showing. The add icon sends clicks to the caller's listener, and the dialog width is a
 * fraction of the screen width taken from a string resource. onDestroyView drops the listener and
 * equipment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;

public class ShareCamerDialogFragment extends DialogFragment {

    private Equipment equipment;

    private String mTitle;
    private View.OnClickListener mOnClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_room,null);
        builder.setView(view);
        ImageView image_add = (ImageView) view.findViewById(R.id.home_manager_add_home);
        TextView text_title = (TextView) view.findViewById(R.id.home_manager_title);
        // mTitle is null if showDialog was not called first, which leaves the title empty.
        text_title.setText(mTitle);
        image_add.setOnClickListener(mOnClickListener);
        Dialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // For example, 0.9 on a 1000-pixel-wide screen gives 900 pixels; the height wraps the
        // content.
        float percent = Float.parseFloat(getResources().getString(R.string.homefragment_dialog_percent));
        lp.width = (int)(getResources().getDisplayMetrics().widthPixels * percent);
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stores the values before show, so onCreateDialog, which runs later when the transaction
     * commits, can read them. Any older fragment under the same tag is removed in that
     * transaction.
     */
    public void showDialog(FragmentManager fg, String tag, Equipment equipment, View.OnClickListener onClickListener, String title){
        this.equipment = equipment;
        mTitle = title;
        mOnClickListener = onClickListener;
        FragmentTransaction ft = fg.beginTransaction();
        Fragment fragment = fg.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }
        show(ft,tag);
    }

    @Override
    public void onDestroyView() {
        // After this, a re-built dialog's add icon has no listener.
        mOnClickListener = null;
        equipment = null;
        super.onDestroyView();
    }

}
