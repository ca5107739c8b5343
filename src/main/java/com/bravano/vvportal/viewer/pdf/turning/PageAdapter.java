package com.bravano.vvportal.viewer.pdf.turning;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The items of the left/right viewer: one TurningPageFragment per item, which shows one page or a
 * spread (LessonUtil.getPagesForItem). Items far from the one on screen are dropped with their
 * state, so a long book keeps only a few page images.
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    private int pageCount;

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The number of items. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        return TurningPageFragment.newInstance(position);
    }
}
