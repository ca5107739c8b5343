package com.bravano.vvportal.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.FullscreenImageFragment;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12: from the launcher, a book opened in the viewer; the links of its first page, from the
 * book's zip, lie over the page: a tap on the image opens it full screen, on the text opens its
 * bubble, on the video's play button plays it on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
    }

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
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") != null);
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof ShowAltFragment);
        viewer.getSupportFragmentManager().popBackStackImmediate();

        Steps.tapLink(viewer, "3");
        shadowOf(Looper.getMainLooper()).idle();
        FsvvVideoView videoView = first(viewer.getWindow().getDecorView(), FsvvVideoView.class);
        assertNotNull(videoView);
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("links/clip.mp4"));
        // The file is ready to play (Robolectric stands in for the device's decoder).
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
    }
}
