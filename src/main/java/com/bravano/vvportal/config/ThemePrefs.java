/*
 * Keeps the background color and login cover URL in a private ".theme" preferences file and copies
 * them into VVPApplication.instance.themeInfo. saveTheme persists the pair and then pushes it.
 * applyTheme reloads the stored pair into themeInfo, falling back to the bg_main color resource
 * and an empty URL. migratePageNames moves leftover page-name entries out of this file into the
 * database.
 */
package com.bravano.vvportal.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.SeriesChannelNameDao;
import com.bravano.vvportal.data.db.pool.DbConnection;

import java.util.Map;

public final class ThemePrefs {
    private static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal" + ".theme",
            Context.MODE_PRIVATE);

    // setter
    private static void setBgColor(int color) {
        prefs.edit().putInt("bg_color", color).apply();
    }

    private static void setLoginCoverUrl(String url) {
        prefs.edit().putString("login_cover_url", url).apply();
    }

    // getter

    private static String getLoginCoverUrl() {
        return prefs.getString("login_cover_url", "");
    }

    private static int getBgColor() {
        // The color resource is resolved on each call whenever no color has been stored.
        return prefs.getInt("bg_color", VVPApplication.instance.getResources().getColor(R.color.bg_main));
    }

    public static void saveTheme(int color, String url) {
        setBgColor(color);
        setLoginCoverUrl(url);
        VVPApplication.instance.themeInfo.setTheme(color, url);
    }

    public static void applyTheme() {
        int color = getBgColor();
        String url = getLoginCoverUrl();
        VVPApplication.instance.themeInfo.setTheme(color, url);
    }

    /**
     * A key such as "page_name12" yields id 12, which is saved with companyId through the DAO. The
     * key is removed only after that save, so an exception from the save leaves the key for a
     * later attempt. A suffix that is not a number throws NumberFormatException out of this
     * method.
     */
    public static void migratePageNames(DbConnection connection, int companyId) {
        Map<String, ?> prefsMap = prefs.getAll();
        for(Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            String key = entry.getKey();
            if(key.startsWith("page_name")) {
                String value = entry.getValue().toString();

                SeriesChannelNameDao.saveSeriesChannelName(connection, Integer.parseInt(key.substring("page_name".length

                        ())), companyId, value);
                prefs.edit().remove(key).apply();
            }
        }
    }
}
