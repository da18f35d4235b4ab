/*
 * Shows the devices shared under one sharer record as a swipeable list, and lets the user remove a
 * share. The record arrives as a serialized bean under the intent key "cameraBean". A long-press
 * or the adapter's swipe delete action both go through onDelete, which asks for confirmation. On
 * confirm, delete calls DrPengChannleWork.deleteShareVideo, and a successful reply removes the
 * entry from the bean's devs list on the UI thread and refreshes the adapter. The isStop flag is
 * cleared in onStart and set in onStop, so replies that arrive while the activity is stopped leave
 * the list and dialogs alone.
 */
package com.pb.camera.MyDetail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.adapter.BaseSwipeAdapter;
import com.pb.camera.application.App;
import com.pb.camera.bean.ShareList;
import com.pb.camera.utils.Assert;
import com.pb.camera.view.CustomSwipeListView;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.SwipeItemView;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

public class SharerDetailActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener {

    /**
     * True from onStop until the next onStart; both network callbacks in delete check it before
     * touching the UI.
     */
    private boolean isStop;

    /**
     * Result code passed to setResult each time the user confirms a delete, so the launching
     * screen can tell the share list changed.
     */
    public static final int UPDATE_FLAG = 255;

    /**
     * Share record whose devs list backs the adapter; confirmed deletes remove rows from this list
     * in place.
     */
    private ShareList.CamerasBean mCamerasBean;

    /**
     * Adapter over mCamerasBean.devs; it feeds BaseSwipeAdapter the row layout, a fresh holder and
     * the delete hook, and fills the row text in getView.
     */
    class CameraInfoAdapter extends BaseSwipeAdapter<CameraInfoAdapter.ViewHolder> {

        public CameraInfoAdapter() {
            context = SharerDetailActivity.this;
        }

        @Override
        public int getCount() {
            // A null devs list is shown as an empty list rather than failing.
            return mCamerasBean.devs == null ? 0 : mCamerasBean.devs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getLayoutID() {
            return R.layout.item_cam_album;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class builds or reuses the row as a SwipeItemView; viewHolder is the holder
            // field inherited from BaseSwipeAdapter and is refilled here on every call.
            SwipeItemView swipeItemView = (SwipeItemView) super.getView(position, convertView, parent);
            viewHolder.mTvSharerName = (TextView) swipeItemView.findViewById(R.id.tv_camera_name);
            viewHolder.mTvCamCount = (TextView) swipeItemView.findViewById(R.id.tv_photo_count);
            // The row layout is shared with the album list, so its left arrow is hidden for share
            // rows.
            swipeItemView.findViewById(R.id.iv_arrow_left).setVisibility(View.GONE);

            ShareList.CamerasBean.DevsBean devsBean = mCamerasBean.devs.get(position);
            Assert.notNull(devsBean);

            viewHolder.mTvSharerName.setText(devsBean.devname);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getResources().getString(R.string.end_day));
            // Keeps only the text before the first space, so a stored "day time" value becomes
            // "day"; the bean field itself is overwritten, not a copy.
            devsBean.stime = devsBean.stime.split(" ")[0];
            // An end value whose year starts with 9999 counts as having no end and is shown as the
            // no_limit text instead.
            if (devsBean.stime.startsWith("9999")) {
                devsBean.stime = getResources().getString(R.string.no_limit);
            }
            spannableStringBuilder.append(devsBean.stime);
            // Only the appended end value is coloured: the span starts at total length minus stime
            // length. For example, a 5-character label plus a 10-character value gives a span from
            // 5 to 15.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().
                    getColor(R.color.special_color)), spannableStringBuilder.length() -
                    devsBean.stime.length(), spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.mTvCamCount.setText(spannableStringBuilder);

            return swipeItemView;
        }

        public class ViewHolder extends BaseSwipeAdapter.ViewHolder {

            public TextView mTvSharerName;
            public TextView mTvCamCount;

            public ViewHolder() {
            }
        }

        @Override
        protected ViewHolder onCreatViewHolder() {
            return new ViewHolder();
        }

        /**
         * A swipe delete goes through the same confirmation dialog as a long-press.
         */
        @Override
        protected void onDeleteAction(int position) {
            onDelete(position);
        }
    }

    private CameraInfoAdapter mCameraInfoAdapter;

    private CustomSwipeListView mLVSharerDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first, because initData sets the adapter on the list view that
        // initView looks up.
        initView();

        initData();
    }

    @Override
    protected void onStart() {
        isStop = false;
        super.onStart();
    }

    private void initData() {
        mCamerasBean = (ShareList.CamerasBean) getIntent().getSerializableExtra("cameraBean");
        Assert.notNull(mCamerasBean);

        mCameraInfoAdapter = new CameraInfoAdapter();
        mLVSharerDetail.setAdapter(mCameraInfoAdapter);
    }

    private void initView() {
        setContentView(R.layout.activity_memeber_detail);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_title);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.share_detail);

        mLVSharerDetail = (CustomSwipeListView) findViewById(R.id.lv_camera_list);
        // Long-pressing a row opens the delete confirmation for that position.
        mLVSharerDetail.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        onDelete(position);
        // Returns false, so the long click is not reported as consumed.
        return false;
    }

    private void onDelete(final int position) {
        // The dialog cannot be dismissed by back or an outside tap. The cancel button has a null
        // listener and only closes it. Confirm sends the delete and sets UPDATE_FLAG at once,
        // before the server replies.
        new HDAlertDialogBuilder(SharerDetailActivity.this).setMessage(R.string
                .delete_share_hint).setCancelable(false).setPositiveButton(R.string
                .confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(position);
                setResult(UPDATE_FLAG);
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private void delete(final int position) {
        // The row object is taken before the request, so a late success removes this object and
        // not whatever sits at the position by then.
        final ShareList.CamerasBean.DevsBean deletedBean = mCamerasBean.devs.get(position);
        // Passes the sharer's userid, the signed-in user's id from App, and the device id and type
        // of the chosen row.
        DrPengChannleWork.deleteShareVideo(true, false, mCamerasBean.userid, App.getInstance().
                getUserId_2(), mCamerasBean.devs.get(position).devid, mCamerasBean.devs.get(position)
                .devtype, new ChannleWorkInterface() {
            @Override
            public Object onSuccess(Object object) {
                // After onStop the success reply is ignored, so the row stays in the local list.
                if (!isStop) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row captured when the delete was confirmed is removed,
                            // wherever it now sits in the list.
                            mCamerasBean.devs.remove(deletedBean);
                            mCameraInfoAdapter.notifyDataSetChanged();
                        }
                    });
                }
                return null;
            }

            @Override
            public void onFailed(String t) {
                // The server's failure text is shown in a dialog only while the activity is
                // started.
                if (!isStop) {
                    HDAlertDialogBuilder.showMessage(SharerDetailActivity.this, t, false);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after super.onStop so callbacks from here on skip their UI work.
        isStop = true;
    }

}
