/*
 * Fills a list with one row per environment-control device of a room, or with a single placeholder
 * row when the room has none. Each device row shows sensor readings, online state and the current
 * city's weather. Any value not yet cached is requested through EnvironmentModule and stored in a
 * map keyed by the device dids, or in one city object shared by all rows. The adapter is then
 * refreshed on the UI thread, and the next bind reads the cache. One click listener serves the
 * rows and a reused "more" dialog, whose actions apply to the row saved in mMorePosition; myNotifi
 * drops the caches to force a refetch, and resetRoomDeviceManager rebuilds the device list for a
 * new room.
 */
package com.pb.camera.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.camera.EnvironmentEquipmentManagerActivity;
import com.pb.camera.R;
import com.pb.camera.application.App;
import com.pb.camera.bean.AllEnvironment;
import com.pb.camera.bean.CityInfo;
import com.pb.camera.bean.EnvironmentData;
import com.pb.camera.bean.Equipment;
import com.pb.camera.environment.GateawayNetSettingActivity;
import com.pb.camera.fragment.DialogFragment.EnvironmentMoreDailogFragment;
import com.pb.camera.mvp.environment.EnvironmentModule;
import com.pb.camera.roommanager.RoomDeviceManager;
import com.pb.camera.roommode.object.DeviceType;
import com.pb.camera.utils.BitmapLruCache;
import com.pb.camera.utils.Constants;
import com.pb.camera.utils.EnvironemntDataUtils;
import com.pb.camera.utils.EnvironmentInfoViewUtils;
import com.pb.camera.utils.JsonAnalyle;
import com.pb.camera.utils.LocationUtils;
import com.pb.camera.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class EnvironementPictureListViewAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * 没有初始化过，就置为0，作为状态
     */
    public static final int Equipment_NoInitial = 0;
    /**
     * 在线，置为1
     */
    public static final int Equipment_OnLine = 1;

    /**
     * 离线，置为2
     */
    public static final int Equipment_OffLine = 2;
    /**
     * 获取设备状态，正在刷新
     */
    public static final int Equipment_Flushing = Equipment_OnLine + Equipment_OffLine;
    /**
     * 所有的环境设备
     */
    private List<Equipment> mGateEquipmets;
    /**
     * 存放各设备的在线状态
     */
    private Hashtable<String, Integer> mOnLineTable;
    /**
     * 环境数据Map
     */
    private HashMap<String, EnvironmentData> mDataMap;
    /**
     * 布局Fragement
     */
    private FragmentManager mFragmentManager;
    /**
     * 创建View
     */
    private LayoutInflater mInfalter;
    /**
     * 房间设备管理
     */
    private RoomDeviceManager mRdm;
    /**
     * Activity
     */
    private Activity ac;

    /**
     * Performs every network request of this adapter; results come back through callbacks that
     * store into the maps above and then refresh the list.
     */
    private EnvironmentModule mModule;

    /**
     * 当前城市数据
     */
    private CityInfo mCurrentCityInfo;

    /**
     * Shared cache that holds the scaled background bitmap under the key "environment", so the
     * image is decoded only when that key is missing.
     */
    private BitmapLruCache bitmapLruCache;


    /**
     * One dialog instance is created here and reused for every row; its buttons report back to
     * this adapter's onClick.
     */
    private EnvironmentMoreDailogFragment mMoreDailogFragment;

    /**
     * Row index saved when a "more" icon is tapped. The dialog's delete, network and manager
     * actions read the device from this index.
     */
    private int mMorePosition;

    /**
     * The online table is seeded with 0 for each device found, meaning "not fetched yet". With a
     * null manager the list stays empty and only the placeholder row is shown.
     */
    public EnvironementPictureListViewAdapter(RoomDeviceManager rdm, Activity ac, FragmentManager fragmentManager) {
        mRdm = rdm;
        this.ac = ac;
        bitmapLruCache = BitmapLruCache.getDefaultBitmapLruCache(ac);
        mInfalter = ac.getLayoutInflater();
        mFragmentManager = fragmentManager;
        mGateEquipmets = new ArrayList<>();
        mOnLineTable = new Hashtable<>();
        mDataMap = new HashMap<>();
        mMoreDailogFragment = new EnvironmentMoreDailogFragment();
        mMoreDailogFragment.setOnClickListener(this);
        mModule = new EnvironmentModule();
        if (rdm != null) {
            getGateEuqipment();
            for (Equipment eqipment : mGateEquipmets) {
                mOnLineTable.put(eqipment.getDids(), 0);
            }
        }

    }


    @Override
    public int getCount() {

        // Reports one row even when there are no devices, so the placeholder image can be shown;
        // for example 0 devices give 1 row and 3 devices give 3 rows.
        return mGateEquipmets.size() == 0 ? 1 : mGateEquipmets.size();
    }


    @Override
    public Object getItem(int position) {
        return mGateEquipmets.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the view-holder pattern: views are looked up and listeners attached once at
        // inflation, and recycled views reuse the holder stored in their tag.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInfalter.inflate(R.layout.environment_listview_adapter, parent, false);

            //设置home的控件
            holder.mRoomOutInfo = convertView.findViewById(R.id.environment_outroom);
            holder.mTmpQualityTextView = (TextView) convertView.findViewById(R.id.environment_tmp_quality);
            holder.mImageViewSrc = (ImageView) convertView.findViewById(R.id.environemnt_bg);
            holder.mEquipmentNameTextView = (TextView) convertView.findViewById(R.id.camera_listview_camera_name);
            holder.mOnLineTextView = (TextView) convertView.findViewById(R.id.camera_listview_text_online);
            holder.mPmTextView = (TextView) convertView.findViewById(R.id.environment_pm);
            holder.mVocTextView = (TextView) convertView.findViewById(R.id.environment_voc);
            holder.mWetTextView = (TextView) convertView.findViewById(R.id.environment_wet);
            holder.mPmQualityTextView = (TextView) convertView.findViewById(R.id.environment_pm_quality);
            holder.mWetQualityTextView = (TextView) convertView.findViewById(R.id.environment_wet_quality);
            holder.mTmpTextView = (TextView) convertView.findViewById(R.id.environment_tmp);
            holder.mMoreImageView = (ImageView) convertView.findViewById(R.id.environment_image_more);
            holder.mSunshineTextView = (TextView) convertView.findViewById(R.id.environment_sunshine);
            holder.mCityInfoTextView = (TextView) convertView.findViewById(R.id.environment_city_info);
            holder.mCityTextView = (TextView) convertView.findViewById(R.id.environment_city);
            holder.mNoEquipmentImageView = (ImageView) convertView.findViewById(R.id.no_camera);
            holder.mContainerView = convertView.findViewById(R.id.environment_container);
            //设置监听
            holder.mImageViewSrc.setOnClickListener(this);
            // The more icon carries its holder as tag so onClick can read the holder's current
            // mPosition rather than a position fixed at inflation.
            holder.mMoreImageView.setTag(holder);
            holder.mMoreImageView.setOnClickListener(this);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled view can appear at a different position than the
        // one it was inflated for.
        holder.mPosition = position;
        // The placeholder case returns true and skips the device binding below, which would
        // otherwise index an empty device list.
        if (!handleDisplayType(position, holder)) {
            setImageBg(holder);
            Equipment equipment = mGateEquipmets.get(position);
            holder.mEquipmentNameTextView.setText(equipment.getDalias());
            setEnvironemntData(holder, mGateEquipmets.get(position));
            isOnLine(equipment, holder);
            getCurrentCityInfo(holder);
        }
        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 0 is the placeholder and 1 a device row. Both use the same layout and differ only
        // in which child is visible, so a recycled view can serve either type.
        return (mRdm == null || mGateEquipmets.size() == 0) ? 0 : 1;
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // One listener serves the rows, the background image, the "more" icon and the dialog
        // buttons, and dispatches by view id. The dialog actions use the row whose "more" icon was
        // tapped; the detail page uses the first device (index 0).
        switch (v.getId()) {
            case R.id.environment_manager_net_set:
                // For the network and manager actions the dialog is dismissed before the new
                // screen is started, while delete sends its request first and dismisses
                // afterwards.
                mMoreDailogFragment.dismissAllowingStateLoss();
                onDialogNetSetClick();
                break;
            case R.id.environment_manager_delete:
                onDialogDeleteClick();
                mMoreDailogFragment.dismissAllowingStateLoss();
                break;
            case R.id.environment_manager_more:
                mMoreDailogFragment.dismissAllowingStateLoss();
                Bundle bundle = new Bundle();
                Equipment equipment = mGateEquipmets.get(mMorePosition);
                // Passes the cached status code (0, 1 or 2) of the tapped row's device to the
                // manager screen.
                Integer onLineState = mOnLineTable.get(equipment.getDids());
                bundle.putInt("onLine", onLineState == null ? Equipment_NoInitial : onLineState);
                bundle.putParcelable("equipment", equipment);
                Intent in = new Intent(ac, EnvironmentEquipmentManagerActivity.class);
                in.putExtras(bundle);
                ac.startActivity(in);
                break;
            case R.id.environemnt_bg:
                Intent intent = new Intent(ac, WebViewActivity.class);
                Bundle bundle1 = new Bundle();
                Equipment equipment1 = mGateEquipmets.get(0);
                String url = Constants.getEquipmentDetailInfoUrl(LocationUtils.getInstance().getCity(), equipment1.getDids());
                bundle1.putString("url", url);
                bundle1.putString("title", "environment");
                intent.putExtras(bundle1);
                ac.startActivity(intent);
                break;
            case R.id.environment_image_more:
                mMorePosition = ((ViewHolder) v.getTag()).mPosition;
                // show() on a dialog fragment that is already added throws IllegalStateException,
                // so a quick second tap would crash without this check.
                if (!mMoreDailogFragment.isAdded()) {
                    mMoreDailogFragment.show(mFragmentManager, "MoreDailogFragment");
                }
                break;
        }
    }

    /**
     * Forces fresh data: with online states, readings and city info all cleared, the next bind of
     * each row issues new requests. The refresh goes through the UI thread.
     */
    public void myNotifi() {
        mOnLineTable.clear();
        mDataMap.clear();
        mCurrentCityInfo = null;
        notifiInUi();
    }


    /**
     * Replaces the room, rebuilds the device list and clears the online states, but keeps the
     * readings cached under dids. Unlike myNotifi it refreshes the list on the calling thread.
     */
    public void resetRoomDeviceManager(RoomDeviceManager rdm) {
        mRdm = rdm;
        mOnLineTable.clear();
        getGateEuqipment();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        /**
         * Position of the row this holder is currently bound to; it is updated by getView on every
         * bind.
         */
        public int mPosition;
        /**
         * 呈现出一个相应的环境
         */
        public ImageView mImageViewSrc;
        /**
         * 有效的数据
         */
        public TextView mTmpTextView;
        public TextView mSunshineTextView;

        public TextView mTmpQualityTextView;
        public TextView mWetQualityTextView;
        public TextView mPmQualityTextView;
        public TextView mPmTextView;
        public TextView mVocTextView;
        public TextView mWetTextView;

        public TextView mCityInfoTextView;

        public TextView mCityTextView;
        /**
         * 在线情况
         */
        public TextView mOnLineTextView;

        /**
         * 设备名称
         */
        public TextView mEquipmentNameTextView;
        /**
         * 更多页面
         */
        public ImageView mMoreImageView;

        public ImageView mNoEquipmentImageView;

        public View mContainerView;
        /**
         * 室外信息
         */
        public View mRoomOutInfo;

    }


    // //////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////私有方法///////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取环境设备
     */
    private void getGateEuqipment() {
        // Cleared first so that repeated calls from the constructor and resetRoomDeviceManager do
        // not add the same devices twice.
        mGateEquipmets.clear();
        for (Equipment equipment : mRdm.getmOtherDevices()) {
            // Only devices whose type code passes the environment-control check are kept; the
            // room's other devices are ignored.
            if (DeviceType.isEnvironmentEnvironmentControl(equipment.getDtypes())) {
                mGateEquipmets.add(equipment);
                Log.i("123", "环境设备" + equipment.getDids() + equipment.getDalias());
            }
        }
    }

    /**
     * 情况不同显示相应的数据
     *
     * @param position
     * @param holder
     */
    private boolean handleDisplayType(int position, ViewHolder holder) {
        boolean isOK = false;
        // Type 0 covers both a null room manager and an empty device list, and in both cases only
        // the "no device" image is made visible.
        if (getItemViewType(position) == 0) {
            holder.mNoEquipmentImageView.setVisibility(View.VISIBLE);
            holder.mContainerView.setVisibility(View.GONE);

            Log.i("123", "没有设备的时候");
            isOK = true;
        } else {
            holder.mNoEquipmentImageView.setVisibility(View.GONE);
            holder.mContainerView.setVisibility(View.VISIBLE);
        }
        return isOK;
    }

    /**
     * 获取环境数据
     *
     * @param holder
     * @param equipment
     */
    private void setEnvironemntData(final ViewHolder holder, final Equipment equipment) {
        // With cached data the row is filled directly; without it a request is sent, and its
        // success stores the data and refreshes the list, so the next bind takes this cached
        // branch.
        final EnvironmentData environmentData = mDataMap.get(equipment.getDids());
        if (environmentData != null) {
            // Each reading becomes integer text plus a unit: "°" for temperature, "ug/m³" for PM,
            // "%" for humidity and "XL" for light.
            holder.mTmpTextView.setText(EnvironemntDataUtils.getIntString(environmentData.getVal_tmp()) + "°");
            holder.mPmTextView.setText(EnvironemntDataUtils.getIntString(environmentData.val_pm) + "ug/m³");
            holder.mWetTextView.setText(EnvironemntDataUtils.getIntString(environmentData.getVal_hum()) + "%");
            holder.mSunshineTextView.setText(EnvironemntDataUtils.getIntString(environmentData.val_lit) + "XL");

            String pmqu = EnvironemntDataUtils.getPmQuality(environmentData.val_pm);
            String humQu = EnvironemntDataUtils.getHumQuality(environmentData.val_hum);
            String temQu = EnvironemntDataUtils.getTmpQuality(environmentData.val_tmp);
            holder.mWetQualityTextView.setText(humQu);
            holder.mPmQualityTextView.setText(pmqu);
            holder.mTmpQualityTextView.setText(temQu);

            // Text colours use the same raw values as the quality labels above, so a reading's
            // label and colour follow the same value.
            holder.mPmTextView.setTextColor(EnvironemntDataUtils.getPmColor(environmentData.val_pm));
            holder.mWetTextView.setTextColor(EnvironemntDataUtils.getHumColor(environmentData.val_hum));
            holder.mTmpTextView.setTextColor(EnvironemntDataUtils.getTmpColor(environmentData.val_tmp));
        } else {
            //获取数据
            mModule.getEnvironmentData(equipment.getDids(), equipment.getDtypes(), new EnvironmentModule.OnGetEnvironmentDate() {
                @Override
                public void onSucess(EnvironmentData environmentData) {
                    if (environmentData != null) {
                        // The data is stored before the refresh is posted, so the rebind reads it
                        // from the map.
                        mDataMap.put(equipment.getDids(), environmentData);
                        // An external listener, if one is registered, gets the same data, so
                        // another view can update as well as this list.
                        if (EnvironmentInfoViewUtils.getInstance().getRefreshEquipmentInfoListener() != null) {
                            EnvironmentInfoViewUtils.getInstance().getRefreshEquipmentInfoListener().onRefresh(environmentData);
                        }
                        notifiInUi();
                    }
                }

                @Override
                public void onErrcode(String errcode) {

                }

                @Override
                public void onFail(Exception e, String msg) {

                }
            });

        }

    }

    /**
     * 在线状态
     */
    private void isOnLine(final Equipment equipment, final ViewHolder holder) {
        if (mRdm != null) {
            Integer onLine = mOnLineTable.get(equipment.getDids());
            // null or 0 means the state is not known yet, so it is requested. The text is cleared
            // until a state of 1 or 2 is cached.
            if (onLine == null || onLine == 0) {//去获取是否在线
                holder.mOnLineTextView.setText("");
                // The request returns every environment device of the room (by gids), but only the
                // entry whose dids matches this row's device is stored.
                mModule.getEnvironmentDevice(App.getInstance().getUserId_2(), mRdm.getmRoom().getGids(), new EnvironmentModule.OnGetEnvironemntDevice() {
                    @Override
                    public void onSucess(AllEnvironment allEnvironment) {
                        if (allEnvironment != null && allEnvironment.getData() != null) {
                            for (Equipment e : allEnvironment.getData()) {
                                if (equipment.getDids().equals(e.getDids())) {
                                    String state = e.getDevState();
                                    //在线的
                                    if ("1".equals(state)) {
                                        mOnLineTable.put(equipment.getDids(), Equipment_OnLine);
                                    } else {//离线的
                                        mOnLineTable.put(equipment.getDids(), Equipment_OffLine);
                                    }
                                    // Notifies once per matching entry; the rebind then finds 1 or
                                    // 2 in the table and shows the status text instead of starting
                                    // a new request.
                                    notifiInUi();
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrcode(String errcode) {

                    }

                    @Override
                    public void onFail(Exception e, String msg) {

                    }
                });
            } else {
                // Integer onLine is unboxed for these comparisons; a stored value other than 1 or
                // 2 leaves the text as it was.
                if (onLine == Equipment_OnLine) {//在线的
                    holder.mOnLineTextView.setText("在线");
                } else if (onLine == Equipment_OffLine) {
                    holder.mOnLineTextView.setText("离线");
                }
            }
        }
    }

    /**
     * 获取城市信息
     *
     * @param holder
     */
    private void getCurrentCityInfo(final ViewHolder holder) {
        final String city = LocationUtils.getInstance().getCity();
        // With no known city nothing in the city area is changed, so a recycled row keeps the city
        // text of its earlier bind.
        if (!TextUtils.isEmpty(city)) {
            holder.mCityTextView.setText(city);
            if (mCurrentCityInfo == null) {
                // Until the shared city info arrives only the city name is shown. Every device row
                // bound before then sends its own request, and the first success fills the shared
                // field.
                mModule.getCurrentCityData(App.getInstance().getUserId_2(), city, new EnvironmentModule.OnGetCityInfo() {
                    @Override
                    public void onSucess(final CityInfo currentCityInfo) {
                        if (currentCityInfo != null) {
                            mCurrentCityInfo = currentCityInfo;
                            notifiInUi();
                        }
                    }

                    @Override
                    public void onErrcode(String errcode) {

                    }

                    @Override
                    public void onFail(Exception e, String msg) {

                    }
                });
            } else {
                //设置地址
                holder.mCityTextView.setText(city + mCurrentCityInfo.data.tmp + " ℃");
                //处理室外显示
                handleDisplayCityInfo(holder);
            }
        }
    }

    /**
     * 处理显示的信息，包括显示哪个格式
     *
     * @param holder
     */
    private void handleDisplayCityInfo(ViewHolder holder) {
        if (mCurrentCityInfo != null) {
            CityInfo.CurrentCityInfo currentCityInfo = mCurrentCityInfo.data;
            if (currentCityInfo != null) {
                holder.mRoomOutInfo.setVisibility(View.VISIBLE);
                int pmSize = currentCityInfo.pm25.length();
                int humSize = currentCityInfo.hum.length();
                // The layout is pm25, a line break, then a "*" placeholder and the humidity with
                // "%"; the placeholder is where the humidity icon is drawn.
                String outcome = currentCityInfo.pm25 + "\r\n*" + currentCityInfo.hum + "%";
                //处理spannablestring
                int imagePos = pmSize + 2;

                Drawable drawable = ContextCompat.getDrawable(ac, R.drawable.environemnt_hum);
                // An ImageSpan draws the drawable within its bounds, and a drawable's bounds start
                // empty, so without this the icon would take no space.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                SpannableString spannableString = new SpannableString(outcome);
                // Covers exactly the "*" character [imagePos, imagePos + 1), so that one character
                // is drawn as the icon and the text around it is unchanged.
                spannableString.setSpan(imageSpan, imagePos, imagePos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mCityInfoTextView.setText(spannableString);
            } else {
                // INVISIBLE rather than GONE keeps the outdoor area's space, so the row's height
                // stays the same when the city data has no current block.
                holder.mRoomOutInfo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置图片背景
     */
    private void setImageBg(ViewHolder holder) {
        // All rows share one cached bitmap; decoding and scaling happen only when the cache has no
        // entry under "environment".
        Bitmap bitmap = bitmapLruCache.get("environment");
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(ac.getResources(), R.drawable.environemntbg);
            int with = App.getInstance().getWindowWidht();
            // 16:9 height from the screen width with integer division, e.g. width 1080 gives 1080
            // * 9 / 16 = 607.
            int heigth = with * 9 / 16;
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, with, heigth, false);
            bitmapLruCache.put("environment", scaleBitmap);
            holder.mImageViewSrc.setImageBitmap(scaleBitmap);
            // The full-size decoded bitmap is released once the scaled copy exists; the scaled
            // copy is both cached and shown.
            bitmap.recycle();
        } else {
            holder.mImageViewSrc.setImageBitmap(bitmap);
        }

    }


    /**
     * 在UI线程中提示信息并执行runnable
     */
    private void runInUi(String info, Runnable r) {
        // Posting to the UI thread lets network callbacks call this from any thread. An exception
        // thrown while posting is caught and ignored.
        try {
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty info shows no toast, which lets notifiInUi use this only to
                    // run its runnable.
                    if (!TextUtils.isEmpty(info)) {
                        Toast.makeText(ac, info, Toast.LENGTH_SHORT).show();
                    }
                    if (r != null) {
                        r.run();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Every network callback in this adapter refreshes the list through here, because
     * notifyDataSetChanged must run on the UI thread.
     */
    private void notifiInUi() {
        runInUi(null, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    private void onDialogDeleteClick() {
        // Deletes the device of the tapped row and reports the outcome only as a toast. An error
        // code is turned into a message by JsonAnalyle.
        mModule.deleteEnvironmentDevice(App.getInstance().getUserId_2(), mGateEquipmets.get(mMorePosition), new EnvironmentModule.OnEnvironmentDeviceOpera() {
            @Override
            public void onSucess() {
                runInUi("删除成功", null);
            }

            @Override
            public void onErrcode(String errcode) {
                // The server error code is turned into display text before it is shown as a toast
                // on the UI thread.
                String msg = JsonAnalyle.getErrMsg(errcode);
                runInUi(msg, null);
            }

            @Override
            public void onFail(Exception e, String msg) {

            }
        });
    }


    /**
     * Opens the network settings for the tapped row's device and passes its dids under GATEID.
     */
    private void onDialogNetSetClick() {
        Bundle bundle = new Bundle();
        // The device is looked up by the saved row index and its dids is passed to the next screen
        // under the GATEID key.
        Equipment equipment = mGateEquipmets.get(mMorePosition);
        bundle.putString(GateawayNetSettingActivity.GATEID, equipment.getDids());
        Intent in = new Intent(ac, GateawayNetSettingActivity.class);
        in.putExtras(bundle);
        ac.startActivity(in);
    }


}
