package com.bravano.vvportal.viewer.fragment;

import android.content.Context;
import android.view.View;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.pdf.BookActivity;

/** The base of the viewer's page fragments, which read and move the book through their BookActivity. */
public class BasePageFragment extends BaseFragment2 {

    protected BookActivity activity;

    @Override
    protected void onContextAttached(Context context) {
        activity = (BookActivity) getActivity();
    }

    /** Called once the page view is made, for what a page mode shows around it; the base shows nothing. */
    protected void initPageModeView(View view) {
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }
}
