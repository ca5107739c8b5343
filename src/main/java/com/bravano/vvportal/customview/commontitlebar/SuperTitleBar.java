package com.bravano.vvportal.customview.commontitlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The bar over a store page: back on the left, search on the right. Beside search sit download,
 * which opens the bookshelf, and manage, which opens the personal centre; edit stays hidden, having
 * nothing to act on in the store. Search can't be clicked until the page enables it
 * (setBtnSearchClickable), once its layout is known.
 */
public class SuperTitleBar extends LinearLayout {

    private final ImageButton backButton;
    private final ImageButton searchButton;
    private final ImageButton editButton;
    private final ImageButton downloadButton;
    private final ImageButton manageButton;

    public SuperTitleBar(Context context) {
        this(context, null);
    }

    public SuperTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        backButton = addButton(context, android.R.drawable.ic_menu_revert);
        View space = new View(context);
        addView(space, new LayoutParams(0, 0, 1));
        searchButton = addButton(context, android.R.drawable.ic_menu_search);
        editButton = addButton(context, android.R.drawable.ic_menu_edit);
        downloadButton = addButton(context, android.R.drawable.stat_sys_download);
        manageButton = addButton(context, android.R.drawable.ic_menu_manage);

        editButton.setVisibility(GONE);
        setBtnSearchClickable(false);
    }

    private ImageButton addButton(Context context, int iconRes) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(iconRes);
        button.setBackground(null);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    public void setTitleClickListener(TitleBarListener listener) {
        backButton.setOnClickListener(v -> listener.onBackClick());
        searchButton.setOnClickListener(v -> listener.onSearchClick());
        editButton.setOnClickListener(v -> listener.onEditClick());
        downloadButton.setOnClickListener(v -> listener.onDownloadClick());
        manageButton.setOnClickListener(v -> listener.onManageClick());
    }

    /** A search button that can't be clicked is dimmed. */
    public void setBtnSearchClickable(boolean clickable) {
        searchButton.setEnabled(clickable);
        searchButton.setAlpha(clickable ? 1f : 0.4f);
    }
}
