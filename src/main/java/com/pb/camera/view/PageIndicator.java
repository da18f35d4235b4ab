/*
 * Defines the contract for a ViewPager indicator that receives page-change events itself and can
 * forward them to another listener.
 */
package com.pb.camera.view;

import android.support.v4.view.ViewPager;

/**
 * Custom ViewPager indicator.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
