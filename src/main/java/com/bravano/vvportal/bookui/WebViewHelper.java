/*
 * Prepares HTML fragments for a WebView and configures and tears down WebViews, holding no state.
 * wrapHtmlWithPadding wraps the fragment in a page with fixed styles, parses it with Jsoup, sets
 * preload to none on every video, audio and iframe and places an empty paragraph after each, then
 * returns Jsoup's serialization. setupWebView and enableWebStorage change separate settings, so
 * callers needing both must call both.
 */
package com.bravano.vvportal.bookui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravano.vvportal.util.BookFileUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * WebView 工具类
 * 职责：处理 HTML 内容包装、WebView 配置和资源管理
 */
public class WebViewHelper {

    /**
     * 包装 HTML 内容，添加通用样式和预加载配置
     *
     * @param content 原始 HTML 内容
     * @return 处理后的 HTML 字符串
     */
    public static String wrapHtml(String content) {
        return wrapHtmlWithPadding(content, -1);
    }

    /**
     * 包装 HTML 内容，添加通用样式和预加载配置
     *
     * @param data        HTML 内容
     * @param dHorizontal body 左右内边距，-1 表示不设置
     * @return 包装后的 HTML 字符串
     */
    public static String wrapHtmlWithPadding(String data, int dHorizontal) {
        // Only -1 omits the rule; 16 gives body{padding-left: 16px;padding-right: 16px}, and other
        // negative values are emitted as given.
        String bodyPadding = (dHorizontal == -1)
                ? ""
                : "body{padding-left: " + dHorizontal + "px;" +
                "padding-right: " + dHorizontal + "px}";

        String headHTML = "<html><head><style>" +
                "table tr{line-height:1rem;font-size:1rem;}" +
                "\r\ttable{zoom:1;}" +
                "\r\timg,video,audio,iframe{width: 100%;height: auto;}" +
                "\r\t" + bodyPadding +
                "</style></head><body>";
        String tailHTML = "</body></html>";

        String html = headHTML + data + tailHTML;

        // The output is Jsoup's re-serialized document, so its formatting can differ from the
        // input.
        Document doc = Jsoup.parse(html);
        preloadMedia(doc.getElementsByTag("video"), true);
        preloadMedia(doc.getElementsByTag("audio"), true);
        preloadMedia(doc.getElementsByTag("iframe"), true);

        return doc.html();
    }

    /**
     * 销毁 WebView 并释放资源
     *
     * @param webView 要销毁的 WebView 实例，null 时不做处理
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        webView.stopLoading();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        // pauseTimers pauses timers for every WebView in the process, not just this one.
        webView.pauseTimers();

        // Detaching comes before destroy() so the destroyed view is no longer in the layout.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    /**
     * 设置多媒体元素的预加载属性为 none
     *
     * @param mediaList        多媒体元素集合
     * @param insertEmptyLine  是否插入空行
     */
    private static void preloadMedia(Elements mediaList, boolean insertEmptyLine) {
        // Runs on every element in the list; after() inserts the paragraph as the next sibling.
        for (Element element : mediaList) {
            element.attr("preload", "none");
            if (insertEmptyLine) {
                element.after("<p><br></p>");
            }
        }
    }

    public static void setupWebView(WebView wv) {
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.requestFocusFromTouch();
        wv.setHapticFeedbackEnabled(false);

        WebSettings webSettings = wv.getSettings();
        // setSafeBrowsingEnabled exists only from API 26, hence the guard; the next guard does the
        // same for setMixedContentMode at API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        // 允许https加载http资源
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);//根据屏幕大小适配
        webSettings.setBuiltInZoomControls(false);//不显示放大、缩小按键
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public static void enableWebStorage(WebView wv) {
        WebSettings settings = wv.getSettings();
        // Sets only file access, DOM storage and the app cache location from BookFileUtil,
        // independently of setupWebView.
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(BookFileUtil.getAppCacheDir().getAbsolutePath());
    }
}
