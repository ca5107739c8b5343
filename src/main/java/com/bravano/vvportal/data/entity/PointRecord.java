package com.bravano.vvportal.data.entity;

/** The points a user has from an assignment. */
public class PointRecord {

    public int userId;
    public int point;
    public int assignmentId;

    public PointRecord(int userId, int point, int assignmentId) {
        this.userId = userId;
        this.point = point;
        this.assignmentId = assignmentId;
    }
}
