package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.course.entity.GetHomeCourseResult;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

/**
 * Holds no state, so one shared instance serves every zip. Hands the result and map to
 * CourseHomeViewModel.access$3600, then emits the result.
 */
public final  class HomeCourseStudyNumMerger implements BiFunction {

    public final static HomeCourseStudyNumMerger INSTANCE=new HomeCourseStudyNumMerger();

    private HomeCourseStudyNumMerger() {
    }

    @Override
    public final Object apply(Object hBean, Object numBeanMap) throws Exception {
        GetHomeCourseResult homeCourseResult=(GetHomeCourseResult) hBean;
        CourseHomeViewModel.access$3600(homeCourseResult, (HashMap) numBeanMap);
        return homeCourseResult;
    }
}
