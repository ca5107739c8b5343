package com.bravano.vvportal.entity;

/** A series of books. */
public class SeriesInfo extends BookInfo2 {
}
