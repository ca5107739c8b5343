/*
 * Gives the menu's pager a new fragment for each of its three tab positions.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The three tabs of the viewer's menu, in MenuDialog's order: contents, thumbnails, bookmarks. */
public class MenuPagerAdapter extends FragmentPagerAdapter {

    public MenuPagerAdapter(FragmentManager fm) {
        // With this behaviour only the tab on screen reaches the resumed state; the others stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ContentsMenu.newInstance();
            case 1:
                return ThumbnailMenu.newInstance();
            // Any position other than 0 or 1 gets the bookmark tab, not only 2.
            default:
                return BookmarkMenu.newInstance();
        }
    }
}
