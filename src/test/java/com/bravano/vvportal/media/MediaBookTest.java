package com.bravano.vvportal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.MediaPlaybackHelper;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.player.PlaybackController;
import com.bravano.vvportal.pdf.BookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of lessons (audio, video, column) opened from the store lists its lessons in the
 * viewer and plays them through MultimediaService (Robolectric's MediaPlayer stands in for the
 * device's); a lesson past the trial of a book not bought stays locked until it is bought; the
 * lesson asked for, else the one played last, plays; the start reopens a lesson left playing.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBookTest {

    /** The screens opened, left at the end, so that nothing plays or listens on into the next test. */
    private final List<Activity> screens = new ArrayList<>();

    @After
    public void leaveScreens() {
        for (Activity screen : screens) {
            if (!screen.isFinishing()) {
                screen.onBackPressed();
            }
        }
    }

    private <T extends Activity> T screen(T screen) {
        screens.add(screen);
        return screen;
    }

    private static String playing() {
        MediaItem item = MultimediaService.getPlayingItem();
        PlaybackController controller = MultimediaService.getController();
        return item == null || controller == null || !controller.isPlaying() || controller.isPaused() ? null : item.name;
    }

    /** Waits until the lesson of that name plays (a cloud video's keys and address come first). */
    private static void awaitPlaying(String name) throws Exception {
        AppHost.waitFor(() -> name.equals(playing()) && MultimediaService.getController().getCurrentPosition() > 0);
        assertEquals(name, playing());
    }

    /** The text shown in the row of the lesson of that name: its progress, if any. */
    private static String rowProgress(Activity screen, String name) {
        List<String> texts = AppHost.texts(screen);
        String next = texts.get(texts.indexOf(name) + 1);
        return next.startsWith("Played") ? next : "";
    }

    @Test
    public void aBookOfLessonsPlaysItsFirstLessonThenTheOneTapped() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity store = AppHost.start().get();
        Steps.storeBook(store, "Bedtime Songs");
        AppHost.idle();
        BookActivity screen = screen((BookActivity) Steps.open(store, store.getString(R.string.sts_11027)));

        assertEquals(List.of("Bedtime Songs", "Moon Song"), AppHost.texts(screen).subList(0, 2));
        awaitPlaying("Moon Song");
        // from its file's address on the backend
        MediaItem moon = MultimediaService.getPlayingItem();
        assertTrue(moon.fileUrl.endsWith("/files/media/501.mp3"));
        assertEquals(DataSource.toDataSource(moon.fileUrl), players.get(players.size() - 1).getDataSource());
        Steps.runPlayer();
        assertTrue(rowProgress(screen, "Moon Song").startsWith("Played"));
        assertEquals(View.GONE, screen.findViewById(R.id.fl_lesson_video).getVisibility());

        Steps.lesson(screen, "Star Song");
        awaitPlaying("Star Song");
    }

    @Test
    public void aLessonPastTheTrialPlaysOnceTheBookIsBought() throws Exception {
        Activity store = AppHost.start().get();
        // a guest: lesson 1 of 2 is the trial
        BookActivity screen = screen((BookActivity) Steps.read(store, "6"));
        awaitPlaying("Seeds");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_lesson_video).getVisibility());
        assertNotNull(MediaPlaybackHelper.findVideoToolbar(screen.getSupportFragmentManager()));
        screen.findViewById(R.id.iv_video_toolbar_play).performClick();
        assertTrue(MultimediaService.getController().isPaused());
        screen.findViewById(R.id.iv_video_toolbar_play).performClick();
        AppHost.idle();
        assertEquals("Seeds", playing());

        Steps.lesson(screen, "Leaves");
        assertEquals(screen.getString(R.string.lesson_locked), ShadowToast.getTextOfLatestToast());
        assertEquals("Seeds", playing());

        Steps.login(store, "13800000001:reader1");
        Steps.detail(store, "6");
        Steps.buy(store, store.getString(R.string.pay_coin));
        ShadowToast.reset();
        Steps.lesson(screen, "Leaves");
        awaitPlaying("Leaves");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A column's rows take the state and progress of its lesson playing; paused, it holds. */
    @Test
    public void theProgressOfTheLessonPlayingReachesItsRow() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity screen = screen((BookActivity) Steps.read(store, "7"));
        awaitPlaying("Week 1: Sun");
        Steps.runPlayer();
        String progress = rowProgress(screen, "Week 1: Sun");
        assertTrue(progress.startsWith("Played"));
        assertEquals("", rowProgress(screen, "Week 2: Rain"));

        Steps.lesson(screen, "Week 1: Sun");
        assertTrue(MultimediaService.getController().isPaused());
        String paused = rowProgress(screen, "Week 1: Sun");
        Steps.runPlayer();
        assertEquals(paused, rowProgress(screen, "Week 1: Sun"));
    }

    /**
     * The lesson asked for (KEY_BOOK_LESSON_ID) plays, not the first; the book opened again plays
     * the one played last; and when the app was left while it played, the next start reopens it.
     */
    @Test
    public void theLessonAskedForElseTheLastPlayedPlaysAndTheStartReopensIt() throws Exception {
        Activity store = AppHost.start().get();
        Steps.keepDetail(5);
        BookInfo book = BookDataRepository.getInstance().getBook(DbConnectionManager.getInstance().openDatabase(),
                ContentDbPool.getInstance().openDatabase(), 5);
        DbConnectionManager.getInstance().closeDatabase();
        ContentDbPool.getInstance().closeDatabase();
        BookLauncher.getInstance().openBookInfoAt(store, book, 502, true);
        Activity screen = screen(Steps.started(store));
        awaitPlaying("Star Song");
        Steps.lesson(screen, "Star Song");
        Steps.back(screen, "");
        AppHost.idle();

        BookLauncher.getInstance().openBookInfo(store, book);
        Activity again = screen(Steps.started(store));
        awaitPlaying("Star Song");

        // The app is gone while it plays (its player with it, telling no one), and starts again.
        MultimediaService.setCallback(null);
        MultimediaService.stopBook(5);
        Steps.runPlayer();
        Activity restarted = Robolectric.buildActivity(store.getClass(), store.getIntent()).setup().get();
        AppHost.idle();
        Activity reopened = screen(Steps.started(restarted));
        assertNotSame(again, reopened);
        assertEquals(5, reopened.getIntent().getIntExtra("KEY_BOOK_ID", 0));
        awaitPlaying("Star Song");
    }
}
