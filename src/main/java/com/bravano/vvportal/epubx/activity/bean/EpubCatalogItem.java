package com.bravano.vvportal.epubx.activity.bean;

/** A chapter entry of an EPUB book's contents; the reader may rename it. */
public class EpubCatalogItem {

    public String title;
}
