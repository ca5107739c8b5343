package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** The purchases of one period goods, listed together; groups order newest first. */
public class GroupedBuyRecords implements Serializable, Comparable<GroupedBuyRecords> {

    public ArrayList<BuyRecord> records;
    /** The time of the group's first purchase, in seconds. */
    public long startTime;

    public GroupedBuyRecords(ArrayList<BuyRecord> records, long startTime) {
        this.records = records;
        this.startTime = startTime;
    }

    @Override
    public int compareTo(GroupedBuyRecords other) {
        return Long.compare(other.startTime, startTime);
    }
}
