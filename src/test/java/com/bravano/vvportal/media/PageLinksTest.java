package com.bravano.vvportal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.BookDownloadTest;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.FullscreenImageFragment;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.PdfVideoOverlay;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlPage;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * J12: from the launcher, a book downloaded and opened in the viewer; the links of its first page,
 * from the book's zip, laid over the page as the page view lays them: the image and the text show
 * in place and open full screen, the video plays on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    /** The viewer on the book, as the loading screen opens it, with the page links of page 1 over it. */
    static HashMap<Integer, LinkView> openPage(BookActivity[] viewer) throws Exception {
        AppHost.start();
        BookDownloadTest.download(1);
        Intent intent = new Intent(VVPApplication.instance, BookActivity.class).putExtra("KEY_BOOK_ID", 1).putExtra("KEY_BOOK_TYPE", 1);
        viewer[0] = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        AppHost.idle();
        PdfBookInfo book = new PdfBookInfo();
        book.bookId = 1;
        book.book = new BookInfo();
        book.pageWidth = 600;
        book.pageHeight = 800;
        if (viewer[0].bookInfo == null) {
            viewer[0].bookInfo = book;
        }
        RelativeLayout page = new RelativeLayout(viewer[0]);
        ((ViewGroup) viewer[0].findViewById(android.R.id.content)).addView(page, 0,
                new ViewGroup.LayoutParams(600, 800));
        HashMap<Integer, LinkView> links = new HashMap<>();
        List<MediaControlItem> items = MediaControlPage.load(1).get(1).items;
        for (MediaControlItem item : items) {
            LinkView link = new LinkView(viewer[0]);
            page.addView(link, new RelativeLayout.LayoutParams(0, 0));
            link.bindDataAndShow(item, viewer[0], book, false, page);
            links.put(item.linkType, link);
        }
        waitFor(() -> links.get(5).findViewById(R.id.tv_embed_view) != null
                && ((TextView) links.get(5).findViewById(R.id.tv_embed_view)).length() > 0);
        return links;
    }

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
    public void aPagesLinksShowAndOpen() throws Exception {
        BookActivity[] viewer = new BookActivity[1];
        HashMap<Integer, LinkView> links = openPage(viewer);

        // The text shows in place; the image in place, from the book's file.
        assertEquals("A fox lives in the wood.\nThe Little Fox\n",
                ((TextView) links.get(5).findViewById(R.id.tv_embed_view)).getText().toString());
        LinkView image = links.get(4);
        waitFor(() -> first(image, ImageView.class) != null && first(image, ImageView.class).getDrawable() instanceof BitmapDrawable);
        assertTrue(first(image, ImageView.class).getDrawable() instanceof BitmapDrawable);

        // Tapped, the viewer opens a link's embed: the image full screen, the text in its bubble.
        image.performClick();
        image.onShowEmbed();
        AppHost.idle();
        assertTrue(viewer[0].getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof FullscreenImageFragment);
        viewer[0].getSupportFragmentManager().popBackStackImmediate();
        links.get(5).performClick();
        links.get(5).onShowEmbed();
        waitFor(() -> viewer[0].getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") != null);
        assertTrue(viewer[0].getSupportFragmentManager().findFragmentByTag("FRAG_EPUBX_ALT") instanceof ShowAltFragment);

        // The video plays on the page, from the book's file, at a tap on its centre button.
        PdfVideoOverlay video = first(links.get(3), PdfVideoOverlay.class);
        video.findViewById(R.id.vi_video_center_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FsvvVideoView videoView = first(video, FsvvVideoView.class);
        assertNotNull(videoView);
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("links/clip.mp4"));
        // The file is ready to play (Robolectric stands in for the device's decoder).
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
    }
}
