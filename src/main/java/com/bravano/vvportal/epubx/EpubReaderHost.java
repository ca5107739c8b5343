/*
 * Adapts a book engine and a page renderer to the reader listener interface, and registers itself
 * with the host on construction so the host drives it through callbacks. initLayout must run
 * first. Until it creates the engine and renderer, nearly every method returns a neutral default
 * (0, 1, an empty string, false or null) or does nothing. Book data such as the table of contents,
 * chapter hrefs, resources and page HTML come from the engine. Layout, chapter spans and scrolling
 * go through the renderer, and renderView links the two by binding the engine into the renderer
 * before drawing. Chapter numbers passed to the span and page-count methods are 1-based and are
 * shifted down by one before they reach the renderer.
 */
package com.bravano.vvportal.epubx;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.model.PagePosition;
import com.bravano.vvportal.epubx.activity.model.TextStyle;
import com.bravano.vvportal.epubx.activity.model.TocEntry;
import com.bravano.vvportal.epubx.activity.model.ChapterSpan;
import com.bravano.vvportal.epubx.engine.BookEngine;
import com.bravano.vvportal.epubx.engine.PageRenderer;
import com.bravano.vvportal.util.HexUtils;
import com.stsepub.EpubToc;

import java.util.ArrayList;

public class EpubReaderHost implements ReaderContract.ReaderListener {
    /**
     * Host this listener reports to; convertPageIndex and getTotalPages are answered by it rather
     * than by the engine.
     */
    private final ReaderContract.ReaderHost host;

    /**
     * The engine and renderer are created together in initLayout and never reset to null here, so
     * a non-null engine means the renderer is set too; renderView relies on that.
     */
    private BookEngine engine = null;
    private PageRenderer renderer = null;
    /**
     * Chapter names cached by the first renderView that finds an engine; null until then, or while
     * the engine reports none.
     */
    private ArrayList<String> chapterNames = null;
    private String chapterTitle = "";

    public static final String TAG = "b";


    /**
     * Registering in the constructor means the host can call back before initLayout has run, which
     * is why the callbacks check for a null engine or renderer.
     */
    public EpubReaderHost(ReaderContract.ReaderHost host) {
        this.host = host;
        this.host.setListener(this);
    }

    @Override
    public void onInit() {
    }

    @Override
    public void initLayout(int width, int height) {
        // Each object is created once: later calls with other sizes keep the first engine, built
        // with its original width and height.
        if (engine == null) engine = new BookEngine(width, height);
        if (renderer == null) renderer = new PageRenderer();
    }


    /**
     * Appends one entry per engine TOC item to out, which is not cleared first, and stamps each
     * entry with parentId; with no engine or no TOC, out is left unchanged.
     */
    @Override
    public void loadToc(int parentId, ArrayList<TocEntry> out) {
        BookEngine engine = this.engine;
        if(engine != null) {
            ArrayList<EpubToc> toc = engine.getTocList();
            if(toc != null) {
                for(int i = 0; i < toc.size(); ++i) {
                    EpubToc e = toc.get(i);
                    String titleStr;
                    if(e.m_szText != null) {
                        // The text is normalized before it is decoded. The engine's own entry
                        // keeps its text, so a second loadToc gives the same titles.
                        titleStr = HexUtils.decode(engine.normalizeText(e.m_szText));
                    } else {
                        // An entry without text gets a fallback title built around its 1-based
                        // position i + 1, so the third item carries 3.
                        titleStr = "第" + (i + 1) + "章";
                    }

                    out.add(new TocEntry(parentId, e.m_nPlayOrder, e.m_nChapter, titleStr, e.m_szAnchor, e.m_nLevel));
                }
            }
        }
    }

    @Override
    public void setBasePath(String basePath) {
        BookEngine engine = this.engine;
        if(engine != null) engine.setBasePath(basePath);
    }

    @Override
    public void addNote(String noteId, String content, String chapterId, String backup) {
        BookEngine engine = this.engine;
        if(engine != null) {
            engine.addNote(noteId, content, chapterId, backup);
        }
    }

    @Override
    public void renderView(String baseUrl, String title, boolean isDouble, boolean showBack, WebView view, int width, int height, float density, String bgPath, boolean isVertical, int chapterCount, boolean paginated, int topMargin, int bottomMargin) {
        if(this.engine != null) {
            // The list is built on the first call only, so later calls with a different isVertical
            // or chapterCount keep the cached list. A null list from the engine leaves the field
            // null, so the next call tries again.
            if(this.chapterNames == null) {
                this.chapterNames = new ArrayList<>();
                ArrayList<String> names = this.engine.getChapterNames();
                // In vertical mode the list is cut to the first chapterCount names: 12 names with
                // a chapterCount of 10 keeps 10. Otherwise the list the engine returned is stored
                // as is.
                if(isVertical && names != null && chapterCount < names.size()) {
                    for(int i = 0; i < names.size() && i < chapterCount; ++i) {
                        String name = names.get(i);
                        this.chapterNames.add(name);
                    }
                } else {
                    this.chapterNames = names;
                }
            }

            this.chapterTitle = title;
            int fontSize = this.engine.getFontSize();
            // Binding comes before render so that the renderer draws from this engine. The
            // renderer is non-null here because initLayout creates it alongside the engine.
            this.renderer.bindEngine(paginated, this.engine);
            this.renderer.render(view, width, this.chapterNames, fontSize, isDouble, showBack, height, density, bgPath, topMargin, bottomMargin, baseUrl);
        }
    }

    @Override
    public int layoutPage(int pageWidth, int pageHeight, float geometry, String s, boolean isVertical, int i) {
        return this.renderer != null?this.renderer.layoutPage(pageWidth, pageHeight, geometry, s, isVertical, i):0;
    }

    @Override
    public int getFontSize() {
        // Reports 1 when no engine exists yet.
        return this.engine != null?this.engine.getFontSize():1;
    }


    @Override
    public void setDoubleSpread(boolean b) {
        if(this.renderer != null) this.renderer.setDoubleSpread(b);
    }


    @Override
    public boolean hasContent() {
        return this.engine != null && this.engine.hasContent();
    }


    @Override
    public WebResourceResponse interceptResource(String url, String szMimeType, int result) {
        return this.engine != null?this.engine.interceptResource(url, szMimeType, result):null;
    }


    @Override
    public Bitmap loadImage(String szCacheId) {
        return this.engine != null?this.engine.loadImage(szCacheId):null;
    }

    @Override
    public void release() {
        if(this.engine != null) this.engine.release();
        if(this.renderer != null) this.renderer.release();

    }

    @Override
    public void jumpToAnchor(String jumpFlag) {
        if(this.renderer != null) {
            this.renderer.jumpToAnchor(true, -1, jumpFlag);
        }

    }

    /**
     * Scans chapter spans in order and takes the first whose inclusive startPage..endPage range
     * holds page, then stores a 1-based chapter and a 1-based page within it. For example,
     * chapterIndex 2 spanning pages 10 to 14 (pageCount 5) with page 12 gives chapter 3, page 3 of
     * 5. A null span stops the scan, and with no match the PagePosition stays as its no-argument
     * constructor left it.
     */
    @Override
    public PagePosition locatePage(int page) {
        PagePosition pp = new PagePosition();
        if(this.renderer != null) {
            int maxChapter = this.renderer.getChapterCount();

            for(int i = 0; i < maxChapter; ++i) {
                ChapterSpan span = this.renderer.getChapterSpan(i);
                if(span == null) break;

                if(page >= span.startPage && page <= span.endPage) {
                    pp.set(span.chapterIndex + 1, page - span.startPage + 1, span.pageCount);
                    break;
                }
            }
        }

        return pp;
    }

    /**
     * Maps progress to a page of the 1-based chapterIndex: round((progress * maxPage * 5 + 2) / 5)
     * equals round(progress * maxPage + 0.4), clamped to 1..maxPage. With maxPage 10, progress
     * 0.25 gives 14.5 / 5 = 2.9, so page 3; progress 0 gives 0.4, which rounds to 0 and is raised
     * to 1. Returns null with no renderer or when the chapter has no pages.
     */
    @Override
    public PagePosition toPageSeek(int chapterIndex, float progress) {
        if(this.renderer != null) {
            int maxPage = this.renderer.getChapterPageCount(chapterIndex - 1);
            if(maxPage > 0) {
                float pageOffset = progress * (float)maxPage * 5.0F;
                int page = Math.round((pageOffset + 2.0F) / 5.0F);
                if(page < 1) page = 1;
                if(page > maxPage) page = maxPage;

                return new PagePosition(chapterIndex, page, maxPage);
            }
        }

        return null;
    }

    @Override
    public void scrollToPage(int position, float dx) {
        if(this.renderer != null) {
            this.renderer.scrollToPage(true, false, position, dx);
        }

    }

    /**
     * Unlike toPageSeek, the last two PagePosition arguments here are the chapter's first and last
     * page, not a page and a count. chapterIndex is 1-based, and the result is null without a
     * renderer or a span.
     */
    @Override
    public PagePosition pageRangeFor(int chapterIndex) {
        if(this.renderer != null) {
            ChapterSpan span = this.renderer.getChapterSpan(chapterIndex - 1);
            if(span != null) return new PagePosition(chapterIndex, span.startPage, span.endPage);
        }

        return null;
    }

    @Override
    public int getPagesInChapter(int chapterIndex) {
        // chapterIndex is 1-based; without a renderer the count is 0.
        return this.renderer != null?this.renderer.getChapterPageCount(chapterIndex - 1):0;
    }

    @Override
    public void scrollToOffset(int currentPage, float offset) {
        if(this.renderer != null) {
            this.renderer.scrollToOffset(true, currentPage, offset);
        }

    }

    @Override
    public int convertPageIndex(int currentPage) {
        return this.host.convertPageIndex(currentPage);
    }


    @Override
    public String chapterHrefAt(int chapterIndex) {
        BookEngine engine = this.engine;
        if(engine != null) {
            String href = engine.getChapterHref(chapterIndex);
            // A null or empty href yields the local prefix alone. The index reaches the engine
            // unshifted, unlike in the 1-based chapter methods.
            return href != null && !href.isEmpty()?engine.getLocalPrefix()+ href:engine.getLocalPrefix();
        } else {
            return "";
        }
    }

    @Override
    public String pageUrlAt(int pageIndex) {
        return this.engine != null?this.engine.getPageUrl(pageIndex):"";
    }

    @Override
    public int getTotalPages () {
        return this.host.getTotalPages();
    }


    @Override
    public int getChapterCount() {
        return this.engine != null?this.engine.getChapterCount():0;
    }

    @Override
    public boolean hasResource(String name) {
        return this.engine != null && this.engine.hasResource(name);
    }


    @Override
    public boolean isFixedLayout() {
        return this.engine != null && this.engine.isFixedLayout();
    }
    @Override
    public boolean isVertical() {
        return this.engine != null && this.engine.isVertical();
    }



    @Override
    public String getChapterPath(int chapterIndex) {
        return this.engine != null?this.engine.getChapterPath(chapterIndex):"";
    }

    @Override
    public String renderPageContent(int currentPage, int totalPages, boolean isTopByDefault, String theme, TextStyle style) {
        return this.engine != null?this.engine.renderPage(currentPage, totalPages, isTopByDefault, false, theme, style):"";
    }

    @Override
    public String renderAnchorContent(int currentPage, String jumpFlag, boolean isVertical, String theme, TextStyle style) {
        return this.engine != null?this.engine.renderAnchor(currentPage, jumpFlag, isVertical, false, theme, style):"";
    }

    @Override
    public String pageTitleAt(int index) {
        return this.engine != null?this.engine.getPageTitle(index):"";
    }

    @Override
    public String absoluteUrlAt(int currentPage) {
        BookEngine engine = this.engine;
        if(engine != null) {
            String href = engine.getChapterHref(currentPage);
            // Works like chapterHrefAt but with the absolute prefix, and currentPage is passed to
            // the engine as the chapter index.
            return href != null && !href.isEmpty()?engine.getAbsolutePrefix()+ href:engine.getAbsolutePrefix();
        } else {
            return "";
        }
    }

    @Override
    public String getPageHtml(int currentPage) {
        return this.engine != null?this.engine.getPageHtml(currentPage):"";
    }

    @Override
    public int getCurrentChapter() {
        return this.engine != null?this.engine.getCurrentChapter():0;
    }

    @Override
    public void clearContent() {
        if(this.renderer != null) this.renderer.clear();
    }

    @Override
    public void onPause() {

    }

}
