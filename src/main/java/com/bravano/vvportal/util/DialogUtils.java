/*
 * Sizes, places and sets up Android dialog windows according to device class, with dimensions
 * taken from resources or from DeviceUtil screen and window measurements. Each method first gets
 * the dialog's window and does nothing when it is null. initDialog sets the title feature, touch
 * cancelling and a transparent background, and the size helpers then set gravity and layout.
 */
package com.bravano.vvportal.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.device.DeviceUtil;

public class DialogUtils {
    /**
     * Pads and large screens get the fixed menu width from resources, while other devices span the
     * screen width. Height is always the full screen height, and the dialog is anchored to the
     * start edge.
     */
    public static void setMenuDialogSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            int width = DeviceUtil.isPad() || DeviceUtil.isLargeScreen() ?
                    res.getDimensionPixelSize(R.dimen.viewer_menu_dialog_width) : DeviceUtil.getScreenWidth();
            int height = DeviceUtil.getScreenHeight();
            window.setGravity(Gravity.START);
            window.setLayout(width, height);
        }
    }

    public static void setFullScreen(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * A centered dialog that is not full width and uses the window height rather than the screen
     * height on non-pad devices.
     */
    public static void setDialogSize(Dialog dialog, Resources res, int style) {
        applyDialogLayout(dialog, res, style, false, false);
    }

    /**
     * With fullWidth, the window spans the screen width, and topBottomPadding chooses screen
     * height over window height. Without it, pads get fixed resource sizes chosen by style, and
     * other devices get the same size as the fullWidth branch.
     */
    public static void applyDialogLayout(Dialog dialog, Resources res, int style, boolean fullWidth, boolean topBottomPadding) {
        Window window = dialog.getWindow();
        if (window != null) {
            int width;
            int height;

            if (fullWidth) {
                width = DeviceUtil.getScreenWidth();
                height = topBottomPadding ? DeviceUtil.getScreenHeight() : DeviceUtil.getWindowHeight();
            } else {
                if (DeviceUtil.isPad()) {
                    int w, h;
                    // Style 1 selects the password dialog dimensions; any other value, including 0
                    // or negative numbers, falls to the login dialog dimensions.
                    switch (style) {
                        default:
                            h = res.getDimensionPixelSize(R.dimen.login_dialog_height);
                            w = res.getDimensionPixelSize(R.dimen.login_dialog_width);
                            break;
                        case 1:
                            h = res.getDimensionPixelSize(R.dimen.mod_password_dialog_height);
                            w = res.getDimensionPixelSize(R.dimen.mod_password_dialog_width);
                            break;
                    }

                    width = w;
                    height = h;
                } else {
                    width = DeviceUtil.getScreenWidth();
                    height = topBottomPadding ? DeviceUtil.getScreenHeight() : DeviceUtil.getWindowHeight();
                }
            }

            window.setGravity(Gravity.CENTER);
            window.setLayout(width, height);
        }
    }

    /**
     * requestWindowFeature must run before the dialog's content is set, or Android throws, so call
     * this before setContentView. The transparent background lets the dialog's own layout define
     * its visible shape.
     */
    public static void initDialog(Dialog dialog, boolean cancelableOnTouch) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelableOnTouch);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Reads resources from the application instance instead of taking a Resources argument, and
     * uses a single dimension for both sides, so the dialog is square.
     */
    public static void setHelperDialogSize(Dialog dialog) {
        Resources res = VVPApplication.instance.getResources();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);

            int size = res.getDimensionPixelSize(R.dimen.helper_dialog_size);
            window.setLayout(size, size);
        }
    }

    public static void setPayDialogSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(
                    res.getDimensionPixelSize(R.dimen.pay_dialog_width),
                    res.getDimensionPixelSize(R.dimen.pay_dialog_height));
        }
    }

    public static void setShareDialogSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(MATCH_PARENT, res.getDimensionPixelSize(R.dimen.share_dialog_width));
        }
    }

    public static void setAlertDialogSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(res.getDimensionPixelSize(R.dimen.alert_dialog_width), WRAP_CONTENT);
        }
    }

    /**
     * Pads get a fixed width from resources and other devices the full screen width; the height
     * wraps content at the bottom edge.
     */
    public static void setBottomDialogSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            int width = DeviceUtil.isPad() ? res.getDimensionPixelSize(R.dimen.bottom_dialog_width) : DeviceUtil.getScreenWidth();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(width, WRAP_CONTENT);
        }
    }

    public static void setAudioProgressSize(Dialog dialog, Resources res) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(res.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_width),
                    res.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_height));
        }
    }
}
