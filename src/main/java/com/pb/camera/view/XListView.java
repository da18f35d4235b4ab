/*
 * Adds pull gestures to a ListView. onTouchEvent turns each move's raw-Y delta, divided by
 * OFFSET_RATIO, into the header's height or the footer content's bottom margin. On release it
 * compares those sizes with thresholds and may start a refresh or a load-more through
 * IXListViewListener. The header and the footer each show a three-state hint (normal, ready,
 * loading) and each has a ValueAnimator that springs its size back. The caller ends each operation
 * with stopRefresh or stopLoadMore; until then mPullRefreshing or mPullLoading blocks a second
 * start. The footer joins the list only in setAdapter, and pull-to-load stays off until
 * setPullLoadEnable(true).
 */
package com.pb.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-down-to-refresh and pull-up-to-load-more. Its refresh header is always the
 * first row (position 0); the load-more footer is added after the caller's footers when the
 * adapter is set.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * A pull moves the header or footer by the finger's distance divided by this.
     */
    private static final float OFFSET_RATIO = 1.8f;
    /**
     * Pulling the footer up by more than this many dp loads more on release.
     */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int SCROLL_DURATION = 400;

    private IXListViewListener mListViewListener;
    /**
     * -1 means no gesture is being tracked; it is reset on up or cancel so the next gesture
     * measures from its own first event.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Full header content height in pixels; pulling past it arms a refresh, and a running refresh
     * holds the header at this height.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    private LinearLayout mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Makes sure the footer is added only once, however often setAdapter is called.
     */
    private boolean mIsFooterReady;
    /**
     * Pixel value of PULL_LOAD_MORE_DELTA_DP.
     */
    private int mPullLoadMoreDelta;

    private ValueAnimator mHeaderAnimator;
    private ValueAnimator mFooterAnimator;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mHeaderHeight = dp(HEADER_HEIGHT_DP);
        mPullLoadMoreDelta = dp(PULL_LOAD_MORE_DELTA_DP);

        // Header: a container whose height is the pulled distance, showing the bottom of a
        // fixed-height content.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(INVISIBLE);
        headerContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(30), dp(30)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mHeaderHint = newText(context, 15);
        mHeaderTime = newText(context, 12);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = dp(10);
        headerContent.addView(texts, textsParams);
        mHeaderContent = headerContent;
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // The header starts at height 0, so it stays hidden until it is pulled or
        // performPullRefresh opens it.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        // Added in the constructor, so it comes before any header the caller adds; the false
        // argument makes it unselectable.
        addHeaderView(mHeaderView, null, false);

        // Footer: its content's bottom margin is the distance pulled up.
        mFooterView = new LinearLayout(context);
        LinearLayout footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, dp(10), 0, dp(10));
        mFooterProgress = new ProgressBar(context);
        // GONE rather than INVISIBLE, so the hint centres on its own when nothing is loading.
        mFooterProgress.setVisibility(GONE);
        footerContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        mFooterHint = newText(context, 15);
        footerContent.addView(mFooterHint);
        mFooterContent = footerContent;
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setFooterState(STATE_NORMAL);
        // With its only child gone, the footer row takes no height until setPullLoadEnable(true).
        mFooterContent.setVisibility(GONE);
    }

    private TextView newText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(Color.parseColor("#FF666666"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel; for example, 50 dp at density 2.75 gives 137.5 + 0.5, which
        // is 138.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after any footer the caller added before.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // Added once and unselectable; it follows any footers the caller added before the
            // first setAdapter.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the content is hidden. The header is not resized while the option is off, because
        // onTouchEvent and performPullRefresh check mEnablePullRefresh.
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(GONE);
            mFooterView.setOnClickListener(null);
        } else {
            // Clears any unfinished load so re-enabling starts in the normal state and the footer
            // responds again.
            mPullLoading = false;
            mFooterContent.setVisibility(VISIBLE);
            setFooterState(STATE_NORMAL);
            // A tap on the footer loads more, just as a pull past the threshold does.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Ends the refresh the header is showing and hides the header.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            // Does nothing when no refresh is running, so extra calls are harmless.
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // The flag is cleared first so resetHeaderHeight animates to 0 instead of holding the
            // full height.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // The footer margin is left alone because the release already sprang it back.
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * Shown under the header hint as the time of the last refresh.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新: " + time);
    }

    /**
     * Starts a refresh from code as if the user had pulled the header down: the header grows from
     * fromHeight pixels to its full height within duration ms, and the listener's onRefresh is
     * called. Does nothing while a refresh runs or when pull-refresh is off.
     */
    public void performPullRefresh(int fromHeight, int duration) {
        if (mPullRefreshing || !mEnablePullRefresh) {
            return;
        }
        // Scrolls to the top so the header row is on screen while it grows.
        setSelection(0);
        // Example: fromHeight 0 and duration 300 snap the header closed, then grow it to
        // mHeaderHeight over 300 ms; a negative fromHeight is clamped to 0.
        setHeaderVisibleHeight(fromHeight);
        animateHeaderTo(mHeaderHeight, duration);
        // The refresh starts at once, without waiting for the animation.
        startRefresh();
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignores repeated pulls or taps while a load runs.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose down event never reached this method; its first move then yields
        // a delta of 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y, so each delta is the finger's movement since the previous event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch takes precedence. An open header also follows upward moves,
                // while a closed one opens only on a downward move; for example, 90 px down grows
                // it by 50 px. The footer branch runs when the last position is on screen. Because
                // a header is always present, getAdapter here returns the wrapping adapter, whose
                // count includes the header and footer rows.
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // Pulling the header down.
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (mEnablePullLoad && getAdapter() != null
                        && getLastVisiblePosition() == getAdapter().getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Pulling the footer up.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Up or cancel: refresh or load if pulled far enough, then spring back.
                mLastY = -1;
                // A refresh starts only if the header was pulled past its full height. The spring
                // back that follows stops at mHeaderHeight, because mPullRefreshing was just set.
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // Example: at density 3 the threshold is 150 px, so releasing with a 160 px margin
                // starts a load, and the margin then springs back to 0.
                if (getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
                    if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView as well, so scrolling and clicks keep working
        // alongside the pull sizing.
        return super.onTouchEvent(ev);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        // Negative heights are clamped, so pushing up past closed just keeps the header hidden.
        params.height = Math.max(0, height);
        mHeaderView.setLayoutParams(params);
    }

    private void updateHeaderHeight(float delta) {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // The int cast drops the fraction of each move's scaled delta.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            // While a refresh runs, the hint stays on its loading text.
            setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Pins the list to the top row as the header grows, so the header stays visible.
        setSelection(0);
    }

    /**
     * Springs the header back: to its full height while refreshing, otherwise out of sight.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Example with mHeaderHeight 180 during a refresh: a header at 150 stays as it is, and one
        // at 200 animates down to 180.
        if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
            return;
        }
        animateHeaderTo(mPullRefreshing ? mHeaderHeight : 0, SCROLL_DURATION);
    }

    private void animateHeaderTo(int height, int duration) {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // Animates from the current height, so an interrupted spring continues without a jump.
        mHeaderAnimator = ValueAnimator.ofInt(getHeaderVisibleHeight(), height);
        mHeaderAnimator.setDuration(duration);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
        if (state == STATE_READY) {
            mHeaderHint.setText("松开刷新数据");
        } else if (state == STATE_LOADING) {
            mHeaderHint.setText("正在加载...");
        } else {
            mHeaderHint.setText("下拉刷新");
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Negative margins are clamped to 0, so pushing down past rest just leaves the footer at
        // rest.
        params.bottomMargin = Math.max(0, margin);
        mFooterContent.setLayoutParams(params);
    }

    private void updateFooterHeight(float delta) {
        if (mFooterAnimator != null) {
            mFooterAnimator.cancel();
        }
        // Example: margin 40 and a finger move of 18 px up gives a delta of 10, so the margin
        // becomes 50.
        int margin = getFooterBottomMargin() + (int) delta;
        setFooterBottomMargin(margin);
        // The hint is frozen while a load runs, so it keeps showing the loading text.
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(margin > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
    }

    private void resetFooterHeight() {
        if (getFooterBottomMargin() == 0) {
            return;
        }
        // Springs the margin from its current value back to 0 over SCROLL_DURATION.
        mFooterAnimator = ValueAnimator.ofInt(getFooterBottomMargin(), 0);
        mFooterAnimator.setDuration(SCROLL_DURATION);
        mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFooterBottomMargin((Integer) animation.getAnimatedValue());
            }
        });
        mFooterAnimator.start();
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        if (state == STATE_READY) {
            mFooterHint.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            mFooterHint.setText("正在加载...");
        } else {
            mFooterHint.setText("查看更多");
        }
    }
}
