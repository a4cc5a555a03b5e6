package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

/**
 * Zip combiner. It copies the study and published counts of courseId from the map onto the course
 * bean, then emits the same bean.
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
                HashMap<String, BigDataRecourseProBean.NumBean> map = (HashMap) numBeanMap;
                if (map != null && map.containsKey(id)) {
                    bean.studyNum = map.get(id).studyNum;
                    bean.publishedNum = map.get(id).publishedNum;
                }
        return bean;
    }
}
