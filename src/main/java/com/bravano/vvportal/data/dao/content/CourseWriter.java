/*
 * Replaces a course's side bar pages in course_template: every stored row of the course is
 * deleted, then one row per given template is inserted under courseId.
 */
package com.bravano.vvportal.data.dao.content;

import android.content.ContentValues;

import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.data.db.pool.DbConnection2;

import java.util.List;

/** Stores the side bar pages of a course (course_template). */
public class CourseWriter {

    private CourseWriter() {
    }

    /** Replaces the course's pages with the given ones, stored under courseId. */
    public static void saveCourseTemplates(DbConnection2 db, int courseId,
                                           List<CourseTemplate> templates) {
        // Deleting first makes the call a full replacement, so pages absent from templates are
        // gone afterwards and an empty list leaves the course with none.
        db.delete("course_template", "course_id =?", new String[]{String.valueOf(courseId)});
        ContentValues values = new ContentValues();
        for (CourseTemplate template : templates) {
            // The one reused ContentValues is cleared so each insert carries only the current
            // template's columns.
            values.clear();
            values.put("course_id", courseId);
            values.put("template_id", template.templateId);
            values.put("template_name", template.name);
            values.put("template_order", template.order);
            values.put("template_display", template.display);
            values.put("template_type", template.type);
            values.put("template_content", template.content);
            db.insert("course_template", null, values);
        }
    }
}
