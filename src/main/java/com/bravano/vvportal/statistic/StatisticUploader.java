package com.bravano.vvportal.statistic;

import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.statistic.db.StatisticDao;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the recorded events to the server. The rows of statistic.db become .sta files
 * (StatsFileManager.buildStatsArchive, which deletes the rows it wrote), the files one zip with
 * the zip's MD5 beside it, and StatsFileManager.uploadFiles puts each zip and its MD5 file on the
 * file server of the app info (urlConfig.fileUrl), deleting them once the server took both. Zips
 * that could not be sent stay in the temp folder for the next time.
 * <p>
 * It runs at the app's start once a day has passed since the last send, or after SEND_COUNT
 * starts, as AppPrefs keeps them (statistic_send_time in seconds, statistic_send_count).
 */
public final class StatisticUploader {

    /** A day, in seconds. */
    private static final long SEND_INTERVAL = 24 * 60 * 60;

    /** The starts after which the events are sent within the day as well. */
    private static final int SEND_COUNT = 5;

    private StatisticUploader() {
    }

    /** At each start, once the app info is there: sends when it is due, else counts the start. */
    public static void onAppStart() {
        long sendTime = AppPrefs.getStatisticSendTime();
        int count = AppPrefs.getStatisticSendCount() + 1;
        if (count >= SEND_COUNT || System.currentTimeMillis() / 1000 - sendTime >= SEND_INTERVAL) {
            sendAsync();
        } else {
            // Until a first send, the time read is the start's own, kept so the day counts from it.
            AppPrefs.setStatisticSendTime(sendTime);
            AppPrefs.setStatisticSendCount(count);
        }
    }

    public static void sendAsync() {
        VVPApplication.instance.backgroundExecutor.execute(StatisticUploader::send);
    }

    /** Exports, zips and uploads on the calling thread. */
    public static synchronized void send() {
        try {
            export();
            upload(VVPApplication.instance.urlConfig.fileUrl);
            AppPrefs.setStatisticSendTime(System.currentTimeMillis() / 1000);
            AppPrefs.setStatisticSendCount(0);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /** The rows as .sta files, zipped into the temp folder with the zip's MD5 in NAME.zip.md5. */
    private static void export() throws Exception {
        StatisticDao dao = StatisticDao.getInstance();
        File dir;
        DbHelper helper = DbHelper.openDatabase();
        try {
            dir = StatsFileManager.buildStatsArchive(helper, dao.getFirstWakeSleepApps(helper),
                    dao.getWakeSleepApps(helper), dao.getAddToShelfRecords(helper), dao.getBrowseDetails(helper),
                    dao.getOpenCloseBooks(helper), dao.getViewPages(helper), dao.getClickLinks(helper),
                    dao.getClickAudios(helper), dao.getClickVideos(helper), dao.getShares(helper),
                    dao.getBookmarks(helper), dao.getViewContents(helper), dao.getFlowDownloads(helper));
        } finally {
            DbHelper.closeDatabase();
        }
        String[] files = dir.list();
        if (files != null && files.length > 0) {
            File zip = new File(BookFileUtil.getTempDir(), "sta_and" + System.currentTimeMillis() + ".zip");
            StatsFileManager.zipAndDelete(dir, zip, null);
            StatsFileManager.writeStringToFile(Md5Utils.md5OfFile(zip), new File(zip.getPath() + ".md5"));
        }
    }

    /** Every zip of the temp folder with its MD5 file, to url + "/" + the file's name. */
    private static void upload(String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ArrayList<File> zips = new ArrayList<>();
        HashMap<String, File> md5Files = new HashMap<>();
        File[] files = BookFileUtil.getTempDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".zip")) {
                    zips.add(file);
                } else if (file.getName().endsWith(".zip.md5")) {
                    md5Files.put(file.getName().substring(0, file.getName().length() - 4), file);
                }
            }
        }
        StatsFileManager.uploadFiles(url + "/", md5Files, zips);
    }
}
