package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.CommonCourseBean;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

/**
 * Zip combiner. It passes the course bean, map and courseId to
 * CourseHomeDescViewModel.access$3600, then emits the same bean.
 */
public final  class CourseStudyNumMerger implements BiFunction {
    private final String courseId;

    public CourseStudyNumMerger(String courseId ) {
        this.courseId = courseId;
    }
    @Override
    public final Object apply(Object cBean, Object numBeanMap) throws Exception {
                String id=courseId;
                CommonCourseBean bean=(CommonCourseBean) cBean;
                CourseHomeDescViewModel.access$3600(id,bean, (HashMap) numBeanMap);
        return bean;
    }
}
