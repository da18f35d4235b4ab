/*
 * Builds a news screen inside a given root view: a pull-to-refresh news list topped by an
 * auto-advancing image carousel with dot indicators. The constructor builds the views, then the
 * adapters, and then starts two network requests. Their callbacks move onto the UI thread, change
 * the shared lists in place and notify the adapters. Carousel paging runs on a Handler message
 * that is scheduled after each page selection and removed while the user drags. List paging keeps
 * a page counter that rises on load-more and drops back when that request fails. Tapping a news
 * row or a carousel page opens a web view for that item.
 */
package com.pb.camera.MessageDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.adapter.BannerCarrouselAdapter;
import com.pb.camera.adapter.NewsAdapter;
import com.pb.camera.bean.CarrouselBean;
import com.pb.camera.bean.NewsBean;
import com.pb.camera.more.utils.UIUtils;
import com.pb.camera.view.InterceptViewPager;
import com.pb.camera.view.PointerView;
import com.pb.camera.view.XListView;
import com.pb.camera.webview.WebViewActivity;
import com.pb.camera.work.dr_peng.ChannleWorkInterface;
import com.pb.camera.work.dr_peng.DrPengChannleWork;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class InfoDetail implements XListView.IXListViewListener, ViewPager.OnPageChangeListener {
    private Object dataCarrousel;
    /**
     * 轮播图
     */
    private InterceptViewPager mVPWheel;
    /**
     * 轮播图的adapter
     */
    private BannerCarrouselAdapter mCarrouseladapter;
    /**
     * Holds one PointerView per carousel item, so child i is the dot for carousel item i.
     */
    private LinearLayout mLLIndicator;
    private XListView mXListView;
    /**
     * 新闻适配器
     */
    private NewsAdapter mNewsAdapter;
    /**
     * 新闻数据
     */
    private List<NewsBean.DataBean> mNewsList;
    /**
     * 上下文
     */
    private Activity mActivity;
    /**
     * ListView的头部，容纳轮播图和指示器
     */
    private FrameLayout mFrameLayout;
    /**
     * 软引用
     */
    private SoftReference<Activity> softReference;
    /**
     * mHandler发送的消息类型
     */
    private final int SHOW_NEXT_PAGE = 0;
    /**
     * 请求服务器每页显示的条数
     */
    private final int ROW_COUNT = 5;
    /**
     * 当前展示的页面
     */
    private int mNewsCurrentPage = 1;
    /**
     * 轮播图list
     */
    private List<CarrouselBean.DataBean> mListCarrouse;
    private ImageView noInforImg;
    private View mRootView;

    /**
     * InitView must run before InitData, because InitData puts adapters on the pager and list that
     * InitView creates or looks up.
     */
    public InfoDetail(Activity act, View v) {
        softReference = new SoftReference<Activity>(act);
        mActivity = softReference.get();
        mRootView = v;
        InitView();
        InitData();
    }

    /**
     * 初始化数据
     */
    private void InitData() {
        // Later callbacks only clear and add to these same list objects and then notify the
        // adapters; they never assign new lists.
        mNewsList = new ArrayList<>();
        mListCarrouse = new ArrayList<>();
        mCarrouseladapter = new BannerCarrouselAdapter(mListCarrouse, mActivity);
        mVPWheel.setAdapter(mCarrouseladapter);
        mNewsAdapter = new NewsAdapter(mNewsList, mActivity);
        mXListView.setAdapter(mNewsAdapter);
        getDataCarrousel();
        // The first page uses type 0, so its results are appended to the still-empty news list.
        getNewList(null, 0, ROW_COUNT, mNewsCurrentPage);
    }

    /**
     * 初始化视图
     */
    private void InitView() {
        noInforImg = (ImageView)mRootView.findViewById(R.id.iv_no_information);
        noInforImg.setVisibility(View.GONE);
        mVPWheel = new InterceptViewPager(mActivity);
        mFrameLayout = new FrameLayout(mActivity);
        // The header uses AbsListView layout params because it becomes a list header view, and it
        // is 180dp tall.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                UIUtils.dip2px(mActivity, (float) 180.0));
        mFrameLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mVPWheel.setLayoutParams(params1);
        mFrameLayout.addView(mVPWheel);

        mLLIndicator = new LinearLayout(mActivity);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dots sit bottom-centre over the pager, 20dp above its bottom edge.
        params2.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params2.bottomMargin = UIUtils.dip2px(mActivity, 20f);
        mLLIndicator.setLayoutParams(params2);
        mFrameLayout.addView(mLLIndicator);

        mXListView = (XListView) mRootView.findViewById(R.id.xListView_info);
        initListener();
        // The header is added here, before InitData sets the adapter, which is the order older
        // Android list views require.
        mXListView.addHeaderView(mFrameLayout);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setPullLoadEnable(true);
    }

    /**
     * 初始化轮播图指示器
     */
    private void initIndicator() {
        // Builds one dot per carousel item; all dots are identical, so the downward count does not
        // affect their order.
        for (int i = mListCarrouse.size(); i > 0; i--) {
            PointerView pointerView = new PointerView(mActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(mActivity, 15),
                    UIUtils.dip2px(mActivity, 15));
            pointerView.setLayoutParams(layoutParams);
            pointerView.setBackgroundResource(R.drawable.drawable_circle_selector);
            // The margin is set on the params object already attached to the dot, so it still
            // applies at layout.
            layoutParams.leftMargin = UIUtils.dip2px(mActivity, 10);
            mLLIndicator.addView(pointerView);
        }
        // With no carousel items the whole header is hidden, so the list starts straight with
        // news.
        if (mListCarrouse.size() > 0)
            mLLIndicator.getChildAt(0).setSelected(true);
        else
            mFrameLayout.setVisibility(View.GONE);

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前两项为刷新头和轮播图头部
                if (position >= 2 && position - 2 < mNewsList.size()) {
                    toSeeDetail(mNewsList.get(position - 2).news_title, mNewsList.get(position - 2).news_url);
                }
            }
        });
        mVPWheel.setOnMyClickListener(new InterceptViewPager.MyClickListener() {
            @Override
            public void onClick(int position) {
                // The pager position is reduced modulo the item count, e.g. position 7 with 3
                // items opens item 1; auto-advance only ever increments the page.
                position = position % mListCarrouse.size();
                toSeeDetail(mListCarrouse.get(position).rec_title, mListCarrouse.get(position).rec_url);
            }
        });
        // Page callbacks keep the dots in step and restart the auto-advance timer.
        mVPWheel.addOnPageChangeListener(this);
    }

    /**
     * 去查看详情
     * 
     * @param title
     * @param rec_url
     */
    private void toSeeDetail(String title, String rec_url) {
        // WebViewActivity receives the link under "url" and the heading under "title".
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("url", rec_url);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
    }

    /**
     * 获取InfoDetail布局
     * 
     * @return
     */
    public View getmRootView() {
        return mRootView;
    }

    /**
     * Each SHOW_NEXT_PAGE moves the pager one page forward. The onPageSelected call that follows
     * schedules the next message, so a loop starts from the 4s message sent after the carousel
     * loads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_NEXT_PAGE) {
                if (mActivity.isFinishing()) {
                    return;
                }
                mVPWheel.setCurrentItem(mVPWheel.getCurrentItem() + 1);
            }
            super.handleMessage(msg);
        };
    };

    /**
     * 获取新闻信息
     * 
     * @param schoolId
     * @param type
     * @param rowCount
     * @param currentPage
     */
    public void getNewList(String schoolId, final int type, int rowCount, int currentPage) {
        // Type 0 appends the results (load more); any other type replaces the list (refresh).
        DrPengChannleWork.getNews(schoolId, type, rowCount, currentPage,
                new ChannleWorkInterface<NewsBean>() {

                    @Override
                    public NewsBean onSuccess(final NewsBean newsBean) {

                        // The list, the adapter and the list-view state change only on the UI
                        // thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (type == 0) {// 上拉加载
                                    mNewsList.addAll(newsBean.data);
                                } else {// 下拉刷新
                                    mNewsList.clear();
                                    mNewsList.addAll(newsBean.data);
                                    
                                    
                                }
                                // Both stop calls run whatever the gesture was, which resets
                                // whichever indicator is active.
                                mXListView.stopLoadMore();
                                mXListView.stopRefresh();
                                // 刷新数据
                                mNewsAdapter.notifyDataSetChanged();
                            }
                        });
                        return null;
                    }

                    @Override
                    public void onFailed(String t) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a load-more has advanced the counter. For example, if page
                                // 3 fails, the counter goes back to 2 so the next load-more asks
                                // for 3 again, and it never drops below 1.
                                if (type == 0 && mNewsCurrentPage > 1) {
                                    mNewsCurrentPage--;
                                }
                                mXListView.stopLoadMore();
                                mXListView.stopRefresh();
                            }
                        });
                    }
                });

    }

    /**
     * 调用Interface获取轮播图信息
     */
    public void getDataCarrousel() {
        DrPengChannleWork.getDataCarrousel(1, new ChannleWorkInterface<CarrouselBean>() {

            @Override
            public CarrouselBean onSuccess(final CarrouselBean carrouselBean) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Replaces the carousel items, rebuilds the dots and starts auto-advance
                        // after 4 seconds.
                        mListCarrouse.clear();
                        mListCarrouse.addAll(carrouselBean.data);
                        mCarrouseladapter.notifyDataSetChanged();
                        initIndicator();
                        mHandler.sendEmptyMessageDelayed(SHOW_NEXT_PAGE, 4000);
                    }
                });
                return null;
            }

            @Override
            public void onFailed(final String t) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On failure, the text from the failure callback is shown as a toast.
                        Toast.makeText(mActivity, t, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {// 刷新数据
        // A refresh restarts paging at page 1 and uses type 1, so the list is replaced rather than
        // appended to.
        mNewsCurrentPage = 1;
        getNewList("", 1, ROW_COUNT, 1);
    }

    @Override
    public void onLoadMore() {// 加载更多
        // Load-more needs at least one item, because the last item's news_id is sent as the first
        // argument. The pre-increment raises the counter first, e.g. 1 becomes 2 before the
        // request.
        if (mNewsList == null || mNewsList.size() <= 0)
            return;
        getNewList(mNewsList.get(mNewsList.size() - 1).news_id, 0, ROW_COUNT, ++mNewsCurrentPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the pager reports a user drag, the pending auto-advance is removed; the next
        // onPageSelected schedules a new one.
        if (mVPWheel.isFromUser) {// 如果用户手动滑动
            mHandler.removeMessages(SHOW_NEXT_PAGE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = mLLIndicator.getChildCount() - 1; i >= 0; i--) {
            // A dot is selected only when it matches the position modulo the item count, e.g.
            // position 5 with 3 dots selects dot 2.
            mLLIndicator.getChildAt(i).setSelected(position % mListCarrouse.size() == i);
        }
        // After every page selection, whether automatic or by the user, the next advance is
        // scheduled 3 seconds later.
        mHandler.sendEmptyMessageDelayed(SHOW_NEXT_PAGE, 3000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
