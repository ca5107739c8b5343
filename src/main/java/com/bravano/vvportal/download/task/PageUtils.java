/*
 * Helpers for switching between single-page and two-page handling: choosing the index that matches
 * the current mode, copying a slice of page entries, and deciding from a book's stored layout
 * whether it shows two pages at a time.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.util.LayoutUtil;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;

import java.util.ArrayList;

public class PageUtils {
    /**
     * 根据是否双页匹配对应的页码位置
     *
     * @param single 单页时的位置
     * @param two    双页时的位置
     */
    public static int select(int single, int two, boolean isTwoPage) {
        // For example, select(10, 5, true) gives 5 and select(10, 5, false) gives 10.
        return isTwoPage ? two : single;
    }

    /**
     * 根据是否双页匹配对应参数
     */
    public static int selectRange(boolean isTwoPage, com.bravano.vvportal.viewer.pdf.data.model.BookInfo info) {
        return isTwoPage ? info.twoPageIndex : info.onePageIndex;
    }

    /**
     * 选取两个索引之间的页，两索引相同时只取该页
     */
    public static ArrayList<PageMapEntry> subList(ArrayList<PageMapEntry> list, int from, int to) {
        ArrayList<PageMapEntry> result = new ArrayList<>();
        int index;
        // Equal indexes give a one-element list instead of an empty one. Otherwise the range is
        // half-open, so from 2 to 5 copies entries 2, 3 and 4, and a from greater than to yields
        // an empty list.
        if (from == to) {
            index = from;
            result.add(list.get(index));
        } else {
            for (index = from; index < to; ++index) {
                result.add(list.get(index));
            }
        }

        return result;
    }

    /**
     * 判断书籍是否以双页显示
     */
    public static boolean isVisible(DbConnection normalTrans, DbConnection2 syncTrans, Book param) {
        BookInfo detail = BookDataRepository.getInstance().getBook(normalTrans, syncTrans, param.bookId);
        // The two-page decision comes from the stored layout type of the book and the pages the
        // screen shows.
        return LayoutUtil.isTwoPageLayout(detail.viewType, DeviceUtil.isDoublePageLayout() ? 2 : 1);
    }
}
