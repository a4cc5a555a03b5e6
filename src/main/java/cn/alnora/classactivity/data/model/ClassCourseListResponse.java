/*
 * Reply of the published class-course list call, wrapping ClassCourseItem entries.
 */
package cn.alnora.classactivity.data.model;

import java.io.Serializable;
import java.util.List;

public class ClassCourseListResponse implements Serializable {
    public List<ClassCourseItem> activityClassCourseList;
}
