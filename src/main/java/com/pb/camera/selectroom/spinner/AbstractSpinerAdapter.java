/*
 * Base adapter holding the items and selected index of a drop-down list. refreshData swaps in new
 * data, and getView renders each item as a single recycled TextView row, with the selected row on
 * a light grey background.
 */
package com.pb.camera.selectroom.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a SpinerPopWindow: one text row per item (its toString), the selected one marked.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int pos, View view);
    }

    protected Context mContext;
    protected List<T> mObjects = new ArrayList<T>();
    protected int mSelectItem;
    protected LayoutInflater mInflater;

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refreshData(List<T> objects, int selIndex) {
        // Keeps the caller's list itself rather than a copy, and treats null as empty.
        mObjects = objects == null ? new ArrayList<T>() : objects;
        // An out-of-range selection falls back to 0: with 3 items, selIndex 5 or -1 selects the
        // first row; with no items the index is 0 although no row exists.
        mSelectItem = selIndex < 0 || selIndex >= mObjects.size() ? 0 : selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the item layout's root must be a TextView, or the cast
        // fails.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) mInflater.inflate(R.layout.spiner_item_layout, parent, false);
        }
        textView.setText(String.valueOf(mObjects.get(pos)));
        // Unselected rows are set transparent because a recycled view may still carry the
        // highlight.
        textView.setBackgroundColor(pos == mSelectItem ? 0xFFEEEEEE : 0x00000000);
        return textView;
    }
}
