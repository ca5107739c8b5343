package com.bravano.vvportal.multimedia.model;

/**
 * One entry of a media book's catalogue: a folder (type 1) or a lesson file (type 2) at its place
 * in the tree. The parser builds the entries in the order it meets them; viewer.db keeps them in
 * the category table, and the lesson lists indent each row by its level.
 */
public class MediaControlState {

    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_FILE = 2;

    public int bookId;
    public int parentId;
    /** The folder's id; -1 for a file entry. */
    public int categoryId;
    public String name;
    public int level;
    /** Place in the catalogue, counting folders and files together. */
    public int index;
    public int type;
    /** The lesson of a file entry; -1 for a folder. */
    public int fileId;
    /** Number of lesson files up to and including this entry. */
    public int serial;
    /** The lesson of a file entry as parsed; null for folders and for entries read back. */
    public MediaItem item;
    /** Whether a folder row shows its children. */
    public boolean expanded;

    public MediaControlState(int bookId, int parentId, int categoryId, String name, int level,
                             int index, int type, int fileId, int serial, MediaItem item) {
        this(bookId, parentId, categoryId, name, level, index, type, fileId, serial, item, false);
    }

    public MediaControlState(int bookId, int parentId, int categoryId, String name, int level,
                             int index, int type, int fileId, int serial, MediaItem item,
                             boolean expanded) {
        this.bookId = bookId;
        this.parentId = parentId;
        this.categoryId = categoryId;
        this.name = name;
        this.level = level;
        this.index = index;
        this.type = type;
        this.fileId = fileId;
        this.serial = serial;
        this.item = item;
        this.expanded = expanded;
    }
}
