/*
 * Declares a contract giving a page count and an icon resource id for each page index.
 */
package com.pb.camera.view;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
