/*
 * Turns locally stored statistics records into JSON files, zips and uploads files, and manages
 * book cache directories, note files and crash logs on disk. buildStatsArchive passes each of its
 * thirteen record lists to a per-type export method. Each export builds a JSONArray whose objects
 * combine the shared fields from putCommonInfo with fields for that type, then hands it to
 * writeStatsFile. writeStatsFile writes the array to a ".sta" file and deletes the exported rows
 * from the database through StatisticDao. zipAndDelete, zipPartialAndDelete and uploadFiles can
 * then pack such files into an optionally encrypted zip and send them by HTTP PUT. Cache removal
 * renames a directory with a "_delete" timestamp suffix before deleting it recursively.
 */
package com.bravano.vvportal.bookui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.Tourism.aP5bva3.R;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.statistic.db.StatisticDao;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.statistic.model.AddToShelfRecord;
import com.bravano.vvportal.statistic.model.BookmarkRecord;
import com.bravano.vvportal.statistic.model.BrowseDetailRecord;
import com.bravano.vvportal.statistic.model.ClickAudioRecord;
import com.bravano.vvportal.statistic.model.ClickLinkRecord;
import com.bravano.vvportal.statistic.model.ClickVideoRecord;
import com.bravano.vvportal.statistic.model.FirstWakeSleepRecord;
import com.bravano.vvportal.statistic.model.FlowDownloadRecord;
import com.bravano.vvportal.statistic.model.OpenCloseBookRecord;
import com.bravano.vvportal.statistic.model.ShareRecord;
import com.bravano.vvportal.statistic.model.ViewContentsRecord;
import com.bravano.vvportal.statistic.model.ViewPageRecord;
import com.bravano.vvportal.statistic.model.WakeSleepRecord;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.Md5Utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作类
 * -----------------------------------------------------------------
 * 1.书籍缓存文件管理
 * 2.统计文件管理
 * 3.文件上传
 * -----------------------------------------------------------------
 */
public final class StatsFileManager {

    /**
     * 取得文件夹的总大小
     *
     * @return 大小long
     */
    public static long getDirectorySize(File directory, AsyncTask task) {
        // Sums the lengths of regular files and recurses into subdirectories; for example, a.txt
        // of 100 bytes plus sub/b of 50 bytes gives 150. A missing directory adds 0. Cancellation
        // is checked only on entry to each directory, so a cancelled task stops further descent
        // but still finishes the file lengths at the current level.
        long size = 0;
        if (directory.exists() && (task == null || !task.isCancelled())) {
            File[] files = directory.listFiles();
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file, task) : file.length();
            }
        }
        return size;
    }

    // 生成统计文件并返回其所在目录
    // 13种事件
    public static File buildStatsArchive(DbHelper helper
            , List<FirstWakeSleepRecord> firstWakeSleepRecordList // 1.首次app开启状态
            , List<WakeSleepRecord> wakeSleepRecordList // 2.app开启状态
            , List<AddToShelfRecord> addToShelfRecordList // 3.添加到书架 书 报 课程 >  加入书籍
            , List<BrowseDetailRecord> browseDetailRecordList // 4.浏览图书详情 浏览课程详情
            , List<OpenCloseBookRecord> openCloseBookRecordList // 5.开闭书籍
            , List<ViewPageRecord> viewPageRecordList // 6.浏览书籍 浏览报纸
            , List<ClickLinkRecord> clickLinkRecordList // 7.点击连接
            , List<ClickAudioRecord> clickAudioRecordList // 8.点击音频
            , List<ClickVideoRecord> clickVideoRecordList // 9.点击视频
            , List<ShareRecord> shareRecordList // 10.分享
            , List<BookmarkRecord> bookmarkRecordList // 11.书签
            , List<ViewContentsRecord> viewContentsRecordList // 12.改变目录
            , List<FlowDownloadRecord> flowDownloadRecords // 13.下载流量
    ) throws IOException, JSONException {
        // 临时生成统计文件的路径
        File zipRootDir = BookFileUtil.getStatisticZipDir();
        // Every file of one build shares this tag; a System.currentTimeMillis() of 123 gives
        // "_and123" and, for example, "viewPage_and123.sta".
        String tag = "_and" + System.currentTimeMillis();

        // Each export skips a null or empty list, so the directory gets one file only per
        // non-empty list. Each export deletes its rows right after writing. A JSONException thrown
        // by a later export therefore leaves the earlier types already removed from the database
        // while the later ones stay.
        exportFirstWakeSleepApp(helper, firstWakeSleepRecordList, zipRootDir, tag);
        exportWakeSleepApp(helper, wakeSleepRecordList, zipRootDir, tag);
        exportAddToShelf(helper, addToShelfRecordList, zipRootDir, tag);
        exportViewDetail(helper, browseDetailRecordList, zipRootDir, tag);
        exportOpenCloseBook(helper, openCloseBookRecordList, zipRootDir, tag);
        exportViewPage(helper, viewPageRecordList, zipRootDir, tag);
        exportClickLink(helper, clickLinkRecordList, zipRootDir, tag);
        exportMediaMp3(helper, clickAudioRecordList, zipRootDir, tag);
        exportMediaMov(helper, clickVideoRecordList, zipRootDir, tag);
        exportShare(helper, shareRecordList, zipRootDir, tag);
        exportBookmark(helper, bookmarkRecordList, zipRootDir, tag);
        exportViewContents(helper, viewContentsRecordList, zipRootDir, tag);
        exportUsedBand(helper, flowDownloadRecords, zipRootDir, tag);
        // Returns the directory that holds the ".sta" files, not an archive; zipping is a separate
        // step.
        return zipRootDir;
    }

    /**
     * 初始化各存储目录，失败时提示
     */
    public static void initDirectories() {
        // The returned directories are discarded, so the calls matter only for what the accessors
        // do; the first exception skips every accessor after it.
        try {
            BookFileUtil.getBookStorageDir();
            BookFileUtil.getSecondaryCacheDir();
            BookFileUtil.getDataDir();
            BookFileUtil.getDownloadDir();
            BookFileUtil.getErrorLogDir();
            BookFileUtil.getTempDir();
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Toast.show needs a thread with a Looper, so this method is meant to run where a
            // toast can be shown.
            Toast.makeText(VVPApplication.instance, R.string.sts_14001, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 删除指定书籍的缓存文件夹
     */
    public static void deleteBookCache(int bookId) {
        // The primary cache is reset before the book folder is touched, so each book-cache
        // deletion also empties that cache.
        resetPrimaryDirectory();
        File bookStorageDir = new File(BookFileUtil.getBookStorageDir().getAbsolutePath(), String.valueOf(bookId));
        if (bookStorageDir.exists()) {
            // 先改名再删除
            File deleteFolder = new File(bookStorageDir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            bookStorageDir.renameTo(deleteFolder);
            BookFileUtil.deleteRecursively(deleteFolder);
        }
    }

    // 下载流量统计
    private static void exportUsedBand(DbHelper helper, List<FlowDownloadRecord> list, File zipRootDir, String tag)
            throws IOException, JSONException {
        // Every export method follows this pattern: skip when the list is null or empty, build one
        // JSONObject per record, then write the file and remove the rows through writeStatsFile.
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (FlowDownloadRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                // Common fields go in first and type fields after them; none of the type keys used
                // in this class equals a common key, so nothing is overwritten.
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("IT", r.innerType);
                obj.put("ET", r.extType);
                obj.put("SZ",r.dataSize);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "usedBand" + tag + ".sta");
            // The same string names both the file prefix and the database table whose rows
            // writeStatsFile deletes, so the two must stay matched.
            writeStatsFile(helper,allData,file,"usedBand");
        }
    }

    /**
     * Writes the whole array as one JSON text. Database rows are deleted only after the flush
     * succeeds, so a failed write leaves them in place for the next export. If the deletion itself
     * throws, the file is removed as well and the error is only logged, so callers see no
     * exception except one from close().
     */
    private static void writeStatsFile(DbHelper helper,JSONArray allData,final File file,String tableName) throws IOException {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(allData.toString());
            bufferedWriter.flush();
            // 写入文件后删除数据库中已导出的记录
            StatisticDao.getInstance().deleteEventRecords(helper, tableName, allData);
        } catch (Exception e) {
            ErrorLogger.log(e);
            file.delete();
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }
    }

    // 加密并压缩 然后删除原文件或目录
    public static void zipAndDelete(File source, File target, String pwd) throws ZipException {
        // A source that is not a directory, including one that does not exist, is deleted without
        // zipping. Only the top-level entries of a directory are handed to zipFiles. The directory
        // is deleted whether or not anything was zipped. A ZipException propagates before the
        // deletion, which leaves the source in place.
        if (source.isDirectory()) {
            // 获取全部文件
            File[] listFiles = source.listFiles();
            ArrayList<File> fileArray = new ArrayList<>();
            if (listFiles != null) {
                Collections.addAll(fileArray, listFiles);
                if (!fileArray.isEmpty()) zipFiles(target, pwd, fileArray);
            }
            // 删除源文件夹
            BookFileUtil.deleteRecursively(source);
        } else {
            //直接删除源文件
            source.delete();
        }
    }

    /**
     * Encryption is turned on only for a non-empty password; a null or "" password gives a plain
     * zip with the same compression settings.
     */
    private static void zipFiles(File target, String pwd, ArrayList<File> fileArray) throws ZipException {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(8);
        parameters.setCompressionLevel(5);
        if (!TextUtils.isEmpty(pwd)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(0);
            parameters.setPassword(pwd);
        }
        new ZipFile(target).addFiles(fileArray, parameters);
    }

    // 将字符串写入文件
    public static void writeStringToFile(String input, File file) throws IOException {
        // FileWriter replaces any existing content and uses the platform default charset, unlike
        // writeNoteJson, which writes UTF-8 explicitly.
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(input);
            bufferedWriter.flush();
        } finally {
            if (bufferedWriter != null) bufferedWriter.close();
        }
    }

    // 上传文件及其对应文件，成功后删除；没有对应文件的直接删除
    public static void uploadFiles(String url, HashMap<String, File> companions, ArrayList<File> uploadFileArray) throws IOException {
        // companions is keyed by the name of the main file. The copy tracks companions whose main
        // file never appears in uploadFileArray, and those are deleted unsent at the end. Example:
        // companions {a.zip→a.sig, b.zip→b.sig} and uploads [a.zip, c.zip]. c.zip is deleted at
        // once, a.zip and a.sig are uploaded and deleted if both succeed, and b.sig is deleted
        // without being uploaded. url is used as a prefix joined directly to each file name.
        HashMap<String, File> pendingCompanions = new HashMap<>(companions);
        for (File file : uploadFileArray) {
            String fileName = file.getName();
            File companion = companions.get(fileName);
            if (companion == null) {
                file.delete();
            } else {
                pendingCompanions.remove(fileName);
                // The && short-circuit sends the companion only if the main file succeeded. After
                // any failure both files stay on disk, and because the map entry was already
                // removed, the cleanup loop below leaves the companion alone too.
                boolean flag = uploadFile(url + fileName, file);
                flag = flag && uploadFile(url + companion.getName(), companion);
                if (flag) {
                    file.delete();
                    companion.delete();
                }
            }
        }
        // Deletes the companions that were never matched.
        Set<String> keySet = pendingCompanions.keySet();
        for (String key : keySet) {
            File file = pendingCompanions.get(key);
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * oi is the record's user action and actionTime its event time, written as AT.
     */
    private static void putCommonInfo(JSONObject obj,String oi,int userId,long actionTime) throws JSONException {
        // VVPApplication.instance.appInfo is dereferenced without a null check, so it must be set
        // before any export runs, unlike writeCrashReport, which falls back to -1. AI and DO are
        // fixed numbers, and DI takes one of two numbers depending on DeviceUtil.isPad().
        obj.put("AC", VVPApplication.instance.appInfo.appCode);
        obj.put("AI", 1490604340);
        obj.put("AM", VVPApplication.instance.appInfo.appType);
        obj.put("AR", VVPApplication.instance.appInfo.appVersion);
        obj.put("UI", userId);
        obj.put("DT", VVPApplication.instance.appInfo.appToken);
        obj.put("DO", 902);
        obj.put("DV", VVPApplication.instance.appInfo.deviceVersion);
        obj.put("AT", actionTime);
        obj.put("DI", DeviceUtil.isPad() ? 912 : 911);
        obj.put("OI", oi);
        obj.put("MK",VVPApplication.instance.marketCode);
    }

    private static void exportViewContents(DbHelper helper, List<ViewContentsRecord> viewContentsRecordList,
                                           File zipRootDir, String tag) throws IOException, JSONException {
        // View-contents records carry the most fields: the target, then catalog, section and
        // content ids with their types.
        if (viewContentsRecordList != null && !viewContentsRecordList.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (ViewContentsRecord r : viewContentsRecordList) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj, r.userAction, r.userID, r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("TI", r.targetID);
                obj.put("TT", r.type);
                obj.put("CI", r.catalogID);
                obj.put("CT", r.catalogType);
                obj.put("SCI", r.sectionID);
                obj.put("ST", r.sectionType);
                obj.put("CAI", r.contentID);
                allData.put(obj);
            }
            // 生成文件
            File file = new File(zipRootDir, "viewContents" + tag + ".sta");
            writeStatsFile(helper, allData, file, "viewContents");
        }
    }

    /**
     * Sends the raw file bytes as the PUT body, with 30-second connect and read timeouts. Success
     * means the status code's text starts with "2", so 200 through 299. Any exception is logged
     * and returns false, but an IOException thrown while closing in the finally block still
     * propagates to the caller.
     */
    private static boolean uploadFile(String urlStr, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        try {
            bos = new BufferedOutputStream(connection.getOutputStream());
            bis = new BufferedInputStream(new FileInputStream(file));
            for (int i = bis.read(); i != -1; i = bis.read()) {
                bos.write(i);
            }
            bos.flush();
            is = connection.getInputStream();
            // For error statuses HttpURLConnection.getInputStream throws before this line, so
            // those failures reach the catch block and return false.
            return String.valueOf(connection.getResponseCode()).startsWith("2");
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            if (bos != null) bos.close();
            if (bis != null) bis.close();
            if (is != null) is.close();
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * 清空缓存文件夹
     */
    public static int clearCacheFolder() {
        // The returned count comes only from clearing book storage; the result for the unzip
        // directory is ignored. mkdirs makes sure the book storage root exists again after
        // clearing.
        resetPrimaryDirectory();
        File cdhhStorageRootDir = BookFileUtil.getBookStorageDir();
        int cacheSize = BookFileUtil.clearDirectory(cdhhStorageRootDir);
        File unzipResRootDir = BookFileUtil.getUnzipResDir();
        BookFileUtil.clearDirectory(unzipResRootDir);
        cdhhStorageRootDir.mkdirs();
        return cacheSize;
    }

    // 压缩源文件夹中最多前三个文件，然后删除源文件夹内所有文件
    public static void zipPartialAndDelete(File source, File target, String pwd) throws ZipException {
        // Zips at most the first three entries in listFiles order, which File does not guarantee
        // to be sorted. For five files, indices 0, 1 and 2 are added and the loop breaks at i ==
        // 2. Afterwards every entry is deleted, including those that were not zipped, but the
        // source directory itself is kept. A ZipException skips the deletion.
        if (source.isDirectory()) {
            //拿到源文件夹所有文件
            File[] listFiles = source.listFiles();
            ArrayList<File> fileList = new ArrayList<>();
            //将前三个文件放入fileList中
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    fileList.add(listFiles[i]);
                    if (i == 2) break;
                }
                if (!fileList.isEmpty()) zipFiles(target, pwd, fileList);
            }
            //拿到源文件夹所有文件
            File[] arrayFile = source.listFiles();
            for (File file : arrayFile) {
                //删除子文件
                BookFileUtil.deleteRecursively(file);
            }
        } else {
            // 源文件直接删除
            source.delete();
        }
    }


    /**
     * 删除CDHH缓存文件
     */
    public static void deleteCdhhFiles(int bookId) {
        // Only direct children whose names end in ".cdhh" are deleted; the match is case-sensitive
        // and subfolders are not searched. Unlike deleteBookCache, the primary cache is not reset
        // here.
        File bookStorageDir = new File(BookFileUtil.getBookStorageDir().getAbsolutePath(), String.valueOf(bookId));
        if (bookStorageDir.exists()) {
            FileFilter fileFilter = StatsFileManager::isCdhhFile;
            File[] fileArray = bookStorageDir.listFiles(fileFilter);
            if (fileArray != null)
                for (File file : fileArray) {
                    //删除子文件
                    file.delete();
                }
        }
    }

    private static boolean isCdhhFile(File file) {
        return file.getName().endsWith(".cdhh");
    }

    /**
     * 重置二级缓存文件夹
     */
    public static void resetSecondaryDirectory() {
        // Recreates the folder only if it existed before; a missing secondary cache folder is left
        // missing.
        File rootDir = BookFileUtil.getSecondaryCacheDir();
        if (rootDir.exists()) {
            File deleteFolder = new File(rootDir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            rootDir.renameTo(deleteFolder);
            BookFileUtil.deleteRecursively(deleteFolder);
            rootDir.mkdirs();
        }
    }

    /**
     * 清空基础缓存文件夹
     */
    public static void clearCacheFiles() {

        // Uses the external cache root when external storage is ready, otherwise the app's
        // internal cache. Only the children are deleted, and the cache directory itself stays.
        File cacheDir = BookFileUtil.isExternalStorageReady() ? BookFileUtil.getCacheRootDir() : VVPApplication.instance.getCacheDir();
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles != null && cacheFiles.length != 0) {
            for (File file : cacheFiles) {
                BookFileUtil.deleteRecursively(file);
            }
        }
    }

    // 异常log=================================================
    private static void writeCrashReport(StackTraceElement[] stackTrace
            , String throwableName
            , String throwableMessage
            , FileWriter fileWriter) throws IOException {
        // 用户信息
        // 日期
        String date = DateUtil.getDateFormat().format(new Date(System.currentTimeMillis()));
        // Missing appInfo or user is written as -1 so that a report can still be produced before
        // the app info is loaded or a user is set.
        int appMode = VVPApplication.instance.appInfo == null ? -1 : VVPApplication.instance.appInfo.appType;
        String packageName = VVPApplication.instance.getPackageName();
        String appToken = VVPApplication.instance.appInfo == null ? "-1" : VVPApplication.instance.appInfo.appToken;
        String deviceToken = VVPApplication.instance.appInfo == null ? "-1" : VVPApplication.instance.appInfo.deviceToken;
        int userId = VVPApplication.instance.user == null ? -1 : VVPApplication.instance.user.id;
        // 信息
        fileWriter.write("date:" + date + "\n");
        fileWriter.write("app_name:" + VVPApplication.instance.getString(R.string.app_name) + "\n");
        fileWriter.write("app_id:APP_ID_PLACEHOLDER\n");
        fileWriter.write("app_version:" + DemoTool.socialETeemo() + "\n");
        fileWriter.write("app_package_name:" + packageName + "\n");
        fileWriter.write("app_type:" + appMode + "\n");
        fileWriter.write("app_market:" + VVPApplication.instance.marketCode + "\n");
        fileWriter.write("app_token:" + appToken + "\n");
        fileWriter.write("device_token:" + deviceToken + "\n");
        fileWriter.write("user_id:" + userId + "\n");
        fileWriter.write("os_version:" + android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE + "\n");
        fileWriter.write("device_pad_type:" + DeviceUtil.isPad() + "\n");
        // 异常关键字
        fileWriter.write(throwableName + "\n");
        fileWriter.write(throwableMessage + "\n");
        // 堆栈信息
        for (StackTraceElement stuff : stackTrace) {
            fileWriter.write(stuff.toString() + "\n");
        }
        fileWriter.flush();
    }

    // 记录异常日志
    public static boolean logThrowable(Throwable t) {
        // Passes an empty prefix, so the first line of the report begins directly with "(-.-)".
        return saveCrashLog(t, "");
    }

    /**
     * Returns false only for a null throwable. Every other call returns true even when external
     * storage is not ready and nothing is written, or when writing fails. The stack trace always
     * goes to standard error.
     */
    private static boolean saveCrashLog(Throwable tr, String NetUrl) {
        // 记录日志始终返回true当作没发生异常
        if (tr == null) return false;
        FileWriter writer = null;
        tr.printStackTrace();
        StackTraceElement[] stackTrace = tr.getStackTrace();
        String Type = NetUrl + "(-.-)" + tr.getMessage();
        String message = tr.getLocalizedMessage();
        if (BookFileUtil.isExternalStorageReady()) {
            // The MD5 of a random UUID gives each report its own file name, so reports never
            // overwrite one another by name.
            String uuid = Md5Utils.md5OfString(UUID.randomUUID().toString());
            String errorReportName = uuid + ".slog";
            File errorReportRootDir = BookFileUtil.getErrorLogDir();
            if (!errorReportRootDir.exists()) errorReportRootDir.mkdirs();
            File report = new File(errorReportRootDir, errorReportName);
            try {
                writer = new FileWriter(report);
                writeCrashReport(stackTrace, Type, message, writer);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * VVPApplication.instance.user must be non-null, since its login state picks between the guest
     * and the user copy of the note file. The old file is deleted and recreated, then written as
     * UTF-8 with append off. Parent folders are not created here, and any IOException is only
     * printed, so callers cannot tell whether the save worked.
     */
    public static void writeNoteJson(int bookId, String content) {
        try {
            File jsonFile;
            if (!VVPApplication.instance.user.isLogin()) {
                jsonFile = BookFileUtil.getGuestBookFile(bookId, "epubx_note.json");
            } else {
                jsonFile = BookFileUtil.getUserBookFile(bookId, "epubx_note.json");
            }
            if (jsonFile.exists()) {
                jsonFile.delete();
            }
            jsonFile.createNewFile();
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(jsonFile.getAbsolutePath(), false), "UTF-8")) {
                writer.write(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The image directory is resolved on each call and the bitmap is handed to
     * BookFileUtil.saveBitmap, which does the writing.
     */
    public static void saveBitmap(Bitmap bitmap) {
        File rootDir = BookFileUtil.getImageDir();
        BookFileUtil.saveBitmap(bitmap, rootDir);
    }

    /**
     * 重置一级缓存文件夹
     */
    private static void resetPrimaryDirectory() {
        // Same rename-then-delete pattern as resetSecondaryDirectory; deleteBookCache and
        // clearCacheFolder call it before they touch book storage.
        File rootDir = BookFileUtil.getPrimaryCacheDir();
        if (rootDir.exists()) {
            File deleteFolder = new File(rootDir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            rootDir.renameTo(deleteFolder);
            BookFileUtil.deleteRecursively(deleteFolder);
            rootDir.mkdirs();
        }
    }


    /**
     * innerType goes under a different key in each export: "AS" here, "SI" for share, "IT" for
     * media and download flow, "IP" for page views and open/close.
     */
    private static void exportBookmark(DbHelper helper, List<BookmarkRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (BookmarkRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("BV", r.parentID);
                obj.put("AP", r.pageNum);
                obj.put("AS", r.innerType);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "bookmark" + tag + ".sta");
            writeStatsFile(helper,allData,file,"bookmark");
        }
    }

    /**
     * Same key set as bookmark, except that innerType is written as "SI".
     */
    private static void exportShare(DbHelper helper, List<ShareRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (ShareRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("BV", r.parentID);
                obj.put("AP", r.pageNum);
                obj.put("SI", r.innerType);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "share" + tag + ".sta");
            writeStatsFile(helper,allData,file,"share");
        }
    }

    /**
     * Video and audio clicks write identical keys and differ only in file name and table name.
     */
    private static void exportMediaMov(DbHelper helper, List<ClickVideoRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (ClickVideoRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("BV", r.parentID);
                obj.put("AP", r.pageNum);
                obj.put("AMI", r.linkID);
                obj.put("IT", r.innerType);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "mediaMov" + tag + ".sta");
            writeStatsFile(helper,allData,file,"mediaMov");
        }
    }

    /**
     * Mirrors exportMediaMov; the link id goes under "AMI".
     */
    private static void exportMediaMp3(DbHelper helper, List<ClickAudioRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (ClickAudioRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("BV", r.parentID);
                obj.put("AP", r.pageNum);
                obj.put("AMI", r.linkID);
                obj.put("IT", r.innerType);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "mediaMp3" + tag + ".sta");
            writeStatsFile(helper,allData,file,"mediaMp3");
        }
    }

    /**
     * The clicked URL is written under "AL" alongside the book, parent and page fields.
     */
    private static void exportClickLink(DbHelper helper, List<ClickLinkRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (ClickLinkRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("BV", r.parentID);
                obj.put("AP", r.pageNum);
                obj.put("AL", r.url);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "clickLink" + tag + ".sta");
            writeStatsFile(helper,allData,file,"clickLink");
        }
    }

    /**
     * The page number goes under "PN" here, while bookmark, share, media, link and open/close
     * records use "AP".
     */
    private static void exportViewPage(DbHelper helper, List<ViewPageRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (ViewPageRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("BV", r.parentID);
                obj.put("IP", r.innerType);
                obj.put("PN", r.pageNum);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "viewPage" + tag + ".sta");
            writeStatsFile(helper,allData,file,"viewPage");
        }
    }

    /**
     * The open or close operation is written under "OO", the same key that wake/sleep records use.
     */
    private static void exportOpenCloseBook(DbHelper helper, List<OpenCloseBookRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (OpenCloseBookRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("BI", r.bookID);
                obj.put("AP", r.pageNum);
                obj.put("BV", r.parentID);
                obj.put("IP", r.innerType);
                obj.put("OO", r.operation);
                allData.put(obj);
            }
            // 生成文件
            File file = new File(zipRootDir, "openCloseBook" + tag + ".sta");
            writeStatsFile(helper,allData,file,"openCloseBook");
        }
    }


    /**
     * View-detail and add-to-shelf records share the same three type fields: table code, target id
     * and target type.
     */
    private static void exportViewDetail(DbHelper helper, List<BrowseDetailRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (BrowseDetailRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("TI", r.targetID);
                obj.put("TT", r.type);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "viewDetail" + tag + ".sta");
            writeStatsFile(helper,allData,file,"viewDetail");
        }
    }


    /**
     * Same keys as exportViewDetail; only the file name and table name differ.
     */
    private static void exportAddToShelf(DbHelper helper, List<AddToShelfRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (AddToShelfRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("TC", r.tableCode);
                obj.put("TI", r.targetID);
                obj.put("TT", r.type);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "addToShelf" + tag + ".sta");
            writeStatsFile(helper,allData,file,"addToShelf");
        }
    }

    /**
     * Carries no table code; besides the common fields only the operation is written, under "OO".
     */
    private static void exportWakeSleepApp(DbHelper helper, List<WakeSleepRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (WakeSleepRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("OO", r.operation);
                allData.put(obj);

            }
            // 生成文件
            File file = new File(zipRootDir, "wakeSleepApp" + tag + ".sta");
            writeStatsFile(helper,allData,file,"wakeSleepApp");
        }
    }

    /**
     * Unlike exportWakeSleepApp, the operation goes under "OC", and the operation version is added
     * as "OV".
     */
    private static void exportFirstWakeSleepApp(DbHelper helper, List<FirstWakeSleepRecord> list
            , File zipRootDir, String tag) throws IOException, JSONException {
        if (list != null && !list.isEmpty()) {
            JSONArray allData = new JSONArray();
            for (FirstWakeSleepRecord r : list) {
                // 公共属性
                JSONObject obj = new JSONObject();
                putCommonInfo(obj,r.userAction,r.userID,r.addDate);
                obj.put("OC", r.operation);
                obj.put("OV", r.operationVersion);
                allData.put(obj);

            }

            // 生成文件
            File file = new File(zipRootDir, "firstWakeSleepApp" + tag + ".sta");
            writeStatsFile(helper,allData,file,"firstWakeSleepApp");
        }
    }
}
