/*
 * Static helpers for the book, series and media screens, with no state of their own. They size
 * banners, cards and grid cells from the screen width and whether the device is a pad in
 * landscape. They fill price, file-size, subtitle, period and status labels, hiding each view that
 * has nothing to show. They turn a charge type and a purchase flag into a free-action code (0
 * read, 1 login, 2 buy) that picks the action icon and the callback in dispatchBookAction. They
 * format read counts and relative times from string resources. Most helpers read
 * VVPApplication.instance and DeviceUtil, so the application instance must be set before any call,
 * and a few change the BookInfo objects passed in.
 */
package com.bravano.vvportal.bookui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.data.dao.BookShelfDao2;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.multimedia.model.MediaControlState;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.scroll.FixedSpeedScroller;
import com.bravano.vvportal.scroll.ViewPagerHost;
import com.bravano.vvportal.util.TextBinder;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has no fields and no instance state; each result depends only on the arguments, the device state
 * and the application singleton.
 */
public final class BookLayoutUtil {

    /**
     * Reads fileSize as a byte count and converts it to mebibytes, for example "2097152" gives
     * 2.0; text that does not parse as a number yields 0.
     */
    private static double getFileSizeMb(BookDetail bookDetail) {
        double size = 0;
        try {
            size = Double.parseDouble(bookDetail.fileSize);
            // Dividing by 1024 twice goes bytes to KiB to MiB, which is the unit setPriceText
            // prints with two decimals.
            size = size / 1024 / 1024;
        } catch (NumberFormatException ignored) {
        }
        return size;
    }

    /**
     * The banner height used on pages that are not set pages, with no extra inset.
     */
    public static float getBannerHeightDefault() {
        return getBannerSize(false, 0);
    }

    /**
     * Returns a banner height as a fraction of the usable width: set pages use 0.208 on pads and
     * 0.31 on phones, other pages 0.358 on pads and 0.375 on phones. On a 1080 px phone, not a set
     * page, with offset 0, this gives 1080 * 0.375 = 405.
     */
    public static float getBannerSize(boolean isSetPage, int offset) {
        float ratio = isSetPage ? DeviceUtil.isPad() ? 0.208F : 0.31F : DeviceUtil.isPad() ? 0.358F : 0.375F;
        Context appCtx = VVPApplication.instance;
        // Only a pad in landscape on a non-set page loses the two big-banner side margins; every
        // other case uses the full screen width.
        int deviceWidth = DeviceUtil.isPad() && DeviceUtil.isLandscape() && !isSetPage
                ? DeviceUtil.getScreenWidth() - appCtx.getResources().getDimensionPixelSize(R.dimen.iv_big_banner_margin_pad_land) * 2
                : DeviceUtil.getScreenWidth();
        // The caller's offset comes off after the margins, so it narrows the width the ratio is
        // applied to.
        deviceWidth -= offset;
        return (deviceWidth) * ratio;
    }

    /**
     * shortName wins when it is non-empty; null or "" falls back to the full name.
     */
    public static String getDisplayName(BookInfo bookInfo) {
        return TextUtils.isEmpty(bookInfo.shortName) ? bookInfo.name : bookInfo.shortName;
    }

    public static String getDisplayTitle(SeriesInfo seriesInfo) {
        return TextUtils.isEmpty(seriesInfo.shortName) ? seriesInfo.name : seriesInfo.shortName;
    }

    /**
     * Only article type 2 can show the title bar. The literal text "null", like an empty value,
     * counts as absent. When both titles are absent the bar is hidden without updating its titles.
     * Any other type clears the titles and then hides the bar.
     */
    public static void setTitleBarVisible(int articleType, String channelName, String subtitle, ChannelTitleBar channelTitleBar, boolean includeStatusBar) {
        if (articleType == 2) {
            if (TextUtils.isEmpty(channelName) || channelName.equals("null"))
                channelName = null;
            if (TextUtils.isEmpty(subtitle) || subtitle.equals("null"))
                subtitle = null;
            if (channelName == null && subtitle == null) {
                channelTitleBar.setVisibility(View.GONE);
                return;
            }
            channelTitleBar.setVisibility(View.VISIBLE);
            channelTitleBar.setTitles(channelName, subtitle, includeStatusBar);
            return;
        }
        channelTitleBar.setTitles(null, null, includeStatusBar);
        channelTitleBar.setVisibility(View.GONE);
    }

    /**
     * Same title rules as setTitleBarVisible but never changes visibility; the includeStatusBar
     * flag is passed as false.
     */
    public static boolean setTitleBarText(int articleType, String channelName, String subtitle, ChannelTitleBar channelTitleBar) {
        return setTitleBarTextWithFlag(articleType, channelName, subtitle, channelTitleBar, false);
    }

    /**
     * Returns true only for article type 2, after the titles have been set, so the caller can
     * decide visibility itself.
     */
    public static boolean setTitleBarTextWithFlag(int articleType, String channelName, String subtitle, ChannelTitleBar channelTitleBar, boolean includeStatusBar) {
        if (articleType == 2) {
            if (TextUtils.isEmpty(channelName) || channelName.equals("null"))
                channelName = null;
            if (TextUtils.isEmpty(subtitle) || subtitle.equals("null"))
                subtitle = null;
            channelTitleBar.setTitles(channelName, subtitle, includeStatusBar);
            return true;
        } else {
            channelTitleBar.setTitles(null, null, includeStatusBar);
            return false;
        }
    }

    /**
     * Fills the price and original-price views. A period good whose price is hidden blanks both
     * views. Charge type 4 blanks both through setVisibilityPair. Otherwise free and member-free
     * books show a fixed label with the minimum price as the original, and paid books show the
     * minimum price with the minimum VIP price as the original. The flags only decide how the
     * original-price view is hidden.
     */
    private static void bindLabels(BookInfo bookInfo, final TextView tvPriceOrigin, final TextView tvPrice, boolean hasVipPrice, boolean forceHidePriceOrigin,
                                   boolean onlyPriceOrigin, boolean forceDisplayPriceOrigin) {
        Resources res = VVPApplication.instance.getResources();
        if (bookInfo.periodGoods != null && bookInfo.periodGoods.isPriceHidden()) {
            tvPrice.setVisibility(View.INVISIBLE);
            tvPriceOrigin.setVisibility(View.INVISIBLE);
        } else if (!setVisibilityPair(bookInfo.chargeType, tvPriceOrigin, tvPrice)) {
            double minPriceBook = TextBinder.getMinPrice(bookInfo);
            boolean hasDiscount;
            if (bookInfo.chargeType == BookTypeUtil.CHARGE_FREE) {
                TextBinder.setText(tvPrice, res.getString(R.string.sts_13022));
                hasDiscount = TextBinder.setOriginPrice(res, tvPriceOrigin, minPriceBook);
            } else if (bookInfo.chargeType == BookTypeUtil.CHARGE_MEMBER_FREE) {
                TextBinder.setText(tvPrice, res.getString(R.string.sts_13018));
                hasDiscount = TextBinder.setOriginPrice(res, tvPriceOrigin, minPriceBook);
            } else {
                TextBinder.setPrice(res, tvPrice, minPriceBook);
                double minPriceVip = TextBinder.getMinVipPrice(bookInfo);
                hasDiscount = TextBinder.setVipOriginPrice(res, tvPriceOrigin, minPriceVip, minPriceBook);
            }

            // Each setter reports whether a discount exists, and the flags then choose the state.
            // With hasVipPrice the original shows only for a discount that is not force-hidden,
            // and is otherwise GONE. Without it the original shows when onlyPriceOrigin is false,
            // or for a discount when forceDisplayPriceOrigin is false, and is otherwise INVISIBLE,
            // so it keeps its space.
            int visibility;
            if (hasVipPrice) {
                if (hasDiscount && !forceHidePriceOrigin) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
            } else {
                if (!onlyPriceOrigin || hasDiscount && !forceDisplayPriceOrigin) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
            }
            tvPriceOrigin.setVisibility(visibility);
        }
    }

    /**
     * With every flag false, onlyPriceOrigin is false, so the original-price view is VISIBLE
     * whenever pricing runs.
     */
    public static void bindPriceLabels(BookInfo info, TextView tvPriceOrigin, TextView tvPrice) {
        bindLabels(info, tvPriceOrigin, tvPrice, false, false, false, false);
    }

    /**
     * hasVipPrice and forceHidePriceOrigin are both true, so the original-price view is GONE
     * whenever pricing runs.
     */
    public static void bindPriceLabelsNoBorder(BookInfo info, TextView tvPriceOrigin, TextView tvPrice) {
        bindLabels(info, tvPriceOrigin, tvPrice, true, true, false, false);
    }

    /**
     * The caller's flag becomes the last argument, forceDisplayPriceOrigin, with onlyPriceOrigin
     * true. The original price then shows only when there is a discount and the flag is false, and
     * is INVISIBLE otherwise.
     */
    public static void bindPriceLabelsWithFlag(BookInfo info, TextView tvPriceOrigin, TextView tvPrice, boolean forceHidePriceOrigin) {
        bindLabels(info, tvPriceOrigin, tvPrice, false, false, true, forceHidePriceOrigin);
    }

    /**
     * @param tvPrice    控件
     * @param bookDetail 数据
     * @param res        res
     * @return 是否显示
     */
    private static boolean setVipPriceText(TextView tvPrice, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.vipInfo)) {
            tvPrice.setVisibility(View.VISIBLE);
            String vipPrice = res.getString(R.string.sts_11007) + bookDetail.vipInfo;
            SpannableString spannableString = new SpannableString(vipPrice);
            // The first three characters take the item text colour and the rest is blue. The
            // joined string must be at least three characters long, or setSpan throws.
            spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.book_detail_book_item_text)), 0, 3, 0);
            spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.blue)), 3, vipPrice.length(), 0);
            tvPrice.setText(spannableString);
            return true;
        } else {
            tvPrice.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Shows the view only when the list holds more than minCount items. With minCount 1, a
     * one-item list is hidden. A null or empty list is hidden too, GONE or INVISIBLE as chosen,
     * and the return value tells whether the view is shown.
     */
    public static boolean setVisibilityByCount(List list, View view, int minCount, boolean gone) {
        if (list == null || list.isEmpty() || list.size() <= minCount) {
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
            return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Each setter runs before the result is combined, so all six views get their visibility even
     * when an earlier one already has content. Returns true only when none of them had anything to
     * show, meaning the whole label block is empty.
     */
    public static boolean updateAllLabels(TextView tvPromo, TextView tvSubTitle, TextView tvPrice, TextView tvBookCode, TextView tvVipPrice, TextView tvOrderExpiredTime, BookDetail bookDetail, Resources res) {
        boolean hasBookCode = setCodeText(tvBookCode, bookDetail, res);
        boolean hasVipPrice = setVipPriceText(tvVipPrice, bookDetail, res);
        boolean hasBookPrice = setPriceText(tvPrice, bookDetail, res);
        boolean hasPromotion = setPromoText(tvPromo, bookDetail, res);
        boolean hasSubTitle = setSubtitleText(tvSubTitle, bookDetail, res);
        boolean hasExpiredTime = setExpiryText(tvOrderExpiredTime, bookDetail.book, res);
        return !hasBookCode && !hasVipPrice && !hasBookPrice && !hasPromotion && !hasSubTitle && !hasExpiredTime;
    }

    /**
     * Computes card metrics for 6 columns on a pad in landscape, 5 on a pad in portrait and 4 on a
     * phone. When screenWidth is larger than padding_l times that count, the first six inputs come
     * back unchanged. Otherwise the width is split evenly and the rest is derived from ratio. For
     * example, a phone with width 300, padding_l 100, ratio 1.5, margin_t 5 and margin_b 10 gives
     * width (300-20)/4 = 70, height 105, right 100, left 66, bottom 95 and top 63.
     */
    public static int[] calcCardLayout(int padding_l, int padding_t, int padding_r, int padding_b, int margin_l, int margin_r, int margin_t,
                                       int margin_b, int screenWidth, double ratio) {
        int itemWidth, itemCoverThumbHeight, itemCPaddingLeft, itemCPaddingRight, itemCMarginTop, itemCMarginBottom;
        if (DeviceUtil.isPad())
            if (DeviceUtil.isLandscape()) {
                if (screenWidth > padding_l * 6)
                    return new int[]{padding_l, padding_t, padding_r, padding_b, margin_l, margin_r};
                itemWidth = (screenWidth - 20 * 2) / 6;
            } else {
                if (screenWidth > padding_l * 5)
                    return new int[]{padding_l, padding_t, padding_r, padding_b, margin_l, margin_r};
                itemWidth = (screenWidth - 20 * 2) / 5;
            }
        else {
            if (screenWidth > padding_l * 4)
                return new int[]{padding_l, padding_t, padding_r, padding_b, margin_l, margin_r};
            itemWidth = (screenWidth - 10 * 2) / 4;
        }
        itemCoverThumbHeight = (int) (itemWidth * ratio);
        itemCPaddingRight = itemCoverThumbHeight - margin_t;
        itemCPaddingLeft = (int) (itemCPaddingRight / ratio);
        itemCMarginBottom = itemCoverThumbHeight - margin_b;
        itemCMarginTop = (int) (itemCMarginBottom / ratio);
        return new int[]{itemWidth, itemCoverThumbHeight, itemCPaddingLeft, itemCPaddingRight, itemCMarginTop, itemCMarginBottom};
    }

    /**
     * An even share of the screen minus both sides of two insets, for example 1080/3 - 10*2 - 5*2
     * = 330.
     */
    private static int calcItemWidth(int screenWidth, int padding_l, int padding_t, int span) {
        return screenWidth / span - padding_l * 2 - padding_t * 2;
    }

    public static int getActionType(int freeActionType, BookInfo bookInfo) {
        int actionType;

        // A periodical or collection with children always gets code 2, whatever its price.
        // childList must not be null here.
        if ((bookInfo.isPeriodical() || bookInfo.isCollection()) && !bookInfo.childList.isEmpty())
            return 2;

        // Series books use isFree, other books count as free only at price 0. A free book maps
        // free-action 2 to 0 and 1 to 1, and any other value to 2. A book that is not free gets 2.
        boolean hasActionData = BookTypeUtil.isSeriesBook(bookInfo.type) ? bookInfo.isFree() : bookInfo.price == 0;
        if (hasActionData) {
            if (freeActionType == 2)
                actionType = 0;
            else if (freeActionType == 1)
                actionType = 1;
            else
                actionType = 2;
        } else
            actionType = 2;
        return actionType;
    }

    /**
     * Derives the free-action code from the book's charge type and purchase flag, then applies the
     * rules in getActionType.
     */
    public static int getBookActionType(BookInfo bookInfo) {
        return getActionType(getFreeActionType(bookInfo.chargeType, bookInfo.purchased), bookInfo);
    }

    /**
     * Items inside the free count return 1, or 4 for media type 12. For example, with freeCount 3
     * and free-action 2, index 4 gives 5 and index 3 gives 1, because the comparison is strictly
     * greater than.
     */
    public static int getMediaActionType(int freeActionType, MediaItem mediaItem, int freeCount) {
        int actionType = 1;
        // 超出可试看数量的条目需登录或购买
        if ((freeActionType == 2 || freeActionType == 1) && mediaItem.index > freeCount) {
            actionType = freeActionType == 1 ? 6 : 5;
        } else if (mediaItem.type == 12) {
            actionType = 4;
        }
        return actionType;
    }

    /**
     * Each of the three icon helpers stores its free-action code in the view tag under
     * book_set_action_free_type, and swaps the image only when onlyTag is false. The protectEye
     * flag picks between the two image variants.
     */
    private static void setBuyIcon(boolean protectEye, ImageView iv, boolean onlyTag) {
        if (!onlyTag) {
            int buyRes = protectEye ? R.mipmap.btn_book_set_buy : R.mipmap.btn_book_set_buy_2;
            iv.setImageResource(buyRes);
        }
        iv.setTag(R.id.book_set_action_free_type, 2);
    }

    /**
     * Tags the view with code 0, the read action, and shows the read image unless onlyTag is set.
     */
    private static void setReadIcon(boolean protectEye, ImageView iv, boolean onlyTag) {
        if (!onlyTag) {
            int downloadRes = protectEye ? R.mipmap.btn_book_set_read : R.mipmap.btn_book_set_read_2;
            iv.setImageResource(downloadRes);
        }
        iv.setTag(R.id.book_set_action_free_type, 0);
    }

    /**
     * Tags the view with code 1, the login action, and shows the login image unless onlyTag is
     * set.
     */
    private static void setLoginIcon(boolean protectEye, ImageView iv, boolean onlyTag) {
        if (!onlyTag) {
            int loginRes = protectEye ? R.mipmap.btn_book_set_login : R.mipmap.btn_book_set_login_2;
            iv.setImageResource(loginRes);
        }
        iv.setTag(R.id.book_set_action_free_type, 1);
    }

    /**
     * Does nothing on phones. On pads it converts 375 x 603 dp and a 30 dp top margin (landscape)
     * or 60 dp (portrait) to pixels. It then drops the bottom constraint of the child whose id is
     * passed as state, and resizes ivH.
     */
    public static void adjustPadLayout(ConstraintLayout layout, View ivH, int state) {
        if (DeviceUtil.isPad()) {
            int rectSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 375, DeviceUtil.getDisplayMetrics());
            int rectLongSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 603, DeviceUtil.getDisplayMetrics());
            int margin = DeviceUtil.isLandscape() ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, DeviceUtil.getDisplayMetrics()) :
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, DeviceUtil.getDisplayMetrics());

            // Cloning first keeps every other constraint of the layout; only the bottom one is
            // cleared before the set is applied back.
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            set.clear(state, ConstraintSet.BOTTOM);
            set.applyTo(layout);

            ViewGroup.MarginLayoutParams cLp = (ViewGroup.MarginLayoutParams) ivH.getLayoutParams();

            cLp.width = rectSize;
            cLp.height = rectLongSize;
            cLp.topMargin = margin;

            ivH.setLayoutParams(cLp);
        }
    }

    /**
     * With onlyTag the view is set GONE and only its tag is updated. Otherwise it becomes VISIBLE
     * with the buy, login or read icon. Returns the same code the tag holds.
     */
    public static int setActionIcon(boolean protectEye, BookInfo bookInfo, ImageView iv, boolean onlyTag) {
        int actionType = getFreeActionType(bookInfo.chargeType, bookInfo.purchased);
        iv.setVisibility(onlyTag ? View.GONE : View.VISIBLE);
        if (actionType == 2)
            setBuyIcon(protectEye, iv, onlyTag);
        else if (actionType == 1)
            setLoginIcon(protectEye, iv, onlyTag);
        else
            setReadIcon(protectEye, iv, onlyTag);
        return actionType;
    }

    /**
     * Charge type 3 gives 0 once bought and 2 before. Type 2 gives 1 only when a user exists whose
     * type is 2 and who has not bought, and 0 otherwise. Types 1 and 4 give 0, and any other value
     * gives 2.
     */
    public static int getFreeActionType(int type, boolean hasBuy) {
        int freeActionType;
        if (type == 3) {
            freeActionType = hasBuy ? 0 : 2;
        } else if (type == 2) {
            freeActionType = VVPApplication.instance.user != null &&
                    VVPApplication.instance.user.type == 2 &&
                    !hasBuy ?
                    1 : 0;
        } else if (type == 1 || type == 4) {
            freeActionType = 0;
        } else {
            freeActionType = 2;
        }
        return freeActionType;
    }

    public static GridLayoutManager createGridLayoutManager(Context context) {
        // One column on phones, two on pads in portrait and three on pads in landscape.
        int spanCount = DeviceUtil.isPad() ? DeviceUtil.isLandscape() ? 3 : 2 : 1;
        return new GridLayoutManager(context, spanCount);
    }

    /**
     * Card width is the screen width minus 15 dp, and the height is a fixed fraction of it. On a
     * 1080 px screen at density 3, the width is 1080 - 45 = 1035 and the height is about 480.
     */
    public static float[] getCardSize() {
        float rectSize = (float) (DeviceUtil.getScreenWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, DeviceUtil.getDisplayMetrics()));
        float rectLongSize = 0.46376812F * rectSize;
        return new float[]{rectSize, rectLongSize};
    }

    /**
     * Maps the adapter position to a book index through bookIndexMap and updates that book's
     * readStatus for the article type. Article type 0 returns null; other types return the shelf
     * progress for the current play index. An unmapped position or an empty book list also returns
     * null.
     */
    public static int[] getChildSelection(SeriesInfo seriesInfo, int pos, int articleType, int currentPlayIndex) {
        if (seriesInfo.bookIndexMap != null) {
            Integer bookIndex = seriesInfo.bookIndexMap.get(pos);
            if (bookIndex != null) {
                if (!seriesInfo.books.isEmpty()) {
                    BookInfo bookInfo = seriesInfo.books.get(bookIndex);
                    if (setBookState(bookInfo, articleType))
                        return null;
                    return BookShelfDao2.getInstance().computeProgress(seriesInfo, currentPlayIndex);
                } else return null;
            }
        }
        return null;
    }

    /**
     * A downloaded series' state after one of its books changed to status (download statuses as
     * on the shelf: 1 downloading, 2 paused, 3 done, 4 waiting for Wi-Fi). Returns {status,
     * percent of its books done}: done when all are, downloading while one is, waiting while one
     * waits, else the series keeps seriesStatus. Null when the book is not in the series.
     */
    public static int[] calcSeriesStatus(SeriesInfo seriesInfo, int bookId, int status, int seriesStatus) {
        BookInfo changed = null;
        // The loop does not stop at the first match, so with duplicate ids the last matching book
        // is the one changed.
        for (BookInfo book : seriesInfo.books) {
            if (book.id == bookId) {
                changed = book;
            }
        }
        if (changed == null) {
            return null;
        }
        // The new status is written into the book itself before counting, so the series keeps the
        // change and the counts include it.
        changed.downloadStatus = status;
        int done = 0;
        int running = 0;
        int waiting = 0;
        for (BookInfo book : seriesInfo.books) {
            if (book.downloadStatus == 3) {
                done++;
            } else if (book.downloadStatus == 1) {
                running++;
            } else if (book.downloadStatus == 4) {
                waiting++;
            }
        }
        int total = seriesInfo.books.size();
        // Done takes precedence, then downloading, then waiting. For example, one done, one
        // downloading and one waiting book gives status 1 and 1 * 100 / 3 = 33 percent, rounded
        // down by integer division. total is never zero here, because an empty list returns null
        // above.
        int newStatus = done == total ? 3 : running > 0 ? 1 : waiting > 0 ? 4 : seriesStatus;
        return new int[]{newStatus, done * 100 / total};
    }

    /**
     * Copies the article type into readStatus: 2, 3 and 4 map to themselves, and 0 and 1 both map
     * to 1. Only type 0 returns true, which tells getChildSelection to skip the progress lookup.
     * Other values leave the book unchanged.
     */
    private static boolean setBookState(BookInfo bookInfo, int articleType) {
        switch (articleType) {
            case 2:
                bookInfo.readStatus = 2;
                break;
            case 0:
                bookInfo.readStatus = 1;
                return true;
            case 1:
                bookInfo.readStatus = 1;
                break;
            case 3:
                bookInfo.readStatus = 3;
                break;
            case 4:
                bookInfo.readStatus = 4;
                break;
        }
        return false;
    }

    /**
     * Picks a unit by size and prints at most one decimal with "#.#". For example, 1500 gives
     * "1.5" under read_thousand, 25_000 gives "2.5" under read_thousand_10, and 9_999 gives "10"
     * under read_thousand, because 9.999 rounds up.
     */
    public static String formatReadCount(int readCount) {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (readCount < 1000) {
            String format = decimalFormat.format(readCount);
            return VVPApplication.instance.getString(R.string.read_count, format);
        } else if (readCount < 10_000) {
            // The float division keeps the fraction that the one-decimal pattern then rounds.
            String format = decimalFormat.format((float) readCount / 1000);
            return VVPApplication.instance.getString(R.string.read_thousand, format);
        } else if (readCount < 10_000_000) {
            String format = decimalFormat.format((float) readCount / 10_000);
            return VVPApplication.instance.getString(R.string.read_thousand_10, format);
        } else {
            String format = decimalFormat.format((float) readCount / 10_000_000);
            return VVPApplication.instance.getString(R.string.read_million_10, format);
        }
    }

    /**
     * The default wording; both variants treat updateTime as Unix seconds.
     */
    public static String formatTimeAgo(Context context, long updateTime) {
        return formatTimeAgoVariant(context, updateTime, false);
    }

    /**
     * A zero or not-yet-passed time shows "1" in the minutes wording. Up to one hour shows
     * minutes, at least 1, so 30 s gives 1 and 3600 s gives 60. More than an hour up to a day
     * shows whole hours, so 5400 s gives 1. Up to two days uses a fixed string, and beyond that
     * the formatted date. millSec only selects the second set of strings.
     */
    public static String formatTimeAgoVariant(Context context, long updateTime, boolean millSec) {
        long timeNow = System.currentTimeMillis() / 1000;
        String timeText;
        if (updateTime != 0 && timeNow > updateTime) {
            long quietTime = timeNow - updateTime;
            if (quietTime > 3600L) {
                long count;
                if (quietTime > 86400L) {
                    if (quietTime <= 172800L)
                        return context.getString(millSec ? R.string.s0009 : R.string.s0008);

                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.sts_19036), Locale.getDefault());
                    // updateTime is in seconds, so it is scaled to milliseconds for Date.
                    String strTime = sdf.format(new Date(1000L * updateTime));
                    return String.format(millSec ? context.getString(R.string.s0011) : context.getString(R.string.s0010), strTime);
                }
                count = quietTime / 3600L;
                if (count == 0) count = 1;

                timeText = String.format(millSec ? context.getString(R.string.s0007) : context.getString(R.string.s0006), count);
            } else {
                long count = quietTime / 60;
                if (count == 0) count = 1;
                timeText = String.format(millSec ? context.getString(R.string.s0005) : context.getString(R.string.s0004), count);
            }
        } else
            timeText = String.format(millSec ? context.getString(R.string.s0005) : context.getString(R.string.s0004), 1);
        return timeText;
    }

    /**
     * Places the relative time text into the s0013 format string.
     */
    public static String formatWithPrefix(Context context, String timeText) {
        return String.format(context.getString(R.string.s0013), timeText);
    }

    /**
     * Shows the subtitle through the sts_11020 format, or sets the view GONE when the subtitle is
     * null or empty; returns whether it is shown.
     */
    private static boolean setSubtitleText(TextView tvSubTitle, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.subtitle)) {
            tvSubTitle.setVisibility(View.VISIBLE);
            TextBinder.setText(tvSubTitle, res.getString(R.string.sts_11020, bookDetail.subtitle));
            return true;
        } else {
            tvSubTitle.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Same show-or-hide rule for the book identifier; bookDetail.book must not be null.
     */
    private static boolean setCodeText(TextView tvBookCode, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.book.identifier)) {
            tvBookCode.setVisibility(View.VISIBLE);
            TextBinder.setText(tvBookCode, res.getString(R.string.sts_11005, bookDetail.book.identifier));
            return true;
        } else {
            tvBookCode.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Sizes a shelf cell. The default cover width is kept while the column count fits: 6 on a pad
     * in landscape, 4 on a pad in portrait, 3 on a phone, each cell counting its margins and
     * horizontal shadows. Otherwise the cover shrinks to an even share. For example, a default
     * width of 100, shadow 4 and margin 10 make 128 per cell, so a 360 px phone gives 360/3 - 20 -
     * 8 = 92 wide and 119 high.
     */
    public static int[] calcBookItemSize() {
        Context context = VVPApplication.instance;

        int margin_top = context.getResources().getDimensionPixelSize(R.dimen.bs_item_layout_margin_t);
        int defaultCover_w = (int) context.getResources().getDimension(R.dimen.bs_book_bg_width);
        int defaultCover_margin = (int) context.getResources().getDimension(R.dimen.bs_item_layout_margin_h);
        int cover_marginS = context.getResources().getDimensionPixelSize(R.dimen.card_shadow_vertical);
        int coverS_marginS = context.getResources().getDimensionPixelSize(R.dimen.card_shadow_horizontal);
        int pad_button = context.getResources().getDimensionPixelSize(R.dimen.bs_book_btn_delete_size);

        int itemWidth;
        int widthCoverShadow = defaultCover_w + coverS_marginS * 2 + defaultCover_margin * 2;
        int coverWidth = defaultCover_w;
        int screenWidth = DeviceUtil.getScreenWidth();
        if (DeviceUtil.isPad()) {
            if (DeviceUtil.isLandscape()) {
                if (screenWidth <= widthCoverShadow * 6)
                    coverWidth = calcItemWidth(screenWidth, defaultCover_margin, coverS_marginS, 6);
            } else {
                if (screenWidth <= widthCoverShadow * 4)
                    coverWidth = calcItemWidth(screenWidth, defaultCover_margin, coverS_marginS, 4);
            }
        } else {
            if (screenWidth <= widthCoverShadow * 3)
                coverWidth = calcItemWidth(screenWidth, defaultCover_margin, coverS_marginS, 3);
        }
        double coverRatio = 1.3;
        int coverHeight = (int) (coverWidth * coverRatio);
        // The cell width adds the horizontal shadow on both sides and then the delete-button size,
        // so the button has room beside the cover.
        itemWidth = coverWidth + coverS_marginS * 2;

        itemWidth += pad_button;

        int itemHeight = coverHeight + cover_marginS * 2;
        int itemMarginTop = margin_top;
        // Returns cover width, cover height, vertical shadow, horizontal shadow, cell width, and
        // the cell height including its top margin.
        return new int[]{coverWidth, coverHeight, cover_marginS, coverS_marginS, itemWidth, itemMarginTop + itemHeight};
    }

    /**
     * Code 2 sends the book to onCommand with an empty argument. Code 1 records the book and asks
     * for the reader-ready step. Any other code opens the content directly.
     */
    public static void dispatchBookAction(ReaderCallback callback, BookInfo bookInfo, int actionType) {
        if (actionType == 2) {
            callback.onCommand(bookInfo, "");
        } else if (actionType == 1) {
            // The book the login is for, which BookLauncher.openPendingBook opens afterwards.
            VVPApplication.instance.pendingBookId = bookInfo.id;
            callback.onReaderReady();
        } else {
            callback.onContentOpen(bookInfo);
        }
    }

    /**
     * Applies the same clickable state to each view given; no views means nothing happens.
     */
    public static void setViewsClickable(boolean pageReady, View... args) {
        for (View view : args) {
            view.setClickable(pageReady);
        }
    }

    /**
     * The value 4 hides both views and returns true so bindLabels skips pricing; any other value
     * makes both VISIBLE.
     */
    private static boolean setVisibilityPair(int freeActionType, TextView realPriceTV, TextView vipPriceTV) {
        if (freeActionType == 4) {
            realPriceTV.setVisibility(View.INVISIBLE);
            vipPriceTV.setVisibility(View.INVISIBLE);
            return true;
        }
        realPriceTV.setVisibility(View.VISIBLE);
        vipPriceTV.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * A permanent period shows the VIP mark on the detail page (isBookDetail 1) and is INVISIBLE
     * elsewhere. A day-based period shows the day count. A date-based period shows the start and
     * end dates on the detail page and a fixed text elsewhere. A period of none of these kinds
     * returns without touching the view.
     */
    public static void setPeridView(boolean protectEye, TextView tv, PeriodGoods periodGoods, Resources res, int isBookDetail, int isSubscribe) {
        if (periodGoods.isPermanent(isSubscribe)) {
            if (isBookDetail == 1) {
                tv.setVisibility(View.VISIBLE);
                setVipMark(protectEye, tv, res);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        } else {
            String text;
            if (periodGoods.isByDays(isSubscribe)) {
                tv.setVisibility(View.VISIBLE);
                text = res.getString(R.string.sts_13041, periodGoods.getDays(isSubscribe));
            } else {
                if (!periodGoods.isByDate(isSubscribe)) {
                    return;
                }
                SimpleDateFormat sdf = new SimpleDateFormat(res.getString(R.string.sts_19033), Locale.getDefault());
                long startTime = periodGoods.getStartTime(isSubscribe);
                long endTime = periodGoods.getEndTime(isSubscribe);
                // Both times are Unix seconds; the date pattern comes from the sts_19033 resource
                // in the device locale.
                text = res.getString(R.string.sts_13052,
                        sdf.format(new Date(startTime * 1000L)), sdf.format(new Date(endTime * 1000L)));
                tv.setVisibility(View.VISIBLE);
                // Outside the detail page the formatted dates are replaced, so only the detail
                // page shows the actual range.
                if (isBookDetail != 1) {
                    text = res.getString(R.string.sts_13044);
                }
            }
            TextBinder.setText(tv, text);
        }
    }

    /**
     * With protectEye the first character of the mark is drawn as superscript, so the resource
     * must not be empty. Without it the text is cleared, while the visibility stays as the caller
     * left it.
     */
    public static void setVipMark(boolean protectEye, TextView tv, Resources res) {
        if (protectEye) {
            String text = res.getString(R.string.sts_13046);
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new SuperscriptSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ss);
        } else {
            tv.setText("");
        }
    }

    /**
     * Refreshes only when the activity is a BookSetActivity; any other activity, or null, is
     * ignored.
     */
    public static void refreshBookSetPage(Activity atv) {
        if (atv instanceof BookSetActivity) ((BookSetActivity) atv).refreshPage();
    }

    /**
     * Same type check as refreshBookSetPage, but refreshes the secondary part of the set page.
     */
    public static void refreshBookSetSecondary(Activity atv) {
        if (atv instanceof BookSetActivity) ((BookSetActivity) atv).refreshSecondary();
    }

    /**
     * The member default is used unless baby mode is on, the user is not a guest and baby info
     * exists. A known gender then picks boy or girl, and otherwise born or expecting picks the
     * image. The same resource serves as placeholder and error image. In baby mode, user must not
     * be null.
     */
    public static void setDefaultAvatar(com.android.volley.toolbox.NetworkImageView m_et_headimg) {
        int defDrawableResId = R.mipmap.ic_member_head_def;
        if (VVPApplication.instance.config.isBabyMode() && !VVPApplication.instance.user.isGuest() && VVPApplication.instance.babyInfo != null) {
            if (VVPApplication.instance.babyInfo.hasGender()) {
                if (VVPApplication.instance.babyInfo.isBoy())
                    defDrawableResId = R.mipmap.ic_baby_boy;
                else
                    defDrawableResId = R.mipmap.ic_baby_girl;
            } else if (VVPApplication.instance.babyInfo.isBorn()) {
                defDrawableResId = R.mipmap.ic_baby_baby;
            } else {
                defDrawableResId = R.mipmap.ic_baby_prepare;
            }
        }
        m_et_headimg.setDefaultImageResId(defDrawableResId);
        m_et_headimg.setErrorImageResId(defDrawableResId);
    }

    /**
     * Only paid media series can show the flag: unpurchased ones show it and return 2, and
     * purchased ones hide it and return 0. Every other series hides the flag and returns 2.
     */
    public static int updateFlagVisibility(SeriesInfo seriesInfo, ImageView ivFlag) {
        int row;
        if (BookTypeUtil.isMediaCategory(seriesInfo.type) && BookTypeUtil.isPaidType(seriesInfo.chargeType)) {
            if (seriesInfo.purchased) {
                row = 0;
                ivFlag.setVisibility(View.INVISIBLE);
            } else {
                row = 2;
                ivFlag.setVisibility(View.VISIBLE);
            }
        } else {
            ivFlag.setVisibility(View.INVISIBLE);
            row = 2;
        }
        return row;
    }

    /**
     * Returns page number page (zero-based) as a new list holding the same elements. For 25 items
     * with pageSize 10, page 0 gives items 0 to 9, page 2 gives 20 to 24, and page 3 gives an
     * empty list.
     */
    public static
    @SuppressWarnings("unchecked")
    ArrayList paginate(int page, int pageSize, List list) {
        int size = list.size();
        ArrayList newList = new ArrayList();
        // A full page fits when its end index is within size; otherwise only the tail up to size
        // is copied.
        if ((page + 1) * pageSize <= size) {
            for (int i = page * pageSize, j = i + pageSize; i < j; i++) {
                newList.add(list.get(i));
            }
        } else {
            for (int i = page * pageSize; i < size; i++) {
                newList.add(list.get(i));
            }
        }
        return newList;
    }

    /**
     * The period is looked up among the item's own period goods; with none the view is left
     * INVISIBLE.
     */
    private static boolean setExpiryText(TextView tvExpiryOrErrorMsg, BookInfo2 bookInfo, Resources res) {
        PeriodGoods periodGoods = PayFlow.findOrderItemById(bookInfo, bookInfo.goodsId);
        if (periodGoods == null) {
            tvExpiryOrErrorMsg.setVisibility(View.INVISIBLE);
        } else {
            // Passing 2 takes the non-detail path: a permanent period hides the view and a date
            // range shows the fixed text. A period of none of the handled kinds leaves the view as
            // it was, so the return value then reflects its earlier visibility.
            BookLayoutUtil.setPeridView(false, tvExpiryOrErrorMsg, periodGoods, res, 2, 1);
        }
        return tvExpiryOrErrorMsg.getVisibility() == View.VISIBLE;
    }

    /**
     * The first matching type wins. Picture books need a non-zero page count. Audio books need at
     * least 1000 words and show whole thousands, so 2500 gives 2. Courses show their count even
     * when it is zero.
     */
    private static boolean setPromoText(TextView tvPromo, BookDetail bookDetail, Resources res) {
        String text = "";
        if (BookTypeUtil.isPictureBook(bookDetail.book.type) && bookDetail.book.totalCount != 0) {
            text = res.getString(R.string.sts_11024, bookDetail.book.totalCount);
        } else if (BookTypeUtil.isAudioBook(bookDetail.book.type) && bookDetail.wordCount >= 1000) {
            text = res.getString(R.string.sts_11028, bookDetail.wordCount / 1000);
        } else if (BookTypeUtil.isCourse(bookDetail.book.type)) {
            text = res.getString(R.string.sts_11033, bookDetail.book.totalCount);
        }
        if (!TextUtils.isEmpty(text)) {
            TextBinder.setText(tvPromo, text);
            tvPromo.setVisibility(View.VISIBLE);
            return true;
        } else {
            tvPromo.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Shows the file size in MiB with two decimals, for example "1572864" gives "1.50", with a
     * different format for media books. An empty fileSize sets the view GONE and returns false.
     */
    private static boolean setPriceText(TextView tvPrice, BookDetail bookDetail, Resources res) {
        if (!TextUtils.isEmpty(bookDetail.fileSize)) {
            tvPrice.setVisibility(View.VISIBLE);
            double fileSize = getFileSizeMb(bookDetail);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String sFileSize = decimalFormat.format(fileSize);
            int stringId = BookTypeUtil.isMediaBook(bookDetail.book.type) ? R.string.sts_11021 : R.string.sts_11030;
            String price = res.getString(stringId, sFileSize);
            TextBinder.setText(tvPrice, price);
            return true;
        } else {
            tvPrice.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Courses use sts_17001 and every other type uses sts_11027.
     */
    public static void setStatusText(TextView tvBookState, int bookType, Resources res) {
        int stringId = BookTypeUtil.isCourse(bookType) ? R.string.sts_17001 : R.string.sts_11027;
        String text = res.getString(stringId);
        TextBinder.setText(tvBookState, text);
    }

    public static void setDefaultText(TextView tvBookState, Resources res) {
        String text = res.getString(R.string.sts_11035);
        TextBinder.setText(tvBookState, text);
    }

    /**
     * Fills the section count, using the course format for courses and sts_11002 otherwise.
     */
    private static void setBookCodeLabel(BookDetail bookDetail, TextView tvBookCode, Resources res) {
        int stringId = BookTypeUtil.isCourse(bookDetail.book.type) ? R.string.sts_11003 : R.string.sts_11002;
        TextBinder.setText(tvBookCode, res.getString(stringId, bookDetail.sectionCount));
    }

    /**
     * Charge types 1, 2 and 4, and type 3 when type is 0, show the section count; anything else
     * shows the chapter count.
     */
    public static void setBookTypeLabel(BookDetail bookDetail, int type, Resources res, TextView tvBookType) {
        if (bookDetail.book.chargeType == 1 ||
                bookDetail.book.chargeType == 4 ||
                bookDetail.book.chargeType == 2 ||
                (bookDetail.book.chargeType == 3 && type == 0)) {
            setBookCodeLabel(bookDetail, tvBookType, res);
        } else {
            TextBinder.setText(tvBookType, res.getString(R.string.sts_11001, bookDetail.chapterCount));
        }
    }

    public static void setBookTypeText(TextView tvBookType, int type, int imgCount, Context context, BookDetail bookDetail) {
        String text;
        // The same split as setBookTypeLabel but keyed on type and imgCount, formatted with
        // String.format instead of the format arguments of getString.
        if (type == 1 ||
                type == 4 ||
                type == 2 ||
                type == 3 && imgCount == 0)
            text = String.format(context.getString(R.string.sts_11002), bookDetail.sectionCount);
        else
            text = String.format(context.getString(R.string.sts_130611), bookDetail.chapterCount);
        TextBinder.setText(tvBookType, text);
    }

    public static void setBookStatusText(TextView tvBookState, BookDetail bookDetail, Resources res) {
        int stringId;
        // Completed is checked before updating, so a book reporting both shows the completed text.
        if (bookDetail.book.isCompleted())
            stringId = R.string.sts_11015;
        else if (bookDetail.book.isUpdating())
            stringId = R.string.sts_110151;
        else
            stringId = R.string.sts_11016;
        String state = res.getString(stringId);
        TextBinder.setText(tvBookState, state);
    }

    /**
     * Starts the cover load, then sizes the view: square covers use the book width for both sides,
     * and others use width x height. It edits the view's existing LayoutParams without calling
     * setLayoutParams, and returns the URL it loaded.
     */
    public static String bindCover(BookDetail bookDetail, NetworkImageView ivCover, Resources res) {
        String coverUrl = ImageLoader2.getCoverUrl(bookDetail.book);
        ImageLoader2.loadImage(ivCover, coverUrl);
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        int height;
        int width;
        if (BookTypeUtil.isSquareCover(bookDetail.book.type)) {
            height = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
            width = height;
        } else {
            height = res.getDimensionPixelSize(R.dimen.book_detail_book_height);
            width = res.getDimensionPixelSize(R.dimen.book_detail_book_width);
        }
        lp.height = height;
        lp.width = width;
        ivCover.setVisibility(View.VISIBLE);
        return coverUrl;
    }

    /**
     * Level 2 and level 1 get their own indents, and any other level gets row_indent_0. Top, right
     * and bottom padding are reset to 0.
     */
    public static void setIndentPadding(MediaControlState state, int row_indent_0, int row_indent_1, int row_indent_2, View v) {
        int paddingLeft;
        if (state.level == 2)
            paddingLeft = row_indent_2;
        else if (state.level == 1)
            paddingLeft = row_indent_1;
        else paddingLeft = row_indent_0;
        v.setPadding(paddingLeft, 0, 0, 0);
    }

    /**
     * 通过反射替换ViewPager的Scroller
     */
    public static void setViewPagerScroller(ViewPagerHost dampingScroll, ViewPager viewPager, int duration) {
        try {
            // The replacement scroller is written into ViewPager's private mScroller field. If the
            // field is missing or cannot be set, the error is only printed and the pager keeps its
            // own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), dampingScroll);
            mScroller.set(viewPager, scroller);
            // The duration is set on the scroller object after it is installed; the pager holds
            // that same object, so it sees the value.
            scroller.duration = duration;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setThemeBackground(View bookItem) {
        // Paints the item with the theme's main colour; themeInfo must be set on the application.
        bookItem.setBackgroundColor(VVPApplication.instance.themeInfo.mainColor);
    }

    public static void resetMargin(View itemView) {
        int margin_h = 0;
        int margin_t = 0;
        ((RecyclerView.LayoutParams) itemView.getLayoutParams()).setMargins(margin_h, margin_t, margin_h, margin_t);
    }

    /**
     * Picks the book's dp height for pad landscape, pad portrait or phone and converts it to
     * pixels, truncating. For example, 100 dp at density 2.0 gives 200.
     */
    public static int getScaledPx(Book book) {
        float scale;
        if (DeviceUtil.isPad()) {
            if (DeviceUtil.isLandscape()) {
                scale = book.heightPadLand;
            } else {
                scale = book.heightPad;
            }
        } else {
            scale = book.heightPhone;
        }
        DisplayMetrics dm = DeviceUtil.getDisplayMetrics();
        return (int) (scale * dm.density);
    }

    /**
     * 设置item上margin
     *
     * @param convertView
     * @param book
     */
    public static void setTopMargin(View convertView, Book book) {
        float scale;
        if (DeviceUtil.isPad()) {
            if (DeviceUtil.isLandscape()) {
                scale = book.marginPadLand;
            } else {
                scale = book.marginPad;
            }
        } else {
            scale = book.marginPhone;
        }
        DisplayMetrics dm = DeviceUtil.getDisplayMetrics();
        // The dp value is truncated to whole pixels. Left, right and bottom margins are set to 0,
        // and the view must carry RecyclerView.LayoutParams.
        int margin_t = (int) (scale * dm.density);
        ((RecyclerView.LayoutParams) convertView.getLayoutParams()).setMargins(0, margin_t, 0, 0);
    }

    /**
     * 音频-1
     * 视频-2
     * 混合-3
     *
     * @param mediaType
     */
    public static void setFlagIcon(ImageView imageView, int mediaType) {
        // A null view is ignored. Any media type other than 1 to 3 leaves the flag INVISIBLE, so
        // it still takes up its space.
        if (imageView != null) {
            if (mediaType == 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.book_flag_audio);
            } else if (mediaType == 2) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.book_flag_video);
            } else if (mediaType == 3) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.book_flag_multimedia);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
