/*
 * Builds a horizontal strip of tab views that mirrors the bound ViewPager's pages and keeps the
 * strip's selection and the pager's page in step. setViewPager registers this indicator as the
 * pager's page-change listener and builds the tabs through notifyDataSetChanged. A tab click sets
 * the pager's page, and the pager's onPageSelected callback comes back into setCurrentItem, which
 * marks the tab selected and posts a scroll that centres it. The optional mListener receives every
 * pager callback, forwarded after the indicator's own handling. setViewPager must run before
 * notifyDataSetChanged or setCurrentItem, because both read the pager.
 */
package com.pb.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of the ViewPager, titled with the adapter's
 * getPageTitle (and an icon on the left when the adapter is an IconPagerAdapter). Tapping a tab
 * shows its page; the selected tab is underlined and scrolled into the middle.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Holds one tab per page, added in adapter order, so a tab's child index equals its page
     * index.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Last index given to setCurrentItem; notifyDataSetChanged clamps it when the page count
     * shrinks.
     */
    private int mSelectedTabIndex;
    /**
     * Pending centring scroll, kept so a newer selection or a detach can remove it before it runs.
     */
    private Runnable mTabSelector;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // The page comes from the tab's position among its siblings, which depends on tabs
            // being added in page order.
            int index = mTabLayout.indexOfChild(view);
            // When the page changes, the pager calls onPageSelected, and that call updates the tab
            // highlight.
            mViewPager.setCurrentItem(index);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so this listener is not registered twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Unhooks the previous pager so its page changes no longer drive this strip.
            mViewPager.removeOnPageChangeListener(this);
        }
        // notifyDataSetChanged reads the adapter, so a pager without one is rejected before it is
        // stored.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // setCurrentItem also moves the pager when it is on a different page.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's current pages.
     */
    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty label; icon id 0 means no icon, which addTab skips.
            addTab(title == null ? "" : title, iconAdapter == null ? 0 : iconAdapter.getIconResId(i));
        }
        // Example: selected index 4 with a new count of 3 becomes 2; with a count of 0, Math.max
        // keeps it at 0 rather than -1.
        if (mSelectedTabIndex > count - 1) {
            mSelectedTabIndex = Math.max(count - 1, 0);
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    private void addTab(CharSequence text, int iconResId) {
        // BottomRedLineTextView's two-argument constructor loads the underline colours.
        TextView tabView = new BottomRedLineTextView(getContext(), null);
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        tabView.setText(text);
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine(true);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // States are matched in order: the selected state comes first, and the empty state array
        // matches everything else, so selected tabs get the first colour and all other tabs the
        // second.
        tabView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{Color.parseColor("#FF333333"), Color.parseColor("#FF999999")}));
        // 15 dp converted to pixels, truncated toward zero.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tabView.setPadding(padding, 0, padding, 0);
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        mTabLayout.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        // This guard breaks the loop with onPageSelected. Moving the pager calls back into this
        // method, and the second call finds the pages already equal.
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = mTabLayout.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            // Only the tab matching item is scrolled into view; for an out-of-range item no tab is
            // selected and nothing is posted.
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    /**
     * Scrolls so the tab sits in the middle, once the tabs are laid out.
     */
    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            // Drops an older pending scroll so only the latest selection is centred.
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                // Example: a tab at left 400 and 100 wide, in a strip 300 wide, gives 400 - (300 -
                // 100) / 2 = 300, which puts the tab in the middle.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        // Posting defers reading getLeft and getWidth until after layout, because tabs just added
        // by notifyDataSetChanged do not have a position yet.
        post(mTabSelector);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a queued scroll so it does not run after the view leaves the window.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the strip in step with swipes; setCurrentItem's guard stops it from setting the
        // pager again.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
