/*
 * Wraps a single list of shared CommonCourseBean entries.
 */
package cn.alnora.course.entity;

import cn.alnora.commonsdk.entity.CommonCourseBean;

import java.util.List;

public class GetCoursesResult {
        public List<CommonCourseBean> list;
}
