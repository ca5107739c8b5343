/*
 * Holds one side-bar page of a course as a plain record: its course and template ids, name, order,
 * display and type values, and its content. The constructor sets all of them, and they stay public
 * to change afterwards.
 */
package com.bravano.vvportal.course;

/** One page of a course's side bar (course_temple_*), shown beside its lessons. */
public class CourseTemplate {

    public int courseId;
    public int templateId;
    public String name;
    public int order;
    public int display;
    public int type;
    public String content;

    public CourseTemplate(int courseId, int templateId, String name, int order, int display,
                          int type, String content) {
        this.courseId = courseId;
        this.templateId = templateId;
        this.name = name;
        this.order = order;
        this.display = display;
        this.type = type;
        this.content = content;
    }
}
