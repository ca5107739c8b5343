/*
 * Sets a view's elevation from a dp value converted to pixels with the device display metrics; the
 * small and large variants pass 3 and 5 dp.
 */
package com.bravano.vvportal.bookui;

import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bravano.vvportal.device.DeviceUtil;

public class ViewPaddingHelper {

    public static void setSmallPadding(View v) {
        setPaddingDp(v, 3);
    }

    public static void setPaddingDp(View v, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DeviceUtil.getDisplayMetrics());
        ViewCompat.setElevation(v, px);
    }

    public static void setLargePadding(View v) {
        setPaddingDp(v, 5);
    }
}
