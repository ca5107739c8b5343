package com.bravano.vvportal.model;

import com.bravano.vvportal.entity.SeriesInfo;

import java.io.Serializable;

/** The series a detail request returned, with the request's status. */
public class SeriesResult implements Serializable {

    public SeriesInfo series;
    /** The book of the series shown first. */
    public int defaultId;
    public String name;
    public int status;
    /** 1 when the series is on the member's shelf. */
    public int inShelf;

    public SeriesResult(SeriesInfo series, int defaultId, String name, int status) {
        this.series = series;
        this.defaultId = defaultId;
        this.name = name;
        this.status = status;
    }
}
