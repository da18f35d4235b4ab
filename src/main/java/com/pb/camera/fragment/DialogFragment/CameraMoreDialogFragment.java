/*
 * Builds a camera "more" menu dialog whose layout depends on one of four style codes, which are
 * kept in the fragment arguments so they survive re-creation by the framework. Callers get an
 * instance from the factory, then call showDialog with a room name and one click listener that
 * every menu icon shares. onCreateDialog picks the layout from the style and wires the home-mode
 * icon in the two gate styles. initView then fills in the room name and wires the common icons. In
 * the offline styles, the more and set-password icons are left unclickable.
 */
package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;

/**
 * 更多
 */
public class CameraMoreDialogFragment extends DialogFragment{

    /**
     * Every clickable icon gets this one listener, so the receiver must tell the icons apart by
     * view id. It lives only in a field, so it is null after the framework re-creates the
     * fragment.
     */
    private View.OnClickListener onClickListener;
    private int style;
    private String mRoomName;
    /**
     * Gate styles (0 and 1) add a home-mode icon. Offline styles (0 and 2) disable the more and
     * password icons.
     */
    public static int GateOffLineDialog = 0;
    public static int GateOnLineDialog = 1;
    public static int NormalOffLineDialog  = 2;
    public static int NormalOnLineDialog  = 3;


    /**
     * The style goes into the arguments bundle under "style", so onCreate can read it back even
     * after the framework re-creates the fragment.
     */
    public static CameraMoreDialogFragment getCameraMoreDialogFragment(int style){

        Bundle bundle = new Bundle();
        bundle.putInt("style",style);
        CameraMoreDialogFragment fragment = new CameraMoreDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Requires construction through getCameraMoreDialogFragment; otherwise getArguments
        // returns null here.
        Bundle bundle  = getArguments();
        style = bundle.getInt("style");
        super.onCreate(savedInstanceState);
    }

    /////用来从xml文件加载Dialog视图,
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.i("123",""+style);
        View contentView = null;

        // Example: style 1 inflates the online gate layout and wires its home-mode icon, while
        // style 3 inflates the online normal layout, which has no home-mode icon.
        if (style == GateOffLineDialog){
            contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_more_offline_gate,null);
            ImageView viewHomeModeManager= (ImageView) contentView.findViewById(R.id.camera_manager_home_mode_manager);
            viewHomeModeManager.setOnClickListener(onClickListener);
        } else if (style == GateOnLineDialog){
            contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_online_gate,null);
            ImageView viewHomeModeManager= (ImageView) contentView.findViewById(R.id.camera_manager_home_mode_manager);
            viewHomeModeManager.setOnClickListener(onClickListener);
        } else if (style == NormalOffLineDialog){
            contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_more_offline_normal,null);
        } else if (style == NormalOnLineDialog){
            contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_online_normal,null);
        } else {
            // Any value outside 0 to 3 falls back to the default dialog and skips initView, so no
            // icons are wired.
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);

        View view = contentView;
        // All four layouts must contain every id that initView looks up, or the lookup returns
        // null and the call on it throws.
        initView(view);

        return builder.create();
    }

    private void initView(View view) {
        TextView roomNameText = (TextView) view.findViewById(R.id.camera_manager_roomname);
        roomNameText.setText(mRoomName);
        ImageView imageNet = (ImageView) view.findViewById(R.id.camera_manager_net_set);
        imageNet.setOnClickListener(onClickListener);
        ImageView imageShare = (ImageView) view.findViewById(R.id.camera_manager_share);
        imageShare.setOnClickListener(onClickListener);
        ImageView imageDelete = (ImageView) view.findViewById(R.id.camera_manager_delete);
        imageDelete.setOnClickListener(onClickListener);

        ImageView imageMore = (ImageView) view.findViewById(R.id.camera_manager_more);
        ImageView imageSettingPassword= (ImageView) view.findViewById(R.id.camera_manager_set_password);
        // For styles 0 and 2, the two icons get no listener and are marked not clickable; the
        // other styles route them to the shared listener.
        if (style== NormalOffLineDialog || style == GateOffLineDialog){
            imageMore.setClickable(false);
            imageSettingPassword.setClickable(false);
        } else {
            imageMore.setOnClickListener(onClickListener);
            imageSettingPassword.setOnClickListener(onClickListener);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must be called on an instance from the factory, because it rereads the style from the
     * arguments. The tag includes the style, so each style has its own slot: style 2 uses
     * "CameraMoreDialogFragment2", and any fragment already under that tag is removed in the same
     * transaction that shows this one.
     */
    public void showDialog(String homeName, FragmentManager fg, View.OnClickListener onClickListener){
        mRoomName = homeName;
        this.onClickListener = onClickListener;
        style = getArguments().getInt("style");
        FragmentTransaction fragmentTransaction = fg.beginTransaction();
        Fragment fragment = fg.findFragmentByTag("CameraMoreDialogFragment"+style);
        if (fragment != null){
            fragmentTransaction.remove(fragment);
        }
        show(fragmentTransaction,"CameraMoreDialogFragment"+style);
        Dialog dialog = getDialog();


    }



}
