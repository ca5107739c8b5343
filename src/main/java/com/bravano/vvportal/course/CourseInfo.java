package com.bravano.vvportal.course;

/** A course group and whether the member has joined it, as the server reports it. */
public class CourseInfo {

    public int resultCode;
    /** isJoin */
    public int joinState;
    public int errorCode;
    public int groupId;
    public int companyId;
    /** Number of members. */
    public int total;
    public String groupName;
    public String groupComment;
    /** The name of the group's creator. */
    public String orgUserName;
}
