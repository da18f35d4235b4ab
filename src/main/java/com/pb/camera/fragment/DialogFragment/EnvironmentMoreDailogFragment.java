package com.pb.camera.fragment.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pb.camera.R;

/**
 * The environment gateway's "more" menu: network setting, delete and more. Each button hands its
 * click to the listener set with setOnClickListener, which tells them apart by view id
 * (R.id.environment_manager_net_set, _delete, _more) and closes the dialog.
 */
public class EnvironmentMoreDailogFragment extends DialogFragment {

    private View.OnClickListener onClickListener;

    /**
     * Kept in a field only, so it must be set again if the fragment is recreated.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_environment_more, null);
        contentView.findViewById(R.id.environment_manager_net_set).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.environment_manager_delete).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.environment_manager_more).setOnClickListener(onClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);
        return builder.create();
    }
}
