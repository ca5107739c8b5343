/*
 * Maintains rel_web_url_series, which links web URL entries (News objects) to a series for an app
 * along with an order and a secondary status. replaceWebUrlSeries deletes a series' rows for one
 * app, then inserts one row per News through fillWebUrlValues. clearSecondaryWebUrlSeries removes
 * rows by status across all series and apps.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.model.News;

import java.util.List;

public class WebUrlSeriesDao {

    /**
     * Lazily created singleton; volatile for the double-checked getInstance.
     */
    private static volatile WebUrlSeriesDao instance;

    private WebUrlSeriesDao() {
    }

    public static WebUrlSeriesDao getInstance() {
        if (instance == null) {
            synchronized (WebUrlSeriesDao.class) {
                if (instance == null) {
                    instance = new WebUrlSeriesDao();
                }
            }
        }

        return instance;
    }

    private void fillWebUrlValues(ContentValues values, News webUrl, int appId, int status) {
        // Cleared because the same ContentValues is reused across the insert loop; appId and
        // status come from the arguments rather than the News.
        values.clear();
        values.put("web_url_id", webUrl.webUrlId);
        values.put("series_id", webUrl.seriesId);
        values.put("service_id", webUrl.serviceId);
        values.put("service_type", webUrl.serviceType);
        values.put("web_order", webUrl.order);
        values.put("app_id", appId);
        values.put("series_secondary_status", status);
    }

    /**
     * 删除 series_secondary_status 为 16 的 Web Url Series
     */
    public void clearSecondaryWebUrlSeries(DbConnection dc) {
        // Not limited by series or app, so every row stored with status 16 goes.
        dc.delete("rel_web_url_series", "series_secondary_status =?",
                new String[]{String.valueOf(16)});
    }

    /**
     * 更新 Web Url Series
     */
    public void replaceWebUrlSeries(DbConnection dc, int serId, List<News> newsList, int appId, int status) {
        // Deleting first makes the list a full replacement for this series and app; an empty list
        // just clears them.
        dc.delete("rel_web_url_series", "series_id =? AND app_id =?",
                new String[]{String.valueOf(serId), String.valueOf(appId)});

        ContentValues values = new ContentValues();
        for (News webUrl : newsList) {
            fillWebUrlValues(values, webUrl, appId, status);
            // Each row stores the passed status, so rows saved with 16 are the ones
            // clearSecondaryWebUrlSeries later removes.
            dc.insert("rel_web_url_series", "series_id", values);
        }
    }
}
