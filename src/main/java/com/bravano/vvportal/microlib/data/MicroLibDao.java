/*
 * Writes a micro-library page's channels into the lib_channel table, one row per channel,
 * repeating the page's id, English name, type and app id on each row. One lazily created instance
 * is shared, and saveChannels closes the pooled connection in finally, even when an insert throws.
 */
package com.bravano.vvportal.microlib.data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.Channel;

import java.util.List;

/**
 * Keeps the channels of a micro-library page in the main database (table lib_channel), with the
 * codes of each channel's library groups joined by commas. LibChannelDao clears a page's rows
 * before it is loaded again.
 */
public class MicroLibDao {

    private static volatile MicroLibDao instance;

    private MicroLibDao() {
    }

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static MicroLibDao getInstance() {
        if (instance == null) {
            synchronized (MicroLibDao.class) {
                if (instance == null) {
                    instance = new MicroLibDao();
                }
            }
        }
        return instance;
    }

    public void saveChannels(int pageId, String pageNameEn, List<Channel> channels, int pageType, int appId) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            // One ContentValues is reused and cleared for each channel.
            ContentValues values = new ContentValues();
            for (Channel channel : channels) {
                values.clear();
                values.put("page_id", pageId);
                values.put("page_name_en", pageNameEn);
                values.put("page_type", pageType);
                values.put("app_id", appId);
                values.put("channel_id", channel.channelId);
                values.put("channel_name", channel.name);
                values.put("channel_order", channel.order);
                // For example, codes A and B are stored as "A,B"; an empty list gives an empty
                // string.
                values.put("group_codes", TextUtils.join(",", channel.codeList));
                dc.insert("lib_channel", null, values);
            }
        } finally {
            // Pairs with openDatabase above, so the pool's connection is released on failure too.
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
