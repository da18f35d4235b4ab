/*
 * Shows image files as a grid of thumbnails, loaded through Universal Image Loader, with an
 * optional checkbox edit mode for picking several images. Selection is kept as a list of adapter
 * positions that the checkbox listener and addSelect add to and remove from. setEdit toggles
 * checkbox visibility and redraws all items, and resetDependList swaps in a new file array. Taps
 * and long presses on a thumbnail go to the OnItemClickListener with the holder and position.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pb.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：相册 RecycleView Adapter
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private Context mContext;
    private File[] mImagePaths;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds positions, not files, and stays null until the first selection.
     */
    private List<Integer> mSelectedList;
    private boolean isShowEdit;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;

    /**
     * Set by setEdit; each bind of the last item turns it off.
     */
    private boolean isJustUpdateEdit;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivDetail;
        public CheckBox cbSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivDetail = (ImageView) itemView.findViewById(R.id.iv_detail);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
        }
    }

    public GalleryAdapter(Context context, File[] imagePaths) {
        this.mContext = context;
        this.mImagePaths = imagePaths;
        // An empty URI shows one fallback drawable and a failed load another; IN_SAMPLE_INT
        // decodes at a smaller sample size by an integer factor.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.log_logo)
                .showImageOnFail(R.drawable.ic_launcher)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = View.inflate(mContext, R.layout.item_gallery, null);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // While true, it drops to false when the last index is bound: with 5 images, binding
        // position 4 clears it. Once false it stays false until setEdit is called again.
        isJustUpdateEdit = isJustUpdateEdit ? position != mImagePaths.length - 1 : isJustUpdateEdit;
        holder.cbSelect.setVisibility(isShowEdit ? View.VISIBLE : View.GONE);
        // Removing the old listener first keeps setChecked on a recycled holder from adding or
        // removing a selection for the position it showed before.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(mSelectedList != null && mSelectedList.contains(position));
        // The absolute path is wrapped in the loader's file scheme so the image is read from local
        // storage.
        imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(mImagePaths[position].getAbsolutePath()), holder.ivDetail, options);
        setListener(holder, position);
    }

    private void setListener(final MyViewHolder holder, final int position) {
        holder.ivDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, position);
                }
            }
        });
        holder.ivDetail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(holder, position);
                }
                // Returning false leaves the long press unconsumed, so the view may still deliver
                // a normal click after it.
                return false;
            }
        });

        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds a position once; unchecking removes it.
                if (isChecked) {
                    if (mSelectedList == null || !mSelectedList.contains(position)) {
                        addSelect(position);
                    }
                } else if (mSelectedList != null) {
                    // Removes by value through Integer.valueOf; passing the int would remove by
                    // index instead.
                    mSelectedList.remove(Integer.valueOf(position));
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mImagePaths == null ? 0 : mImagePaths.length;
    }

    /**
     * Also redraws every item, so checkbox visibility changes at once.
     */
    public void setEdit(boolean enable) {
        isJustUpdateEdit = enable;
        isShowEdit = enable;
        notifyDataSetChanged();
    }

    public boolean getEdit() {
        return isShowEdit;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Does not check for duplicates, unlike the checkbox listener, so repeated calls store the
     * same position more than once.
     */
    public void addSelect(int position) {
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<>();
        }
        mSelectedList.add(position);
    }

    /**
     * Gives back the adapter's own list, not a copy, or null if nothing was ever selected.
     */
    public List getSelectedList() {
        return mSelectedList;
    }

    public void clearSelect() {
        if (mSelectedList != null) {
            mSelectedList.clear();
        }
    }

    /**
     * Selected positions are left as they are, so they now refer to positions in the new array.
     */
    public void resetDependList(File[] imagePaths) {
        this.mImagePaths = imagePaths;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(MyViewHolder vh, int position);

        void onItemLongClick(MyViewHolder vh, int position);
    }
}
