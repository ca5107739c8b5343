/*
 * Gives the reader menu's pager one fragment per tab, each built from the read state the adapter
 * holds; the pager asks for tabs by position.
 */
package com.bravano.vvportal.epubx.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravano.vvportal.epubx.activity.state.EpubReadState;

/** The reader menu's three tabs: 0 the contents, 1 the bookmarks, 2 the notes, each given the read state. */
public class MenuPagerAdapter extends FragmentPagerAdapter {

    private final EpubReadState epubState;

    public MenuPagerAdapter(FragmentManager manager, EpubReadState epubState) {
        // Only the tab on screen is resumed and the others stay started, so a tab's resume work
        // runs when it is shown.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.epubState = epubState;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return BookmarkMenuFragment.newInstance(epubState);
            case 2:
                return NoteMenuFragment.newInstance(epubState);
            // Any position other than 1 or 2, including 0, gets the contents list.
            default:
                return MenuListFragment.newInstance(epubState);
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem.
        return 3;
    }
}
