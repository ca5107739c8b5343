package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

/**
 * One link on a page of a book (LinkView draws it): where it lies, as fractions of the page, what
 * it is (link types 1 and 2 an overlay, 3 a video played on the page, 4 an image, 5 a text, 7 a
 * question blank), what tapping it opens (embed types 4 a full-screen video, 5 a full-screen
 * image, 6 a text), and its files: embedPath relative to the book's folder, localPath and
 * videoLocalPath on the device, mediaId and videoMediaId the book's media (lessons) whose file
 * names the server's media files.
 */
public class MediaControlItem {

    public int pageIndex;
    /** The link's place among the book's media links. */
    public int mediaIndex;
    public int linkId;
    public int linkType;
    /** 0 for an image file of the book (embedPath), 1 to 12 for a bundled icon. */
    public int iconType;
    public int embedType;
    public String embedPath;
    public String localPath;
    public String videoLocalPath;
    public String mediaId;
    public String videoMediaId;
    public String subtitleUrl;
    public int fileStatus;
    public String linkLocation;
    public int blankId;
    public float x;
    public float y;
    public float width;
    public float height;
    /** The video's poster size, as fractions of the page. */
    public float widthRatio;
    public float heightRatio;
    public MediaControlState state;
}
