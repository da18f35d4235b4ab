/*
 * Lists the actions selected in a ConditionMode as swipeable rows, each with a delete button that
 * removes its action from the mode and refreshes the list. Every row is a SwipeItemView wrapping
 * the inflated item layout. The slide listener remembers the row last reported with status 2 and
 * shrinks that row when a different one slides. Count and items are read from the mode on every
 * call, so changes made there show after the next refresh.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Action;
import com.pb.camera.roommanager.ConditionMode;
import com.pb.camera.view.CustomSwipeListView;
import com.pb.camera.view.SwipeItemView;

public class SelectActionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private static class ViewHolder {
		public TextView equipmentName, equipmentTime;
		public TextView deleteHolder;
	}
	private SwipeItemView mLastSlideViewWithStatusOn;
	private ConditionMode mConditionMode;
	
	public SelectActionAdapter(ConditionMode mConditionMode,LayoutInflater mInflater,Context context) {
		this.mConditionMode = mConditionMode;
		this.mInflater = mInflater;
		this.context=context;
	}

	@Override
	public int getCount() {
		return mConditionMode.getSelectedAction()==null ? 0 : mConditionMode.getSelectedAction().size();
	}

	@Override
	public Object getItem(int position) {
		return mConditionMode.getSelectedAction().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every view this method returns is a SwipeItemView, so the cast holds for recycled rows.
		SwipeItemView slideView = (SwipeItemView) convertView;
		final ViewHolder holder;
		
		if (slideView == null) {
			holder = new ViewHolder();
			
			View itemView = mInflater.inflate(R.layout.history_listview_items, null);
			slideView = new SwipeItemView(context);
			slideView.setContentView(itemView);
			holder.equipmentName = (TextView) itemView.findViewById(R.id.equipment_name);
			holder.equipmentTime = (TextView) itemView.findViewById(R.id.equipment_time);
			// The time field is hidden for actions; only its tag is used, holding the position as
			// a string.
			holder.equipmentTime.setVisibility(View.GONE);
			holder.deleteHolder = (TextView) slideView.findViewById(R.id.delete);
			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
						@Override
						public void onSlide(View view, int status) {
							if (mLastSlideViewWithStatusOn != null
									&& mLastSlideViewWithStatusOn != view) {
								mLastSlideViewWithStatusOn.shrink();
							}
							if (status == 2) {
								mLastSlideViewWithStatusOn = (SwipeItemView) view;
							}
						}
					});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		
		
        // Every getView call shrinks whatever item CustomSwipeListView currently holds as focused.
        if(CustomSwipeListView.mFocusedItemView != null){
        	CustomSwipeListView.mFocusedItemView.shrink();
        }
        
        Action aE = (Action)mConditionMode.getSelectedAction().get(position);
        holder.equipmentName.setText(aE.getCtrlName());
        
        // The listener is replaced on each bind so that it captures the current position, which
        // deleteAction uses as an index into the mode's list.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mConditionMode.deleteAction(position);
				SelectActionAdapter.this.notifyDataSetChanged();
			}
		});
        
        holder.equipmentTime.setTag(position+"");
		return slideView;
	}

}
