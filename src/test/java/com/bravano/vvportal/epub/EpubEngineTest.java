/*
 * Writes small unpacked EPUB folders into a temporary directory and opens each one through
 * EpubReaderHost with a stub ReaderHost. It then checks the contents list, lookups past the last
 * chapter, and page layout. open writes container.xml, the OPF manifest and spine, the chapter
 * files, the NCX and the nav. It then sets the layout size and the base path before any query.
 * describe flattens loadToc into one line per entry, and the page test renders into a WebView
 * before asking about pages.
 */
package com.bravano.vvportal.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bravano.vvportal.epubx.EpubReaderHost;
import com.bravano.vvportal.epubx.ReaderContract;
import com.bravano.vvportal.epubx.activity.model.PagePosition;
import com.bravano.vvportal.epubx.activity.model.TocEntry;
import com.bravano.vvportal.epubx.engine.BookEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The EPUB engine's rules, through EpubReaderHost: the contents, a chapter the book lacks, and page positions. */
@RunWith(RobolectricTestRunner.class)
public class EpubEngineTest {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One paragraph of 60 letters, which the page test counts as two lines.
     */
    private static final String P = "<p>" + "a".repeat(60) + "</p>";

    /** A book unpacked in a folder: chapters ch1..chN in its spine, with the NCX when given, else the nav. */
    private EpubReaderHost open(String ncx, String nav, String... chapters) throws Exception {
        // A new folder for each call, so two books opened in one test share no files.
        File root = folder.newFolder();
        write(root, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        // Both the ncx and nav items are always in the manifest. The spine's toc attribute decides
        // which one is used.
        StringBuilder items = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\"/><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\"/>");
        StringBuilder spine = new StringBuilder();
        // Chapters are numbered from 1, with item cN pointing to text/chN.xhtml, so the spine
        // order is the argument order.
        for (int i = 1; i <= chapters.length; i++) {
            items.append("<item id=\"c").append(i).append("\" href=\"text/ch").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            write(root, "OEBPS/text/ch" + i + ".xhtml", "<html><body>" + chapters[i - 1] + "</body></html>");
        }
        // toc="ncx" is written only when an NCX is given; otherwise the engine must find the nav
        // item.
        write(root, "OEBPS/content.opf", "<package><manifest>" + items + "</manifest><spine" + (ncx != null ? " toc=\"ncx\"" : "")
                + ">" + spine + "</spine></package>");
        write(root, "OEBPS/toc.ncx", "<ncx><navMap>" + ncx + "</navMap></ncx>");
        write(root, "OEBPS/nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol>" + nav + "</ol></nav></body></html>");
        // The stub ignores the listener, maps page indexes to themselves and reports 0 total
        // pages.
        EpubReaderHost host = new EpubReaderHost(new ReaderContract.ReaderHost() {
            public void setListener(ReaderContract.ReaderListener listener) {
            }

            public int convertPageIndex(int page) {
                return page;
            }

            public int getTotalPages() {
                return 0;
            }
        });
        // The 320 by 400 layout is what the page test's line and page counts rest on.
        host.initLayout(320, 400);
        host.setBasePath(root.getPath());
        return host;
    }

    private static void write(File root, String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An inner navPoint nests one level deeper.
     */
    private static String point(String label, String src, String inner) {
        return "<navPoint><navLabel><text>" + label + "</text></navLabel><content src=\"" + src + "\"/>" + inner + "</navPoint>";
    }

    private static String describe(EpubReaderHost host) {
        ArrayList<TocEntry> toc = new ArrayList<>();
        host.loadToc(0, toc);
        StringBuilder out = new StringBuilder();
        for (TocEntry e : toc) {
            out.append(e.level).append(' ').append(e.title).append(" @").append(e.page).append(e.anchor.isEmpty() ? "" : "#" + e.anchor)
                    .append(" (").append(e.playOrder).append(")\n");
        }
        return out.toString();
    }

    @Test
    public void contentsKeepTheBooksOrderAndLevels() throws Exception {
        // Whitespace is collapsed, a title that reads as hex stays as it is, an untitled entry is
        // named by its place, and an entry outside the spine is dropped while its children stay.
        String ncx = point("\n   One \n  ", "text/ch1.xhtml", point("Face", "text/ch1.xhtml#a", point("Deep", "text/ch1.xhtml#b", "")))
                + point("", "text/ch2.xhtml", "")
                + point("Gone", "text/missing.xhtml", point("Three", "text/ch3.xhtml", ""));
        EpubReaderHost host = open(ncx, null, "<h1>1</h1>", "<h1>2</h1>", "<h1>3</h1>");
        // playOrder counts only the kept entries. "Gone" is dropped, so "Three" takes 5 and keeps
        // level 1 under no parent.
        String expected = "0 One @1 (1)\n1 Face @1#a (2)\n2 Deep @1#b (3)\n0 第4章 @2 (4)\n1 Three @3 (5)\n";
        assertEquals(expected, describe(host));
        // describe calls loadToc again, so this also checks that a reload adds no duplicate
        // entries.
        assertEquals("a second load gives the same titles", expected, describe(host));

        String nav = "<li><a href=\"text/ch1.xhtml\">One</a><ol><li><a href=\"text/ch1.xhtml#a\">Face</a></li></ol></li>"
                + "<li><span>Part</span><ol><li><a href=\"text/ch2.xhtml\">Two</a></li></ol></li>";
        // The unlinked "Part" span is no entry, yet its child "Two" stays at level 1 with
        // playOrder 3.
        assertEquals("0 One @1 (1)\n1 Face @1#a (2)\n1 Two @2 (3)\n", describe(open(null, nav, "<h1>1</h1>", "<h1>2</h1>")));
    }

    @Test
    public void aChapterTheBookLacksGivesNothing() throws Exception {
        // An empty NCX gives no contents, but the one chapter is still read from the spine.
        EpubReaderHost host = open("", null, "<h1>Only</h1>");
        assertEquals(1, host.getChapterCount());
        assertEquals("Only", host.pageTitleAt(1));
        assertEquals("OEBPS/text/ch1.xhtml", host.chapterHrefAt(1));
        assertEquals(BookEngine.HOST + "OEBPS/text/ch1.xhtml", host.pageUrlAt(1));
        // Chapter 2 is past the end. Its href falls back to the OPF's folder, and every other
        // lookup gives "".
        assertEquals("OEBPS/", host.chapterHrefAt(2));
        assertEquals("", host.pageUrlAt(2));
        assertEquals("", host.getChapterPath(0));
        assertEquals("", host.getPageHtml(2));
        assertEquals("", host.pageTitleAt(2));
        assertEquals("", host.renderPageContent(2, 2, true, null, null));
        assertEquals(200, host.interceptResource(host.pageUrlAt(1), "text/html", 200).getStatusCode());
        // The type comes from the manifest, not from the type asked for.
        assertEquals("application/xhtml+xml", host.interceptResource(host.pageUrlAt(1), "text/html", 200).getMimeType());
        // A path under HOST that the book lacks is answered with 404.
        assertEquals(404, host.interceptResource(BookEngine.HOST + "OEBPS/text/ch2.xhtml", "text/html", 200).getStatusCode());
        // A URL outside HOST is not handled, so the result is null.
        assertNull(host.interceptResource("http://example.com/a.png", "image/png", 200));
    }

    @Test
    public void pagesFollowTheTextAndChapters() throws Exception {
        // 320 by 400 at 18px with lines 1.5 high: 14 lines a page, and each paragraph of 60
        // letters takes two lines. Chapter 1: 41 lines, 3 pages; chapter 2: 1 page; chapter 3:
        // the anchor at line 29 (its third page) and 42 lines, 3 pages.
        EpubReaderHost host = open("", null, "<h1>One</h1>" + P.repeat(20), "<h1>Two</h1>",
                "<h1>Three</h1>" + P.repeat(14) + "<h2 id=\"x\">X</h2>" + P.repeat(6));
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        host.renderView("", "", false, false, view, 320, 400, 1f, "", false, 3, true, 0, 0);

        assertEquals(3, host.getPagesInChapter(1));
        assertEquals(1, host.getPagesInChapter(2));
        // Chapter 3 starts after 3 + 1 pages, at page 4. Its 3 pages end at 4 + 3 − 1 = 6, the
        // value given as pageCount.
        PagePosition range = host.pageRangeFor(3);
        assertEquals(4, range.page);
        assertEquals(6, range.pageCount);
        // locatePage counts from 0: index 2 is chapter 1's third page, index 4 is chapter 3's
        // first, and 7 is past the end.
        assertPosition(host.locatePage(2), 1, 3, 3);
        assertPosition(host.locatePage(4), 3, 1, 3);
        assertPosition(host.locatePage(7), 0, 0, 0);

        // A fraction of the chapter's 3 pages, so 0.5 gives page 2. A fraction above 1 is held to
        // the last page.
        assertEquals(1, host.toPageSeek(1, 0f).page);
        assertEquals(2, host.toPageSeek(1, 0.5f).page);
        assertEquals(3, host.toPageSeek(1, 2f).page);
        assertNull(host.toPageSeek(4, 0.5f));

        // Page 5 is chapter 3's second page. The chapter is loaded and scrolled by one width of
        // 320.
        host.scrollToPage(5, 0);
        assertEquals(BookEngine.HOST + "OEBPS/text/ch3.xhtml", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(320, view.getScrollX());
        host.jumpToAnchor("x");
        // The anchor is on chapter 3's third page, so the scroll is 2 × 320 = 640.
        assertEquals(640, view.getScrollX());
    }

    /**
     * The three values are compared as one string, so a failure shows all of them.
     */
    private static void assertPosition(PagePosition position, int chapter, int page, int pageCount) {
        assertEquals(chapter + "/" + page + "/" + pageCount, position.chapter + "/" + position.page + "/" + position.pageCount);
    }
}
