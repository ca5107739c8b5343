package com.bravano.vvportal.epubx.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.bravano.vvportal.epubx.activity.model.TextStyle;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.util.HexUtils;
import com.stsepub.EpubToc;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an EPUB book: the zip file, or a folder it was unpacked into; its META-INF/container.xml,
 * which names the package document; the package's manifest and spine, which give the chapters in
 * reading order; and its contents, from the NCX the spine names or else from the nav document.
 * Chapters are numbered from 1. The WebView asks for a chapter and its images under HOST, and
 * interceptResource answers from the book.
 */
public class BookEngine {

    /** The address under which the book's files are served to the WebView. */
    public static final String HOST = "http://epubx.local/";

    private static final String NIGHT = "night";

    private final int width;
    private final int height;
    private final int fontSize = 18;

    private ZipFile zip;
    private File folder;
    /** The package document's folder in the book, with its trailing '/'; "" at the top. */
    private String opfDir = "";
    /** The chapters' paths in the book, in reading order. */
    private final ArrayList<String> spine = new ArrayList<>();
    private final Map<String, String> mediaTypes = new HashMap<>();
    private final ArrayList<EpubToc> toc = new ArrayList<>();
    private boolean fixedLayout;
    private boolean vertical;
    private int currentChapter;
    /** Notes by id: content, chapter number and the text they are set on. */
    private final Map<String, String[]> notes = new LinkedHashMap<>();

    /** The size of the page the chapters are set for, unless the TextStyle gives another. */
    public BookEngine(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Opens the book at basePath, an .epub file or a folder. A book that cannot be read leaves the
     * engine empty, so hasContent is false.
     */
    public void setBasePath(String basePath) {
        release();
        try {
            File file = new File(basePath);
            if (file.isDirectory()) {
                folder = file;
            } else {
                zip = new ZipFile(file);
            }
            Element rootFile = xml("META-INF/container.xml").selectFirst("rootfile");
            String opfPath = rootFile == null ? "" : rootFile.attr("full-path");
            opfDir = folderOf(opfPath);
            Document opf = xml(opfPath);

            Map<String, String> pathsById = new HashMap<>();
            String navPath = null;
            for (Element item : opf.select("manifest > item")) {
                String path = resolve(opfDir, item.attr("href"));
                pathsById.put(item.attr("id"), path);
                mediaTypes.put(path, item.attr("media-type"));
                if (Arrays.asList(item.attr("properties").split("\\s+")).contains("nav")) {
                    navPath = path;
                }
            }
            for (Element ref : opf.select("spine > itemref")) {
                String path = pathsById.get(ref.attr("idref"));
                if (path != null) {
                    spine.add(path);
                }
            }
            for (Element meta : opf.select("metadata > meta")) {
                if ("rendition:layout".equals(meta.attr("property")) && "pre-paginated".equals(meta.text().trim())) {
                    fixedLayout = true;
                }
                if ("primary-writing-mode".equals(meta.attr("name")) && meta.attr("content").startsWith("vertical")) {
                    vertical = true;
                }
            }

            Element spineElement = opf.selectFirst("spine");
            String ncxPath = spineElement == null ? null : pathsById.get(spineElement.attr("toc"));
            if (ncxPath != null) {
                Element navMap = xml(ncxPath).selectFirst("navMap");
                if (navMap != null) {
                    addNcxPoints(navMap, folderOf(ncxPath), 0);
                }
            } else if (navPath != null) {
                Document nav = Jsoup.parse(text(navPath));
                Element tocNav = null;
                for (Element element : nav.select("nav")) {
                    if (tocNav == null || element.attr("epub:type").contains("toc")) {
                        tocNav = element;
                    }
                }
                Element list = tocNav == null ? null : tocNav.selectFirst("ol");
                if (list != null) {
                    addNavItems(list, folderOf(navPath), 0);
                }
            }
        } catch (IOException | RuntimeException e) {
            ErrorLogger.log(e);
            release();
        }
    }

    /** The NCX's navPoints under parent, depth first, in the order the NCX lists them. */
    private void addNcxPoints(Element parent, String dir, int level) {
        for (Element point : parent.children()) {
            if (!point.normalName().equals("navpoint")) {
                continue;
            }
            String label = null;
            String src = "";
            for (Element child : point.children()) {
                if (child.normalName().equals("navlabel")) {
                    label = child.wholeText();
                } else if (child.normalName().equals("content")) {
                    src = child.attr("src");
                }
            }
            int playOrder = parseInt(point.attr("playOrder"), toc.size() + 1);
            addEntry(label, src, dir, level, playOrder);
            addNcxPoints(point, dir, level + 1);
        }
    }

    /** The nav document's list items: the link of each, then its own list one level deeper. */
    private void addNavItems(Element list, String dir, int level) {
        for (Element item : list.children()) {
            if (!item.normalName().equals("li")) {
                continue;
            }
            for (Element child : item.children()) {
                if (child.normalName().equals("a") || child.normalName().equals("span")) {
                    addEntry(child.wholeText(), child.attr("href"), dir, level, toc.size() + 1);
                } else if (child.normalName().equals("ol")) {
                    addNavItems(child, dir, level + 1);
                }
            }
        }
    }

    /**
     * An entry whose target is not one of the chapters (a heading with no link, a file outside the
     * spine) cannot be opened and is left out; the entries under it stay.
     */
    private void addEntry(String label, String src, String dir, int level, int playOrder) {
        int hash = src.indexOf('#');
        String path = resolve(dir, hash < 0 ? src : src.substring(0, hash));
        int chapter = src.isEmpty() ? 0 : spine.indexOf(path) + 1;
        if (chapter == 0) {
            return;
        }
        EpubToc entry = new EpubToc();
        // The title as it reads on screen: runs of whitespace become one space, none at the ends.
        entry.m_szText = label == null || label.trim().isEmpty() ? null : HexUtils.toHex(label.trim().replaceAll("\\s+", " "));
        entry.m_nPlayOrder = playOrder;
        entry.m_nChapter = chapter;
        entry.m_szAnchor = hash < 0 ? "" : src.substring(hash + 1);
        entry.m_nLevel = level;
        toc.add(entry);
    }

    /** The contents in the order the book lists them; empty when the book has none. */
    public ArrayList<EpubToc> getTocList() {
        return toc;
    }

    /** A contents title's hex text in the form HexUtils.decode reads: lower-case digits, nothing between them. */
    public String normalizeText(String hexText) {
        return hexText.toLowerCase(Locale.ROOT).replaceAll("[^0-9a-f]", "");
    }

    /** Keeps a note so that its chapter shows the text it is set on (backup) marked. */
    public void addNote(String noteId, String content, String chapterId, String backup) {
        notes.put(noteId, new String[]{content, chapterId, backup});
    }

    /** The chapters' paths in the book, in reading order. */
    public ArrayList<String> getChapterNames() {
        return new ArrayList<>(spine);
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean hasContent() {
        return !spine.isEmpty();
    }

    /**
     * Answers the WebView's request for one of the book's files, with the given status and the
     * type the manifest gives it (else mimeType); a file the book lacks gets 404. Addresses not
     * under HOST are left to the WebView (null).
     */
    public WebResourceResponse interceptResource(String url, String mimeType, int status) {
        if (url == null || !url.startsWith(HOST)) {
            return null;
        }
        String path = pathOf(url);
        try {
            byte[] bytes = read(path);
            String type = mediaTypes.containsKey(path) ? mediaTypes.get(path) : mimeType;
            return new WebResourceResponse(type, "UTF-8", status, "OK", new HashMap<>(), new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return new WebResourceResponse(mimeType, "UTF-8", 404, "Not Found", new HashMap<>(), new ByteArrayInputStream(new byte[0]));
        }
    }

    /** An image of the book, by its path in the book or its address; null when there is none. */
    public Bitmap loadImage(String cacheId) {
        try {
            byte[] bytes = read(cacheId.startsWith(HOST) ? pathOf(cacheId) : cacheId);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** Closes the book; the engine is then empty. */
    public void release() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
        zip = null;
        folder = null;
        opfDir = "";
        spine.clear();
        mediaTypes.clear();
        toc.clear();
        fixedLayout = false;
        vertical = false;
        currentChapter = 0;
    }

    /** The chapter's address relative to the package document; null when there is no such chapter. */
    public String getChapterHref(int chapter) {
        String path = getChapterPath(chapter);
        return path.isEmpty() ? null : path.substring(opfDir.length());
    }

    public String getLocalPrefix() {
        return opfDir;
    }

    public String getAbsolutePrefix() {
        return HOST + opfDir;
    }

    /** The address the WebView loads the chapter from; "" when there is no such chapter. */
    public String getPageUrl(int chapter) {
        String path = getChapterPath(chapter);
        return path.isEmpty() ? "" : HOST + path;
    }

    public int getChapterCount() {
        return spine.size();
    }

    public boolean hasResource(String name) {
        String path = name.startsWith(HOST) ? pathOf(name) : name;
        if (zip != null) {
            return zip.getEntry(path) != null;
        }
        return folder != null && new File(folder, path).isFile();
    }

    public boolean isFixedLayout() {
        return fixedLayout;
    }

    public boolean isVertical() {
        return vertical;
    }

    /** The chapter's path in the book; "" when there is no such chapter. */
    public String getChapterPath(int chapter) {
        return chapter >= 1 && chapter <= spine.size() ? spine.get(chapter - 1) : "";
    }

    /**
     * The chapter as the WebView shows it: its own document with the text style, the theme's
     * colours, the notes set in it marked, and its text set in columns one page wide (or, when
     * scrolled, in one long column). A chapter past total, or none, gives "". topDefault opens it
     * at its start, otherwise at its end.
     */
    public String renderPage(int cur, int total, boolean topDefault, boolean scrolled, String theme, TextStyle style) {
        if (cur > total) {
            return "";
        }
        return render(cur, topDefault ? "" : "window.scrollTo(document.body.scrollWidth, document.body.scrollHeight);",
                vertical, scrolled, theme, style);
    }

    /** The chapter as renderPage gives it, opened at the element whose id is anchor. */
    public String renderAnchor(int cur, String anchor, boolean vertical, boolean scrolled, String theme, TextStyle style) {
        return render(cur, "var e = document.getElementById('" + anchor.replace("'", "\\'") + "'); if (e) e.scrollIntoView();",
                vertical, scrolled, theme, style);
    }

    private String render(int cur, String script, boolean vertical, boolean scrolled, String theme, TextStyle style) {
        String source = getPageHtml(cur);
        if (source.isEmpty()) {
            return "";
        }
        currentChapter = cur;
        TextStyle textStyle = style != null ? style : new TextStyle(fontSize, 1.5f);
        int pageWidth = textStyle.pageWidth > 0 ? textStyle.pageWidth : width;
        int pageHeight = textStyle.pageHeight > 0 ? textStyle.pageHeight : height;
        boolean night = NIGHT.equals(theme);
        Document doc = Jsoup.parse(source);
        StringBuilder css = new StringBuilder()
                .append("body{margin:0;padding:0;font-size:").append(textStyle.fontSize).append("px;line-height:")
                .append(textStyle.lineHeight).append(";color:").append(night ? "#ccc" : "#333")
                .append(";background:").append(night ? "#222" : "#fff").append(";}")
                .append("img{max-width:100%;max-height:").append(pageHeight).append("px;}")
                .append(".epubx-note{background:#fff3b0;}");
        if (vertical) {
            css.append("html{writing-mode:vertical-rl;}");
        }
        if (fixedLayout) {
            doc.head().appendElement("meta").attr("name", "viewport")
                    .attr("content", "width=" + pageWidth + ", height=" + pageHeight);
        } else if (!scrolled) {
            css.append("html{height:").append(pageHeight).append("px;column-width:").append(pageWidth)
                    .append("px;column-gap:0;overflow:hidden;}");
        }
        doc.head().appendElement("style").appendText(css.toString());
        for (Map.Entry<String, String[]> note : notes.entrySet()) {
            if (String.valueOf(cur).equals(note.getValue()[1])) {
                markNote(doc, note.getKey(), note.getValue()[0], note.getValue()[2]);
            }
        }
        doc.body().appendElement("script").appendChild(new DataNode(script));
        return doc.outerHtml();
    }

    /** Marks the first place the note's text stands in the chapter. */
    private static void markNote(Document doc, String noteId, String content, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (Element element : doc.body().getAllElements()) {
            for (TextNode node : element.textNodes()) {
                int at = node.getWholeText().indexOf(text);
                if (at >= 0) {
                    TextNode marked = at > 0 ? node.splitText(at) : node;
                    if (marked.getWholeText().length() > text.length()) {
                        marked.splitText(text.length());
                    }
                    marked.wrap("<span class=\"epubx-note\"></span>");
                    ((Element) marked.parent()).id(noteId).attr("title", content);
                    return;
                }
            }
        }
    }

    /** The chapter's own heading (its first h1 to h3, else its title); "" when it has none. */
    public String getPageTitle(int chapter) {
        String source = getPageHtml(chapter);
        if (source.isEmpty()) {
            return "";
        }
        Document doc = Jsoup.parse(source);
        Element heading = doc.body().selectFirst("h1, h2, h3");
        return heading != null ? heading.text() : doc.title();
    }

    /** The chapter's document as the book holds it; "" when there is no such chapter. */
    public String getPageHtml(int chapter) {
        String path = getChapterPath(chapter);
        try {
            return path.isEmpty() ? "" : text(path);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    /** The chapter last rendered, from 1; 0 before any. */
    public int getCurrentChapter() {
        return currentChapter;
    }

    private byte[] read(String path) throws IOException {
        if (zip != null) {
            ZipEntry entry = zip.getEntry(path);
            if (entry == null) {
                throw new IOException("no " + path + " in the book");
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
        if (folder == null) {
            throw new IOException("no book");
        }
        Path base = folder.toPath().toAbsolutePath().normalize();
        Path target = new File(folder, path).toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IOException("no " + path + " in the book");
        }
        return Files.readAllBytes(target);
    }

    private String text(String path) throws IOException {
        return new String(read(path), StandardCharsets.UTF_8);
    }

    private Document xml(String path) throws IOException {
        return Jsoup.parse(text(path), "", Parser.xmlParser());
    }

    /** The path in the book that an address under HOST names, without its query or fragment. */
    private static String pathOf(String url) {
        String path = url.substring(HOST.length());
        int end = path.length();
        for (char c : new char[]{'?', '#'}) {
            int at = path.indexOf(c);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        return Uri.decode(path.substring(0, end));
    }

    private static String folderOf(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** The path in the book of href, read from a document in dir. */
    private static String resolve(String dir, String href) {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : (dir + Uri.decode(href)).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
