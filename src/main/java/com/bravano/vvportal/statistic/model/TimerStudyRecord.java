package com.bravano.vvportal.statistic.model;

/**
 * A row of a study timer table (viewerStudy, lessonStudy). Every column but user_id and
 * action_time is TEXT; til, fat and lat are the studied span and the first and last times.
 */
public abstract class TimerStudyRecord {

    public String openAppId;
    public int userId;
    public long actionTime;
    public String targetCompanyId;
    public String targetId;
    public String targetTypeId;
    public String bookViewSerialNo;
    public String til;
    public String fat;
    public String lat;
    public String timerId;

    protected TimerStudyRecord(String openAppId, int userId, long actionTime,
                               String targetCompanyId, String targetId, String targetTypeId,
                               String bookViewSerialNo, String til, String fat, String lat,
                               String timerId) {
        this.openAppId = openAppId;
        this.userId = userId;
        this.actionTime = actionTime;
        this.targetCompanyId = targetCompanyId;
        this.targetId = targetId;
        this.targetTypeId = targetTypeId;
        this.bookViewSerialNo = bookViewSerialNo;
        this.til = til;
        this.fat = fat;
        this.lat = lat;
        this.timerId = timerId;
    }
}
