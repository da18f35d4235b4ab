package com.pb.camera.MyDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.ShareBean;
import com.pb.camera.bean.ShareList;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享：列出我把摄像头分享给了哪些账号（function=getShareall），点击进入 SharerDetailActivity 查看和删除；
 * 其后列出别的账号分享给我的摄像头（function=getShare）。
 */
public class ShareActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code used to match the result of SharerDetailActivity.
     */
    private static final int REQUEST_DETAIL = 1;

    /**
     * Rows 0 to size-1 of the list; only sharees with at least one camera are kept.
     */
    private final List<ShareList.CamerasBean> mSharers = new ArrayList<>();
    /** Cameras shared with this account and still valid (state "0"), shown after the sharees. */
    private final List<ShareBean.CamerasBean> mSharedWithMe = new ArrayList<>();
    private ShareAdapter mAdapter;
    private TextView mTvEmpty;
    /** Server callbacks leave the screen alone while it is stopped. */
    private boolean isStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的分享");
        mTvEmpty = (TextView) findViewById(R.id.tv_share_empty);
        ListView listView = (ListView) findViewById(R.id.lv_share);
        mAdapter = new ShareAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Both requests start at once; neither waits for the other.
        loadShareList();
        loadSharedWithMe();
    }

    @Override
    protected void onStart() {
        // Cleared before super.onStart, so callbacks arriving once the screen is visible may show
        // dialogs again.
        isStop = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    private void loadShareList() {
        DrPengChannleWork.getShareList(new ChannleWorkInterface() {
            @Override
            public Object onSuccess(Object result) {
                final ShareList shareList = (ShareList) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so a reload replaces the list instead of appending to it.
                        mSharers.clear();
                        if (shareList.cameras != null) {
                            // A sharee whose last camera was removed is no longer listed.
                            for (ShareList.CamerasBean bean : shareList.cameras) {
                                if (bean.devs != null && bean.devs.size() > 0) {
                                    mSharers.add(bean);
                                }
                            }
                        }
                        showList();
                    }
                });
                return null;
            }

            @Override
            public void onFailed(String msg) {
                // The error dialog appears only while the screen is not stopped.
                if (!isStop) {
                    HDAlertDialogBuilder.showMessage(ShareActivity.this, msg, false);
                }
            }
        });
    }

    private void loadSharedWithMe() {
        DrPengChannleWork.getShare(App.getInstance().getUserId_2(), new ChannleWorkInterface() {
            @Override
            public Object onSuccess(Object result) {
                final ShareBean shareBean = (ShareBean) result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so repeated loads do not duplicate cameras.
                        mSharedWithMe.clear();
                        if (shareBean.cameras != null) {
                            for (ShareBean.CamerasBean bean : shareBean.cameras) {
                                if ("0".equals(bean.state)) {
                                    mSharedWithMe.add(bean);
                                }
                            }
                        }
                        showList();
                    }
                });
                return null;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    private void showList() {
        mAdapter.notifyDataSetChanged();
        // The empty text needs both lists empty; e.g. no sharees while getShare has not yet
        // answered shows it until that answer adds rows.
        mTvEmpty.setVisibility(mSharers.isEmpty() && mSharedWithMe.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows from the shared-with-me part have no detail screen, so a tap on them does nothing.
        if (position >= mSharers.size()) {
            return;
        }
        Intent intent = new Intent(this, SharerDetailActivity.class);
        intent.putExtra("cameraBean", mSharers.get(position));
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen reports UPDATE_FLAG once a share was deleted there.
        if (requestCode == REQUEST_DETAIL && resultCode == SharerDetailActivity.UPDATE_FLAG) {
            // A deletion in the detail screen touches only my own shares, so the shared-with-me
            // part is not reloaded.
            loadShareList();
        }
    }

    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The sharees come first and the shared-with-me cameras follow.
            return mSharers.size() + mSharedWithMe.size();
        }

        @Override
        public Object getItem(int position) {
            // Example: with 2 sharees and 3 shared cameras, position 3 maps to
            // mSharedWithMe.get(1).
            return position < mSharers.size() ? mSharers.get(position) : mSharedWithMe.get(position - mSharers.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ShareActivity.this, R.layout.item_share_list, null);
            }
            TextView account = (TextView) convertView.findViewById(R.id.tv_sharer_account);
            // Same index mapping as getItem; both kinds use one row layout, the second text line
            // naming the sharing account.
            if (position >= mSharers.size()) {
                ShareBean.CamerasBean camera = mSharedWithMe.get(position - mSharers.size());
                account.setText(camera.dalias);
                ((TextView) convertView.findViewById(R.id.tv_sharer_count)).setText("来自" + camera.account + "的分享");
                return convertView;
            }
            ShareList.CamerasBean bean = mSharers.get(position);
            account.setText(bean.account);
            ((TextView) convertView.findViewById(R.id.tv_sharer_count)).setText("已分享" + bean.devs.size() + "个摄像头");
            return convertView;
        }
    }
}
