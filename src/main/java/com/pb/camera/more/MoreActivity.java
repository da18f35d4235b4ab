/*
 * Settings screen that shows three setting fragments as tabs over a ViewPager. The launching
 * intent's extras become the arguments of every fragment. Selecting a page calls that fragment's
 * initData and then sets its initing flag. The activity holds the ReceiveTask singleton, exposes
 * it through getReceiveTask, and pauses the task on destroy. setBackGroundDark dims or restores
 * the whole window.
 */
package com.pb.camera.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pb.camera.R;
import com.pb.camera.adapter.SettingFragmentAdapter;
import com.pb.camera.more.detail.BaseSetFragment;
import com.pb.camera.more.detail.DeviceSetFragment;
import com.pb.camera.more.detail.MoveDetectSetFragment;
import com.pb.camera.more.detail.ShowSetFragment;
import com.pb.camera.work.ReceiveTask;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private TabLayout mTabPageIndicator;
    private ViewPager mViewPager;
    private SettingFragmentAdapter mAdapter;
    private List<BaseSetFragment> mListFragment;
    protected static final String TAG = "MoreActivity";
    private ReceiveTask mReceiveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is added, because Android throws if a window feature is
        // requested after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        mReceiveTask = ReceiveTask.getDefault();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 顶部指示器
        mTabPageIndicator = (TabLayout) findViewById(R.id.indicator_setPager);
        // viewPager
        mViewPager = (ViewPager) findViewById(R.id.pager_setFragment);
        // fragment 适配器
        mAdapter = new SettingFragmentAdapter(getSupportFragmentManager(), this);
        // fragment 集合
        mListFragment = new ArrayList<>();
        // 移动侦测设置 fragment
        mListFragment.add(new MoveDetectSetFragment());
        // 设备设置 fragment
        mListFragment.add(new DeviceSetFragment());
        // 显示设置 fragment
        mListFragment.add(new ShowSetFragment());

        // If the intent has no extras, getExtras returns null and every fragment receives null
        // arguments.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The same extras Bundle object is handed to all three fragments.
        for (BaseSetFragment baseSetFragment : mListFragment){
            baseSetFragment.setArguments(extras);
        }

        mAdapter.setListFragment(mListFragment);
        // The limit equals the page count (3), so once created every page stays alive and none is
        // torn down when swiping.
        mViewPager.setOffscreenPageLimit(mListFragment.size() );
        mViewPager.setAdapter(mAdapter);
        // Builds the tabs from the adapter's pages, so this runs after setAdapter.
        mTabPageIndicator.setupWithViewPager(mViewPager);
        // 设置选中监听
        mViewPager.addOnPageChangeListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.more);
    }

    public ReceiveTask getReceiveTask() {
        return mReceiveTask;
    }

    /**
     * This signature matches the android:onClick layout-attribute convention.
     */
    public void finishActivity(View v){
        finish();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes mListFragment directly, which works because the adapter was given
        // this same list in this order. initData runs on every selection, including revisits, and
        // it runs before the flag is set.
        mListFragment.get(position).initData();
        mListFragment.get(position).setIsIniting(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        // Pauses the task obtained from ReceiveTask.getDefault() before the activity is destroyed.
        ReceiveTask.getDefault().pauseTask();
        super.onDestroy();
    }

    public void setBackGroundDark(boolean isDark){
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // An alpha of 0.7 renders the window at 70% opacity while dark; 1.0 restores full opacity.
        layoutParams.alpha = isDark ? 0.7F : 1.0F;
        getWindow().setAttributes(layoutParams);
    }
}
