/*
 * Base for the viewer's toolbar fragment: it binds the header, footer, audio info bar and buttons,
 * slides them in and out, and routes toolbar clicks to the activity, a ControlsListener or
 * subclass hooks. Hiding is timed through messageHandler: showing a bar posts a delayed message,
 * showing again first removes the pending one so the timer restarts, and MessageCallback hides the
 * bar when the message arrives. Whether the tools are shown or pinned lives in the shared
 * viewerState, which the timed hides check before acting. Subclasses call bindViews, then
 * setupClickListeners, and supply the footer menu and media checks.
 */
package com.bravano.vvportal.viewer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.bookui.AppConfig;
import com.bravano.vvportal.util.UiUtil;
import com.bravano.vvportal.viewer.ViewerState;

public abstract class ViewerControls extends BaseFragment2 implements View.OnClickListener, View.OnTouchListener {
    /**
     * Message codes for the three timed hides: the audio info bar, the switch button, and the
     * header and footer.
     */
    protected final int msgHideBars = 1;
    protected final int msgHideSwitch = 2;
    protected final int msgHideMenu = 3;
    protected final long shortAnimDuration = 200;
    protected BaseViewerActivity viewerActivity;
    protected ViewerState viewerState;
    protected Handler messageHandler;
    protected ControlsListener listener;
    protected ImageButton switchToolButton;
    protected ImageButton searchButton;
    protected ImageButton quitButton;
    protected ImageButton loginButton;
    protected ImageButton buyButton;
    protected ImageButton shareButton;
    protected ImageButton footerMenuButton;
    protected ImageButton bookmarkButton;
    protected RelativeLayout headerBar;
    protected RelativeLayout footerBar;
    public String volleyTag;
    protected RelativeLayout audioInfoBar;
    protected TextView pageNumberView;
    protected TextView bookNameView;
    /**
     * Delays in milliseconds: the audio bar hides 3 s after showing, the switch button after 5 s,
     * the header and footer after 5.5 s; slides of the audio bar take 500 ms.
     */
    private final long hideDelay = 3000;
    private final long slideDuration = 500;
    private final long autoHideDelay = 5000;
    private final long mediaHideDelay = 5500;

    private void updateSystemUi() {
        UiUtil.applySystemUi(viewerActivity);
    }

    private void showTopBar() {
        messageHandler.removeMessages(msgHideBars);
        audioInfoBar.setVisibility(View.VISIBLE);
        // Offsets come from the measured height, so the bar starts one full height above and
        // slides to its rest place; before layout the height is 0 and there is no slide.
        animateSlide(audioInfoBar, -audioInfoBar.getHeight(), 0, slideDuration, false);
        messageHandler.sendEmptyMessageDelayed(msgHideBars, hideDelay);
    }

    private void hideTopBar() {
        // Only a visible bar is animated out, so a repeated hide does not replay the slide.
        if (audioInfoBar.getVisibility() == View.VISIBLE) {
            animateSlide(audioInfoBar, 0, -audioInfoBar.getHeight(), slideDuration, true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupClickListeners() {
        footerBar.setOnTouchListener(this);
        headerBar.setOnTouchListener(this);
        quitButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        switchToolButton.setOnClickListener(this);
        footerMenuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);

        // Share is hidden if any one of the three config checks holds; otherwise it is made
        // visible and wired.
        boolean hideShare = AppConfig.isShareRestricted() ||
                AppConfig.isShareDisabled() ||
                AppConfig.isShareHidden();
        if (hideShare) {
            shareButton.setVisibility(View.GONE);
        } else {
            if (shareButton.getVisibility() != View.VISIBLE) {
                shareButton.setVisibility(View.VISIBLE);
            }
            shareButton.setOnClickListener(this);
        }

        // Access type 2 asks for a login, 3 for a purchase
        if (viewerState.trialMode && viewerState.book.accessType == 2) {
            loginButton.setOnClickListener(this);
        } else {
            // Outside trial mode, or with another access type, the button is removed;
            // switchLoginToBuy later swaps login for buy.
            loginButton.setVisibility(View.GONE);
        }
        if (viewerState.trialMode && viewerState.book.accessType == 3) {
            buyButton.setOnClickListener(this);
        } else {
            buyButton.setVisibility(View.GONE);
        }
    }

    protected void animateSlide(View view, float from, float to, long duration, boolean hideOnEnd) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", from, to);
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With hideOnEnd the view is set GONE only after the slide ends, so it stays
                // visible while it moves off screen.
                if (hideOnEnd) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        anim.start();
    }

    public void showSwitchButton() {
        // Removing the pending message first restarts the 5 s timer on each call instead of
        // stacking hides.
        messageHandler.removeMessages(msgHideSwitch);
        switchToolButton.setVisibility(View.VISIBLE);
        messageHandler.sendEmptyMessageDelayed(msgHideSwitch, autoHideDelay);
    }

    protected void showHeaderFooter() {
        headerBar.setVisibility(View.VISIBLE);
        footerBar.setVisibility(View.VISIBLE);
        animateSlide(headerBar, -headerBar.getHeight(), 0, shortAnimDuration, false);
        animateSlide(footerBar, footerBar.getHeight(), 0, shortAnimDuration, false);
        // The msgHideMenu handler only hides while this flag is still true.
        viewerState.toolsShown = true;
        switchToolButton.setSelected(true);
        scheduleMediaHide();
    }

    protected void hideHeaderFooter() {
        // Header moves up and footer down by their own heights, mirroring showHeaderFooter.
        animateSlide(headerBar, 0, -headerBar.getHeight(), shortAnimDuration, true);
        animateSlide(footerBar, 0, footerBar.getHeight(), shortAnimDuration, true);
        updateSystemUi();
        // The switch button stays on screen for 5 s after the bars go; hideSwitchButton then hides
        // it because toolsShown is false by that time.
        showSwitchButton();
        viewerState.toolsShown = false;
        switchToolButton.setSelected(false);
    }

    protected abstract void onFooterMenuClicked();

    protected abstract boolean isMediaActive();

    protected void onSearchClicked() {
    }

    public void onContentTouched() {
    }

    protected void onShareClicked() {
    }

    public void scheduleMediaHide() {
        messageHandler.removeMessages(msgHideMenu);
        // No auto-hide is queued while the tools are pinned or media is active, but any earlier
        // pending hide is still cleared.
        if (!viewerState.toolsPinned && !isMediaActive()) {
            messageHandler.sendEmptyMessageDelayed(msgHideMenu, mediaHideDelay);
        }
    }

    public void cancelMediaHide() {
        messageHandler.removeMessages(msgHideMenu);
    }

    public int[] getToolbarBounds() {
        int[] location = new int[2];
        searchButton.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int h = searchButton.getHeight();
        int w = searchButton.getWidth();
        int fy = footerBar.getHeight();
        // Result order is x, y, width, height of the search button on screen, then footer height;
        // e.g. a 96 by 96 button at (600, 40) with a 120 px footer gives {600, 40, 96, 96, 120}.
        return new int[]{x, y, w, h, fy};
    }

    protected void restoreToolbarState() {
        // Applies the saved toolsShown without animation; hidden bars are left INVISIBLE rather
        // than GONE, so they keep their layout space.
        if (viewerState.toolsShown) {
            updateSystemUi();
            headerBar.setVisibility(View.VISIBLE);
            footerBar.setVisibility(View.VISIBLE);
            switchToolButton.setSelected(true);
            scheduleMediaHide();
        } else {
            headerBar.setVisibility(View.INVISIBLE);
            footerBar.setVisibility(View.INVISIBLE);
            switchToolButton.setSelected(false);
        }
    }

    protected void hideSwitchButton() {
        // If the tools were shown again before the timer fired, the button stays.
        if (!viewerState.toolsShown) switchToolButton.setVisibility(View.INVISIBLE);
    }

    public void toggleTools() {
        if (!viewerState.toolsShown) {
            showHeaderFooter();
        } else {
            // Hiding by toggle also unpins the tools, so the next show auto-hides again.
            hideHeaderFooter();
            viewerState.toolsPinned = false;
        }
    }

    public void switchLoginToBuy() {
        loginButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onContextAttached(Context context) {
        viewerActivity = (BaseViewerActivity) getActivity();
        // The handler uses the looper of the thread attaching the fragment and routes every
        // message to MessageCallback.
        messageHandler = new Handler(new MessageCallback());
    }

    protected void bindViews(View root) {
        switchToolButton = root.findViewById(R.id.btn_switch_tool);
        searchButton = root.findViewById(R.id.btn_search);
        quitButton = root.findViewById(R.id.btn_quit);
        loginButton = root.findViewById(R.id.btn_login);
        buyButton = root.findViewById(R.id.btn_buy);
        headerBar = root.findViewById(R.id.rl_header_bar);
        footerBar = root.findViewById(R.id.rl_footer_bar);
        footerMenuButton = root.findViewById(R.id.btn_footer_menu);
        bookmarkButton = root.findViewById(R.id.btn_book_mark);
        shareButton = root.findViewById(R.id.btn_share);
        audioInfoBar = root.findViewById(R.id.rl_audio_download_info);
        pageNumberView = root.findViewById(R.id.pageNumber);
        bookNameView = root.findViewById(R.id.bookName);
    }

    public void setToolbarVisible(boolean show) {
        if (show) {
            showTopBar();
        } else {
            hideTopBar();
        }
    }

    protected void initVolleyTag(Bundle savedInstanceState) {
        // A new tag joins a fixed prefix with the current time in ms; after re-creation the tag
        // saved in onSaveInstanceState is read back, so requests keep the same tag.
        volleyTag = savedInstanceState == null ? ("tag_viewer_act" + System.currentTimeMillis()) : savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the header and footer, so it does not reach the
        // page below.
        return true;
    }

    public interface ControlsListener {
        void onQuitClicked();

        void onBookmarkClicked();

        void onMediaControlButtonClicked(View v);
    }

    protected boolean onToolbarItemClick(View v) {
        // Search and footer menu fall through to cancelMediaHide, so no timed hide of the tools
        // follows those clicks; other handled buttons return at once, and unknown ids return
        // false.
        switch (v.getId()) {
            case R.id.btn_switch_tool:
                toggleTools();
                return true;
            case R.id.btn_search:
                onSearchClicked();
                break;
            case R.id.btn_quit:
                if (listener != null) listener.onQuitClicked();
                return true;
            case R.id.btn_login:
                viewerActivity.showLoginPage();
                return true;
            case R.id.btn_buy:
                viewerActivity.showBuyPage(viewerState);
                return true;
            case R.id.btn_footer_menu:
                onFooterMenuClicked();
                break;
            case R.id.btn_book_mark:
                if (listener != null) listener.onBookmarkClicked();
                return true;
            case R.id.btn_share:
                onShareClicked();
                return true;
            default:
                return false;
        }
        cancelMediaHide();
        return true;
    }

    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgHideBars:
                    hideTopBar();
                    break;
                case msgHideSwitch:
                    hideSwitchButton();
                    break;
                case msgHideMenu:
                    // Checked again on arrival, since the tools may already be hidden by a toggle.
                    if (viewerState.toolsShown) hideHeaderFooter();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    }

    @Override
    public void onDetach() {
        viewerActivity = null;
        messageHandler = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void onDestroyView() {
        // Null check needed because onDetach clears messageHandler.
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
