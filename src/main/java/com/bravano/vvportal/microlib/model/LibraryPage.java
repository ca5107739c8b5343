/*
 * Holds one page's fields. It compares pages by pageOrder alone, so sorting a list of pages puts
 * them in ascending page order.
 */
package com.bravano.vvportal.microlib.model;

/**
 * A page (tab) of a micro-library ("pageInfo"). Pages sort by their page order.
 */
public class LibraryPage implements Comparable<LibraryPage> {

    public int pageId;
    public String pageName;
    public String pageNameEn;
    public int pageOrder;
    public int pageDisplay;
    public int pageType;
    public int companyId;
    public int libraryId;

    public LibraryPage(int pageId, String pageName, String pageNameEn, int pageOrder, int pageDisplay,
                       int pageType, int companyId, int libraryId) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.pageNameEn = pageNameEn;
        this.pageOrder = pageOrder;
        this.pageDisplay = pageDisplay;
        this.pageType = pageType;
        this.companyId = companyId;
        this.libraryId = libraryId;
    }

    @Override
    public int compareTo(LibraryPage other) {
        // Integer.compare avoids the overflow a subtraction could hit. For example, pageOrder 1
        // against 3 gives a negative result, so order 1 sorts first, and equal orders give 0.
        return Integer.compare(pageOrder, other.pageOrder);
    }
}
