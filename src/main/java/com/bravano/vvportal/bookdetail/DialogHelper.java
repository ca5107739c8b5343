/*
 * Builds and shows the dialogs used from the book detail screens: alert, choice, confirm and
 * toggle dialogs through AlertDialogFragment, plus the pay dialog and the share dialog. Callers
 * supply the Resources, the FragmentManager and a tag. Some methods use the tag to skip showing a
 * dialog that is already attached under it. Sharing a book or a series goes through shareInternal.
 * That method shows ShareDialogFragment under the fixed tag "FRAG_VVP_SHARE" only if
 * ShareDialogFragment.canShare accepts the arguments, and closeShareDialog dismisses it by the
 * same tag.
 */
package com.bravano.vvportal.bookdetail;

import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * Returns without doing anything when a fragment with this tag is already in the manager, so
     * repeated calls show one dialog. No title and no second button are given, and both trailing
     * flags are false.
     */
    public static void showAlertDialog(Resources r, FragmentManager fm, String alertDialogTag) {
        if (fm.findFragmentByTag(alertDialogTag) != null)
            return;

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(alertDialogTag, null, r.getString(R.string.sts_14045),
            r.getString(R.string.sts_14046), null, false, false);
        dialog.show(fm, alertDialogTag);
    }

    /**
     * Uses the same duplicate guard as showAlertDialog. Here a title, a message and three button
     * labels are given, and the listener receives the user's choice.
     */
    public static void showChoiceDialog(Resources r, FragmentManager fm, String choiceDialogTag, AlertDialogFragment.DialogListener listener) {
        if (fm.findFragmentByTag(choiceDialogTag) != null)
            return;

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(choiceDialogTag,
            r.getString(R.string.sts_14041), null, r.getString(R.string.sts_14043),
            r.getString(R.string.sts_14044), r.getString(R.string.sts_14042), false, false);
        dialog.setListener(listener);
        dialog.show(fm, choiceDialogTag);
    }

    /**
     * No tag check is made, so each call adds a new dialog even when one with the same tag is
     * showing. The image path, async string, flag and bid are attached to the dialog before it is
     * shown. Both trailing flags are true.
     */
    public static void showConfirmDialog(Resources r, FragmentManager fm, String dialogTag, AlertDialogFragment.DialogListener listener, String imgPath, String async, int flag, String bid) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(dialogTag, null, r.getString(R.string.sts_12018), r.getString(R.string.sts_14008), r.getString(R.string.sts_14027), true, true);
        dialog.setExtraInfo(imgPath, async, flag, bid);
        dialog.setListener(listener);
        dialog.show(fm, dialogTag);
    }

    /**
     * The on flag picks the buttons. When on, only the positive label from sts_14028 is set and
     * the second text stays null. When off, the positive label comes from sts_20007 and a second
     * label from sts_20006 is added. The flag is also stored on the dialog through setOnState.
     */
    public static void showToggleDialog(Resources r, FragmentManager fm, String dialogTag, boolean on, AlertDialogFragment.DialogListener listener) {
        String title = r.getString(R.string.sts_20004);
        int closeRes;
        String msg = r.getString(R.string.sts_20005);
        String positive;
        String ok = null;

        if (on) {
            closeRes = R.string.sts_14028;
            positive = r.getString(closeRes);
        } else {
            closeRes = R.string.sts_20007;
            positive = r.getString(closeRes);
            ok = r.getString(R.string.sts_20006);
        }

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(dialogTag, title, msg, positive, ok, false, false);
        dialog.setOnState(on);
        dialog.setListener(listener);
        dialog.show(fm, dialogTag);
    }

    public static void closeShareDialog(FragmentManager fm) {
        // The cast expects the fragment under this tag to be a ShareDialogFragment. A null result
        // means no share dialog is present, and nothing happens.
        ShareDialogFragment sdf = (ShareDialogFragment) fm.findFragmentByTag("FRAG_VVP_SHARE");
        if (sdf != null) sdf.dismiss();
    }

    public static void showPayDialog(FragmentManager fm, int productId, int productType, int productTypeMobile, String goodsIdentifier, int price, String mediaTypeString, String cover,
                                     String title, PayDialogFragment.PayListener payListener, boolean useCoupon, PeriodGoods periodGoods, String androidDiscountId, String androidTypeId,
                                     ArrayList<MediaItem> mediaItemArrayList, int cid, boolean isUpdatedAccessible) {

        // DialogFragment.show commits the transaction it is given. If a pay dialog already exists
        // under "FRAG_PAY", nothing is shown, and the existing dialog keeps its own listener.
        FragmentTransaction ft = fm.beginTransaction();
        PayDialogFragment dialog = (PayDialogFragment) fm.findFragmentByTag("FRAG_PAY");

        if (dialog == null) {
            dialog = PayDialogFragment.newInstance(productId, productType, productTypeMobile, price, mediaTypeString,
                    cover, goodsIdentifier, title, useCoupon, periodGoods, androidDiscountId, androidTypeId, mediaItemArrayList, cid, isUpdatedAccessible);
            dialog.setPayListener(payListener);
            dialog.show(ft, "FRAG_PAY");
        }
    }

    public static void shareBook(FragmentManager fm, BookInfo bookInfo) {
        shareBookAt(fm, bookInfo, 0, 0);
    }

    /**
     * readAt and serviceTime pass straight through to the share dialog; shareBook uses 0 for both.
     * Books are passed with circle type 1 and series with 2, and a book's totalCount goes along as
     * the book count.
     */
    public static void shareBookAt(FragmentManager fm, BookInfo bookInfo, int readAt, long serviceTime) {
        String imgPath = ImageLoader2.getCoverUrl(bookInfo);
        String title = BookLayoutUtil.getDisplayName(bookInfo);

        shareInternal(fm, false, -1, -1, bookInfo.id, bookInfo.name, 1, bookInfo.type, title, imgPath, bookInfo.shareUrl, readAt, serviceTime, bookInfo.totalCount);
    }

    public static void shareItem(FragmentManager fm, SeriesInfo seriesInfo) {
        // A series share passes zero for readAt, serviceTime and book count. Its cover URL is
        // built from the series cover, name and update time.
        String imgPath = ImageLoader2.getCoverUrl(seriesInfo.cover, seriesInfo.name, seriesInfo.updateTime);
        String title = BookLayoutUtil.getDisplayTitle(seriesInfo);

        shareInternal(fm, false, -1, -1, seriesInfo.id, seriesInfo.name, 2, seriesInfo.type, title, imgPath, seriesInfo.shareUrl, 0, 0, 0);
    }

    /**
     * Fills in author 1 and an empty audio string, then delegates. Both callers in this class pass
     * isSearch false with -1 for both search ids.
     */
    private static void shareInternal(FragmentManager fm, boolean isSearch, int searchCid, int searchType, int objectId, String objectName, int circleType, int objectType, String title, String imgPath, String url, int readAt, long serviceTime, int bookCount) {
        shareInternal(fm, isSearch, searchCid, searchType, objectId, objectName, circleType, objectType, title, imgPath, url, readAt, serviceTime, 1, "", bookCount);
    }

    public static void shareInternal(FragmentManager fm, boolean isSearch, int searchCid, int searchType, int objectId, String objectName, int circleType, int objectType, String title, String imgPath, String url, int readAt, long serviceTime, int author, String audio, int bookCount) {
        // When canShare rejects the arguments, no dialog is created and the call returns without
        // any signal.
        if (ShareDialogFragment.canShare(isSearch, searchCid, searchType, objectId, objectName, circleType, objectType, url)) {
            ShareDialogFragment.newInstance(isSearch, searchCid, searchType, objectId, objectName, circleType, objectType, title,
                imgPath, url, readAt, serviceTime, author, audio, bookCount).show(fm, "FRAG_VVP_SHARE");
        }
    }

    /**
     * Uses the same duplicate guard as showAlertDialog, but with both trailing flags true.
     */
    public static void showSuccessDialog(Resources r, FragmentManager fm, String alertDialogTag) {
        if (fm.findFragmentByTag(alertDialogTag) != null)
            return;

        AlertDialogFragment dialog = AlertDialogFragment.newInstance(alertDialogTag, null, r.getString(R.string.sts_12019), r.getString(R.string.sts_14028), null, true, true);
        dialog.show(fm, alertDialogTag);
    }

}
