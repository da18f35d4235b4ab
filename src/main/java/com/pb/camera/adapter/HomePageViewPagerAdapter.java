/*
 * Supplies one HomePageViewPagerFragment per room to a ViewPager and titles each page with the
 * room name. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the
 * pager run instantiateItem again. That method finds the fragment already created under the
 * FragmentPagerAdapter tag and pushes the current room into it before the superclass reattaches
 * it. getFragmentByPosition uses the same tag scheme with the container id that instantiateItem
 * remembered.
 */
package com.pb.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pb.camera.bean.Room;
import com.pb.camera.fragment.HomePageViewPagerFragment;

import java.util.List;

public class HomePageViewPagerAdapter extends FragmentPagerAdapter {

	private List<Room> rooms;
	private FragmentManager fm;
	private boolean refresh = false;
	private int containerId;

	public HomePageViewPagerAdapter(FragmentManager fm, List<Room> rooms) {
		super(fm);
		this.rooms = rooms;
		this.fm = fm;
		// With this flag set, getItem marks only the first position-0 fragment it builds with
		// refresh.
		refresh = true;
	}
	
	@Override
	public Fragment getItem(int position) {
		HomePageViewPagerFragment t = new HomePageViewPagerFragment();
		// New fragments get the room with mode 0, while fragments found again in instantiateItem
		// get mode 1.
		t.resetRoom(rooms.get(position), 0);
		t.setPosition(position);
		if(position==0&&refresh){
			t.refresh = true;
			refresh = false;
		}
		return t;
	}
	
	@Override
	public long getItemId(int position) {
		super.getItemId(position);
		// Item ids equal positions, so fragment tags are keyed by position rather than by room.
		return position;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}	
	
	@Override
	public CharSequence getPageTitle(int position) {
		super.getPageTitle(position);
		return getCount() == 0 ? null : rooms.get(position).getName();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		long itemId = getItemId(position);
		containerId = container.getId();
		// Rebuilds the tag FragmentPagerAdapter gives its fragments, so this finds the fragment
		// that the superclass will reuse.
		String name = makeNewFragmentName(container.getId(), itemId);
		HomePageViewPagerFragment fragment = (HomePageViewPagerFragment) fm.findFragmentByTag(name);
		if(fragment != null){
			fragment.resetRoom(rooms.get(position), 1);
			fragment.setPosition(position);
		}
		return super.instantiateItem(container, position);
	}

    private static String makeNewFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
    
	public void resetRooms(List<Room> rooms){
		// Only swaps the list; a notifyDataSetChanged call must follow before the pager rebuilds
		// its pages.
		this.rooms = rooms;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
	public HomePageViewPagerFragment getFragmentByPosition(int position){
		long itemId = getItemId(position);
		// containerId stays 0 until instantiateItem has run. The lookup returns null when no
		// fragment carries that tag.
		String name = makeNewFragmentName(containerId, itemId);
		HomePageViewPagerFragment fragment = (HomePageViewPagerFragment) fm.findFragmentByTag(name);
		if(fragment == null)
			fragment = null;
		return fragment;
	}
}
