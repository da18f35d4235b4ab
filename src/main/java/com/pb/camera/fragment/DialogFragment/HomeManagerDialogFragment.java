/*
 * Shows a home management dialog with add, delete and rename icons and an optional
 * equipment-manager row, and all of them send clicks to one listener supplied by showDialog.
 * showDialog must run first, because onCreateDialog, which runs when the transaction commits,
 * reads the equipment, title and listener fields that showDialog sets. The dialog width is a
 * fraction of the screen width read from a string resource. onDestroyView clears the listener and
 * equipment.
 */
package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;

/**
 * 主页面3个按钮的
 */
public class HomeManagerDialogFragment extends DialogFragment {

    private Equipment mEquipment;
    private String mTitle;
    private View.OnClickListener mOnClickListener;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.home_manager_dialog,null);
        builder.setView(view);
        View view_root = view.findViewById(R.id.home_manager_root);
        TextView textTitle = (TextView) view.findViewById(R.id.home_manager_title);
        ImageView image_add = (ImageView) view.findViewById(R.id.home_manager_add_home);
        ImageView image_delete= (ImageView) view.findViewById(R.id.home_manager_delete_home);
        ImageView image_rename= (ImageView) view.findViewById(R.id.home_manager_rename_home);
        TextView text_delete = (TextView) view.findViewById(R.id.home_manager_text_delete_home);
        TextView text_rename = (TextView) view.findViewById(R.id.home_manager_text_rename_home);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.home_manager_equipment_manager);
        // The row gets the listener even if it is hidden just below; a null equipment only hides
        // the row.
        linearLayout.setOnClickListener(mOnClickListener);
        if (mEquipment == null){
            linearLayout.setVisibility(View.GONE);   //如果mEquipment 为null 就隐藏
        }
        textTitle.setText(mTitle);
        image_add.setOnClickListener(mOnClickListener);
        image_delete.setOnClickListener(mOnClickListener);
        image_rename.setOnClickListener(mOnClickListener);
        ViewHolder holder = new ViewHolder();
        holder.text_delete =text_delete;
        holder.text_rename=text_rename;
        // The two label views travel together as the root view's tag.
        view_root.setTag(holder);
        Dialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The resource must hold text that Float.parseFloat accepts. For example, 0.8 on a
        // 1080-pixel-wide screen gives a width of 864 pixels after the cast to int; the height
        // wraps the content.
        float percent = Float.parseFloat(getResources().getString(R.string.homefragment_dialog_percent));
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * percent);
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * The caller chooses the tag. Any fragment already under it is removed in the same transaction
     * in which this one is shown, so repeated calls replace the dialog instead of stacking copies.
     */
    public void showDialog(FragmentManager fg, String tag, Equipment equipment, View.OnClickListener onClickListener, String title){
        mEquipment = equipment;
        mOnClickListener = onClickListener;
        mTitle = title;
        FragmentTransaction ft = fg.beginTransaction();
        Fragment fragment = fg.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }
        show(ft,tag);
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the caller's listener and data. If the dialog is built again
        // after this, the equipment row is hidden and the icons have no listener.
        mOnClickListener = null;
        mEquipment = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class ViewHolder{
        TextView text_rename;
        TextView text_delete;
    }
}
