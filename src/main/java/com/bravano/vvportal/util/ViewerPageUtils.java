/*
 * Chooses the page a PDF viewer opens on, preferring the stored lesson page over the start page
 * only in one case.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

public class ViewerPageUtils {
    public static int choosePageIndex(boolean detailLessonClick, PdfBookInfo bookInfo) {
        // The lesson page wins only on large screens, when the open did not come from a detail
        // lesson click and LessonUtil accepts the page against the book and its bookmarks; for
        // example, a phone always gets startPage.
        if (DeviceUtil.isLargeScreen() && !detailLessonClick &&
                LessonUtil.isValidLessonPage(bookInfo.book, bookInfo.lessonPage, bookInfo.bookmarks)) {
            return bookInfo.lessonPage;
        } else {
            return bookInfo.startPage;
        }
    }
}
