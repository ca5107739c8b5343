package com.bravano.vvportal;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.bean.BookShelf;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.bookui.VersionUpgrader;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.config.AppSettings;
import com.bravano.vvportal.config.ThemePrefs;
import com.bravano.vvportal.config.UrlConfig;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.database.migration.SeriesChannelNameTable;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;

import com.bravano.vvportal.config.AppInfo;
import com.bravano.vvportal.config.ThemeInfo;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.entity.ChannelInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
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
    /** The guest member, kept aside while a user is logged in. */
    public ChannelInfo defaultChannelInfo;
    /** A user who logged in with WeChat or QQ and still has to bind a phone. */
    public ChannelInfo pendingUser;
    public Bitmap pendingAvatar;
    public String pendingLoginInfo;
    public int weChatLoginType;
    public boolean isLoggingIn;
    public final LoginInfo loginInfo = new LoginInfo();
    public final LoginMode loginMode = new LoginMode();
    public final AppSettings appSettings = new AppSettings();
    public final AppSettings.Company company = new AppSettings.Company();
    public final UrlConfig urlConfig = new UrlConfig();
    /** The server's time of its last reply, in seconds. */
    public long serverTime;
    public Baby babyInfo;
    public BookShelf bookShelf;
    public Channel currentChannel;
    public boolean pendingRecordSync;
    public boolean isRefreshing;
    /** A book to open once the user has logged in, -1 for none. */
    public int pendingBookId = -1;
    public boolean pendingOpen;
    public boolean fromViewer;
    public int viewerBookId;
    public boolean viewerLoggedIn;
    public boolean viewerShowing;
    public boolean payInProgress;
    public boolean onlineMediaPlaying;
    public final LruCache<String, Bitmap> memoryCache = new LruCache<>(32);
    public final DiskCache diskCache = new DiskCache();
    public final ImageLoader.ImageCache bitmapCache = new ImageLoader.ImageCache() {
        @Override
        public Bitmap getBitmap(String url) {
            return memoryCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            memoryCache.put(url, bitmap);
        }
    };
    /** The playback credentials of each media id, as the server gave them. */
    public final Map<String, PlaybackCredentials> playerSourceCache = new HashMap<>();
    public final ThemeInfo themeInfo = new ThemeInfo();
    public final com.bravano.vvportal.bookui.AppConfig config = new com.bravano.vvportal.bookui.AppConfig();
    /** Set while the viewer runs a purchase; BroadcastHelper.sendPaySuccess then reports to the viewer. */
    public boolean isViewerPaying;
    public boolean isViewerPaySuccess;
    public int viewerPayItemId;
    public com.bravano.vvportal.entity.PeriodGoods viewerPayGoods;
    /** The store the app was installed from, written into the statistics and crash reports. */
    public String marketCode = "";
    /** The book the member reads now (DbTaskRunner.setCurrentBookAsync), and that it changed. */
    public int currentBookId;
    public boolean currentBookChanged;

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
    /** The server requests (parser.ServerApi), each run to its reply on one of these threads. */
    public final ExecutorService requestExecutor = Executors.newFixedThreadPool(4);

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
        try {
            appInfo.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        AppPrefs.restoreCredentials();
        ThemePrefs.applyTheme();
        StatsFileManager.initDirectories();
        VersionUpgrader.getInstance().upgradeFromVersion(AppPrefs.getOldVersion());
        AppPrefs.setOldVersion(appInfo.appVersion);
        AppPrefs.setCurVersion(appInfo.appVersion);
        SeriesChannelNameTable.fetchChannelNamesAsync();
    }

    /**
     * Drops the server requests sent with this tag (ServerApi.requestPageData): they call back
     * neither way.
     */
    public void cancelPendingRequests(String tag) {
        com.bravano.vvportal.net.http.HttpClient.getInstance().cancel(tag);
    }

    /** Keeps the current member for the next start. */
    public void saveChannelInfo() {
        DbTaskRunner.saveUser(user);
    }

    /** A book is being opened: whether the viewer shows it, and which one (onBookClosed clears both). */
    public static void markBookOpened(int bookId, boolean showing) {
        instance.viewerBookId = bookId;
        instance.viewerShowing = showing;
    }

    /** A book has been closed: the viewer no longer shows one. */
    public void onBookClosed() {
        viewerShowing = false;
        viewerBookId = 0;
    }

    /** How the current user logged in: 1 phone and password, 2 WeChat, 3 QQ. */
    public static class LoginInfo {
        public int loginType;
    }

    /** Whether a third-party login may create an account (extended) or is kept to known ones (locked). */
    public static class LoginMode {
        private boolean extended;
        private boolean locked;

        public boolean isExtended() {
            return extended;
        }

        public boolean isLocked() {
            return locked;
        }
    }

    /** Thumbnails kept as files in the cache folder, named by their key. */
    public class DiskCache {
        public Bitmap get(String key) {
            File file = new File(getCacheDir(), key);
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }
    }
}
