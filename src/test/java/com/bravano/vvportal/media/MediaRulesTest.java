/*
 * Checks the viewer's page links and the media players in isolation, with no store flow. Two
 * helpers build fixtures: link() places a LinkView over a fresh page using a fixed item of page
 * fractions, and book() supplies a 600 by 800 page offset by (10, 20). player() builds a
 * PlaybackController that records its prepared duration and counts its errors. Robolectric's
 * ShadowMediaPlayer serves the media, and the main looper is idled by hand, so preparation, seeks
 * and blinks happen only when a test advances it.
 */
package com.bravano.vvportal.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.download.VideoDownloadTask;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.multimedia.playback.player.PlaybackController;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.config.ViewerConfig;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlState;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules of a page's links and of playback: a link's place and hit test, its blinks, the player's states. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    /**
     * Builds the fixture from the same item every time: x 0.1, y 0.1, width 0.3, height 0.1 of the
     * page, plus the given overlay state and spread flag.
     */
    private static LinkView link(BookActivity activity, PdfBookInfo book, MediaControlState state, boolean paired) {
        MediaControlItem item = new MediaControlItem();
        item.linkType = 1;
        item.x = 0.1f;
        item.y = 0.1f;
        item.width = 0.3f;
        item.height = 0.1f;
        item.state = state;
        RelativeLayout page = new RelativeLayout(activity);
        activity.addContentView(page, new ViewGroup.LayoutParams(1200, 1000));
        LinkView link = new LinkView(activity);
        // The zero size is provisional; bindDataAndShow sets the real margins and size, as the
        // margin check in placeAndHitTest shows.
        page.addView(link, new RelativeLayout.LayoutParams(0, 0));
        link.bindDataAndShow(item, activity, book, paired, page);
        return link;
    }

    private static PdfBookInfo book() {
        PdfBookInfo book = new PdfBookInfo();
        book.book = new BookInfo();
        book.pageWidth = 600;
        book.pageHeight = 800;
        book.offsetX = 10;
        book.offsetY = 20;
        return book;
    }

    /**
     * A link lies at its page fractions from the page's offset, at the book's zoom; on the right
     * page of a spread half the width further; a point on its edge is outside it.
     */
    @Test
    public void placeAndHitTest() {
        BookActivity activity = Robolectric.buildActivity(BookActivity.class).setup().get();
        PdfBookInfo book = book();
        LinkView link = link(activity, book, null, false);
        // Worked from book(): left 10 + 0.1 × 600 = 70, top 20 + 0.1 × 800 = 100, width 0.3 × 600
        // = 180, height 0.1 × 800 = 80.
        assertEquals(70f, link.left, 0);
        assertEquals(100f, link.top, 0);
        assertEquals(180f, link.width, 0);
        assertEquals(80f, link.height, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) link.getLayoutParams();
        assertEquals(70, params.leftMargin);

        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the window at 1200 by 1000 gives the link a real position, so
        // the screen coordinates below are meaningful.
        root.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1200, 1000);
        int[] at = new int[2];
        link.getLocationOnScreen(at);
        // Offset 90 is the middle of the 180-wide link; offset 0 on its left edge and offset 181
        // past its right edge both fall outside.
        assertTrue(link.isTouchInside(at[0] + 90, at[1] + 40));
        assertFalse(link.isTouchInside(at[0], at[1] + 40));
        assertFalse(link.isTouchInside(at[0] + 181, at[1] + 40));

        book.zoomScale = 2;
        link.updateLayout();
        // At zoom 2 the page fraction doubles but the offset does not: 10 + 0.1 × 600 × 2 = 130,
        // and the width is 180 × 2 = 360.
        assertEquals(130, ((ViewGroup.MarginLayoutParams) link.getLayoutParams()).leftMargin);
        assertEquals(360, link.getLayoutParams().width);

        activity.isLandscape = true;
        book.zoomScale = 1;
        LinkView right = link(activity, book, null, true);
        // In a landscape spread each page is half of 600, so 300 wide: the right page starts at 10
        // + 300, the link adds 0.1 × 300 = 30, and its width is 0.3 × 300 = 90.
        assertEquals(10 + 300 + 30f, right.left, 0);
        assertEquals(90f, right.width, 0);
    }

    /** An overlay shown blinks its blink count: shown, then hidden and shown again, ending hidden. */
    @Test
    public void blinkCounts() {
        BookActivity activity = Robolectric.buildActivity(BookActivity.class).setup().get();
        // The last constructor argument is the blink count, which is 3 here and 0 for the steady
        // link below.
        LinkView link = link(activity, book(), new MediaControlState(1, "FF6600", "FFCC00", 80, 30, 3), false);
        View overlay = link.getChildAt(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        link.onPageShown();
        List<Float> alphas = new ArrayList<>();
        alphas.add(overlay.getAlpha());
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewerConfig.BLINK_INTERVAL));
            alphas.add(overlay.getAlpha());
        }
        // Three blinks need five alpha changes (hide, show, hide, show, hide), one per interval.
        // The sixth interval changes nothing, so the overlay ends hidden.
        assertEquals(List.of(1f, 0f, 1f, 0f, 1f, 0f, 0f), alphas);

        LinkView steady = link(activity, book(), new MediaControlState(1, "FF6600", "FFCC00", 80, 30, 0), false);
        steady.onPageShown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewerConfig.BLINK_INTERVAL * 3));
        // With a count of 0 the overlay keeps full alpha through three intervals.
        assertEquals(1f, steady.getChildAt(0).getAlpha(), 0);
    }

    /** A player that counts in prepared the duration it was prepared with, and in errors its errors. */
    private static PlaybackController player(int[] prepared, int[] errors) {
        // The null third argument is passed as it stands; only onPrepared and onError record
        // anything.
        return new PlaybackController(RuntimeEnvironment.getApplication(), new PlaybackController.PlayerCallback() {
            public void onCompletion() { }
            public void onBufferingUpdate() { }
            public void onVideoSizeChanged() { }
            public void onPrepared(int duration) { prepared[0] = duration; }
            public void onStarted() { }
            public void onError(int what, int extra) { errors[0]++; }
            public void onSeekComplete() { }
        }, null);
    }

    /** Prepared, started, paused (isPaused), seeked, stopped; a source the player cannot open is an error. */
    @Test
    public void playbackStates() {
        int[] prepared = new int[1];
        int[] errors = new int[1];
        PlaybackController controller = player(prepared, errors);
        String url = "http://127.0.0.1/files/media/501.mp3";
        // Duration 5000 with no preparation delay, so one idle of the main looper completes the
        // preparation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));

        controller.setDataSourceUrl(url);
        // Seeking is refused until preparation has run on the looper.
        assertFalse(controller.canSeek());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, prepared[0]);
        assertTrue(controller.canSeek());
        controller.start();
        assertFalse(controller.isPaused());
        controller.pause();
        assertTrue(controller.isPaused());
        controller.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, controller.getCurrentPosition());
        controller.stop();
        // Stopping resets the position that the seek had moved to 2000.
        assertEquals(0, controller.getCurrentPosition());

        controller.setDataSourceUrl("http://127.0.0.1/files/media/unknown.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        // No media info is registered for this source, so the shadow player fails it and onError
        // runs exactly once.
        assertEquals(1, errors[0]);
    }

    /** A link's audio tells its position as it plays; a seek moves it, for its own link only. */
    @Test
    public void audioProgressAndSeek() {
        Context context = RuntimeEnvironment.getApplication();
        File song = new File(context.getCacheDir(), "song.mp3");
        // The service is expected to play this file's URI, so the 8000 duration is registered
        // under that URI rather than under the path string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(8000, 0));
        List<Integer> times = new ArrayList<>();
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                times.add(intent.getIntExtra("KEY_AUDIO_PARAM_CURRENT_TIME", -1));
            }
        }, new IntentFilter(PDFMediaService.ACTION_PROGRESS));

        Intent play = new Intent();
        play.putExtra("KEY_AUDIO_PATH", song.getPath());
        play.putExtra("KEY_AUDIO_PARAM_LINK_ID", 1);
        play.putExtra("KEY_AUDIO_START", 1000);
        PDFMediaService service = Robolectric.buildService(PDFMediaService.class, play).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The service's parameter array is compared as a whole after preparation; its 1000 matches
        // the requested start and its 8000 the registered duration.
        assertArrayEquals(new String[]{"1000", "1000", "8000", "1", "1", "0"}, PDFMediaService.getAudioParams());
        // The first progress broadcast reports the start position, not zero.
        assertEquals(1000, (int) times.get(0));

        Intent otherLink = new Intent().putExtra("KEY_AUDIO_SEEK", 6000).putExtra("KEY_AUDIO_PARAM_LINK_ID", 2);
        service.onStartCommand(otherLink, 0, 2);
        Intent seek = new Intent().putExtra("KEY_AUDIO_SEEK", 4000).putExtra("KEY_AUDIO_PARAM_LINK_ID", 1);
        // Sent after link 2's seek, so the last time reported must come from link 1's own seek to
        // 4000.
        service.onStartCommand(seek, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, (int) times.get(times.size() - 1));
        // Ends the service created here, so it does not keep playing or broadcasting afterwards.
        service.onDestroy();
    }

    /**
     * A cloud lesson plays once its encodings come, though a video download lets go of the SDK
     * meanwhile; one stopped before they come stays stopped.
     */
    @Test
    public void aCloudLessonPlaysWhenItsEncodingsCome() throws Exception {
        AppHost.start();
        // Every source gets a 5000 duration, whatever address the cloud keys resolve to.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlaybackCredentials keys = DownloadUtils.loadPlaybackInfo(6, "vid-601");
        int[] stoppedPrepared = new int[1];
        PlaybackController stopped = player(stoppedPrepared, new int[1]);
        stopped.setDataSourceParts(keys.vid, keys.acId, keys.akSecret, keys.securityToken);
        // Stopped before its encodings arrive; the assertion at the end checks that it never
        // prepares.
        stopped.stop();
        int[] prepared = new int[1];
        player(prepared, new int[1]).setDataSourceParts(keys.vid, keys.acId, keys.akSecret, keys.securityToken);
        // Releasing a video download in the middle must not keep the pending lesson below from
        // preparing.
        new VideoDownloadTask(null).release();

        AppHost.waitFor(() -> prepared[0] > 0);
        assertEquals(5000, prepared[0]);
        // Only the lesson left running prepared; the stopped one still holds its initial 0.
        assertEquals(0, stoppedPrepared[0]);
    }
}
