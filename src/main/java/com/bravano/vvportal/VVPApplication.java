package com.bravano.vvportal;

import android.app.Application;

import com.bravano.vvportal.config.AppInfo;
import com.bravano.vvportal.config.ThemeInfo;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.entity.ChannelInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the one instance that the code reaches as {@code VVPApplication.instance},
 * and the executors that it runs its background work on.
 */
public class VVPApplication extends Application {

    public static VVPApplication instance;

    /** The current member: the guest member, or the user who has logged in. */
    public ChannelInfo user;
    public final AppInfo appInfo = new AppInfo();
    public final ThemeInfo themeInfo = new ThemeInfo();

    /** General background work. */
    public ExecutorService executor;
    public ExecutorService backgroundExecutor;
    public ExecutorService workExecutor;
    public ExecutorService taskExecutor;
    public ExecutorService dataExecutor;
    public ExecutorService executorService;
    /** Database writes, one at a time. */
    public ExecutorService dbExecutor;
    /** Updates kept apart from dbExecutor (see DbTaskRunner). */
    public ExecutorService updateExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        executor = Executors.newFixedThreadPool(4);
        backgroundExecutor = Executors.newFixedThreadPool(2);
        workExecutor = Executors.newFixedThreadPool(2);
        taskExecutor = Executors.newFixedThreadPool(2);
        dataExecutor = Executors.newFixedThreadPool(2);
        executorService = Executors.newFixedThreadPool(2);
        dbExecutor = Executors.newFixedThreadPool(1);
        updateExecutor = Executors.newFixedThreadPool(1);
        // The main database, viewer.db and statistic.db
        DbConnectionManager.initialize(this);
        ContentDbPool.initialize(this);
        DbHelper.initialize(this);
    }
}
