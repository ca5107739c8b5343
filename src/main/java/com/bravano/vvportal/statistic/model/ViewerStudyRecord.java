package com.bravano.vvportal.statistic.model;

/** A row of viewerStudy: time spent reading a book, kept under a timer id. */
public class ViewerStudyRecord extends TimerStudyRecord {

    public ViewerStudyRecord(String openAppId, int userId, long actionTime,
                             String targetCompanyId, String targetId, String targetTypeId,
                             String bookViewSerialNo, String til, String fat, String lat,
                             String timerId) {
        super(openAppId, userId, actionTime, targetCompanyId, targetId, targetTypeId,
                bookViewSerialNo, til, fat, lat, timerId);
    }
}
