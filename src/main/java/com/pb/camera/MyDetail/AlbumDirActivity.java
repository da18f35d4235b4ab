/*
 * Lists the subfolders of an album directory, passed as a File extra, in a two-column grid. Each
 * tile shows the folder name and its first file as a thumbnail. Empty subfolders are deleted from
 * disk while the list loads. Tapping a tile opens GalleryActivity for that folder and waits for
 * its result; a long-press asks for confirmation and then deletes the folder. A deletion here, or
 * a change reported back by the gallery, sets result CHANGE_FLAH_CODE so the caller knows the
 * albums changed.
 */
package com.pb.camera.MyDetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pb.camera.R;
import com.pb.camera.utils.FileUtils;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.HDAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AlbumDirActivity extends AppCompatActivity {
    /**
     * Intent extra key whose value is the parent album directory as a Serializable File.
     */
    public static final String ALL_ALBUM_DIR_PATH = "allAlbumDirPath";
    /**
     * The raw directory listing; the adapter shows the filtered copy held in mListFiles.
     */
    private File[] mFiles;

    private RecyclerView mRvDateList;
    private DateAdapter mAdapter;
    private String[] mImagePaths;
    private ArrayList<File> mListFiles;//有图片的
    /**
     * Used both as the request code for GalleryActivity and as the result code that signals a
     * change.
     */
    public static final int CHANGE_FLAH_CODE = 0xff;
    /**
     * Set once an album is deleted here, so that onDestroy reports the change.
     */
    private boolean mChangeFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    // 初始化视图
    private void initView() {
        setContentView(R.layout.activity_date_list);

        // 初始化标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.album_date);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView.LayoutManager manager;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        manager = gridLayoutManager;
        mRvDateList = (RecyclerView) findViewById(R.id.rv_date);
        mRvDateList.setLayoutManager(manager);
    }

    private void initData() {
        Intent data = getIntent();
        File file = (File) data.getSerializableExtra(ALL_ALBUM_DIR_PATH);
        // Without the extra the activity finishes at once and no adapter is set.
        if (file == null) {
            finish();
        } else {
            mFiles = file.listFiles();
            mListFiles = new ArrayList<>(Arrays.asList(mFiles));
            // After a removal, i is decremented so that the entry shifted into slot i is also
            // checked. Only empty directories are removed; plain files stay in the list.
            for (int i = 0; i < mListFiles.size(); i++) {
                File fileChild = mListFiles.get(i);
                if (fileChild.isDirectory() && fileChild.listFiles().length == 0) {//为空删除
                    fileChild.delete();
                    mListFiles.remove(i);
                    i--;
                }
            }
            // Each call builds a new adapter, so reloading after a gallery change rebuilds the
            // grid from disk.
            mAdapter = new DateAdapter();
            mRvDateList.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the change result only if a folder was deleted in this activity.
        if (mChangeFlag) {
            setResult(CHANGE_FLAH_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery reported a change, so the folder list is reread from disk and the change is
        // passed on to this activity's caller.
        if (resultCode == CHANGE_FLAH_CODE && requestCode == CHANGE_FLAH_CODE) {
            initData();
            setResult(CHANGE_FLAH_CODE);
        }
    }

    class DateAdapter extends RecyclerView.Adapter<DateAdapter.MyViewHolder> {
        private String TAG = "DateAdapter";

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(AlbumDirActivity.this, R.layout.item_data_album, null);
            MyViewHolder myViewHolder = new MyViewHolder(inflate);

            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if (position < mListFiles.size()) {
                File file = mListFiles.get(position);
                // The thumbnail is the first entry in listFiles order; plain files and empty
                // folders get no image.
                if (file.isDirectory() && file.listFiles().length > 0) {
                    ImageLoader.getInstance().displayImage("file://" + "/" + file.listFiles()[0].getAbsolutePath(), holder.mIvDetail);
                }
                holder.mTvDate.setText(file.getName());
                holder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AlbumDirActivity.this, GalleryActivity.class);
                        // The clicked folder is passed to GalleryActivity as the Serializable
                        // extra "file".
                        intent.putExtra("file", file);
                        startActivityForResult(intent, CHANGE_FLAH_CODE);
                    }
                });

                holder.mItemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 弹出对话框
                        new HDAlertDialogBuilder(AlbumDirActivity.this)
                                .setMessage(R.string.delete_this_alumb_hint)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The flag and result are set before the delete runs, so a
                                        // change is reported even if the delete fails.
                                        mChangeFlag = true;
                                        setResult(CHANGE_FLAH_CODE);
                                        boolean result = FileUtils.deleteDic(file);
                                        if (result) {
                                            // The item is removed by object, and only when
                                            // deleteDic reports success.
                                            mListFiles.remove(file);
                                            notifyDataSetChanged();
                                        }
                                        Logger.d(TAG, "delete album is" + result);
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .show();
                        // Returning true consumes the long-press, so the tap handler does not also
                        // fire.
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero items until the directory listing exists, and the size of the filtered
            // list after that.
            return mFiles == null ? 0 : mListFiles.size();
        }

        /**
         * Caches the tile view, its name label and its thumbnail so binding does not look them up
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public View mItemView;
            public TextView mTvDate;
            public ImageView mIvDetail;

            public MyViewHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                mTvDate = (TextView) itemView.findViewById(R.id.tv_albumDate);
                mIvDetail = (ImageView) itemView.findViewById(R.id.iv_albumDetail);
            }
        }
    }
}
