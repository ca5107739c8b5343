/*
 * Base for viewer menu dialogs that page through content in a ViewPager: a subclass assigns pager,
 * then calls setupPager, which swaps in a scroller with a set duration before attaching the
 * adapter. Two static flags, shared by every instance, track whether the next open starts fresh or
 * is a re-creation after saved state.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.scroll.FixedSpeedScroller;

import java.lang.reflect.Field;

/**
 * 阅读器目录弹窗基类
 * 封装ViewPager滚动优化、弹窗状态保持等公共逻辑
 */
public abstract class MenuPagerDialog extends BaseFragment {

    /**
     * Cleared on each create and set again only by a dismiss that did not follow a state save.
     */
    public static boolean freshOpen = true;
    public static boolean savingState;
    protected ViewPager pager;
    protected FixedSpeedScroller pageScroller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        freshOpen = false;
    }

    protected void setupPager(FragmentPagerAdapter pagerAdapter, int initialPage) {
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.viewer_menu_pager_margin));
        installFixedScroller();
        // The scroller is swapped before the adapter is set, so setCurrentItem and later page
        // changes already use it.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(initialPage);
    }

    protected void installFixedScroller() {
        try {
            // Replace the pager's scroller (field "mScroller") with one that uses a set scroll duration
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            pageScroller = new FixedSpeedScroller(pager.getContext());
            field.set(pager, pageScroller);
            pageScroller.duration = 400;
        } catch (NoSuchFieldException e) {
            // On failure the pager keeps its own scroller and the error is only printed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savingState = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss that follows onSaveInstanceState leaves freshOpen false; savingState is then
        // reset so the next dismiss is judged on its own.
        if (!savingState) {
            freshOpen = true;
        }
        savingState = false;
    }
}
