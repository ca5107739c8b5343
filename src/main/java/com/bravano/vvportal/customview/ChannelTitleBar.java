package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar over a channel page: the channel's name and, under it, its forum code. BookLayoutUtil
 * sets both and decides when the bar shows.
 */
public class ChannelTitleBar extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    private final int basePaddingTop;

    public ChannelTitleBar(Context context) {
        this(context, null);
    }

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        basePaddingTop = getPaddingTop();
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        addView(titleView);
        addView(subtitleView);
    }

    /**
     * A null title or subtitle hides its line. With includeStatusBar the bar also makes room for
     * the status bar above it.
     */
    public void setTitles(String title, String subtitle, boolean includeStatusBar) {
        setLine(titleView, title);
        setLine(subtitleView, subtitle);
        int top = basePaddingTop;
        if (includeStatusBar) {
            Resources res = getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            top += id != 0 ? res.getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
