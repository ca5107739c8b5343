package com.bravano.vvportal.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.widget.TextView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.PeriodGoods;

import java.text.DecimalFormat;

/**
 * Puts texts and prices into views, and cleans the texts the server sends.
 */
public final class TextBinder {

    private TextBinder() {
    }

    /** The server's text, with an absent value (JSON null reads as "null") as "". */
    public static String normalize(String text) {
        return text == null || "null".equals(text) ? "" : text;
    }

    public static void setText(TextView view, String text) {
        view.setText(text);
    }

    /** The price the book sells at now: its discount price inside the discount window, else its price. */
    public static double getMinPrice(BookInfo book) {
        long now = System.currentTimeMillis() / 1000;
        boolean inDiscount = book.discountPrice >= 0 && now >= book.discountStart && now <= book.discountEnd;
        return inDiscount ? Math.min(book.price, book.discountPrice) : book.price;
    }

    /** The lowest current price among the book's period goods; the book's own price when it has none. */
    public static double getMinVipPrice(BookInfo book) {
        double min = getMinPrice(book);
        if (book.periodGoodsList != null) {
            for (PeriodGoods goods : book.periodGoodsList) {
                if (goods.curPrice >= 0 && goods.curPrice < min) {
                    min = goods.curPrice;
                }
            }
        }
        return min;
    }

    public static void setPrice(Resources res, TextView view, double price) {
        view.setText(res.getString(R.string.price_format, new DecimalFormat("0.00").format(price)));
    }

    /** Shows the price struck through; returns whether there is a price to show. */
    public static boolean setOriginPrice(Resources res, TextView view, double price) {
        setPrice(res, view, price);
        view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return price > 0;
    }

    /** Shows the book's price struck through when the member price is lower; returns whether it is lower. */
    public static boolean setVipOriginPrice(Resources res, TextView view, double vipPrice, double bookPrice) {
        setOriginPrice(res, view, bookPrice);
        return vipPrice < bookPrice;
    }
}
