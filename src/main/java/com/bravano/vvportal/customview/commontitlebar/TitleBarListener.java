package com.bravano.vvportal.customview.commontitlebar;

/**
 * The buttons of a SuperTitleBar, each heard by the page that shows the bar.
 */
public interface TitleBarListener {
    void onBackClick();

    void onSearchClick();

    void onEditClick();

    void onDownloadClick();

    void onManageClick();
}
