package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import server.BackendServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** The app's host under Robolectric: starts it as a launcher does, idles it, shows what is on screen. */
public class AppHost {

    /**
     * Starts the backend stand-in on 127.0.0.1, which points the app's server settings at it, then
     * builds the activity that the manifest's LAUNCHER intent names and runs it to resumed.
     */
    public static ActivityController<? extends Activity> start() throws Exception {
        // A new process: the screens and downloads of an earlier test no longer hear the app's
        // broadcasts, events and video downloader.
        for (Class<?> type : new Class<?>[] {androidx.localbroadcastmanager.content.LocalBroadcastManager.class, org.greenrobot.eventbus.EventBus.class,
                com.aliyun.vodplayer.downloader.AliyunDownloadManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        BackendServer.start();
        // The device is on Wi-Fi, as the host is (on mobile data, downloads and online media wait
        // for Wi-Fi unless the member allows them: ServerApi.canDownloadMedia).
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /**
     * Runs the main looper (with what it has due within 100 ms: Volley hands images over late) and
     * waits for the app's executors, until three rounds in a row find nothing left to do.
     */
    public static void idle() throws Exception {
        int quiet = 0;
        for (int round = 0; round < 300 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = false;
            for (Field field : VVPApplication.class.getFields()) {
                Object value = VVPApplication.instance == null ? null : field.get(VVPApplication.instance);
                if (value instanceof ThreadPoolExecutor) {
                    ThreadPoolExecutor pool = (ThreadPoolExecutor) value;
                    busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
                }
            }
            quiet = !busy && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    /**
     * Idles the app until the condition holds, for up to five seconds: for work on threads that
     * idle does not watch (RxJava's, a player's network).
     */
    public static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The texts of the visible text views, in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
