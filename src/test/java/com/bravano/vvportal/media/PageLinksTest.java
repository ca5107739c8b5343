package com.bravano.vvportal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.fragment.AudioProgressFragment;
import com.bravano.vvportal.viewer.fragment.TurningViewerFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.FullscreenImageFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * From the launcher, a book opened in the viewer; the links of its first page, from the
 * book's zip, lie over the page: a tap on the image opens it full screen, on the text opens its
 * bubble with its text; turned, on the video's play button plays it on the page, on the overlay
 * plays its audio, whose progress bar then shows and seeks it; a turn of the page stops both, and
 * a video started stops the audio.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPagesLinksOpenAtATap() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "1");

        Steps.tapLink(viewer, "4");
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof FullscreenImageFragment);
        viewer.getSupportFragmentManager().popBackStackImmediate();

        Steps.tapLink(viewer, "5");
        AppHost.waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") != null);
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof ShowAltFragment);
        // The bubble shows the link's text, the file the link names in the book's folder.
        assertEquals("A fox lives in the wood.\nThe Little Fox\n",
                first(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT").getView(), TextView.class).getText().toString());
        viewer.getSupportFragmentManager().popBackStackImmediate();

        // Turned (pages left and right), the video plays on the page.
        BookActivity turned = (BookActivity) Steps.rotate(viewer, "land");
        Steps.tapLink(turned, "3");
        shadowOf(Looper.getMainLooper()).idle();
        FsvvVideoView videoView = first(turned.getWindow().getDecorView(), FsvvVideoView.class);
        assertNotNull(videoView);
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("links/clip.mp4"));
        // The file is ready to play (Robolectric stands in for the device's decoder).
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());

        // The overlay's audio: its progress bar shows once it plays, and a drag to half seeks it there.
        audioStopAsked(turned);
        Steps.tapLink(turned, "1");
        Intent play = shadowOf(turned).getNextStartedService();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(turned, Uri.fromFile(new File(play.getStringExtra("KEY_AUDIO_PATH")))),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        PDFMediaService service = Robolectric.buildService(PDFMediaService.class, play).create().startCommand(0, 1).get();
        AppHost.idle();
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag(BookActivity.TAG_AUDIO_PROGRESS) instanceof AudioProgressFragment);
        Steps.seekAudio(turned, "50");
        service.onStartCommand(shadowOf(turned).getNextStartedService(), 0, 2);
        AppHost.idle();
        // About half of its 8 s: it plays on while the test idles.
        assertEquals(4000, Integer.parseInt(PDFMediaService.getAudioParams()[1]), 800);

        // A turn of the page stops the page's audio (the system ends the service when asked) and its video.
        Steps.next(turned, "");
        assertTrue(audioStopAsked(turned));
        service.onDestroy();
        assertNull(PDFMediaService.getAudioParams());
        assertFalse(videoView.isPlaying());

        // Back on the page, its video started while its audio plays stops the audio.
        Steps.previous(turned, "");
        Steps.tapLink(turned, "1");
        audioStopAsked(turned);
        Steps.tapLink(turned, "3");
        assertTrue(audioStopAsked(turned));

        // Paused and played again, the video keeps the screen on while it plays; played to its
        // end, it stays there when the player is prepared again (as when the app comes back).
        videoView = first(turned.getWindow().getDecorView(), FsvvVideoView.class);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        View playPause = turned.findViewById(com.Tourism.app.R.id.iv_video_play_pause_button);
        playPause.performClick();
        playPause.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue((turned.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertFalse(videoView.isPlaying());
    }

    /** The audio's progress bar hides three seconds after it shows, also when the user has left the app. */
    @Test
    public void theAudioBarHidesAfterTheUserLeaves() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "1");
        Steps.tapLink(viewer, "1");
        Steps.runPlayer();
        AppHost.idle();
        assertNotNull(viewer.getSupportFragmentManager().findFragmentByTag(BookActivity.TAG_AUDIO_PROGRESS));
        Steps.leave(viewer, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag(BookActivity.TAG_AUDIO_PROGRESS));
    }

    /** Whether the viewer asked the system to stop the page's audio service since the last call. */
    private static boolean audioStopAsked(Activity viewer) {
        boolean asked = false;
        for (Intent stop; (stop = shadowOf(viewer).getNextStoppedService()) != null; ) {
            asked |= PDFMediaService.class.getName().equals(stop.getComponent().getClassName());
        }
        return asked;
    }

    /** A finger down and up on the screen at x, y, then the time for a tap to count as one. */
    private static void tapScreen(Activity activity, float x, float y) throws Exception {
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppHost.idle();
    }

    /** Left/right, a tap on the screen over the image link opens it; zoomed in, where the link now shows. */
    @Test
    public void aTapOnTheScreenOpensTheLinkUnderItAlsoZoomed() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.rotate(Steps.openBook(store, "1"), "land");
        LinkView image = Steps.findLink(viewer.getWindow().getDecorView(), 4);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        float right = at[0] + image.getWidth() * 1.5f;
        float middle = at[1] + image.getHeight() / 2f;
        tapScreen(viewer, at[0] + image.getWidth() / 2f, middle);
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof FullscreenImageFragment);
        viewer.getSupportFragmentManager().popBackStackImmediate();

        // Right of the link, the page shows until a zoom doubles the page from the link's corner.
        tapScreen(viewer, right, middle);
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT"));
        TurningViewerFragment pages = (TurningViewerFragment) viewer.getSupportFragmentManager().findFragmentByTag(BookActivity.TAG_PAGES);
        pages.gestureListenerInstance().onScale(2f, image.getLeft(), image.getTop());
        AppHost.idle();
        tapScreen(viewer, right, middle);
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof FullscreenImageFragment);
        viewer.getSupportFragmentManager().popBackStackImmediate();

        // Turned away and back while zoomed, the page's links are laid out anew at the zoom: a
        // tap just right of the link, at the screen's edge, turns the page.
        for (int i = 0; i < 3; i++) {
            Steps.next(viewer, "");
        }
        for (int i = 0; i < 3; i++) {
            Steps.previous(viewer, "");
        }
        assertEquals(1, viewer.bookInfo.currentPage);
        image = Steps.findLink(viewer.getWindow().getDecorView(), 4);
        image.getLocationOnScreen(at);
        tapScreen(viewer, at[0] + image.getWidth() + 10, at[1] + image.getHeight() / 2f);
        assertEquals(2, viewer.bookInfo.currentPage);
    }

    /** A video link whose file the book's lessons do not name opens nothing, and the page stays. */
    @Test
    public void aVideoLinkWithNoFileOpensNothing() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "1");
        LinkView link = Steps.findLink(viewer.getWindow().getDecorView(), 4);
        link.item.embedType = 4;
        link.item.mediaId = "99";
        link.performClick();
        AppHost.idle();
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }
}
