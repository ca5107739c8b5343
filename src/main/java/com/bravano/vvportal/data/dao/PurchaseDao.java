/*
 * Stores and reads purchase data in a local SQL database through DbConnection: period goods rows
 * (sale offers tied to a book or series item), the logged-in member's buy records, and payment
 * orders in the "alipay" table. savePeriodGoodsList disables an item's stored goods, then upserts
 * each goods and rewrites its buy records from pg.buyItems. readPeriodGoods rebuilds goods from a
 * row and attaches that member's buy items through loadBuyRecordItems. getGroupedBuyRecords reads
 * the member's records, loads each one's book or series and groups them by period goods id. Most
 * methods read VVPApplication.instance.user.id directly, so they need a member to be logged in.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.entity.GroupedBuyRecords;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.payment.PayFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseDao {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, as double-checked locking needs under the Java memory model.
     */
    private static volatile PurchaseDao instance;

    /**
     * The null check is repeated inside the lock so two threads that both pass the first check
     * still create only one instance.
     */
    public static PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (PurchaseDao.class) {
                if (instance == null) {
                    instance = new PurchaseDao();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private PurchaseDao() {
    }

    /**
     * The always-true "1=1" condition deletes every buy_record row for every member, not just the
     * current one.
     */
    public void clearBuyRecords(DbConnection conn) {
        conn.delete("buy_record", "1=1", null);
    }

    /**
     * A book counts its pages, a series its books.
     */
    private int getBuyCount(BookInfo2 book) {
        // Any argument that is not a SeriesInfo must be a BookInfo, or the cast throws
        // ClassCastException; readBuyRecord only passes non-null results of loadBuyGoods.
        return book instanceof SeriesInfo ? ((SeriesInfo) book).books.size() : ((BookInfo) book).totalCount;
    }

    /**
     * Returns null for a type that is neither a book nor a series.
     */
    private BookInfo2 loadBuyGoods(DbConnection conn, DbConnection2 daConn, int bookID, int type, ArrayList<String> seriesBookIDList) {
        BookInfo2 book = null;
        if (BookTypeUtil.isBook(type)) {
            book = BookDataRepository.getInstance().loadBookInfo(conn, daConn, bookID, true, false, seriesBookIDList, true, true);
        } else if (BookTypeUtil.isSeries(type)) {
            book = BookDataRepository.getInstance().loadSeriesInfo(conn, daConn, bookID, true, false, seriesBookIDList, true, -1);
        }
        return book;
    }

    /**
     * Clears the buffer first because callers reuse one ContentValues for several goods and buy
     * records. The nine columns up to period_goods_days are always written, and -1 in each later
     * numeric field means "not set", so its column is left out. On update an omitted column keeps
     * its stored value; on insert it gets the table default. For example, curPrice -1 with
     * oriPrice 30 writes only the original price. period_goods_enable is always written, which
     * restores each saved goods' own flag after savePeriodGoodsList disables them.
     */
    private void fillPeriodGoodsValues(ContentValues values, PeriodGoods pg) {
        values.clear();
        values.put("period_goods_id", pg.id);
        values.put("period_goods_item_id", pg.itemId);
        values.put("period_goods_item_type", pg.itemType);
        values.put("period_goods_status", pg.status);
        values.put("period_goods_start", pg.startTime);
        values.put("period_goods_end", pg.endTime);
        values.put("period_goods_is_active", pg.isActive);
        values.put("period_goods_enable", pg.enable);
        values.put("period_goods_days", pg.days);

        if (pg.curPrice != -1) {
            values.put("period_goods_cur_price", pg.curPrice);
        }

        if (pg.oriPrice != -1) {
            values.put("period_goods_ori_price", pg.oriPrice);
        }

        if (pg.discountStartTime != -1) {
            values.put("period_goods_discount_start", pg.discountStartTime);
        }

        if (pg.discountEndTime != -1) {
            values.put("period_goods_discount_end", pg.discountEndTime);
        }

        if (pg.discountPrice != -1) {
            values.put("period_goods_discount_price", pg.discountPrice);
        }

        if (pg.charge != -1) {
            values.put("period_goods_charge", pg.charge);
        }

        if (pg.discountStatus != -1) {
            values.put("period_goods_discount_status", pg.discountStatus);
        }

        // A null or empty memo is left out the same way a -1 number is.
        if (!TextUtils.isEmpty(pg.itemMemo)) {
            values.put("period_goods_item_memo", pg.itemMemo);
        }

        if (pg.itemSource != -1) {
            values.put("period_goods_item_source", pg.itemSource);
        }

        if (pg.itemTrial != -1) {
            values.put("period_goods_item_trial", pg.itemTrial);
        }

        if (pg.saleChannel != -1) {
            values.put("period_goods_sale_channel", pg.saleChannel);
        }

        if (pg.salePartStatus != -1) {
            values.put("period_sale_part_status", pg.salePartStatus);
        }

        if (pg.saleWholeStatus != -1) {
            values.put("period_sale_whole_status", pg.saleWholeStatus);
        }

        if (pg.updateTime != -1) {
            values.put("period_update_time", pg.updateTime);
        }

        if (pg.partStatus != -1) {
            values.put("period_goods_part_status", pg.partStatus);
        }

        if (pg.partDays != -1) {
            values.put("period_goods_part_days", pg.partDays);
        }

        if (pg.partStartTime != -1) {
            values.put("period_goods_part_start", pg.partStartTime);
        }

        if (pg.partEndTime != -1) {
            values.put("period_goods_part_end", pg.partEndTime);
        }

        if (pg.partPrice != -1) {
            values.put("period_goods_part_price", pg.partPrice);
        }

        if (pg.partDiscountStatus != -1) {
            values.put("period_goods_part_discount_status", pg.partDiscountStatus);
        }

        if (pg.partDiscountStartTime != -1) {
            values.put("period_goods_part_discount_start", pg.partDiscountStartTime);
        }

        if (pg.partDiscountEndTime != -1){
            values.put("period_goods_part_discount_end", pg.partDiscountEndTime);
        }

        if (pg.partDiscountPrice != -1) {
            values.put("period_goods_part_discount_price", pg.partDiscountPrice);
        }

        if (pg.teamBuyStatus != -1) {
            values.put("pg_team_buy_status", pg.teamBuyStatus);
        }

        if (pg.teamBuyPrice != -1) {
            values.put("pg_team_buy_price", pg.teamBuyPrice);
        }

        if (pg.teamBuyTimes != -1) {
            values.put("pg_team_buy_times",pg.teamBuyTimes);
        }

        if (pg.teamBuyTotal != -1) {
            values.put("pg_team_buy_total", pg.teamBuyTotal);
        }
    }

    /**
     * Clears the shared buffer, then maps one purchase onto the buy_record columns: DA_CompanyID
     * goes to company_id, GB_CompanyID to buy_company_id, and periodGoodsID to
     * buy_record_period_goods_id, the column that readBuyRecord groups by. Only buyAppId,
     * itemBuyPrice and categoryName are ever left out. All team-buy fields and lessonId are
     * written even when they are -1 or null.
     */
    private void fillBuyRecordValues(ContentValues values,
                                     int id, String identifier,
                                     int DA_CompanyID, String DA_CompanyIdentifier,
                                     int GB_CompanyID, int type,
                                     int memberID, int goodType,
                                     long time, long startTime, long expirationTime,
                                     String name, double price,
                                     String author, String cover, String categoryName,
                                     int periodGoodsID, int buyAppId, String lessonId, int partWholeStatus, double itemBuyPrice,
                                     int teamBuyStatus, int teamBuyStatus_KA,
                                     double teamBuyPrice, int teamBuyTimes,
                                     int teamBuyTotal, long teamBuyEnd,
                                     int teamBuyId, int teamBuyCnt
    ) {
        values.clear();

        values.put("buy_team_buy_status", teamBuyStatus);
        values.put("buy_team_status", teamBuyStatus_KA);
        values.put("buy_team_buy_price", teamBuyPrice);
        values.put("buy_team_buy_times", teamBuyTimes);
        values.put("buy_team_buy_total", teamBuyTotal);
        values.put("buy_team_buy_end", teamBuyEnd);
        values.put("buy_team_buy_id", teamBuyId);
        values.put("buy_team_buy_cnt", teamBuyCnt);

        // A buyAppId of -1 leaves buy_app_id out, so an inserted row takes the column default.
        if (buyAppId != -1) {
            values.put("buy_app_id", buyAppId);
        }
        values.put("buy_lesson_id", lessonId);

        values.put("part_whole_status", partWholeStatus);

        // The double is compared exactly with -1, so only -1.0 leaves item_buy_price out.
        if (itemBuyPrice != -1) {
            values.put("item_buy_price", itemBuyPrice);
        }

        values.put("id", id);
        values.put("identifier", identifier);
        values.put("company_id", DA_CompanyID);
        values.put("company_identifier", DA_CompanyIdentifier);
        values.put("buy_company_id", GB_CompanyID);
        values.put("type", type);
        values.put("member_id", memberID);
        values.put("goods_type", goodType);
        values.put("name", name);
        values.put("price", price);
        values.put("author", author);
        values.put("cover", cover);

        // insertBuyRecords always passes "", so its rows never set category_name; saveBuyRecords
        // writes whatever each record carries.
        if (!TextUtils.isEmpty(categoryName)) {
            values.put("category_name", categoryName);
        }
        values.put("time", time);
        values.put("start_time", startTime);
        values.put("expiration_time", expirationTime);
        values.put("buy_record_period_goods_id", periodGoodsID);
    }

    /**
     * Looks up goods id, item id and item type together, which is the same key that
     * savePeriodGoods updates by, because one goods id can be stored for several items. A null
     * cursor counts as no row.
     */
    private boolean existsPeriodGoods(DbConnection conn, int goodsID, int itemID, int itemType) {
        boolean result = false;

        Cursor cursor = conn.query("period_goods",
                new String[]{"period_goods_id"},
                "period_goods_id =? AND period_goods_item_id =? AND period_goods_item_type =?",
                new String[]{String.valueOf(goodsID), String.valueOf(itemID), String.valueOf(itemType)},
                null, null, null
        );

        if (cursor != null && cursor.getCount() != 0) {
            result = true;
        }

        conn.closeCursor(cursor);

        return result;
    }

    /**
     * Upsert: the row matching the three-part key is updated, otherwise a new row is inserted. The
     * check and the write are separate statements. The caller's values buffer is overwritten by
     * fillPeriodGoodsValues, so whatever it held before is lost.
     */
    public void savePeriodGoods(DbConnection conn, ContentValues values, PeriodGoods pg) {
        fillPeriodGoodsValues(values, pg);

        if (existsPeriodGoods(conn, pg.id, pg.itemId, pg.itemType)) {
            conn.update("period_goods",
                    values,
                    "period_goods_id =? AND period_goods_item_id =? AND period_goods_item_type =?",
                    new String[]{String.valueOf(pg.id), String.valueOf(pg.itemId), String.valueOf(pg.itemType)});
        } else {
            conn.insert("period_goods", null, values);
        }
    }

    /**
     * Replaces the logged-in member's stored records with the given list; an empty list just
     * removes them. Each row is written with the record's own memberId. Every record must have a
     * non-null periodGoods, whose id becomes the group key.
     */
    public void saveBuyRecords(DbConnection conn, ArrayList<BuyRecord> buyRecordList) {
        ContentValues values = new ContentValues();
        // The delete runs before the loop, so even records that are unchanged are written again.
        conn.delete("buy_record", "member_id =?", new String[]{String.valueOf(VVPApplication.instance.user.id)});

        for (BuyRecord br : buyRecordList) {
            fillBuyRecordValues(values,
                    br.id, br.identifier,
                    br.companyId, br.companyIdentifier,
                    br.buyCompanyId, br.type,
                    br.memberId, br.goodsType,
                    br.time, br.startTime, br.expirationTime,
                    br.name, br.price,
                    br.author, br.cover, br.categoryName,
                    br.periodGoods.id,
                    br.buyAppId, br.lessonId, br.partWholeStatus, br.itemBuyPrice,
                    br.teamBuyStatus, br.teamStatus,
                    br.teamBuyPrice, br.teamBuyTimes, br.teamBuyTotal, br.teamBuyEnd, br.teamBuyId, br.teamBuyCount);

            conn.insert("buy_record", "id", values);
        }
    }

    /**
     * Returns every stored goods for the item, including ones disabled by savePeriodGoodsList,
     * since there is no enable filter. Each row also runs a buy_record query inside
     * readPeriodGoods while this cursor is still open.
     */
    public ArrayList<PeriodGoods> getPeriodGoodsByItem(DbConnection conn, int itemID, int itemType) {
        ArrayList<PeriodGoods> pgList = new ArrayList<>();

        Cursor cursor = conn.query("period_goods", null, "period_goods_item_id =? AND period_goods_item_type =?",
                new String[]{String.valueOf(itemID), String.valueOf(itemType)}, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                pgList.add(readPeriodGoods(conn, cursor));
            }
        }

        conn.closeCursor(cursor);

        return pgList;
    }

    /**
     * Keyed on goods id alone. If the id is stored for several items, the loop keeps the last row
     * read; with no row it returns null.
     */
    private PeriodGoods queryPeriodGoods(DbConnection conn, int goodsID) {
        Cursor cursor = conn.query("period_goods", null, "period_goods_id =?", new String[]{String.valueOf(goodsID)}, null, null, null);
        PeriodGoods pg = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pg = readPeriodGoods(conn, cursor);
            }
        }

        conn.closeCursor(cursor);
        return pg;
    }

    /**
     * Columns are found by name, so the column order of the query does not matter. The goods is
     * rebuilt, and then the current member's buy items are attached to it.
     */
    private PeriodGoods readPeriodGoods(DbConnection conn, Cursor cursor) {
        int goodsID = cursor.getInt(cursor.getColumnIndex("period_goods_id"));
        int itemID = cursor.getInt(cursor.getColumnIndex("period_goods_item_id"));
        int itemType = cursor.getInt(cursor.getColumnIndex("period_goods_item_type"));
        int status = cursor.getInt(cursor.getColumnIndex("period_goods_status"));

        int days = cursor.getInt(cursor.getColumnIndex("period_goods_days"));
        long startTime = cursor.getLong(cursor.getColumnIndex("period_goods_start"));
        long endTime = cursor.getLong(cursor.getColumnIndex("period_goods_end"));

        int isActive = cursor.getInt(cursor.getColumnIndex("period_goods_is_active"));

        long discountStart = cursor.getLong(cursor.getColumnIndex("period_goods_discount_start"));
        long discountEnd = cursor.getLong(cursor.getColumnIndex("period_goods_discount_end"));
        double discount = cursor.getDouble(cursor.getColumnIndex("period_goods_discount_price"));

        double curPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_cur_price"));
        double oriPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_ori_price"));

        // Only a stored value of exactly 1 reads as enabled; the 0 written by savePeriodGoodsList
        // reads as false.
        boolean enable = cursor.getInt(cursor.getColumnIndex("period_goods_enable")) == 1;

        int charge = cursor.getInt(cursor.getColumnIndex("period_goods_charge"));
        int discountStatus = cursor.getInt(cursor.getColumnIndex("period_goods_discount_status"));

        String itemMemo = cursor.getString(cursor.getColumnIndex("period_goods_item_memo"));
        int itemSource = cursor.getInt(cursor.getColumnIndex("period_goods_item_source"));
        int itemTrial = cursor.getInt(cursor.getColumnIndex("period_goods_item_trial"));
        int saleChannel = cursor.getInt(cursor.getColumnIndex("period_goods_sale_channel"));
        int salePartStatus = cursor.getInt(cursor.getColumnIndex("period_sale_part_status"));
        int saleWholeStatus = cursor.getInt(cursor.getColumnIndex("period_sale_whole_status"));

        long updateTime = cursor.getLong(cursor.getColumnIndex("period_update_time"));

        int partStatus = cursor.getInt(cursor.getColumnIndex("period_goods_part_status"));
        int partDays = cursor.getInt(cursor.getColumnIndex("period_goods_part_days"));
        long partStart = cursor.getLong(cursor.getColumnIndex("period_goods_part_start"));
        long partEnd = cursor.getLong(cursor.getColumnIndex("period_goods_part_end"));
        double partPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_part_price"));

        int partDiscountStatus = cursor.getInt(cursor.getColumnIndex("period_goods_part_discount_status"));
        double partDiscountPrice = cursor.getDouble(cursor.getColumnIndex("period_goods_part_discount_price"));
        long partDiscountStart = cursor.getLong(cursor.getColumnIndex("period_goods_part_discount_start"));
        long partDiscountEnd = cursor.getLong(cursor.getColumnIndex("period_goods_part_discount_end"));

        int teamBuyStatus = cursor.getInt(cursor.getColumnIndex("pg_team_buy_status"));
        double teamBuyPrice = cursor.getDouble(cursor.getColumnIndex("pg_team_buy_price"));
        int teamBuyTimes = cursor.getInt(cursor.getColumnIndex("pg_team_buy_times"));
        int teamBuyTotal = cursor.getInt(cursor.getColumnIndex("pg_team_buy_total"));

        // The literal 1, null and -1L arguments are not read from any column, so each rebuilt
        // goods gets the same values there.
        PeriodGoods pg = new PeriodGoods(goodsID
            , itemID, itemType, status, days, startTime, endTime
            , isActive, discountStart, discountEnd, discount
            , curPrice, oriPrice, 1, enable, charge, discountStatus
            , itemMemo, itemSource, itemTrial, saleChannel
            , salePartStatus, saleWholeStatus
            , updateTime, partStatus, partDays, partStart, partEnd
            , partPrice, partDiscountPrice, partDiscountStatus, partDiscountStart, partDiscountEnd
            , null, -1L, -1L, -1L
            , teamBuyStatus, teamBuyPrice, teamBuyTimes, teamBuyTotal);

        // buyItems and buyStatus are set before PayFlow.refreshItemStatus receives the goods. With
        // no logged-in member they stay as the constructor left them.
        loadBuyRecordItems(conn, pg);

        PayFlow.refreshItemStatus(pg);

        return pg;
    }

    /**
     * Has a side effect: it first deletes every order with pay_status 1 for all members, not only
     * memberID. It then returns true when this member has at least one order with status 3 or 0. A
     * null cursor counts as no orders.
     */
    public boolean hasPaidOrder(DbConnection conn, int memberID) {
        conn.delete("alipay", "pay_status =?", new String[]{String.valueOf(1)});
        int count = 0;
        Cursor cursor = conn.query("alipay", new String[]{"id"},
                "member_id =? AND (pay_status =? OR pay_status =?)", new String[]{
                String.valueOf(memberID),
                String.valueOf(3),
                String.valueOf(0)
        }, null, null, null);

        if (cursor != null) {
            count = cursor.getCount();
        }

        conn.closeCursor(cursor);

        return count != 0;
    }

    /**
     * Removes all of the member's orders whatever their status; resetMemberData uses it to discard
     * the default member's orders.
     */
    public void deleteAlipayByMember(DbConnection conn, int memberID) {
        conn.delete("alipay", "member_id =?", new String[]{String.valueOf(memberID)});
    }

    /**
     * Orders without period goods are stored with pay_order_period_goods_id 0 by saveAlipayOrder,
     * so the same 0 here lets the delete match them.
     */
    public void removeAlipayOrder(DbConnection conn, PayOrder order) {
        int pgID = order.periodGoods == null ? 0 : order.periodGoods.id;
        deleteAlipayByOrderNo(conn, order.userId, order.goodsId, pgID, order.goodsType, order.orderNo);
    }

    /**
     * Includes order_no, so only the one order is removed; other orders for the same goods remain.
     */
    private void deleteAlipayByOrderNo(DbConnection conn, int memberID, int id,
                                       int pgID, int type, String orderNo) {
        conn.delete("alipay", "member_id =? AND id =? AND pay_order_period_goods_id =? AND type =? AND order_no =?",
                new String[]{String.valueOf(memberID), String.valueOf(id), String.valueOf(pgID), String.valueOf(type), orderNo});
    }

    /**
     * Matches without order_no, so every order this member has for the goods is removed. The
     * caller must pass 0 as pgID to match orders that were saved without period goods.
     */
    public void deleteAlipayOrder(DbConnection conn, int memberID, int id, int pgID, int type) {
        conn.delete("alipay", "member_id =? AND id =? AND pay_order_period_goods_id =? AND type =?",
                new String[]{String.valueOf(memberID), String.valueOf(id), String.valueOf(pgID), String.valueOf(type)});
    }

    /**
     * Delete-then-insert on the same five-part key as deleteAlipayByOrderNo. Saving the same order
     * twice leaves one row, while a new order number for the same goods adds a second row.
     */
    public void saveAlipayOrder(DbConnection conn, PayOrder order) {
        int pgID = order.periodGoods == null ? 0 : order.periodGoods.id;

        conn.delete("alipay",
                "id =? AND type =? AND pay_order_period_goods_id =? AND member_id =? AND order_no =?",
                new String[]{String.valueOf(order.goodsId), String.valueOf(order.goodsType),
                        String.valueOf(pgID), String.valueOf(order.userId), order.orderNo});

        // A fresh buffer is used here, so nothing is left over from the goods and record writes
        // that share a caller's buffer.
        ContentValues values = new ContentValues();
        values.put("id", order.goodsId);
        values.put("identifier", order.goodsIdentifier);
        values.put("type", order.goodsType);
        values.put("company_id", order.companyId);
        values.put("company_identifier", order.companyIdentifier);
        values.put("member_id", order.userId);
        values.put("pay_status", order.payStatus);
        values.put("order_no", order.orderNo);
        values.put("time", order.timestamp);
        values.put("name", order.name);
        values.put("price", order.price);
        values.put("pay_method", order.payMethod);
        values.put("pay_order_period_goods_id", pgID);

        conn.insert("alipay", "id", values);
    }

    /**
     * Changes only pay_status on the row matching the five-part key. If no row matches, nothing is
     * written and no order is created.
     */
    public void updateAlipayStatus(DbConnection conn, PayOrder order, int status) {
        ContentValues values = new ContentValues();
        values.put("pay_status", status);
        int pgID = order.periodGoods == null ? 0 : order.periodGoods.id;

        conn.update("alipay", values, "member_id =? AND id =? AND pay_order_period_goods_id =? AND type =? AND order_no =?",
                new String[]{String.valueOf(order.userId), String.valueOf(order.goodsId),
                        String.valueOf(pgID), String.valueOf(order.goodsType), order.orderNo});

    }

    /**
     * With no logged-in member nothing is queried and pg keeps its earlier buyItems and buyStatus,
     * possibly null. Otherwise each of the member's buy_record rows for this goods becomes a
     * GoodsBuyItem, whose inTime flag comes from PayFlow.isWithinValidPeriod using the row's times
     * and team-buy state.
     */
    public void loadBuyRecordItems(DbConnection conn, PeriodGoods pg) {
        if (VVPApplication.instance.user != null) {
            Cursor cursor = conn.query("buy_record",
                    new String[]{"time", "start_time", "expiration_time",
                            "buy_lesson_id", "part_whole_status",
                            "buy_team_buy_status", "buy_team_status", "buy_team_buy_price", "buy_team_buy_times", "buy_team_buy_total",
                            "buy_team_buy_end", "buy_team_buy_id", "buy_team_buy_cnt", "item_buy_price",
                            "buy_app_id"},
                    "buy_record_period_goods_id =? AND member_id =?",
                    new String[]{String.valueOf(pg.id), String.valueOf(VVPApplication.instance.user.id)},
                    null, null, null);

            List<GoodsBuyItem> itemList = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long buyTime = cursor.getLong(cursor.getColumnIndex("time"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    long expirationTime = cursor.getLong(cursor.getColumnIndex("expiration_time"));
                    int partWholeStatus = cursor.getInt(cursor.getColumnIndex("part_whole_status"));
                    String lessonId = cursor.getString(cursor.getColumnIndex("buy_lesson_id"));
                    int teamBuyStatus = cursor.getInt(cursor.getColumnIndex("buy_team_buy_status"));
                    int teamBuyStatus_KA = cursor.getInt(cursor.getColumnIndex("buy_team_status"));
                    double teamBuyPrice = cursor.getDouble(cursor.getColumnIndex("buy_team_buy_price"));
                    int teamBuyTimes = cursor.getInt(cursor.getColumnIndex("buy_team_buy_times"));
                    int teamBuyTotal = cursor.getInt(cursor.getColumnIndex("buy_team_buy_total"));
                    long teamBuyEnd = cursor.getLong(cursor.getColumnIndex("buy_team_buy_end"));
                    int teamBuyId = cursor.getInt(cursor.getColumnIndex("buy_team_buy_id"));
                    int teamBuyCnt = cursor.getInt(cursor.getColumnIndex("buy_team_buy_cnt"));
                    double itemBuyPrice = cursor.getDouble(cursor.getColumnIndex("item_buy_price"));
                    int buyAppId = cursor.getInt(cursor.getColumnIndex("buy_app_id"));

                    boolean inTime = PayFlow.isWithinValidPeriod(buyTime, startTime, expirationTime, teamBuyEnd, teamBuyStatus_KA, teamBuyStatus);


                    GoodsBuyItem item = new GoodsBuyItem(
                        buyTime, startTime
                        , expirationTime, partWholeStatus
                        , lessonId, inTime,
                        teamBuyStatus, teamBuyStatus_KA,
                        teamBuyPrice, teamBuyTimes, teamBuyTotal, teamBuyEnd, teamBuyId, teamBuyCnt,
                        itemBuyPrice, buyAppId);
                    itemList.add(item);
                }
            }

            // 1 means no purchase row and 2 means at least one. For example, three rows give 2,
            // and a null cursor gives an empty list and therefore 1.
            pg.buyStatus = itemList.isEmpty() ? 1 : 2;
            pg.buyItems = itemList;

            conn.closeCursor(cursor);
        }
    }

    /**
     * Uses the same 1/2 encoding as loadBuyRecordItems, but only rows with part_whole_status 1
     * count. A goods bought only with other part_whole_status values therefore reads 1 here and 2
     * there. Needs a logged-in member.
     */
    public int getBuyStatus(DbConnection conn, int goodsID) {
        Cursor cursor = conn.query("buy_record", new String[]{"buy_record_period_goods_id"},
                "buy_record_period_goods_id =? AND part_whole_status =? AND member_id =?",
                new String[]{String.valueOf(goodsID), String.valueOf(1), String.valueOf(VVPApplication.instance.user.id)}, null, null, null);
        int status;
        if (cursor == null || cursor.getCount() == 0) {
            status = 1;
        } else {
            status = 2;
        }
        conn.closeCursor(cursor);
        return status;
    }

    /**
     * Looks for the first member row with member_type 2 and treats its id as the default member.
     * Secondary web-url series are cleared whether or not that member exists. If it exists, its
     * shelf is moved to realMemberId, while its buy records, orders and channel data are deleted
     * rather than moved.
     */
    public void resetMemberData(DbConnection conn, int realMemberId) {
        Cursor cursor = conn.query("member", new String[]{"member_id"}, "member_type =?",
                new String[]{String.valueOf(2)}, null, null, null);
        int systemDefId = -1;
        if (cursor != null && cursor.moveToNext()) {
            systemDefId = cursor.getInt(cursor.getColumnIndex("member_id"));
        }
        conn.closeCursor(cursor);

        WebUrlSeriesDao.getInstance().clearSecondaryWebUrlSeries(conn);

        if (systemDefId != -1) {
            BookShelfDao.getInstance().migrateShelf(conn, systemDefId, realMemberId);
            conn.delete("buy_record", "member_id =?", new String[]{String.valueOf(systemDefId)});
            deleteAlipayByMember(conn, systemDefId);

            ChannelDao.getInstance().clearByMember(conn, systemDefId);
        }
    }

    /**
     * Uses only the first element's item id and type to disable goods, so every goods in the list
     * must belong to that same item. All of that item's stored goods are disabled, then each
     * listed goods is upserted with its own enable flag and its buy records are rewritten. For
     * example, if goods 10 and 11 are stored for item 5 and the list holds only 11, goods 10 stays
     * at enable 0. An empty list changes nothing, not even the disabling.
     */
    public void savePeriodGoodsList(DbConnection conn, List<PeriodGoods> list, BookInfo2 book) {
        if (!list.isEmpty()) {

            PeriodGoods pgFirst = list.get(0);
            ContentValues values = new ContentValues();
            values.put("period_goods_enable", 0);
            conn.update("period_goods", values,
                    "period_goods_item_id =? AND period_goods_item_type =?",
                    new String[]{String.valueOf(pgFirst.itemId), String.valueOf(pgFirst.itemType)});

            for (PeriodGoods pg : list) {
                // The one buffer is shared by both calls, which is why each fill method clears it
                // first.
                savePeriodGoods(conn, values, pg);
                insertBuyRecords(conn, values, pg, book);
            }
        }
    }

    /**
     * Reads the member's records for the current company, newest first, drops any whose book or
     * series cannot be loaded, and groups the rest by groupId. With no logged-in member the result
     * is an empty list. A logged-in member also needs VVPApplication.instance.company to be set.
     */
    public ArrayList<GroupedBuyRecords> getGroupedBuyRecords(DbConnection conn, DbConnection2 daConn) {
        ArrayList<BuyRecord> list = new ArrayList<>();
        if (VVPApplication.instance.user != null) {
            Cursor cursor = conn.query("buy_record", null,
                    "member_id =? AND buy_company_id =?",
                    new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(VVPApplication.instance.company.id)}, null, null, "time DESC ");

            // Computed once per call and shared by every row, instead of being queried again for
            // each record.
            ArrayList<String> seriesBookIDList = getSeriesBookIds(conn);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BuyRecord br = readBuyRecord(conn, daConn, cursor, seriesBookIDList);
                    if (br != null) {
                        list.add(br);
                    }
                }
            }
            conn.closeCursor(cursor);
        }

        ArrayList<GroupedBuyRecords> groupList = new ArrayList<>();
        Map<String, List<BuyRecord>> recordMap = new HashMap<>();

        for (BuyRecord r : list) {
            List<BuyRecord> groupedList = recordMap.get(r.groupId);
            // Creates a group on first sight of a groupId, so every list in the map has at least
            // one record, and l.get(0) below cannot fail.
            if (groupedList == null) {
                groupedList = new ArrayList<>();
                recordMap.put(r.groupId, groupedList);
            }
            groupedList.add(r);
        }

        for (Map.Entry<String, List<BuyRecord>> entrySet : recordMap.entrySet()) {
            List<BuyRecord> l = entrySet.getValue();
            // Within each group, BuyRecord's own ordering replaces the "time DESC" order from the
            // query, and the first record's time becomes the group's start time.
            Collections.sort(l);
            BuyRecord firstBR = l.get(0);
            long startTime = firstBR.time;

            // The cast holds because every group list was created as an ArrayList above.
            GroupedBuyRecords records = new GroupedBuyRecords((ArrayList<BuyRecord>) l, startTime);
            groupList.add(records);
        }

        // HashMap iteration order is unspecified, so this sort alone decides the final group
        // order.
        Collections.sort(groupList);
        return groupList;
    }

    /**
     * Each row costs several queries: the book or series load, queryPeriodGoods, and the
     * buy_record query inside readPeriodGoods. The group id is the row's
     * buy_record_period_goods_id. Returns null when loadBuyGoods finds nothing, and the caller
     * then skips the row.
     */
    private BuyRecord readBuyRecord(DbConnection conn, DbConnection2 daConn, Cursor cursor, ArrayList<String> seriesBookIDList) {

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String identifier = cursor.getString(cursor.getColumnIndex("identifier"));

        int companyID = cursor.getInt(cursor.getColumnIndex("company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
        int buyCompanyID = cursor.getInt(cursor.getColumnIndex("buy_company_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int memberID = cursor.getInt(cursor.getColumnIndex("member_id"));
        int goodsType = cursor.getInt(cursor.getColumnIndex("goods_type"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        double price = cursor.getDouble(cursor.getColumnIndex("price"));
        String author = cursor.getString(cursor.getColumnIndex("author"));
        String cover = cursor.getString(cursor.getColumnIndex("cover"));
        String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));

        long time = cursor.getLong(cursor.getColumnIndex("time"));
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long expirationTime = cursor.getLong(cursor.getColumnIndex("expiration_time"));

        int groupID = cursor.getInt(cursor.getColumnIndex("buy_record_period_goods_id"));


        int buyAppId = cursor.getInt(cursor.getColumnIndex("buy_app_id"));
        String lessonId = cursor.getString(cursor.getColumnIndex("buy_lesson_id"));
        int partWholeStatus = cursor.getInt(cursor.getColumnIndex("part_whole_status"));
        double itemBuyPrice = cursor.getDouble(cursor.getColumnIndex("item_buy_price"));
        int teamBuyStatus = cursor.getInt(cursor.getColumnIndex("buy_team_buy_status"));
        int teamBuyStatus_KA = cursor.getInt(cursor.getColumnIndex("buy_team_status"));
        double teamBuyPrice = cursor.getDouble(cursor.getColumnIndex("buy_team_buy_price"));
        int teamBuyTimes = cursor.getInt(cursor.getColumnIndex("buy_team_buy_times"));
        int teamBuyTotal = cursor.getInt(cursor.getColumnIndex("buy_team_buy_total"));
        long teamBuyEnd = cursor.getLong(cursor.getColumnIndex("buy_team_buy_end"));
        int teamBuyId = cursor.getInt(cursor.getColumnIndex("buy_team_buy_id"));
        int teamBuyCnt = cursor.getInt(cursor.getColumnIndex("buy_team_buy_cnt"));

        BookInfo2 book = loadBuyGoods(conn, daConn, id, type, seriesBookIDList);
        if (book != null) {
            int buyCount = getBuyCount(book);
            // Stores the count on the shared book object as well as passing it to the record.
            book.buyCount = buyCount;
            // queryPeriodGoods returns null when the goods row is missing, so the record may carry
            // a null periodGoods.
            PeriodGoods periodGoods = queryPeriodGoods(conn, groupID);

            boolean inTime = PayFlow.isWithinValidPeriod(time, startTime, expirationTime, teamBuyEnd, teamBuyStatus_KA, teamBuyStatus);

            BuyRecord record = new BuyRecord(id, identifier,
                companyID, companyIdentifier,
                buyCompanyID, type,
                memberID, goodsType,
                name, price, cover,
                author, categoryName, buyCount,
                book, time, startTime, expirationTime, periodGoods, inTime,
                buyAppId, lessonId, partWholeStatus, itemBuyPrice, teamBuyStatus, teamBuyStatus_KA,
                teamBuyPrice, teamBuyTimes, teamBuyTotal, teamBuyEnd, teamBuyId, teamBuyCnt);
            // The purchases of one period goods are listed as one group.
            record.groupId = String.valueOf(groupID);
            return record;
        } else {
            return null;
        }
    }

    /**
     * Finds the member's active type-2 records, then collects the book ids of those series.
     * Joining into a comma string and splitting again yields the same de-duplicated, ordered ids
     * that joinSeriesBookIds collected.
     */
    public ArrayList<String> getSeriesBookIds(DbConnection conn) {
        ArrayList<Integer> recordIds = queryActiveRecordIds(conn, 2);
        String seriesBookIDs = joinSeriesBookIds(conn, recordIds);
        return splitToList(seriesBookIDs);
    }

    // Goods status 2 must be inside the bought period, status 1 only unexpired, status 0 always counts
    private ArrayList<Integer> queryActiveRecordIds(DbConnection conn, int itemType) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Seconds since the epoch, so stored start and expiration times must also be in seconds
        // for these comparisons. Both bounds are strict: a status-2 record with start_time 100 and
        // expiration_time 200 counts at now 150, but not at 100 or 200.
        long nowTime = System.currentTimeMillis() / 1000;

        // The join matches goods by id alone, so a goods id stored for several items returns the
        // record once per matching goods row. A record can therefore appear more than once in ids.
        // joinSeriesBookIds removes repeated book ids, so the only cost is repeated series
        // lookups.
        String in = "SELECT br.id FROM buy_record AS br" +
            " INNER JOIN period_goods AS pg ON br.buy_record_period_goods_id = pg.period_goods_id" +
            " WHERE br.member_id =? AND br.type =?" +
            " AND pg.period_goods_status =? AND br.start_time <? AND br.expiration_time >?";
        Cursor cursor = conn.rawQuery(in,
            new String[]{
                String.valueOf(VVPApplication.instance.user.id),
                String.valueOf(itemType),
                String.valueOf(2),
                String.valueOf(nowTime),
                String.valueOf(nowTime)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
        }
        conn.closeCursor(cursor);

        // The status-1 query has no start_time bound, so a record not yet started still counts as
        // long as it has not expired.
        String off = "SELECT br.id FROM buy_record AS br" +
            " INNER JOIN period_goods AS pg ON br.buy_record_period_goods_id = pg.period_goods_id" +
            " WHERE br.member_id =? AND br.type =?" +
            " AND pg.period_goods_status =? AND br.expiration_time >?";
        Cursor cursor2 = conn.rawQuery(off,
            new String[]{
                String.valueOf(VVPApplication.instance.user.id),
                String.valueOf(itemType),
                String.valueOf(1),
                String.valueOf(nowTime)});

        if (cursor2 != null) {
            while (cursor2.moveToNext()) {
                ids.add(cursor2.getInt(cursor2.getColumnIndex("id")));
            }
        }
        conn.closeCursor(cursor2);

        // The status-0 query has no time bound, so such records count however old they are.
        String pending = "SELECT br.id FROM buy_record AS br" +
            " INNER JOIN period_goods AS pg ON br.buy_record_period_goods_id = pg.period_goods_id" +
            " WHERE br.member_id =? AND br.type =?" +
            " AND pg.period_goods_status =?";

        Cursor cursor3 = conn.rawQuery(pending,
            new String[]{
                String.valueOf(VVPApplication.instance.user.id),
                String.valueOf(itemType),
                String.valueOf(0)});

        if (cursor3 != null) {
            while (cursor3.moveToNext()) {
                ids.add(cursor3.getInt(cursor3.getColumnIndex("id")));
            }
        }
        conn.closeCursor(cursor3);

        return ids;
    }


    /**
     * Removes this member's earlier rows for the goods, then inserts one row per entry in
     * pg.buyItems, so saving again replaces rather than duplicates. An empty buyItems list leaves
     * only the deletion. The book supplies the id, name, price, author, cover and company columns.
     */
    private void insertBuyRecords(DbConnection conn, ContentValues values, PeriodGoods pg, BookInfo2 book) {
        conn.delete("buy_record", "member_id =? AND buy_record_period_goods_id =? AND type =? AND id =?",
                new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(pg.id),
                        String.valueOf(pg.itemType), String.valueOf(pg.itemId)});

        // The goods type is the type of the book, or of the series' books.
        int goodType = book instanceof SeriesInfo ? ((SeriesInfo) book).goodsType : book.type;


        // pg.buyItems must be non-null. The loadBuyRecordItems call in readPeriodGoods fills it
        // only when a member is logged in. The rows are keyed as the delete above keys them (the
        // goods' item type), and are bought in this app's company, which getGroupedBuyRecords
        // lists.
        for (GoodsBuyItem gbi : pg.buyItems) {
            // Writes the current member and company rather than values from the buy item, so the
            // rows match the filter that getGroupedBuyRecords applies.
            fillBuyRecordValues(values
                , book.id, book.identifier
                , book.companyId, book.companyIdentifier
                , VVPApplication.instance.company.id, pg.itemType
                , VVPApplication.instance.user.id, goodType
                , gbi.time, gbi.startTime, gbi.expirationTime
                , book.name, book.price
                , book.author, book.cover, ""
                , pg.id
                , gbi.buyAppId, gbi.lessonId, gbi.partWholeStatus, gbi.itemBuyPrice, gbi.teamBuyStatus, gbi.teamStatus,
                gbi.teamBuyPrice, gbi.teamBuyTimes, gbi.teamBuyTotal, gbi.teamBuyEnd, gbi.teamBuyId, gbi.teamBuyCount);

            conn.insert("buy_record", "id", values);
        }
    }

    /**
     * For each record id, reads the series_book_id rows of the series with that id. It skips empty
     * ids and ids already seen, and joins the rest with commas in the order first found. For
     * example, series 7 with books 3 and 4 and series 9 with books 4 and 5 give "3,4,5". No ids,
     * or no books, gives "".
     */
    private String joinSeriesBookIds(DbConnection conn, ArrayList<Integer> recordIds) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> seriesBookIds = new ArrayList<>();

        for (Integer r : recordIds) {
            Cursor cursor = conn.query("series", new String[]{"series_book_id"}, "series_id =?",
                    new String[]{String.valueOf(r)}, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bookID = cursor.getString(cursor.getColumnIndex("series_book_id"));
                    // contains scans the list, so the check costs time in proportion to the number
                    // of ids already collected.
                    if (!TextUtils.isEmpty(bookID) && !seriesBookIds.contains(bookID)) {
                        seriesBookIds.add(bookID);
                        sb.append(bookID).append(",");
                    }
                }
            }
            conn.closeCursor(cursor);
        }

        // Drops the comma appended after the last id; the check keeps an empty builder from
        // failing.
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * A null or empty string gives an empty list. Otherwise "3,4,5" gives ["3","4","5"].
     * String.split drops trailing empty strings, and an id that contains a comma would be split
     * into two entries.
     */
    public ArrayList<String> splitToList(String ids) {
        ArrayList<String> list = new ArrayList<>();

        if (!TextUtils.isEmpty(ids)) {
            Collections.addAll(list, ids.split(","));
        }

        return list;
    }

}
