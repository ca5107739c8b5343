package com.bravano.vvportal.baby.model;

/**
 * One growth record of a baby: weight, height and head circumference at a time. Records order
 * newest first.
 */
public class BabyProfile implements Comparable<BabyProfile> {

    public int id;
    public int userId;
    public double weight;
    public double height;
    public double headCircumference;
    public long createTime;

    public BabyProfile(int id, int userId, double weight, double height, double headCircumference, long createTime) {
        this.id = id;
        this.userId = userId;
        this.weight = weight;
        this.height = height;
        this.headCircumference = headCircumference;
        this.createTime = createTime;
    }

    @Override
    public int compareTo(BabyProfile other) {
        return Long.compare(other.createTime, createTime);
    }
}
