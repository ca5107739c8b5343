/*
 * Stand-in for the file server's copy of the books and media (part of the backend stand-in, served
 * by BackendServer under /files/, with HTTP ranges), computed from the catalogue:
 *   books/<id>/pages/<page>.png   a page of a book with book_page: a tinted sheet with page-many dots
 *                                 and a grey bar where each line of its text (page_text) stands
 *   books/<id>/contents.json      {"contents": [{title, page, level}], "text": [{id, page, text, box}]}
 *                                 (a line's box is in the page image's pixels; its id page * 100 + line)
 *   books/<id>/book.pdf           a PDF book's PDF (type 1): one single-page PDF per page, one after
 *                                 the other
 *   books/<id>/book.map           its page map: the byte range of each page in book.pdf, as
 *                                 DownloadUtils.parsePdfInfo reads it
 *   books/<id>/book.zip           a paged book's page links (links.json, as MediaControlPage reads
 *                                 it) and their files
 *   media/...                     a media file: bytes made from its name
 * The video service (/vod/<vid>, playInfo) gives the encodings of a lesson's cloud video to the
 * keys of the media_sts action.
 */
package server;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class BookFiles {

    static final int PAGE_WIDTH = 300;
    static final int PAGE_HEIGHT = 500;
    private static final int LINE_CHARS = 28;
    private static final int CHAR_WIDTH = 9;
    private static final Pattern PAGE = Pattern.compile("books/(\\d+)/pages/(\\d+)\\.png");
    private static final Pattern CONTENTS = Pattern.compile("books/(\\d+)/contents\\.json");
    private static final Pattern BOOK_FILE = Pattern.compile("books/(\\d+)/book\\.(pdf|map|zip)");

    private final JSONObject catalogue;
    /** The books with pages (book_page), by id. */
    private final Map<Integer, JSONObject> books = new HashMap<>();

    BookFiles(JSONObject catalogue) throws JSONException {
        this.catalogue = catalogue;
        JSONArray list = catalogue.getJSONArray("books");
        for (int i = 0; i < list.length(); i++) {
            JSONObject book = list.getJSONObject(i);
            if (book.optInt("book_page") > 0) {
                books.put(book.getInt("book_id"), book);
            }
        }
    }

    /** The file at name (a path under /files/), or null when name is none. */
    byte[] get(String name) throws IOException, JSONException {
        if (name.startsWith("media/")) {
            return media(name);
        }
        Matcher page = PAGE.matcher(name);
        if (page.matches()) {
            JSONObject book = books.get(Integer.parseInt(page.group(1)));
            int number = Integer.parseInt(page.group(2));
            return book == null || number < 1 || number > book.getInt("book_page") ? null : pageImage(book, number);
        }
        Matcher contents = CONTENTS.matcher(name);
        if (contents.matches()) {
            JSONObject book = books.get(Integer.parseInt(contents.group(1)));
            return book == null ? null : contents(book).toString().getBytes(StandardCharsets.UTF_8);
        }
        Matcher file = BOOK_FILE.matcher(name);
        if (file.matches()) {
            JSONObject book = books.get(Integer.parseInt(file.group(1)));
            if (book == null) {
                return null;
            }
            boolean pdfBook = book.optInt("book_type") == 1;
            switch (file.group(2)) {
                case "pdf":
                    return pdfBook ? concat(pagePdfs(book)) : null;
                case "map":
                    return pdfBook ? pageMap(pagePdfs(book)).getBytes(StandardCharsets.UTF_8) : null;
                default:
                    return zip(book);
            }
        }
        return null;
    }

    /** The page's text in lines of at most LINE_CHARS characters, broken between words. */
    private static List<String> lines(JSONObject book, int page) {
        List<String> lines = new ArrayList<>();
        JSONArray texts = book.optJSONArray("page_text");
        String text = texts != null && page <= texts.length() ? texts.optString(page - 1) : "Page " + page;
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > LINE_CHARS) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /** {left, top, right, bottom} of the line in the page image. */
    private static int[] box(int line, String text) {
        int top = 240 + line * 28;
        return new int[]{20, top, 20 + CHAR_WIDTH * text.length(), top + 20};
    }

    private static JSONObject contents(JSONObject book) throws JSONException {
        JSONArray text = new JSONArray();
        for (int page = 1; page <= book.getInt("book_page"); page++) {
            List<String> lines = lines(book, page);
            for (int i = 0; i < lines.size(); i++) {
                int[] box = box(i, lines.get(i));
                text.put(new JSONObject().put("id", page * 100 + i).put("page", page).put("text", lines.get(i))
                        .put("box", new JSONArray().put(box[0]).put(box[1]).put(box[2]).put(box[3])));
            }
        }
        JSONArray contents = book.optJSONArray("contents");
        return new JSONObject().put("contents", contents != null ? contents : new JSONArray()).put("text", text);
    }

    private static byte[] pageImage(JSONObject book, int page) throws IOException {
        BufferedImage image = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((book.optInt("book_id") * 0.13f) % 1f, 0.15f, 1f));
        g.fillRect(0, 0, PAGE_WIDTH, PAGE_HEIGHT);
        g.setColor(Color.getHSBColor((book.optInt("book_id") * 0.13f) % 1f, 0.6f, 0.8f));
        for (int i = 0; i < page; i++) {
            g.fillOval(20 + (i % 8) * 32, 20 + (i / 8) * 32, 24, 24);
        }
        g.setColor(Color.LIGHT_GRAY);
        List<String> lines = lines(book, page);
        for (int i = 0; i < lines.size(); i++) {
            int[] box = box(i, lines.get(i));
            g.fillRect(box[0], box[1], box[2] - box[0], box[3] - box[1]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- PDF books ----

    private static List<byte[]> pagePdfs(JSONObject book) {
        List<byte[]> pdfs = new ArrayList<>();
        for (int page = 1; page <= book.optInt("book_page"); page++) {
            pdfs.add(pagePdf(book.optString("book_name"), page, color(book.optInt("book_id"), page)));
        }
        return pdfs;
    }

    /** A one-page PDF: a coloured panel, the book's name and the page number. */
    static byte[] pagePdf(String title, int page, int rgb) {
        String content = String.format(java.util.Locale.ROOT,
                "%.2f %.2f %.2f rg 40 200 520 400 re f 0 0 0 rg BT /F1 28 Tf 60 700 Td (%s) Tj 0 -60 Td (Page %d) Tj ET",
                ((rgb >> 16) & 255) / 255.0, ((rgb >> 8) & 255) / 255.0, (rgb & 255) / 255.0,
                title.replace("(", "").replace(")", ""), page);
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 600 800]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + content.length() + ">>stream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj").append(objects[i]).append("endobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(java.util.Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(List<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Each page's range in the concatenated PDF: start and end inclusive. */
    private static String pageMap(List<byte[]> pdfs) throws IOException, JSONException {
        JSONArray pages = new JSONArray();
        long start = 0;
        for (int i = 0; i < pdfs.size(); i++) {
            byte[] pdf = pdfs.get(i);
            pages.put(new JSONObject().put("page", i + 1).put("start", start).put("end", start + pdf.length - 1)
                    .put("md5", md5(pdf)));
            start += pdf.length;
        }
        byte[] whole = concat(pdfs);
        return new JSONObject().put("md5", md5(whole)).put("filesize", whole.length).put("pagenumber", pdfs.size())
                .put("pages", pages).toString();
    }

    // ---- page images and link files ----

    private static int color(int bookId, int page) {
        return ((bookId * 70 + 90) & 255) << 16 | ((page * 40 + 60) & 255) << 8 | ((bookId * 30 + page * 20) & 255);
    }

    /** A PNG of one colour with as many dark bars along its top as the number. */
    static byte[] png(int width, int height, int rgb, int number) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                boolean bar = y < 30 && x / 12 < number && x % 12 < 8;
                int c = bar ? 0x202020 : rgb;
                raw.write((c >> 16) & 255);
                raw.write((c >> 8) & 255);
                raw.write(c & 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(intBytes(width));
        header.write(intBytes(height));
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(intBytes(data.length));
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * The zip of a paged book's links, all on page 1: an overlay that blinks three times and plays
     * a song (type 1), an image opened full screen (type 4, embed 5), a text (type 5, embed 6), a
     * video played on the page (type 3) and a question blank (type 7); and their files.
     */
    private byte[] zip(JSONObject book) throws IOException, JSONException {
        JSONObject state = new JSONObject().put("display_type", 1).put("border_color", "FF6600").put("fill_color", "FFCC00")
                .put("border_alpha", 80).put("fill_alpha", 30).put("blink_count", 3);
        JSONArray links = new JSONArray()
                .put(link(1, 1, 0.10, 0.10, 0.30, 0.10).put("embed_path", "links/song.mp3").put("state", state))
                .put(link(2, 4, 0.55, 0.10, 0.35, 0.25).put("icon_type", 0).put("embed_type", 5)
                        .put("embed_path", "links/picture.png"))
                .put(link(3, 5, 0.10, 0.40, 0.35, 0.15).put("embed_type", 6).put("embed_path", "links/words.txt"))
                .put(link(4, 3, 0.50, 0.45, 0.40, 0.25).put("video_path", "links/clip.mp4").put("video_media_id", "0"))
                .put(link(5, 7, 0.10, 0.80, 0.30, 0.05).put("blank_id", 1));
        JSONObject json = new JSONObject().put("pages", new JSONArray().put(new JSONObject().put("page", 1).put("links", links)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "links.json", json.toString().getBytes(StandardCharsets.UTF_8));
            entry(zip, "links/picture.png", png(200, 150, 0x3366CC, 2));
            entry(zip, "links/words.txt", ("A fox lives in the wood.\n" + book.optString("book_name") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            entry(zip, "links/clip.mp4", bytesOf("links/clip.mp4", 4096));
            entry(zip, "links/clip.jpg", png(160, 90, 0x222222, 1));
            entry(zip, "links/song.mp3", bytesOf("links/song.mp3", 4096));
        }
        return out.toByteArray();
    }

    private static JSONObject link(int id, int type, double x, double y, double width, double height) throws JSONException {
        return new JSONObject().put("link_id", id).put("link_type", type).put("link_location", String.valueOf(id))
                .put("x", x).put("y", y).put("width", width).put("height", height);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    // ---- media ----

    /** Bytes made from the name, the same each time. */
    static byte[] bytesOf(String name, int size) {
        byte[] bytes = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            bytes[i] = (byte) (seed >>> 16);
        }
        return bytes;
    }

    private static byte[] media(String path) {
        return bytesOf(path, 64 * 1024);
    }

    /**
     * The encodings of a lesson's cloud video, to the keys the media_sts action gave (AccessKeyId
     * "STS.<product>", SecurityToken "sts-<product>-<expiry>" not yet expired); null when the keys
     * are refused, an empty list for a vid no lesson has.
     */
    JSONObject playInfo(String vid, Map<String, String> params, String base) throws JSONException {
        String key = params.getOrDefault("AccessKeyId", "");
        String token = params.getOrDefault("SecurityToken", "");
        String[] parts = token.split("-");
        if (!key.startsWith("STS.") || parts.length != 3 || !parts[0].equals("sts")
                || !key.substring(4).equals(parts[1]) || toLong(parts[2]) < Backend.now()) {
            return null;
        }
        JSONArray list = new JSONArray();
        JSONArray books = catalogue.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            for (JSONObject lesson : lessons(books.optJSONObject(i))) {
                JSONObject url = lesson.optJSONObject("lesson_file_url");
                if (url != null && vid.equals(url.optString("vid"))) {
                    String file = url.optString("vidio_file_url").replaceFirst("^/files/", "");
                    JSONArray infos = url.optJSONArray("info");
                    for (int j = 0; infos != null && j < infos.length(); j++) {
                        JSONObject info = infos.optJSONObject(j);
                        list.put(new JSONObject().put("Definition", info.optString("df")).put("Format", info.optString("fm"))
                                .put("Size", media(file).length).put("PlayURL", base + "/files/" + file));
                    }
                }
            }
        }
        return new JSONObject().put("PlayInfoList", list);
    }

    /** A book's lessons, and the lessons in its course's details. */
    private static List<JSONObject> lessons(JSONObject book) {
        List<JSONObject> lessons = new ArrayList<>();
        JSONArray array = book.optJSONArray("lesson");
        for (int i = 0; array != null && i < array.length(); i++) {
            lessons.add(array.optJSONObject(i));
        }
        JSONObject course = book.optJSONObject("course");
        JSONObject details = course == null ? null : course.optJSONObject("details");
        if (details != null) {
            for (java.util.Iterator<String> it = details.keys(); it.hasNext(); ) {
                lessons.add(details.optJSONObject(it.next()));
            }
        }
        return lessons;
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
