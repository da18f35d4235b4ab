/*
 * Lists recorded events as rows, each showing a shared thumbnail and a time of day, and forwards
 * row taps to a registered listener. When no bitmap is given, the constructor falls back to a
 * default drawable. The first view holder scales that bitmap once to the configured thumbnail
 * size, and every holder then shows the same scaled bitmap. resetDependece merges new events into
 * the list, keeps it sorted and refreshes the view, while clearEvents empties the list.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecorderAdapter extends RecyclerView.Adapter<RecorderAdapter.MyViewHolder> {
	private static final String TAG = "RecorderAdapter";
	private Context mContext;
	private List<AVIOCTRLDEFs.SAvEvent> mTimeList;
	private Bitmap mSrcBitmap;
	private Bitmap mScaledBitmap;
	private OnClickListener mOnClickListener;

	
	public RecorderAdapter(Context context, List<AVIOCTRLDEFs.SAvEvent> listTime, Bitmap bitmap) {
		mContext = context;
		mTimeList = listTime;
		mSrcBitmap = bitmap;
		if (mSrcBitmap == null) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.default_move_thumb);
			// The cast requires default_move_thumb to resolve to a bitmap drawable.
			BitmapDrawable bd = (BitmapDrawable)drawable;
			mSrcBitmap = bd.getBitmap();
		}
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivThumb;
		public TextView tvTime;
		public View item;
		public MyViewHolder(View itemView) {
			super(itemView);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			ivThumb = (ImageView) itemView.findViewById(R.id.iv_detect_thumb);
			// Scaled only once, so all rows share one bitmap sized by move_detect_image_width and
			// move_detect_image_height.
			if (mScaledBitmap == null) {
				mScaledBitmap = Bitmap.createScaledBitmap(
						mSrcBitmap,
						(int)mContext.getResources().getDimension(R.dimen.move_detect_image_width),
						(int)mContext.getResources().getDimension(R.dimen.move_detect_image_height),
						false);
			}
			ivThumb.setImageBitmap(mScaledBitmap);
			item = itemView;
		}
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(mContext, R.layout.item_recorder, null);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		if (mTimeList.get(position) != null) {
			// event times are UTC; shown shifted by 8 hours
			int time_dif = (int) 8 % 24;
			int hour = 0 ;
			// Wraps past midnight: hour 20 plus 8 gives 28, which becomes 4. The hour is not
			// zero-padded while minute and second are, so the text reads "4:05:09".
			if(mTimeList.get(position).utctime.hour + time_dif >= 24){
				hour = ((int)mTimeList.get(position).utctime.hour + time_dif) - 24;
			}else{
				hour = (int)mTimeList.get(position).utctime.hour + time_dif;
			}
			String minute = mTimeList.get(position).utctime.minute < (byte) 10 ? "0"+(int)mTimeList.get(position).utctime.minute :""+ (int)mTimeList.get(position).utctime.minute;
			String time = hour + ":" + minute + ":" + (mTimeList.get(position).utctime.second < (byte) 10 ? "0"+(int)mTimeList.get(position).utctime.second  : ""+(int)mTimeList.get(position).utctime.second );
			holder.tvTime.setText(time);
			
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnClickListener != null){
						// Passes the position captured at bind time, together with the event at
						// that index.
						mOnClickListener.onClick(holder, mTimeList.get(position), position);
					}
				}
			});
		}
	}
	
	@Override
	public int getItemCount() {
		if (mTimeList == null) {
			Logger.d(TAG, "invalid list!");
			return 0;
		} else {
			Logger.d(TAG, "valid list!");
			return mTimeList.size();
		}
	}
	
	public List<AVIOCTRLDEFs.SAvEvent> getmTimeList() {
		return mTimeList;
	}

	public void resetDependece(List<AVIOCTRLDEFs.SAvEvent> listTime) {
		if (mTimeList == null) {
			mTimeList = new ArrayList<AVIOCTRLDEFs.SAvEvent>();
		}
		
		if (listTime != null) {
			// Removing the incoming events first keeps an event that is already listed, as judged
			// by SAvEvent equals, from appearing twice. Collections.sort then requires SAvEvent to
			// be Comparable. A null argument changes nothing and triggers no refresh.
			mTimeList.removeAll(listTime);
			mTimeList.addAll(listTime);
			Collections.sort(mTimeList);
			notifyDataSetChanged();
		}
	}
	
	public interface OnClickListener {
		void onClick(MyViewHolder holder, AVIOCTRLDEFs.SAvEvent event, int position);
	}
	
	public void setOnClickListener(OnClickListener onClickListener){
		mOnClickListener = onClickListener;
	}

	public void clearEvents() {
		// Refreshes even when the list is null, and getItemCount then reports zero rows.
		if(mTimeList != null)
			mTimeList.clear();
		notifyDataSetChanged();
	}
}
