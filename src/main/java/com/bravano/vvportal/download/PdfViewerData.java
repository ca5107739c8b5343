/*
 * Holds the data for two PDFs, a primary and a secondary, each as a PdfInfo with its list of
 * PageMapEntry pages. It is a plain mutable holder: every field stays null until its setter runs,
 * and nothing is validated.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PdfInfo;

import java.util.ArrayList;

public class PdfViewerData {
    private PdfInfo primaryPdfInfo;
    private ArrayList<PageMapEntry> primaryPages;
    private PdfInfo secondaryPdfInfo;
    private ArrayList<PageMapEntry> secondaryPages;

    public PdfInfo getPrimaryPdfInfo() {
        return primaryPdfInfo;
    }

    public void setPrimaryPdfInfo(PdfInfo primaryPdfInfo) {
        this.primaryPdfInfo = primaryPdfInfo;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getPrimaryPages; setSecondaryPages works the same way.
     */
    public void setPrimaryPages(ArrayList<PageMapEntry> pages) {
        this.primaryPages = pages;
    }

    public PdfInfo getSecondaryPdfInfo() {
        return secondaryPdfInfo;
    }

    public void setSecondaryPdfInfo(PdfInfo secondaryPdfInfo) {
        this.secondaryPdfInfo = secondaryPdfInfo;
    }

    public void setSecondaryPages(ArrayList<PageMapEntry> secondaryPages) {
        this.secondaryPages = secondaryPages;
    }

    public ArrayList<PageMapEntry> getPrimaryPages() {
        return primaryPages;
    }

    public ArrayList<PageMapEntry> getSecondaryPages() {
        return secondaryPages;
    }
}
