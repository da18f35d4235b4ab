/*
 * Lists the camera photo albums. Each subdirectory from ControlPhotos.getAllChildPath whose name
 * is 20 characters long is shown in a swipeable list with a device alias and its file count.
 * Aliases come from a map keyed by the upper-cased device id, filled from all camera devices, the
 * shared room's cameras and the spDeviceName preferences, with a server lookup in getView as the
 * last resort. Tapping a row opens AlbumDirActivity for that folder, and a long press or the row's
 * delete button asks before removing the folder from disk and list. When AlbumDirActivity returns
 * result code 255, initData rebuilds the list and adapter.
 */
package com.pb.camera.MyDetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.bean.Equipment;
import com.pb.camera.bean.Room;
import com.pb.camera.roommanager.GlobalRoomDeviceManager;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.utils.FileUtils;
import com.pb.camera.utils.Logger;
import com.pb.camera.view.CustomSwipeListView;
import com.pb.camera.view.HDAlertDialogBuilder;
import com.pb.camera.view.SwipeItemView;
import com.pb.camera.work.ControlPhotos;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraAlbumActivity extends AppCompatActivity {
    public static final String CHANGE_FLAG = "changeflag";
    private static final int CHANGE_FLAG_CODE = 255;
    private static final String TAG = "CameraAlbumActivity";

    private Toolbar mToolbar;

    private CustomSwipeListView mLvCam;
    private ArrayList<File> albumDirs;
    private SharedPreferences mSharedPreferences;
    private Map<String, String> devMap;

    /**
     * The row last slid open. Opening a different row shrinks it, so only one row shows its delete
     * button.
     */
    private SwipeItemView mLastswipeItemViewWithStatusOn;
    private CamAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_camera_album);

        TextView title = (TextView) findViewById(R.id.tv_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_title);
        title.setText(R.string.camera_alumb_list);
        mLvCam = (CustomSwipeListView) findViewById(R.id.rv_cam);
         /*添加点击相册监听事件*/
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvCam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = albumDirs.get(position).getAbsolutePath();
                Intent intent = new Intent(CameraAlbumActivity.this, AlbumDirActivity.class);
                // The folder is passed as a File extra with request code CHANGE_FLAG_CODE, so
                // onActivityResult can recognise this return.
                intent.putExtra("allAlbumDirPath", new File(path));
                startActivityForResult(intent,CHANGE_FLAG_CODE);
            }
        });
        mLvCam.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onDeleteAction(position);
                // Returning true consumes the long press, so it does not also fire the item click.
                return true;
            }
        });
    }

    private void initData() {
        // Every load starts from a fresh list. A null array from getAllChildPath leaves it empty.
        albumDirs = new ArrayList<File>();
        //1.获取全部的子目录
        File[] files = ControlPhotos.getAllChildPath();
        if (files != null) {
            albumDirs.clear();
            albumDirs.addAll(Arrays.asList(files));
        }

        //2.拿到设备的别名,uuid/别名
        devMap = new HashMap<>();
        for (Equipment equipment : GlobalRoomDeviceManager.getInstance().getmAllCameraDeivices()) {
            String uuid = equipment.getDids().toUpperCase();
            devMap.put(uuid, equipment.getDalias());
        }
        // Shared-room cameras are added after all other cameras, so for the same id their alias
        // replaces the earlier one.
        RoomDeviceManager roomDeviceManager = GlobalRoomDeviceManager.getInstance().getDeviceManager(Room.share_room_id);
        if (roomDeviceManager != null) {
            List<Equipment> listShare = roomDeviceManager.getmCameraDevices();
            for (Equipment equipment : listShare) {
                String uuid = equipment.getDids().toUpperCase();
                devMap.put(uuid, equipment.getDalias());
            }
        }
        for (int count = 0; count < albumDirs.size(); count++) {
            String uuid = albumDirs.get(count).getName().toUpperCase();
            // Only folders whose name has exactly 20 characters are kept. The upper-cased name is
            // the key into devMap, matching how its keys were built.
            if (uuid.length() != 20) {
                albumDirs.remove(count);
                // stay on this index, the next entry has shifted into it
                count--;
            } else {
                // Folders without a known alias take the name saved under their id in
                // spDeviceName; with none saved, getView asks the server (QryDevDetail).
                if (!devMap.containsKey(uuid)) {
                    SharedPreferences sharedPreferences = getSharedPreferences("spDeviceName",
                            MODE_PRIVATE);
                    // The preference is read under the folder's own name, not the upper-cased one,
                    // and may be null. A null is still put into devMap, and getView treats a null
                    // alias as unknown.
                    devMap.put(uuid, sharedPreferences.getString(albumDirs.get(count).getName(), null));
                    // mAdapter is null on the first load. On a reload from onActivityResult it is
                    // the old adapter, which is replaced just below.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        mAdapter = new CamAdapter();
        mLvCam.setAdapter(mAdapter);
    }

    private void onDeleteAction(final int position) {
        HDAlertDialogBuilder builder = new HDAlertDialogBuilder(this);
        builder.setMessage(R.string.delete_alumb_hint)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position was fixed when the dialog opened. The row is removed only if
                        // deleteDic reports success, so a failed delete leaves the list unchanged.
                        boolean result = FileUtils.deleteDic(albumDirs.get(position));
                        if (result) {
                            albumDirs.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                        Logger.d(TAG, "delete album is" + result);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    class CamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads albumDirs directly. The click handlers also index albumDirs
            // themselves rather than calling getItem or getItemId.
            return albumDirs == null ? 0 : albumDirs.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are reused. A new SwipeItemView with its inflated content and ViewHolder is
            // built only when convertView is null; otherwise the holder comes from the tag.
            SwipeItemView swipeItemView = (SwipeItemView) convertView;
            if (swipeItemView == null) {
                swipeItemView = new SwipeItemView(CameraAlbumActivity.this);
                View view = View.inflate(getBaseContext(), R.layout.item_cam_album, null);
                swipeItemView.setContentView(view);

                viewHolder = new ViewHolder();

                viewHolder.mTvCamName = (TextView) view.findViewById(R.id.tv_camera_name);
                viewHolder.mTvCount = (TextView) view.findViewById(R.id.tv_photo_count);

                viewHolder.mDeleteView = (TextView) swipeItemView.findViewById(R.id.delete);
                swipeItemView.setTag(viewHolder);

                swipeItemView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                    @Override
                    public void onSlide(View view, int status) {
                        // Shrinks the previously opened row when a different one slides, keeping
                        // at most one row open.
                        if (mLastswipeItemViewWithStatusOn != null && mLastswipeItemViewWithStatusOn != view) {
                            mLastswipeItemViewWithStatusOn.shrink();
                        }
                        // 2: item slid open
                        if (status == 2) {
                            mLastswipeItemViewWithStatusOn = (SwipeItemView) view;
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder) swipeItemView.getTag();
            }
            // Closes the list's focused row whenever a row is bound.
            if (CustomSwipeListView.mFocusedItemView != null) {
                CustomSwipeListView.mFocusedItemView.shrink();
            }
            // The delete listener is set on every bind, not only at creation, so it uses this
            // call's position even for a reused row.
            viewHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteAction(position);
                }
            });
            // 设置相册名称
            String name = devMap.get(albumDirs.get(position).getName().toUpperCase());
            // With no alias, the upper-cased id is shown at once and the server is asked for the
            // device details.
            if (name == null) {
                name = albumDirs.get(position).getName().toUpperCase();
                final String finalName = name;
                final ViewHolder holder = viewHolder;
                DrPengChannleWork.getEquipmentInfo(name, new ChannleWorkInterface<Equipment>() {
                    @Override
                    public Equipment onSuccess(final Equipment equipment) {
                        if (equipment != null && equipment.getDids() != null) {
                            if (equipment != null && equipment.getDids().equals(finalName))
                                // the answer comes on the HTTP thread; the label is set on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The label changes only if it still shows this id, since
                                        // the row may have been reused for another album while the
                                        // request was out.
                                        if (finalName.equals(holder.mTvCamName.getText().toString())) {
                                            holder.mTvCamName.setText(equipment.getDalias());
                                        }
                                    }
                                });
                        }
                        return null;
                    }

                    @Override
                    public void onFailed(String t) {

                    }
                });
            }
            // Shows the number of entries listFiles returns followed by the album_count text. For
            // example, 12 files gives "12" plus that text.
            viewHolder.mTvCount.setText(albumDirs.get(position).listFiles().length + getResources().getString(R.string.album_count));
            viewHolder.mTvCamName.setText(name);
            return swipeItemView;
        }

        public class ViewHolder {
            public TextView mTvCamName, mTvCount;
            public TextView mDeleteView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from AlbumDirActivity with result code 255 reloads the folders and
        // aliases; any other return leaves the list as it is.
        if(requestCode == CHANGE_FLAG_CODE && resultCode == CHANGE_FLAG_CODE){
            initData();
        }
    }
}
