package com.bravano.vvportal.course;

/** Posted when loading a course's content has ended, whether or not it was stored. */
public class CourseLoadedEvent {
}
