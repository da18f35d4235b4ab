/*
 * Base for list adapters whose rows can be swiped open to show a delete button. getView wraps the
 * subclass layout from getLayoutID in a SwipeItemView and tags it with the holder from
 * onCreatViewHolder. A tap on the view with id delete calls onDeleteAction with that row's
 * position. The last row reported with slide status 2 is remembered, and when a different row
 * slides, that row is shrunk.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.view.CustomSwipeListView;
import com.pb.camera.view.SwipeItemView;

public abstract class BaseSwipeAdapter<VH extends BaseSwipeAdapter.ViewHolder> extends BaseAdapter {
    /**
     * Not assigned in this class, so a subclass must set it before the first getView.
     */
    protected Context             context;
    /**
     * Overwritten on each getView, so it refers only to the most recently bound row's holder.
     */
    protected VH viewHolder;
    protected TextView mTvDelete;
    protected View                mRootView;

    protected abstract void onDeleteAction(final int position);

    protected abstract VH onCreatViewHolder();

    @LayoutRes
    public abstract int getLayoutID();

    private SwipeItemView mLastswipeItemViewWithStatusOn;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwipeItemView swipeItemView = (SwipeItemView) convertView;
        if (swipeItemView == null) {
            swipeItemView = new SwipeItemView(context);
            View view = View.inflate(context, getLayoutID(), null);
            viewHolder = onCreatViewHolder();
            swipeItemView.setContentView(view);
            swipeItemView.setTag(viewHolder);
            swipeItemView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                //收起之前展开的条目，只保留一个展开
                if (mLastswipeItemViewWithStatusOn != null && mLastswipeItemViewWithStatusOn != view) {
                    mLastswipeItemViewWithStatusOn.shrink();
                }
                // Only status 2 records the sliding row as the one to shrink later.
                if (status == 2) {
                    mLastswipeItemViewWithStatusOn = (SwipeItemView) view;

                }
                }
            });
        } else {
            viewHolder = (VH) swipeItemView.getTag();
        }
        // The delete listener is replaced on each bind so it captures the current position; a
        // recycled row would otherwise delete its old index.
        mTvDelete=(TextView)swipeItemView.findViewById(R.id.delete);
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteAction(position);
            }
        });
        // Every bind shrinks the static CustomSwipeListView.mFocusedItemView when it is set.
        if(CustomSwipeListView.mFocusedItemView!=null){
            CustomSwipeListView.mFocusedItemView.shrink();
        }
        return swipeItemView;
    }


    /**
     * Empty base that holder classes extend to satisfy the VH bound.
     */
    public static abstract class ViewHolder {

    }
}
