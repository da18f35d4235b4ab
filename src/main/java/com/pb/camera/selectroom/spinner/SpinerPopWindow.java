/*
 * Popup drop-down list of strings, shown through a NormalSpinerAdapter in a ListView. Callers fill
 * it with refreshData and receive picks through the listener set by setItemListener. The window
 * sizes itself to its content.
 */
package com.pb.camera.selectroom.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pb.camera.R;

import java.util.List;

/**
 * A drop-down list under a text field. Picking a row closes the window and reports the row to the
 * IOnItemSelectListener.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;
    private final NormalSpinerAdapter mAdapter;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        ListView listView = (ListView) view.findViewById(R.id.spiner_listview);
        mAdapter = new NormalSpinerAdapter(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null turns reporting off.
     */
    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    /**
     * The adapter keeps this list itself and clamps selIndex into range.
     */
    public void refreshData(List<String> list, int selIndex) {
        mAdapter.refreshData(list, selIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Dismisses before notifying, so the listener runs with the window already closed; pos
        // indexes the list last given to refreshData.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos, view);
        }
    }
}
