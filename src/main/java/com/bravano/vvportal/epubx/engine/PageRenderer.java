package com.bravano.vvportal.epubx.engine;

import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.model.ChapterSpan;
import com.bravano.vvportal.epubx.activity.model.TextStyle;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays the book's chapters out in pages and shows them in a WebView. A chapter's text is set in
 * columns one page wide, so a page is one column; the pages of the whole book are numbered from 0,
 * chapter after chapter. Pages are counted here from the chapter's text, with the same font size
 * and line height the WebView is given: each block of text takes whole lines, a CJK character one
 * em and any other half an em, and an image half a page. A book that is not paginated (a
 * fixed-layout book) shows each chapter as one page.
 */
public class PageRenderer {

    private static final float LINE_HEIGHT = 1.5f;
    private static final String BLOCKS = "p, h1, h2, h3, h4, h5, h6, li, dt, dd, blockquote, pre, div, td, figcaption";

    private BookEngine engine;
    private boolean paginated = true;
    private WebView view;
    private List<String> names = new ArrayList<>();
    private int width;
    private int height;
    private float density = 1;
    private int fontSize;
    private boolean doubleSpread;
    private boolean vertical;
    private String baseUrl = "";
    private int linesPerPage = 1;
    private final ArrayList<ChapterSpan> spans = new ArrayList<>();
    /** For each chapter, the line at which each of its ids starts. */
    private final ArrayList<Map<String, Integer>> anchors = new ArrayList<>();
    /** The chapter in the view, from 0; -1 when none. */
    private int loadedChapter = -1;

    public PageRenderer() {
    }

    public void bindEngine(boolean paginated, BookEngine engine) {
        this.paginated = paginated;
        this.engine = engine;
        this.vertical = engine.isVertical();
    }

    /**
     * Takes the view and lays out the chapters named (one span each) for a page of width by
     * height less the top and bottom margins. Chapters are loaded at baseUrl and their address in
     * the book; an empty baseUrl uses the engine's. showBack is the reader's: the pages are the
     * same either way.
     */
    public void render(WebView view, int width, ArrayList<String> names, int fontSize, boolean isDouble, boolean showBack,
                       int height, float density, String bgPath, int top, int bottom, String baseUrl) {
        this.view = view;
        this.names = names != null ? names : new ArrayList<>();
        this.doubleSpread = isDouble;
        this.baseUrl = baseUrl != null ? baseUrl : "";
        view.getSettings().setJavaScriptEnabled(true);
        layoutPage(width, height - top - bottom, density, bgPath, vertical, fontSize);
    }

    /** Lays the chapters out again for a new page size or font size; the number of pages. */
    public int layoutPage(int width, int height, float density, String bgPath, boolean isVertical, int fontSize) {
        this.width = width;
        this.height = height;
        this.density = density;
        this.vertical = isVertical;
        this.fontSize = fontSize;
        // The chapter in the view was set for the old page: the next page shown loads it again.
        loadedChapter = -1;
        if (view != null && bgPath != null && new File(bgPath).isFile()) {
            view.setBackground(Drawable.createFromPath(bgPath));
        }
        relayout();
        return spans.isEmpty() ? 0 : spans.get(spans.size() - 1).endPage + 1;
    }

    /** With a double spread the screen shows two pages side by side, each half as wide. */
    public void setDoubleSpread(boolean doubleSpread) {
        this.doubleSpread = doubleSpread;
        loadedChapter = -1;
        relayout();
    }

    private void relayout() {
        spans.clear();
        anchors.clear();
        if (engine == null) {
            return;
        }
        float fontPx = fontSize * density;
        // In vertical writing the lines run down the page, so a line is as long as the page is high.
        int lineLength = vertical ? height : pageWidth();
        int across = vertical ? pageWidth() : height;
        linesPerPage = Math.max(1, (int) (across / (fontPx * LINE_HEIGHT)));
        float emPerLine = Math.max(1, lineLength / fontPx);
        int start = 0;
        for (int i = 0; i < names.size(); i++) {
            Map<String, Integer> ids = new HashMap<>();
            int lines = measure(engine.getPageHtml(i + 1), emPerLine, ids);
            int pages = paginated ? Math.max(1, (lines + linesPerPage - 1) / linesPerPage) : 1;
            spans.add(new ChapterSpan(i, start, pages));
            anchors.add(ids);
            start += pages;
        }
    }

    /** The lines the chapter's text takes, noting the line at which each id starts. */
    private int measure(String html, float emPerLine, Map<String, Integer> ids) {
        if (html.isEmpty()) {
            return 0;
        }
        int lines = 0;
        for (Element element : Jsoup.parse(html).body().getAllElements()) {
            if (!element.id().isEmpty()) {
                ids.put(element.id(), lines);
            }
            if (element.normalName().equals("img")) {
                lines += Math.max(1, linesPerPage / 2);
            } else if (element.is(BLOCKS) && element.select(BLOCKS).size() == 1) {
                String text = element.text();
                if (!text.isEmpty()) {
                    float ems = 0;
                    for (int i = 0; i < text.length(); i++) {
                        ems += text.charAt(i) >= 0x2E80 ? 1f : 0.5f;
                    }
                    lines += Math.max(1, (int) Math.ceil(ems / emPerLine));
                }
            }
        }
        return lines;
    }

    private int pageWidth() {
        return doubleSpread ? width / 2 : width;
    }

    public void release() {
        clear();
        view = null;
        engine = null;
        spans.clear();
        anchors.clear();
    }

    /** Shows the page of the current chapter (chapter -1) or of the given one (from 0) where anchor is. */
    public void jumpToAnchor(boolean load, int chapter, String anchor) {
        int index = chapter < 0 ? loadedChapter : chapter;
        ChapterSpan span = getChapterSpan(index);
        if (span == null) {
            return;
        }
        Integer line = anchors.get(index).get(anchor);
        int page = line == null ? 0 : Math.min(line / linesPerPage, span.pageCount - 1);
        scrollToPage(load, false, span.startPage + page, 0);
    }

    public int getChapterCount() {
        return spans.size();
    }

    /** The pages of the chapter (from 0); null when there is no such chapter. */
    public ChapterSpan getChapterSpan(int chapter) {
        return chapter >= 0 && chapter < spans.size() ? spans.get(chapter) : null;
    }

    /** The number of pages of the chapter (from 0); 0 when there is no such chapter. */
    public int getChapterPageCount(int chapter) {
        ChapterSpan span = getChapterSpan(chapter);
        return span != null ? span.pageCount : 0;
    }

    /**
     * Shows the page (of the whole book, from 0), dx pixels further on. With load, the page's
     * chapter is loaded into the view when another one is there (or always, with reload).
     */
    public void scrollToPage(boolean load, boolean reload, int position, float dx) {
        ChapterSpan span = null;
        for (ChapterSpan s : spans) {
            if (position >= s.startPage && position <= s.endPage) {
                span = s;
                break;
            }
        }
        if (span == null || view == null) {
            return;
        }
        if (load && (reload || span.chapterIndex != loadedChapter)) {
            loadChapter(span.chapterIndex);
        }
        view.scrollTo(Math.round((position - span.startPage) * pageWidth() + dx), 0);
    }

    /** Shows the page, offset pixels into it (as while it is being dragged). */
    public void scrollToOffset(boolean load, int currentPage, float offset) {
        scrollToPage(load, false, currentPage, offset);
    }

    private void loadChapter(int index) {
        int chapter = index + 1;
        String base = baseUrl.isEmpty() ? engine.getAbsolutePrefix() : baseUrl;
        String html = engine.renderPage(chapter, names.size(), true, !paginated, null,
                new TextStyle(Math.round(fontSize * density), LINE_HEIGHT, pageWidth(), height));
        view.loadDataWithBaseURL(base + engine.getChapterHref(chapter), html, "text/html", "UTF-8", null);
        loadedChapter = index;
    }

    /** Empties the view. */
    public void clear() {
        if (view != null) {
            view.loadUrl("about:blank");
        }
        loadedChapter = -1;
    }
}
