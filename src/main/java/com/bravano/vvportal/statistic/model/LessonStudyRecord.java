/*
 * Holds one lessonStudy row, with TimerStudyRecord keeping the shared timer columns and this class
 * adding the type and id of the lesson content and of its sub-content.
 */
package com.bravano.vvportal.statistic.model;

/** A row of lessonStudy: time spent on a lesson's content, kept under a timer id. */
public class LessonStudyRecord extends TimerStudyRecord {

    public String contentType;
    public String contentId;
    public String subContentType;
    public String subContentId;

    public LessonStudyRecord(String openAppId, int userId, long actionTime,
                             String targetCompanyId, String targetId, String targetTypeId,
                             String bookViewSerialNo, String til, String fat, String lat,
                             String contentType, String contentId, String subContentType,
                             String subContentId, String timerId) {
        // The parent takes timerId last, so the four content values, which come before timerId in
        // this constructor's parameters, are set here instead.
        super(openAppId, userId, actionTime, targetCompanyId, targetId, targetTypeId,
                bookViewSerialNo, til, fat, lat, timerId);
        this.contentType = contentType;
        this.contentId = contentId;
        this.subContentType = subContentType;
        this.subContentId = subContentId;
    }
}
