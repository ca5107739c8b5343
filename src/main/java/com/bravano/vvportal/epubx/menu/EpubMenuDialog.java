/*
 * Shows a full-screen dialog with three tabs, menu (0), bookmark (1) and note (2), over the
 * ViewPager set up by MenuPagerDialog. onCreateView reads the last tab from AppPrefs and the read
 * state from the arguments, then styles the buttons and builds the pager at that tab. Tapping a
 * button restyles it and jumps the pager with no animation; every page change, swiped or tapped,
 * ends in onPageSelected, which records the tab in currentTab and in AppPrefs. Closing posts
 * MenuCloseEvent and tells the host activity through onDismiss.
 */
package com.bravano.vvportal.epubx.menu;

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
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.epubx.activity.state.EpubReadState;
import com.bravano.vvportal.epubx.event.MenuCloseEvent;
import com.bravano.vvportal.util.DialogUtils;
import com.bravano.vvportal.viewer.fragment.MenuPagerDialog;

import org.greenrobot.eventbus.EventBus;

public class EpubMenuDialog extends MenuPagerDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Host reader; set in onContextAttached and cleared in onDismiss after it has been told the
     * menu closed.
     */
    private EpubReaderActivity activity;
    private View returnButton;
    private TextView bookmarkButton;
    private TextView menuButton;
    private TextView noteButton;
    private MenuPagerAdapter pagerAdapter;
    private Context context;

    /**
     * Selected tab, 0 to 2; kept in step with the pager by onPageSelected and saved both to prefs
     * and to the instance state.
     */
    private int currentTab;
    private EpubReadState epubState;

    public static EpubMenuDialog newInstance(EpubReadState state) {
        EpubMenuDialog ret = new EpubMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", state);
        ret.setArguments(bundle);
        return ret;
    }

    private void findViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);
        bookmarkButton = (TextView) v.findViewById(R.id.btn_menu_bookmark);
        menuButton = (TextView) v.findViewById(R.id.btn_menu_menu);
        noteButton = (TextView) v.findViewById(R.id.btn_menu_note);
        pager = (ViewPager) v.findViewById(R.id.pager_menu);
    }

    /**
     * The fixed scroller is installed before setupPager, and the adapter is built from epubState,
     * so onCreateView must have read the arguments first.
     */
    private void initPager() {
        super.installFixedScroller();
        pagerAdapter = new MenuPagerAdapter(getChildFragmentManager(), epubState);

        super.setupPager(pagerAdapter, currentTab);
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);

        pager.addOnPageChangeListener(this);
    }

    private void showCurrentTab() {
        updateTabStyles(currentTab);
        initPager();
    }

    /**
     * Styles the chosen button as selected and the other two as not; a value outside 0 to 2
     * changes nothing.
     */
    private void updateTabStyles(int tab) {
        Resources res = getResources();
        switch (tab) {
            case 0:
                styleMenuButton(res, true);
                styleBookmarkButton(res, false);
                styleNoteButton(res, false);
                break;
            case 1:
                styleBookmarkButton(res, true);
                styleMenuButton(res, false);
                styleNoteButton(res, false);
                break;
            case 2:
                styleNoteButton(res, true);
                styleMenuButton(res, false);
                styleBookmarkButton(res, false);
                break;
        }
    }

    private void styleMenuButton(Resources res, boolean selected) {
        if (selected) {
            menuButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuButton.setTextColor(res.getColor(R.color.white));
        } else {
            menuButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuButton.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleBookmarkButton(Resources res, boolean selected) {
        if (selected) {
            bookmarkButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkButton.setTextColor(res.getColor(R.color.white));
        } else {
            bookmarkButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkButton.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleNoteButton(Resources res, boolean selected) {
        if (selected) {
            noteButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_note_selected));
            noteButton.setTextColor(res.getColor(R.color.white));
        } else {
            noteButton.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_note));
            noteButton.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    /**
     * A duration of 0 makes a tapped tab switch instantly. onPageSelected restores 400 ms, so swiping still
     * animates.
     */
    private void selectTab(int tab) {
        pageScroller.duration = 0;
        pager.setCurrentItem(tab);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Restores the animated duration that selectTab sets to 0, so the next swipe animates.
        pageScroller.duration = 400;
        // A position outside 0 to 2 leaves currentTab as it was, but that value is still written
        // to prefs below.
        switch (position) {
            case 0:
                updateTabStyles(0);
                currentTab = 0;
                break;
            case 1:
                updateTabStyles(1);
                currentTab = 1;
                break;
            case 2:
                updateTabStyles(2);
                currentTab = 2;
                break;
        }
        // onCreateView reads this value back, so the next menu opens on the same tab.
        AppPrefs.setViewerEpubMenuPage(currentTab);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Init dialog
        DialogUtils.setMenuDialogSize(dialog, getResources());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.window_anim_slide_left);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onViewStateRestored.
        outState.putInt("KEY_EPUB_MENU_CURRENT_PAGE", currentTab);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A tab saved in the instance state wins over the one read from AppPrefs in onCreateView,
        // and the pager is moved to it.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("KEY_EPUB_MENU_CURRENT_PAGE");
            pager.setCurrentItem(currentTab);
        }
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        // Cast: the dialog must be shown from an EpubReaderActivity, since onDismiss calls back
        // into it.
        activity = (EpubReaderActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onClick(final View view) {
        // The tapped view stays unclickable for the clickable_time integer resource, in
        // milliseconds, so quick repeated taps are ignored.
        view.setClickable(false);
        switch (view.getId()) {
            case R.id.btn_menu_return:
                EventBus.getDefault().post(new MenuCloseEvent(true));
                super.dismiss();
                break;
            case R.id.btn_menu_bookmark:
                // Tapping the tab already shown does nothing; otherwise the button is styled at
                // once, the pager jumps, and onPageSelected then saves the tab.
                if (currentTab != 1) {
                    updateTabStyles(1);
                    selectTab(1);
                }
                break;
            case R.id.btn_menu_menu:
                if (currentTab != 0) {
                    updateTabStyles(0);
                    selectTab(0);
                }
                break;
            case R.id.btn_menu_note:
                if (currentTab != 2) {
                    updateTabStyles(2);
                    selectTab(2);
                }
                break;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, getResources().getInteger(R.integer.clickable_time));
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on each dismissal; once the host is told, activity is cleared so the dialog holds
        // no reference to it.
        EventBus.getDefault().post(new MenuCloseEvent(true));
        activity.onMenuDismissed();
        activity = null;
        super.onDismiss(dialogInterface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DialogUtils.initDialog(getDialog(), true);

        View v = inflater.inflate(R.layout.viewer_fragment_epubx_menu, container, false);

        // Starts on the tab saved by onPageSelected; onViewStateRestored may replace it later.
        currentTab = AppPrefs.getViewerEpubMenuPage();

        epubState = (EpubReadState) getArguments().getSerializable("epubState");

        // Views must be found before listeners are bound, and currentTab and epubState must be set
        // before showCurrentTab builds the pager.
        findViews(v);
        bindListeners();
        showCurrentTab();

        return v;
    }
}
