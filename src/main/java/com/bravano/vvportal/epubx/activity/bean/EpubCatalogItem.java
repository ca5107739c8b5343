package com.bravano.vvportal.epubx.activity.bean;

import java.io.Serializable;

/** A chapter entry of an EPUB book's contents; the reader may rename it. */
public class EpubCatalogItem implements Serializable {

    public String title;
}
