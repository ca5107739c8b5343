package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The steps that Launch can take after the start, as a user's taps would, through the app's own
 * views and classes. Each takes the activity on screen and its argument, and returns the activity
 * on screen afterwards (null when it stays the same).
 */
public class Steps {

    /** Taps the first view on screen whose text is the argument (or, failing that, its parent). */
    public static Activity tap(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text, "nothing on screen reads ");
        return null;
    }

    /** Clicks the first view under root whose text is the argument, or its first clickable parent. */
    private static void click(View root, String text, String missing) {
        View view = find(root, text);
        if (view == null) {
            throw new IllegalArgumentException(missing + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Goes back, as the back key does. */
    public static Activity back(Activity activity, String unused) {
        activity.onBackPressed();
        return null;
    }

    /**
     * Taps the text (as tap does), then starts the activity the tap asks for, and each that one
     * asks for in turn, as the system would; returns the last. An EPUB reader is waited for until
     * its book is open (its file may be downloaded first); an activity asked for from another
     * thread (a library, BookLauncher.openBookAsync), for up to five seconds.
     */
    public static Activity open(Activity activity, String text) throws Exception {
        tap(activity, text);
        Activity now = started(activity);
        for (int i = 0; now == null && i < 100; i++) {
            Thread.sleep(50);
            now = started(activity);
        }
        return now;
    }

    public static Activity started(Activity activity) throws Exception {
        AppHost.idle();
        Activity now = activity;
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(now).getNextStartedActivity()) != null) {
            now = build(next).setup().get();
            AppHost.idle();
        }
        for (int i = 0; i < 200 && now instanceof EpubReaderActivity && !((EpubReaderActivity) now).epubState.tocLoaded; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        runPlayer();
        return now == activity ? null : now;
    }

    /**
     * Reads the book with the id given as its detail page does: fetches the book's detail (which
     * keeps the book), then opens it (BookLauncher) and goes to the activity that opens.
     */
    public static Activity read(Activity activity, String bookId) throws Exception {
        launch(activity, bookId);
        return started(activity);
    }

    /** Fetches the book's detail, which keeps the book, and opens it through BookLauncher. */
    private static void launch(Activity activity, String bookId) throws Exception {
        int id = Integer.parseInt(bookId);
        keepDetail(id);
        BookInfo book = BookDataRepository.getInstance().getBook(DbConnectionManager.getInstance().openDatabase(),
                ContentDbPool.getInstance().openDatabase(), id);
        DbConnectionManager.getInstance().closeDatabase();
        ContentDbPool.getInstance().closeDatabase();
        BookLauncher.getInstance().openBookInfo(activity, book);
    }

    /** Fetches the book's detail and keeps it (with a book of lessons, its lessons), as the book's page loads it. */
    public static void keepDetail(int bookId) throws Exception {
        ServerApi.loadBookInfo(true, 1, VVPApplication.instance.company.identifier, "", bookId, null, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                BookDetailLoader.loadBookForFlagAsync("read", 1, response, VVPApplication.instance.user.id, true);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        AppHost.idle();
    }

    /** Types the text into the first text field on screen. */
    public static Activity type(Activity activity, String text) {
        EditText field = firstEditText(activity.getWindow().getDecorView());
        if (field == null) {
            throw new IllegalArgumentException("no text field on screen");
        }
        field.setText(text);
        return null;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the text shown in the dialog on top (a menu, a note), then prints the texts that the
     * dialog on top shows ("dialog text: ...").
     */
    public static Activity tapDialog(Activity activity, String text) throws Exception {
        View root = dialogView(activity);
        View view = root == null ? null : findShown(root, text);
        if (view == null) {
            throw new IllegalArgumentException("no dialog shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
        for (String shown : dialogTexts(activity)) {
            System.out.println("dialog text: " + shown);
        }
        return null;
    }

    /** The texts that the dialog on top shows, in screen order; empty when there is none. */
    public static List<String> dialogTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        View root = dialogView(activity);
        if (root != null) {
            collectShown(root, texts);
        }
        return texts;
    }

    /** The window of the dialog on top, laid out and drawn as on screen; null when none. */
    private static View dialogView(Activity activity) {
        View top = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                top = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        if (top != null && top.getWidth() > 0 && top.getHeight() > 0) {
            // Drawing runs the pager's scroll to the tab shown, so that off-screen tabs are not hit.
            for (int i = 0; i < 2; i++) {
                top.measure(View.MeasureSpec.makeMeasureSpec(top.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(top.getHeight(), View.MeasureSpec.EXACTLY));
                top.layout(0, 0, top.getWidth(), top.getHeight());
                top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        return top;
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private static View findShown(View view, String text) {
        if (!shown(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectShown(View view, List<String> texts) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Exports, zips and uploads the recorded statistics now, as StatisticUploader does when it is
     * due, then prints what the backend stand-in has received: each file and each .sta file of a
     * zip with its number of records.
     */
    public static Activity exportStats(Activity activity, String unused) throws Exception {
        com.bravano.vvportal.statistic.StatisticUploader.sendAsync();
        AppHost.idle();
        if (server.BackendServer.receivedFiles().isEmpty()) {
            System.out.println("received: no files");
        }
        for (String name : server.BackendServer.receivedFiles()) {
            System.out.println("received: " + name);
            if (name.endsWith(".zip")) {
                try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
                        new java.io.ByteArrayInputStream(server.BackendServer.file(name)))) {
                    for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                        in.transferTo(out);
                        System.out.println("received:   " + e.getName() + " " + out);
                    }
                }
            }
        }
        return null;
    }

    /** Opens the promotions page over the store (FragmentNavigator.addPromoFragment). */
    public static Activity promo(Activity activity, String unused) {
        com.bravano.vvportal.util.FragmentNavigator.addPromoFragment(((FragmentActivity) activity).getSupportFragmentManager(),
                "FRAG_PROMO", null, com.Tourism.app.R.id.container_book_store);
        return null;
    }

    /** Taps the first item of the store row whose title is the argument (a series, a book, a news item). */
    public static Activity openRow(Activity activity, String title) {
        androidx.recyclerview.widget.RecyclerView items = firstList(row(activity, title));
        if (items == null || items.getChildCount() == 0) {
            throw new IllegalArgumentException("the row " + title + " shows no items");
        }
        items.getChildAt(0).performClick();
        return null;
    }

    /** Taps the "more" of the store row whose title is the argument. */
    public static Activity more(Activity activity, String title) {
        row(activity, title).findViewById(com.Tourism.app.R.id.tv_channel_more).performClick();
        return null;
    }

    /**
     * Pulls the store page down to refresh it (the refresh layout's own pull, played out), then
     * waits for the page's answer from the backend.
     */
    public static Activity refresh(Activity activity, String unused) throws Exception {
        com.scwang.smart.refresh.layout.SmartRefreshLayout layout = firstOf(activity.getWindow().getDecorView(),
                com.scwang.smart.refresh.layout.SmartRefreshLayout.class);
        layout.autoRefresh();
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            AppHost.idle();
        }
        return null;
    }

    /** The store row (the child of the page's list) whose title reads the argument. */
    static View row(Activity activity, String title) {
        View view = findTitle(activity.getWindow().getDecorView(), title);
        if (view == null) {
            throw new IllegalArgumentException("no row is titled " + title);
        }
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findTitle(View view, String title) {
        if (view.getId() == com.Tourism.app.R.id.tv_channel_title && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static androidx.recyclerview.widget.RecyclerView firstList(View view) {
        return firstOf(view, androidx.recyclerview.widget.RecyclerView.class);
    }

    static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The viewer screens that the steps started, so that a turn of the device can recreate them. */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> VIEWERS =
            new java.util.HashMap<>();

    /**
     * Opens the book with the id given to be read, as its detail page does (read fetches the
     * book's detail, which keeps the book, and opens it through BookLauncher), then starts the
     * loading screen and, once the book's first pages have come, the viewer; returns the viewer.
     */
    public static Activity openBook(Activity activity, String bookId) throws Exception {
        launch(activity, bookId);
        Activity now = activity;
        for (int i = 0; i < 400; i++) {
            AppHost.idle();
            Intent next = org.robolectric.Shadows.shadowOf(now).getNextStartedActivity();
            if (next != null) {
                org.robolectric.android.controller.ActivityController<? extends Activity> controller = build(next).setup();
                now = controller.get();
                VIEWERS.put(now, controller);
                if (now instanceof com.bravano.vvportal.pdf.BookActivity) {
                    AppHost.idle();
                    return now;
                }
            } else if (now != activity && now.isFinishing()) {
                throw new IllegalStateException("the loading screen closed without the book's first pages");
            }
            Thread.sleep(25);
        }
        throw new IllegalStateException("the book's first pages did not come");
    }

    /**
     * Turns the device (land or port). A viewer on screen is made anew for the new screen, as the
     * system does, and is returned, once the frames of a second have been drawn (in which the
     * left/right pager scrolls to the page being read).
     */
    public static Activity rotate(Activity activity, String orientation) throws Exception {
        org.robolectric.RuntimeEnvironment.setQualifiers("+" + orientation);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = VIEWERS.remove(activity);
        if (controller == null) {
            return null;
        }
        controller.configurationChange();
        controller.visible();
        VIEWERS.put(controller.get(), controller);
        AppHost.idle();
        View decor = controller.get().getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            decor.draw(frame);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return controller.get();
    }

    /** The user leaves the app: the viewer on screen is paused and stopped, as the system does. */
    public static Activity leave(Activity activity, String unused) {
        VIEWERS.get(activity).pause().stop();
        return null;
    }

    /** Turns to the next page: a tap on the right edge, or in the up/down viewer a swipe up. */
    public static Activity next(Activity activity, String unused) throws Exception {
        turn(activity, true);
        return null;
    }

    /** Turns back a page: a tap on the left edge, or in the up/down viewer a swipe down. */
    public static Activity previous(Activity activity, String unused) throws Exception {
        turn(activity, false);
        return null;
    }

    private static void turn(Activity activity, boolean forward) throws Exception {
        com.bravano.vvportal.pdf.BookActivity viewer = (com.bravano.vvportal.pdf.BookActivity) activity;
        View pages = laidOut(viewer);
        float width = pages.getWidth();
        float height = pages.getHeight();
        if (viewer.getTurningFragment() == null) {
            touch(pages, forward ? width * 0.95f : width * 0.05f, height / 2, forward ? width * 0.95f : width * 0.05f, height / 2);
        } else {
            touch(pages, width / 2, forward ? height * 0.9f : height * 0.1f, width / 2, forward ? height * 0.1f : height * 0.9f);
        }
    }

    /** Shows or hides the toolbars: a tap in the middle of the page. */
    public static Activity toolbars(Activity activity, String unused) throws Exception {
        View pages = laidOut(activity);
        touch(pages, pages.getWidth() / 2f, pages.getHeight() / 2f, pages.getWidth() / 2f, pages.getHeight() / 2f);
        return null;
    }

    /** The viewer's pages, once the screen has been laid out (a frame has passed). */
    private static View laidOut(Activity activity) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return activity.findViewById(com.Tourism.app.R.id.gv_viewer_book);
    }

    /**
     * A finger from (x1, y1) to (x2, y2) over half a second, resting at the end so that it does
     * not fling, then the time for a tap to count as one.
     */
    private static void touch(View view, float x1, float y1, float x2, float y2) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        int steps = x1 == x2 && y1 == y2 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 50, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
        }
        long end = down + steps * 50 + (steps > 0 ? 300 : 50);
        if (steps > 0) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, end - 50, android.view.MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, end, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                end - down + android.view.ViewConfiguration.getDoubleTapTimeout() + 50));
        AppHost.idle();
    }

    /** Marks the page on screen, or takes its mark off: the bookmark button of the footer. */
    public static Activity bookmark(Activity activity, String unused) throws Exception {
        activity.findViewById(com.Tourism.app.R.id.btn_book_mark).performClick();
        AppHost.idle();
        return null;
    }

    /** Opens the viewer's menu (the footer's menu button) on its tab of that name; prints what it shows. */
    public static Activity menu(Activity activity, String tab) throws Exception {
        activity.findViewById(com.Tourism.app.R.id.btn_footer_menu).performClick();
        AppHost.idle();
        return tapDialog(activity, tab);
    }

    /** Searches the book for the word: the header's search button, the word, and search. */
    public static Activity search(Activity activity, String word) throws Exception {
        activity.findViewById(com.Tourism.app.R.id.btn_search).performClick();
        ((EditText) activity.findViewById(com.Tourism.app.R.id.et_viewer_search)).setText(word);
        activity.findViewById(com.Tourism.app.R.id.btn_viewer_search).performClick();
        AppHost.idle();
        return null;
    }

    /** The screen that opened the login (Steps.login), shown again once the user has logged in. */
    private static Activity loginOpener;
    private static org.robolectric.android.controller.ActivityController<com.bravano.vvportal.activity.LoginHostActivity> loginScreen;

    /**
     * Logs in with "account:password": opens the login as the store does for a guest
     * (ReaderCallback.onReaderReady), unless it is on screen already, types both and taps "Log in",
     * then prints the message shown ("toast: ..."). Returns the login while it stays (a wrong
     * password), else (the login finished and gone, as the system does) the book that was waiting
     * for the login, or the screen that opened it.
     */
    public static Activity login(Activity activity, String accountAndPassword) throws Exception {
        String[] parts = accountAndPassword.split(":", 2);
        if (!(activity instanceof com.bravano.vvportal.activity.LoginHostActivity)) {
            loginScreen(activity, null);
        }
        Activity login = loginScreen.get();
        ((EditText) login.findViewById(com.Tourism.app.R.id.et_login_account)).setText(parts[0]);
        ((EditText) login.findViewById(com.Tourism.app.R.id.et_login_password)).setText(parts[1]);
        org.robolectric.shadows.ShadowToast.reset();
        tap(login, login.getString(com.Tourism.app.R.string.login_login));
        return submitted(login, login);
    }

    /**
     * After a tap that logs in: prints the message shown, then returns whileStays while the login
     * stays, else (the login finished and gone, as the system does) the book that was waiting for
     * the login, or the screen that opened it.
     */
    private static Activity submitted(Activity login, Activity whileStays) throws Exception {
        AppHost.idle();
        printToast();
        if (!login.isFinishing()) {
            return whileStays;
        }
        System.out.println("member: " + VVPApplication.instance.user.nickname + " (" + VVPApplication.instance.user.id + ")");
        Activity book = startNext(login);
        loginScreen.pause().stop().destroy();
        return book != null ? book : loginOpener;
    }

    /** The activity that this one asked to start, started as the system would; null if none. */
    static Activity startNext(Activity activity) throws Exception {
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Activity started = build(next).setup().get();
        AppHost.idle();
        return started;
    }

    /** The activity that the intent names, to be made as the system would. */
    private static org.robolectric.android.controller.ActivityController<? extends Activity> build(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static void printToast() {
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
        }
    }

    /** Opens the login as the store does for a guest (ReaderCallback.onReaderReady), and returns it. */
    public static Activity loginScreen(Activity activity, String unused) throws Exception {
        loginOpener = activity;
        ((com.bravano.vvportal.callback.ReaderCallback) activity).onReaderReady();
        loginScreen = Robolectric.buildActivity(com.bravano.vvportal.activity.LoginHostActivity.class,
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()).setup();
        AppHost.idle();
        return loginScreen.get();
    }

    /**
     * On the login's phone and password page (its Register, or a QQ or WeChat account's bind a
     * phone), types "phone:password" and taps the page's button, then prints the message shown.
     * Returns as login does: null while the login stays, else the screen that opened it.
     */
    public static Activity phoneForm(Activity login, String phoneAndPassword) throws Exception {
        String[] parts = phoneAndPassword.split(":", 2);
        View page = ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("FRAG_REGISTER").getView();
        ((EditText) page.findViewById(com.Tourism.app.R.id.et_register_phone)).setText(parts[0]);
        ((EditText) page.findViewById(com.Tourism.app.R.id.et_register_password)).setText(parts[1]);
        org.robolectric.shadows.ShadowToast.reset();
        page.findViewById(com.Tourism.app.R.id.btn_register).performClick();
        return submitted(login, null);
    }

    /**
     * Opens the detail page of the book with the id given, as the store does for a book to buy
     * (ReaderCallback.onCommand with the book of a row: its id and its company).
     */
    public static Activity detail(Activity activity, String bookId) throws Exception {
        com.bravano.vvportal.entity.BookInfo book = new com.bravano.vvportal.entity.BookInfo();
        book.id = Integer.parseInt(bookId);
        book.companyId = VVPApplication.instance.company.id;
        book.companyIdentifier = VVPApplication.instance.company.identifier;
        ((com.bravano.vvportal.callback.ReaderCallback) activity).onCommand(book, "");
        AppHost.idle();
        return null;
    }

    /**
     * Pays for the book whose detail is on screen in the way named ("Pay with coins", "Pay with
     * Alipay"): its pay dialog is shown as the detail's Buy shows it (DialogHelper.showPayDialog),
     * the way is tapped, and the message shown is printed ("toast: ...").
     */
    public static Activity buy(Activity activity, String way) throws Exception {
        androidx.fragment.app.FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        com.bravano.vvportal.entity.BookInfo book = null;
        java.lang.reflect.Field bookField = com.bravano.vvportal.fragment.BaseDetailFragment.class.getDeclaredField("book");
        bookField.setAccessible(true);
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof com.bravano.vvportal.fragment.BaseDetailFragment) {
                book = (com.bravano.vvportal.entity.BookInfo) bookField.get(fragment);
            }
        }
        if (book == null) {
            throw new IllegalArgumentException("no book detail on screen");
        }
        com.bravano.vvportal.bookdetail.DialogHelper.showPayDialog(fm, book.id, 1, book.type, book.identifier, (int) book.price,
                book.companyIdentifier, com.bravano.vvportal.image.ImageLoader2.getCoverUrl(book), book.name, null, false,
                com.bravano.vvportal.payment.PayFlow.findFirstValidItem(book.periodGoodsList), null, book.author, null,
                book.companyId, false);
        AppHost.idle();
        DialogFragment pay = (DialogFragment) fm.findFragmentByTag("FRAG_PAY");
        View button = find(pay.getDialog().getWindow().getDecorView(), way);
        if (button == null) {
            throw new IllegalArgumentException("the pay dialog shows no " + way);
        }
        org.robolectric.shadows.ShadowToast.reset();
        button.performClick();
        AppHost.idle();
        printToast();
        return null;
    }

    /**
     * WeChat's answer to the sign-in that the login sent (ThirdPartyLogin.sendWeChatAuth), once the
     * user has chosen: with the code given, authorised (ERR_OK); with none, refused
     * (ERR_USER_CANCEL). Prints the message shown, and returns as login does.
     */
    public static Activity weChat(Activity login, String code) throws Exception {
        if (!VVPApplication.instance.isLoggingIn) {
            throw new IllegalStateException("no WeChat sign-in was sent");
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code.isEmpty() ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        org.robolectric.shadows.ShadowToast.reset();
        answerWeChat(resp, "WXEntryActivity");
        return submitted(login, null);
    }

    /**
     * WeChat Pay's answer to the payment sent (PayFlow.sendWechatPayRequest). No money moves here:
     * it answers unpaid (ERR_USER_CANCEL), and prints the message shown.
     */
    public static Activity weChatPay(Activity activity, String unused) throws Exception {
        if (!VVPApplication.instance.payInProgress) {
            throw new IllegalStateException("no WeChat payment was sent");
        }
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        org.robolectric.shadows.ShadowToast.reset();
        answerWeChat(resp, "WXPayEntryActivity");
        printToast();
        return null;
    }

    /**
     * Hands the answer to the app's activity of that name in "wxapi" as WeChat does, through the
     * SDK's channel (MMessageActV2), starts it as the system would and ends it once it finishes.
     * Only a test's own call answers a payment as paid.
     */
    public static void answerWeChat(BaseResp resp, String entry) throws Exception {
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = VVPApplication.instance.getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi." + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(VVPApplication.instance, args);
        Intent next = org.robolectric.Shadows.shadowOf(VVPApplication.instance).getNextStartedActivity();
        build(next).setup().pause().stop().destroy();
        AppHost.idle();
    }

    /**
     * Activates the code: opens the activation page over the store
     * (FragmentNavigator.addIndependentActivateFragment), types the code and taps its button.
     */
    public static Activity activate(Activity activity, String code) throws Exception {
        com.bravano.vvportal.util.FragmentNavigator.addIndependentActivateFragment(
                ((FragmentActivity) activity).getSupportFragmentManager(), com.Tourism.app.R.id.container_book_store, null);
        AppHost.idle();
        ((EditText) activity.findViewById(com.Tourism.app.R.id.et_activate_code)).setText(code);
        activity.findViewById(com.Tourism.app.R.id.btn_activate).performClick();
        return null;
    }

    /** The book's download state as the shelf shows it: "status progress%" (1 downloading, 2 paused, 3 done, 4 waiting for Wi-Fi). */
    static String downloadState(int bookId) {
        com.bravano.vvportal.data.db.pool.DbConnection2 db = ContentDbPool.getInstance().openDatabase();
        try (android.database.Cursor c = db.rawQuery("SELECT download_pdf_status, download_pdf_progress FROM download_info"
                + " WHERE download_book_id =?", new String[]{String.valueOf(bookId)})) {
            return c.moveToNext() ? c.getInt(0) + " " + c.getInt(1) + "%" : "none";
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * Starts the download of the book with the id given, as the shelf resumes one or the loading
     * screen starts one (DownloadLock.startBook), after its detail is kept; does not wait for it.
     */
    public static Activity download(Activity activity, String bookId) throws Exception {
        int id = Integer.parseInt(bookId);
        keepDetail(id);
        com.bravano.vvportal.download2.DownloadLock.getInstance().startBook(id, 1, true, true);
        AppHost.idle();
        System.out.println("download: book " + id + " " + downloadState(id));
        return null;
    }

    /** Pauses the book's download: a tap on its download state on the bookshelf on top. */
    public static Activity pauseDownload(Activity activity, String bookId) throws Exception {
        tapDownloadState(activity, Integer.parseInt(bookId));
        AppHost.idle();
        System.out.println("download: book " + bookId + " " + downloadState(Integer.parseInt(bookId)));
        return null;
    }

    /** Resumes the book's paused download (a tap on its download state on the bookshelf on top) and waits until it is done. */
    public static Activity resumeDownload(Activity activity, String bookId) throws Exception {
        tapDownloadState(activity, Integer.parseInt(bookId));
        awaitDownloads(bookId);
        return null;
    }

    private static void tapDownloadState(Activity activity, int bookId) {
        androidx.recyclerview.widget.RecyclerView list = topPage(activity).findViewById(com.Tourism.app.R.id.rv_page_list);
        ArrayList<com.bravano.vvportal.entity.BookEntry> entries =
                ((com.bravano.vvportal.recyclerview.adapter.BookShelfAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).item.id == bookId) {
                // The shelf's head is its first row.
                list.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(com.Tourism.app.R.id.tv_shelf_download_state).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("the bookshelf on top has no book " + bookId);
    }

    /** Waits until the download queue is idle, and prints the book's download state. */
    public static void awaitDownloads(String bookId) throws Exception {
        AppHost.idle();
        for (int i = 0; i < 500 && com.bravano.vvportal.download.task.PdfPageManager.getInstance().getPdfParams() != null; i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        AppHost.idle();
        System.out.println("download: book " + bookId + " " + downloadState(Integer.parseInt(bookId)));
    }

    /**
     * Downloads the videos of a book of lessons (its cloud videos through the video SDK), as
     * download does, and prints where each is kept.
     */
    public static Activity downloadVideo(Activity activity, String bookId) throws Exception {
        download(activity, bookId);
        awaitDownloads(bookId);
        com.bravano.vvportal.data.db.pool.DbConnection2 db = ContentDbPool.getInstance().openDatabase();
        try (android.database.Cursor c = db.rawQuery("SELECT vid, path FROM video_cache WHERE book_id =?", new String[]{bookId})) {
            while (c.moveToNext()) {
                System.out.println("video: " + c.getString(0) + " " + c.getString(1));
            }
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
        return null;
    }

    /**
     * Taps the first link on screen of the link type given (1 and 2 an overlay, 3 a video on the
     * page, 4 an image, 5 a text, 7 a blank); a video on the page is tapped at its play button.
     */
    public static Activity tapLink(Activity activity, String linkType) throws Exception {
        com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView link = findLink(activity.getWindow().getDecorView(), Integer.parseInt(linkType));
        if (link == null) {
            throw new IllegalArgumentException("no link of type " + linkType + " on screen");
        }
        View play = link.findViewById(com.Tourism.app.R.id.vi_video_center_play);
        (play != null ? play : link).performClick();
        AppHost.idle();
        return startNext(activity);
    }

    public static com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView findLink(View view, int linkType) {
        if (view instanceof com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView
                && ((com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView) view).item.linkType == linkType) {
            return (com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView found = findLink(((ViewGroup) view).getChildAt(i), linkType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Drags the audio progress bar (AudioProgressFragment, shown while a page's audio plays) to the
     * percent given and lets go, which seeks the audio there.
     */
    public static Activity seekAudio(Activity activity, String percent) throws Exception {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.bravano.vvportal.viewer.fragment.AudioProgressFragment && fragment.getView() != null) {
                android.widget.SeekBar bar = fragment.getView().findViewById(com.Tourism.app.R.id.sb_audio_progress);
                com.bravano.vvportal.viewer.fragment.AudioProgressFragment progress = (com.bravano.vvportal.viewer.fragment.AudioProgressFragment) fragment;
                progress.onStartTrackingTouch(bar);
                bar.setProgress(bar.getMax() * Integer.parseInt(percent) / 100);
                progress.onProgressChanged(bar, bar.getProgress(), true);
                progress.onStopTrackingTouch(bar);
                AppHost.idle();
                return null;
            }
        }
        throw new IllegalStateException("no audio progress on screen");
    }

    // ---- a book's detail, the bookshelf, search and the personal centre ----

    /**
     * Opens the detail of the store's book of that name: taps it where the store shows it, else
     * hands the book to the store's ReaderCallback, as its tapped cover does.
     */
    public static Activity storeBook(Activity activity, String name) throws Exception {
        if (find(activity.getWindow().getDecorView(), name) != null) {
            return tap(activity, name);
        }
        com.bravano.vvportal.activity.BookStoreActivity store = (com.bravano.vvportal.activity.BookStoreActivity) activity;
        int pageId = VVPApplication.instance.appSettings.appInfo.pages.get(0).pageId;
        // The store's rows may still be coming from the server.
        for (int i = 0; i < 100; i++) {
            ArrayList<com.bravano.vvportal.model.Book> rows = store.getPageCache().getSeriesBooks(pageId);
            for (com.bravano.vvportal.model.Book row : rows == null ? new ArrayList<com.bravano.vvportal.model.Book>() : rows) {
                for (com.bravano.vvportal.entity.SeriesInfo series : row.seriesList == null
                        ? new ArrayList<com.bravano.vvportal.entity.SeriesInfo>() : row.seriesList) {
                    for (com.bravano.vvportal.entity.BookInfo book : series.books) {
                        if (name.equals(book.name)) {
                            store.onContentOpen(book);
                            return null;
                        }
                    }
                }
            }
            Thread.sleep(50);
            AppHost.idle();
        }
        throw new IllegalArgumentException("the store has no book " + name);
    }

    /** Opens the bookshelf: the store's title bar's download button. */
    public static Activity shelf(Activity activity, String unused) {
        titleButton(activity, 4).performClick();
        return null;
    }

    /** Opens the personal centre: the store's title bar's manage button. */
    public static Activity personal(Activity activity, String unused) {
        titleButton(activity, 5).performClick();
        return null;
    }

    /** Searches the word: opens the search page (the title bar's search button) if it is not open, types the word, taps search. */
    public static Activity searchBooks(Activity activity, String word) throws Exception {
        if (activity.findViewById(com.Tourism.app.R.id.et_search_word) == null) {
            titleButton(activity, 2).performClick();
            AppHost.idle();
        }
        ((EditText) activity.findViewById(com.Tourism.app.R.id.et_search_word)).setText(word);
        activity.findViewById(com.Tourism.app.R.id.btn_search).performClick();
        return null;
    }

    /** Taps the text on the page on top (the last one opened over the store), not on the pages under it. */
    public static Activity tapTop(Activity activity, String text) {
        click(topPage(activity), text, "the page on top shows no ");
        return null;
    }

    /** Types into the field of the page on top whose hint is the part before "=", the part after it: "Name=Ella". */
    public static Activity typeTop(Activity activity, String hintAndText) {
        String[] parts = hintAndText.split("=", 2);
        EditText field = field(topPage(activity), parts[0]);
        if (field == null) {
            throw new IllegalArgumentException("the page on top has no field " + parts[0]);
        }
        field.setText(parts[1]);
        return null;
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Takes the entry of that name off the bookshelf on top: a long press on it. */
    public static Activity delete(Activity activity, String name) {
        View view = find(topPage(activity), name);
        if (view == null) {
            throw new IllegalArgumentException("the page on top shows no " + name);
        }
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        return null;
    }

    /** The page on top of the store's container. */
    private static View topPage(Activity activity) {
        ViewGroup container = activity.findViewById(com.Tourism.app.R.id.container_book_store);
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** The store's title bar's button: 0 back, 2 search, 3 edit, 4 download, 5 manage. */
    private static View titleButton(Activity activity, int index) {
        ViewGroup bar = titleBar(activity.getWindow().getDecorView());
        if (bar == null) {
            throw new IllegalArgumentException("no title bar on screen");
        }
        return bar.getChildAt(index);
    }

    private static ViewGroup titleBar(View view) {
        if (view instanceof com.bravano.vvportal.customview.commontitlebar.SuperTitleBar) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = titleBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- a book of lessons: its player ----

    /** The media books' player (MultimediaService) as the host runs it; null while none runs. */
    private static org.robolectric.android.controller.ServiceController<com.bravano.vvportal.multimedia.playback.MultimediaService> player;
    /** A page link's audio (PDFMediaService) as the host runs it; null while none runs. */
    private static org.robolectric.android.controller.ServiceController<PDFMediaService> pageAudio;
    private static int playerStarts;

    /**
     * Runs what the app asked of the media books' player (MultimediaService) and of the page
     * links' audio (PDFMediaService), as the system would: made at its first start, ended once it
     * stopped itself or was stopped. Robolectric's player stands in for the device's decoder: each
     * file the app plays lasts a minute.
     */
    public static void runPlayer() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        if (pageAudio != null && pageAudio.get().getApplication() != org.robolectric.RuntimeEnvironment.getApplication()) {
            pageAudio = null;
        }
        for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
            if (pageAudio != null && PDFMediaService.class.getName().equals(stop.getComponent().getClassName())) {
                pageAudio.destroy();
                pageAudio = null;
                System.out.println("audio: stopped");
            }
        }
        for (Intent next; (next = app.peekNextStartedService()) != null; ) {
            if (PDFMediaService.class.getName().equals(next.getComponent().getClassName())) {
                app.getNextStartedService();
                if (pageAudio == null) {
                    pageAudio = Robolectric.buildService(PDFMediaService.class, next).create();
                }
                pageAudio.withIntent(next).startCommand(0, ++playerStarts);
                continue;
            }
            if (!com.bravano.vvportal.multimedia.playback.MultimediaService.class.getName().equals(next.getComponent().getClassName())) {
                break;
            }
            app.getNextStartedService();
            if (player != null && (player.get().getApplication() != org.robolectric.RuntimeEnvironment.getApplication()
                    || org.robolectric.Shadows.shadowOf(player.get()).isStoppedBySelf())) {
                player.destroy();
                player = null;
            }
            if (player == null) {
                player = Robolectric.buildService(com.bravano.vvportal.multimedia.playback.MultimediaService.class, next).create();
            }
            player.withIntent(next).startCommand(0, ++playerStarts);
            // a cloud video's keys and address come over the network first
            AppHost.waitFor(() -> com.bravano.vvportal.multimedia.playback.MultimediaService.getDuration() != 0);
        }
        AppHost.idle();
        com.bravano.vvportal.multimedia.model.MediaItem playing = com.bravano.vvportal.multimedia.playback.MultimediaService.getPlayingItem();
        com.bravano.vvportal.multimedia.playback.player.PlaybackController controller = com.bravano.vvportal.multimedia.playback.MultimediaService.getController();
        if (playing != null && controller != null) {
            System.out.println("player: " + playing.name + (controller.isPaused() ? " paused at " : " playing at ") + controller.getCurrentPosition() + " ms");
        }
        String[] audio = PDFMediaService.getAudioParams();
        if (audio != null) {
            System.out.println("audio: playing at " + audio[1] + " ms");
        }
    }

    /** Taps the lesson of that name in the list on screen (a book of lessons, its column or its contents), then runs the player. */
    public static Activity lesson(Activity activity, String name) throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        tap(activity, name);
        Activity now = started(activity);
        printToast();
        return now;
    }
}
