package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.entity.ChannelInfo;

import java.util.ArrayList;

/**
 * The members of the device (member: the guest member, type 2, and the users who logged in), the
 * app's configuration from the server (app_config), and when each server request last succeeded:
 * api_request by request id, series_channel_api_time by store page. Times are in milliseconds.
 */
public class ChannelDao {

    private static volatile ChannelDao instance;

    private ChannelDao() {
    }

    public static ChannelDao getInstance() {
        if (instance == null) {
            synchronized (ChannelDao.class) {
                if (instance == null) {
                    instance = new ChannelDao();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- members

    /**
     * {the member who logged in last, the guest member}; either is null when there is none.
     */
    public ChannelInfo[] getChannelInfos(DbConnection dc) {
        ChannelInfo[] infos = new ChannelInfo[2];
        Cursor c = dc.query("member", null, null, null, null, null, "member_time DESC");
        if (c != null) {
            while (c.moveToNext()) {
                ChannelInfo ci = readMember(c);
                int slot = ci.isGuest() ? 1 : 0;
                if (infos[slot] == null) {
                    infos[slot] = ci;
                }
            }
        }
        dc.closeCursor(c);
        return infos;
    }

    /** Every stored member. */
    public ArrayList<ChannelInfo> getChannels(DbConnection dc) {
        ArrayList<ChannelInfo> list = new ArrayList<>();
        Cursor c = dc.query("member", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                list.add(readMember(c));
            }
        }
        dc.closeCursor(c);
        return list;
    }

    /** Adds the member's row, or rewrites it when the member is stored already. */
    public void saveUser(DbConnection dc, ChannelInfo ci) {
        if (!exists(dc, ci.id)) {
            insertChannel(dc, ci);
        } else {
            updateChannel(dc, ci);
        }
    }

    public long insertChannel(DbConnection dc, ChannelInfo ci) {
        return dc.insert("member", null, toValues(ci));
    }

    public int updateChannel(DbConnection dc, ChannelInfo ci) {
        return dc.update("member", toValues(ci), "member_id =?", new String[]{String.valueOf(ci.id)});
    }

    public int deleteChannel(DbConnection dc, ChannelInfo ci) {
        return dc.delete("member", "member_id =?", new String[]{String.valueOf(ci.id)});
    }

    /** Removes every member but the guest. */
    public int deleteChannels(DbConnection dc) {
        return dc.delete("member", "member_type !=?", new String[]{String.valueOf(2)});
    }

    /** Removes what the member kept on the device besides its shelf and purchases: read records, search history and services. */
    public void clearByMember(DbConnection dc, int memberId) {
        String[] args = new String[]{String.valueOf(memberId)};
        dc.delete("read_record", "member_id =?", args);
        dc.delete("search_record", "member_id =?", args);
        dc.delete("service", "service_member_id =?", args);
    }

    private boolean exists(DbConnection dc, int memberId) {
        Cursor c = dc.query("member", new String[]{"member_id"}, "member_id =?",
                new String[]{String.valueOf(memberId)}, null, null, null);
        boolean found = c != null && c.getCount() != 0;
        dc.closeCursor(c);
        return found;
    }

    private ContentValues toValues(ChannelInfo ci) {
        ContentValues cv = new ContentValues();
        cv.put("member_id", ci.id);
        cv.put("member_type", ci.type);
        cv.put("member_sex", ci.sex);
        cv.put("member_birthday", ci.birthday);
        cv.put("member_balance", ci.balance);
        cv.put("member_identifier", ci.identifier);
        cv.put("member_token", ci.token);
        cv.put("member_nickname", ci.nickname);
        cv.put("member_account", ci.account);
        cv.put("member_phone", ci.phone);
        cv.put("member_mail", ci.mail);
        cv.put("member_logo_url", ci.logoUrl);
        cv.put("member_province_id", ci.provinceId);
        cv.put("member_status", ci.status);
        cv.put("member_time", ci.time);
        cv.put("member_is_canvasser", ci.isCanvasser);
        cv.put("member_account_id", ci.accountId);
        cv.put("member_guest_account_id", ci.guestAccountId);
        cv.put("member_saved_account", ci.savedAccount);
        return cv;
    }

    private ChannelInfo readMember(Cursor c) {
        ChannelInfo ci = new ChannelInfo(
                c.getInt(c.getColumnIndex("member_id")),
                c.getInt(c.getColumnIndex("member_type")),
                c.getInt(c.getColumnIndex("member_sex")),
                c.getLong(c.getColumnIndex("member_birthday")),
                c.getDouble(c.getColumnIndex("member_balance")),
                c.getString(c.getColumnIndex("member_identifier")),
                c.getString(c.getColumnIndex("member_token")),
                c.getString(c.getColumnIndex("member_nickname")),
                c.getString(c.getColumnIndex("member_account")),
                c.getString(c.getColumnIndex("member_phone")),
                c.getString(c.getColumnIndex("member_mail")),
                c.getString(c.getColumnIndex("member_logo_url")),
                c.getInt(c.getColumnIndex("member_province_id")),
                c.getInt(c.getColumnIndex("member_status")),
                c.getLong(c.getColumnIndex("member_time")),
                c.getInt(c.getColumnIndex("member_is_canvasser")));
        ci.accountId = c.getString(c.getColumnIndex("member_account_id"));
        ci.guestAccountId = c.getString(c.getColumnIndex("member_guest_account_id"));
        ci.savedAccount = c.getString(c.getColumnIndex("member_saved_account"));
        return ci;
    }

    // ---------------------------------------------------------------- app configuration

    /** Keeps the app's company and resource settings from the token reply; the resource URLs stay. */
    public void saveChannel(DbConnection dc, int appType, String appIdentifier, int companyId,
                            String companyIdentifier, String coinName, String speedUrl, String shareUrl) {
        ContentValues cv = new ContentValues();
        cv.put("app_type", appType);
        cv.put("app_identifier", appIdentifier);
        cv.put("company_id", companyId);
        cv.put("company_identifier", companyIdentifier);
        cv.put("coin_name", coinName);
        cv.put("speed_url", speedUrl);
        cv.put("share_url", shareUrl);
        saveConfig(dc, cv);
    }

    /** The three resource URLs of the app config reply. */
    public void savePrimary(DbConnection dc, String url) {
        saveConfig(dc, "primary_url", url);
    }

    public void saveSecondary(DbConnection dc, String url) {
        saveConfig(dc, "secondary_url", url);
    }

    public void saveTertiary(DbConnection dc, String url) {
        saveConfig(dc, "tertiary_url", url);
    }

    private void saveConfig(DbConnection dc, String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        saveConfig(dc, cv);
    }

    /** app_config holds one row. */
    private void saveConfig(DbConnection dc, ContentValues cv) {
        if (dc.update("app_config", cv, null, null) == 0) {
            dc.insert("app_config", null, cv);
        }
    }

    // ---------------------------------------------------------------- request times

    /** Records that the request with this id (api_request.api_id) succeeded now. */
    public void updateSyncTime(DbConnection dc, int apiId) {
        ContentValues cv = new ContentValues();
        cv.put("local_time", System.currentTimeMillis());
        dc.update("api_request", cv, "api_id =?", new String[]{String.valueOf(apiId)});
    }

    /** Records that the store page pageId of app appId was loaded now. */
    public void clearChannelsByPage(DbConnection dc, int pageId, int appId) {
        ContentValues cv = new ContentValues();
        cv.put("time", System.currentTimeMillis());
        String[] args = new String[]{String.valueOf(pageId), String.valueOf(appId)};
        if (dc.update("series_channel_api_time", cv, "page_id =? AND target_app_id =?", args) == 0) {
            cv.put("page_id", pageId);
            cv.put("target_app_id", appId);
            dc.insert("series_channel_api_time", null, cv);
        }
    }

    /** Forgets when the requests last succeeded, so each is sent again. */
    public void clear(DbConnection dc) {
        ContentValues cv = new ContentValues();
        cv.put("local_time", 0);
        dc.update("api_request", cv, null, null);
        dc.delete("series_channel_api_time", null, null);
    }
}
