/*
 * Response that wraps the course list shown for self-directed learning.
 */
package cn.alnora.learning.student.entity;

import cn.alnora.commonsdk.entity.CommonCourseBean;

import java.util.List;

/**
 * 自主学习
 * 我的课程
 * 返回的集合类
 *
 */

public class GetMyselfLearningCourseResult {

   public List<CommonCourseBean> courseList;

}
