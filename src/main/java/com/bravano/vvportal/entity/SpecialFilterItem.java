package com.bravano.vvportal.entity;

import java.io.Serializable;

/** An entry of a special's date filter: a year (type 1) or a month. */
public class SpecialFilterItem implements Serializable {

    public int type;
    /** The year the entry stands for, and for a month entry its month, zero-based as MediaItem.month. */
    public int year;
    public int month;
}
