/*
 * Pages for two home-mode screens, each a new HomeModeFragment. Position 0 gets flag 0 and any
 * other position gets flag 1. Both get the same Equipment, which stays null when the one-argument
 * constructor is used.
 */
package com.pb.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pb.camera.bean.Equipment;
import com.pb.camera.fragment.HomeModeFragment;

public class AdapterFragmentHomeMode extends FragmentPagerAdapter {
    private Equipment cameraEquipment;
    public AdapterFragmentHomeMode(FragmentManager fm) {
        super(fm);
    }
    public AdapterFragmentHomeMode(FragmentManager fm, Equipment cameraEquipment) {
        super(fm);
        this.cameraEquipment = cameraEquipment;
    }
    @Override
    public Fragment getItem(int position) {
        HomeModeFragment f = new HomeModeFragment();
        if (position==0){
            f.setFlag(0);
        }else {
            f.setFlag(1);
        }
        f.setCameraEquipmet(cameraEquipment);
        return f;
    }

    @Override
    public int getCount() {
        // The pager always has exactly two pages, so getItem sees only positions 0 and 1.
        return 2;
    }
}
