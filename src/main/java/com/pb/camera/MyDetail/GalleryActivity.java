/*
 * Shows the regular files of one directory in a three-column grid, sorted by name. listPictures
 * refreshes mFiles, which the adapter positions and both click handlers index. A tap loads the
 * file into the full-size ImageView overlay; tapping it or pressing back hides it. A long press
 * asks before deleting. After a deletion the list is reloaded, the result is set for the caller,
 * and an emptied directory closes the screen.
 */
package com.pb.camera.MyDetail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pb.camera.R;
import com.pb.camera.adapter.GalleryAdapter;
import com.pb.camera.view.HDAlertDialogBuilder;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * 相册：显示 extra "file"（一个日期目录）里的图片。点击看大图，长按删除一张；
 * a deletion is reported to AlbumDirActivity with the result code CHANGE_FLAH_CODE.
 */
public class GalleryActivity extends AppCompatActivity implements GalleryAdapter.OnItemClickListener {

    private File mDir;
    private File[] mFiles;
    private GalleryAdapter mAdapter;
    private ImageView mIvBig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDir = (File) getIntent().getSerializableExtra("file");
        // Without a directory there is nothing to list, so the screen closes before inflating its
        // layout.
        if (mDir == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(mDir.getName());
        mIvBig = (ImageView) findViewById(R.id.iv_gallery_big);
        mIvBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvBig.setVisibility(View.GONE);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_gallery);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new GalleryAdapter(this, listPictures());
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    private File[] listPictures() {
        // Subdirectories are skipped; only regular files are listed.
        mFiles = mDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        // listFiles returns null when the directory is missing or unreadable; an empty array keeps
        // the adapter and the length check working.
        if (mFiles == null) {
            mFiles = new File[0];
        }
        // File.compareTo orders by pathname, so files in one directory sort by name.
        Arrays.sort(mFiles);
        return mFiles;
    }

    @Override
    public void onItemClick(GalleryAdapter.MyViewHolder vh, int position) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mFiles[position].getAbsolutePath()), mIvBig);
        mIvBig.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemLongClick(GalleryAdapter.MyViewHolder vh, int position) {
        // The File is captured at press time, so the dialog deletes that file even if mFiles
        // changes meanwhile.
        final File file = mFiles[position];
        new HDAlertDialogBuilder(this)
                .setMessage("删除这张图片？")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (file.delete()) {
                            // Set only after a deletion succeeds, so the album list reloads only
                            // when something changed.
                            setResult(AlbumDirActivity.CHANGE_FLAH_CODE);
                            mAdapter.resetDependList(listPictures());
                            // An emptied album is dropped by AlbumDirActivity when it reloads.
                            if (mFiles.length == 0) {
                                finish();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the overlay and is consumed; only a second press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIvBig.getVisibility() == View.VISIBLE) {
            mIvBig.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
