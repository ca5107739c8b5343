/*
 * A full-screen menu dialog for the PDF viewer. Its three tab buttons (menu, thumbnail, bookmark)
 * match ViewPager positions 0, 1 and 2, and the pager and its scroller come from the
 * MenuPagerDialog base class. onCreateView reads the last-used tab from AppPrefs, styles the
 * buttons and builds the pager on that page. Tab taps jump to a page with zero scroll duration,
 * while onPageSelected restyles the tabs, records currentPage and saves it back to AppPrefs. A
 * saved instance state overrides the stored tab when the view is restored, and dismissal notifies
 * the hosting BookActivity.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.Tourism.app.R;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.DialogUtils;
import com.bravano.vvportal.viewer.fragment.MenuPagerDialog;

public class MenuDialog extends MenuPagerDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Pager positions of the tabs. The same values are stored in currentPage, in AppPrefs and in
     * the saved instance state.
     */
    private static final int PAGE_MENU = 0;
    private static final int PAGE_THUMBNAIL = 1;
    private static final int PAGE_BOOKMARK = 2;
    private MenuPagerAdapter pagerAdapter;

    private View returnButton;

    private TextView bookmarkButton;
    private TextView menuButton;
    private TextView thumbnailButton;
    /**
     * The tab currently shown. It is set from AppPrefs in onCreateView, from the saved state, and
     * in onPageSelected, but never directly by a tab tap.
     */
    private int currentPage;

    private BookActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogUtils.initDialog(getDialog(), true);
        View view = inflater.inflate(R.layout.viewer_fragment_menu, container, false);
        currentPage = AppPrefs.getViewerMenuPage(1);
        // bindViews must run first, because bindListeners and setupPager use the buttons and the
        // pager it looks up.
        bindViews(view);
        bindListeners();
        restoreTab();
        return view;
    }

    private void restoreTab() {
        // Styles the stored tab first and then opens the pager on the same page, so the
        // highlighted button and the visible page agree from the start.
        updateTab(currentPage);
        setupPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen no-title theme sets up the dialog window. onStart then applies
        // DialogUtils.setMenuDialogSize to it.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onContextAttached(Context context) {
        this.activity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.activity = null;
    }

    private void setupPager() {
        installFixedScroller();
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager());
        super.setupPager(pagerAdapter, currentPage);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        thumbnailButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);

        // The dialog listens to its own page changes, so currentPage and the tab styles follow
        // swipes as well as tab taps.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // Puts back the 400 duration that showPage drops to 0, so later scrolls are animated again
        // instead of instant.
        pageScroller.duration = 400;
        switch (position) {
            case PAGE_MENU:
                updateTab(PAGE_MENU);
                currentPage = PAGE_MENU;
                break;
            case PAGE_BOOKMARK:
                updateTab(PAGE_BOOKMARK);
                currentPage = PAGE_BOOKMARK;
                break;
            case PAGE_THUMBNAIL:
                updateTab(PAGE_THUMBNAIL);
                currentPage = PAGE_THUMBNAIL;
                break;
        }
        // Saved on every selection, so the next opening of the menu starts on this tab. A position
        // outside 0 to 2 leaves currentPage unchanged but still writes it.
        AppPrefs.setViewerMenuPage(currentPage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Resources resources = getResources();
        // Sizing and the slide animation are applied in onStart, when the dialog has a window.
        // getWindow can return null, hence the check.
        DialogUtils.setMenuDialogSize(dialog, resources);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.window_anim_slide_left);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_CURRENT_PAGE", currentPage);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved tab overrides the AppPrefs value read in onCreateView, and the pager is
            // moved to it. If that changes the page, onPageSelected restyles the tabs and stores
            // it again.
            currentPage = savedInstanceState.getInt("KEY_CURRENT_PAGE");
            pager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped button is disabled and re-enabled after R.integer.clickable_time
        // milliseconds, so repeated taps within that window are dropped.
        v.setClickable(false);

        switch (v.getId()) {
            case R.id.btn_menu_return:
                dismiss();
                break;
            case R.id.btn_menu_thumbnail:
                // A tap on the tab that is already current does nothing. currentPage is not
                // assigned here; only onPageSelected, onViewStateRestored and the view setup assign it.
                if (currentPage != PAGE_THUMBNAIL) {
                    updateTab(PAGE_THUMBNAIL);
                    showPage(PAGE_THUMBNAIL);
                }
                break;
            case R.id.btn_menu_menu:
                if (currentPage != PAGE_MENU) {
                    updateTab(PAGE_MENU);
                    showPage(PAGE_MENU);
                }
                break;
            case R.id.btn_menu_bookmark:
                if (currentPage != PAGE_BOOKMARK) {
                    updateTab(PAGE_BOOKMARK);
                    showPage(PAGE_BOOKMARK);
                }
                break;
        }

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, MenuDialog.this.getResources().getInteger(R.integer.clickable_time));
    }

    private void showPage(int page) {
        // Switch pages without the slow scroll animation
        pageScroller.duration = 0;
        // If the page changes, the pager calls onPageSelected, which updates currentPage and
        // AppPrefs.
        pager.setCurrentItem(page);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells BookActivity that the menu has closed. activity is set in onContextAttached and
        // cleared in onDetach.
        activity.onMenuDismissed();
    }

    private void bindViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);
        bookmarkButton = v.findViewById(R.id.btn_menu_bookmark);
        menuButton = v.findViewById(R.id.btn_menu_menu);
        thumbnailButton = v.findViewById(R.id.btn_menu_thumbnail);
        // pager is a field of MenuPagerDialog. bindListeners, setupPager and onViewStateRestored
        // all use it after this assignment.
        pager = v.findViewById(R.id.pager_menu);
    }

    private void updateTab(int i) {
        Resources resources = getResources();
        // Exactly one button gets the selected background and white text, and the other two get
        // the plain background and grey text. A value outside 0 to 2 changes nothing.
        switch (i) {
            case PAGE_MENU:
                styleBookmarkButton(resources, false);
                styleThumbnailButton(resources, false);
                styleMenuButton(resources, true);
                break;
            case PAGE_THUMBNAIL:
                styleBookmarkButton(resources, false);
                styleThumbnailButton(resources, true);
                styleMenuButton(resources, false);
                break;
            case PAGE_BOOKMARK:
                styleBookmarkButton(resources, true);
                styleThumbnailButton(resources, false);
                styleMenuButton(resources, false);
                break;
        }
    }

    /**
     * Swaps the button between its selected and plain drawable and text color. The three style
     * methods differ only in the button and the drawable ids they use.
     */
    private void styleMenuButton(Resources resources, boolean selected) {
        if (selected) {
            menuButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuButton.setTextColor(resources.getColor(R.color.white));
        } else {
            menuButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuButton.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleThumbnailButton(Resources resources, boolean selected) {
        if (selected) {
            thumbnailButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail_selected));
            thumbnailButton.setTextColor(resources.getColor(R.color.white));
        } else {
            thumbnailButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail));
            thumbnailButton.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleBookmarkButton(Resources resources, boolean selected) {
        if (selected) {
            bookmarkButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkButton.setTextColor(resources.getColor(R.color.white));
        } else {
            bookmarkButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkButton.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    public static MenuDialog newInstance() {
        return new MenuDialog();
    }
}
