/*
 * Serves three settings pages whose titles come from string resources, while the fragments
 * themselves are supplied through setListFragment.
 */
package com.pb.camera.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pb.camera.R;
import com.pb.camera.more.detail.BaseSetFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingFragmentAdapter extends FragmentStatePagerAdapter {
	private Context mComtext;
	/**
	 * Static, so each new adapter overwrites the titles seen by all instances.
	 */
	private static String[] mSettingName;//取得设置名称
	private List<BaseSetFragment> mListFragment;

	public SettingFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
		mComtext = context;
		mSettingName = new String[]{mComtext.getString(R.string.move_detect_set),mComtext.getString(R.string.device_set), mComtext.getString(R.string.show_set)};
		mListFragment = new ArrayList<BaseSetFragment>();
	}
		
	@Override
	public Fragment getItem(int index) {
		return mListFragment.get(index);
	}

	@Override
	public int getCount() {
		// The page count follows the titles, not the fragment list. setListFragment must supply at
		// least three fragments before the pager asks for items, because getItem on the initial
		// empty list throws.
		return mSettingName.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mSettingName[position];
	}

	public void setListFragment(List<BaseSetFragment> listFragment) {
		this.mListFragment = listFragment;
	}
	
}
