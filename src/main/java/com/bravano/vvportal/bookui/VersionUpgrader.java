/*
 * Runs one-time data migrations after an upgrade from an older app version. upgradeFromVersion
 * compares the old version with four thresholds and runs each step whose threshold the old version
 * is older than. The 2.19.0, 2.22.0 and 2.26.0 steps are queued on dataExecutor in that order,
 * while the 2.26.4 step runs VersionPatch.apply on the calling thread, possibly before the queued
 * steps finish. Each queued migration opens its pooled connections, logs errors rather than
 * rethrowing them, and closes the connections in finally. The class is a lazily created singleton.
 */
package com.bravano.vvportal.bookui;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.dao.content.MediaDbWriter;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.AppVersion;

import java.util.ArrayList;

/**
 * 版本升级管理器
 * 职责：管理应用版本升级时的数据迁移逻辑
 */
public final class VersionUpgrader {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile VersionUpgrader instance;

    private VersionUpgrader() {
        // 私有构造函数，防止外部实例化
    }

    public static VersionUpgrader getInstance() {
        if (instance == null) {
            synchronized (VersionUpgrader.class) {
                if (instance == null) {
                    instance = new VersionUpgrader();
                }
            }
        }
        return instance;
    }

    /**
     * 升级到 2.22.0 版本 - 数据迁移（异步执行）
     */
    private void upgradeTo222() {
        // Returns at once; failures surface only in the error log.
        VVPApplication.instance.dataExecutor.execute(VersionUpgrader::migrateTo222Data);
    }

    /**
     * 升级到 2.19.0 版本 - 数据迁移（异步执行）
     */
    private void upgradeTo219() {
        VVPApplication.instance.dataExecutor.execute(VersionUpgrader::migrateTo219Data);
    }

    /**
     * 升级到 2.26.0 版本 - 数据迁移（异步执行）
     */
    private void upgradeTo226() {
        VVPApplication.instance.dataExecutor.execute(VersionUpgrader::migrateTo226Data);
    }

    // ==================== 数据迁移实现 ====================

    /**
     * 版本 2.26.0 数据迁移：
     * 对状态为 1 的书籍删除媒体记录和缓存文件
     */
    private static void migrateTo226Data() {
        // Holds the DownloadLock monitor for the whole deletion, so code synchronizing on that
        // object waits until the media rows and cache of every status-1 book are gone.
        synchronized (DownloadLock.getInstance()) {
            DbConnection2 dbContent = ContentDbPool.getInstance().openDatabase();
            try {
                ArrayList<Integer> recoverBookList = BookDbWriter.getInstance().getBookIds(dbContent,
                        1);

                for (int bookId : recoverBookList) {
                    MediaDbWriter.deleteBook(dbContent, bookId);
                    StatsFileManager.deleteBookCache(bookId);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                ContentDbPool.getInstance().closeDatabase();
            }
        }
    }

    /**
     * 版本 2.19.0 数据迁移：
     * 1. 清空购买记录
     * 2. 重置状态为 0 的书籍计数
     * 3. 更新这些书籍的状态并删除其文件
     */
    private static void migrateTo219Data() {
        // Opens both pools and closes both in finally. Purchases are cleared before book ids are
        // read, and counts are reset for the whole list before the per-book loop; an exception
        // partway leaves earlier books at status 13 and the rest untouched, and is only logged.
        DbConnection2 dbContent = ContentDbPool.getInstance().openDatabase();
        DbConnection db = DbConnectionManager.getInstance().openDatabase();

        try {
            // 重置购买表
            PurchaseDao.getInstance().clearBuyRecords(db);

            // 读取状态为 0 的书籍
            ArrayList<Integer> recoverBookList = BookDbWriter.getInstance().getBookIds(dbContent,
                    0);

            // 初始化内容表书籍计数
            BookDbWriter.getInstance().resetBookCounts(dbContent, recoverBookList);

            // 更新书籍状态并删除书籍文件
            for (int bookId : recoverBookList) {
                BookDbWriter.getInstance().updateBookStatus(dbContent, bookId, 13);
                StatsFileManager.deleteCdhhFiles(bookId);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * 版本 2.22.0 数据迁移：重置状态为 0 的书籍的分类
     */
    private static void migrateTo222Data() {
        DbConnection2 dbContent = ContentDbPool.getInstance().openDatabase();

        try {
            // Selects status-0 books; since the 2.19.0 step moves status-0 books to 13, which
            // books this finds depends on whether that queued task ran first.
            ArrayList<Integer> recoverBookList = BookDbWriter.getInstance().getBookIds(dbContent,
                    0);
            BookDbWriter.getInstance().resetCategories(dbContent, recoverBookList);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    // ==================== 公共入口 ====================

    /**
     * 执行从指定版本到当前版本的升级逻辑
     *
     * @param oldVersion 旧版本号，如 "2.18.0"
     */
    public void upgradeFromVersion(String oldVersion) {
        // If isOlderThan orders versions numerically, an old version of 2.20.1 skips the 2.19.0
        // step and runs the other three.
        AppVersion version = new AppVersion(oldVersion);

        AppVersion version219 = new AppVersion("2.19.0");
        AppVersion version222 = new AppVersion("2.22.0");
        AppVersion version226 = new AppVersion("2.26.0");
        AppVersion version226_4 = new AppVersion("2.26.4");

        // 2.19.0 升级
        if (version.isOlderThan(version219)) {
            // The preference is set synchronously before the migration is queued, so it stays set
            // even if that migration later fails.
            AppPrefs.setVersion219Stuff(1);
            upgradeTo219();
        }

        // 2.22.0 升级
        if (version.isOlderThan(version222)) {
            upgradeTo222();
        }

        // 2.26.0 升级
        if (version.isOlderThan(version226)) {
            upgradeTo226();
        }

        // 2.26.4 升级
        if (version.isOlderThan(version226_4)) {
            VersionPatch.apply();
        }
    }
}
