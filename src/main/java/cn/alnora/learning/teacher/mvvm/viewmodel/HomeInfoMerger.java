/*
 * Combines two TeacherHomeInfoBean results as an RxJava BiFunction: it passes both beans to
 * LearningTeacherViewModel.mergeHomeInfo and returns the first bean as the combined result.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.jgy.TeacherHomeInfoBean;

import io.reactivex.functions.BiFunction;

public final class HomeInfoMerger implements BiFunction {
    /**
     * Stateless shared instance; the private constructor keeps it the only one.
     */
    public static final HomeInfoMerger INSTANCE = new HomeInfoMerger();
    private HomeInfoMerger(){}

    @Override
    public final Object apply(Object jgy, Object jgyToken) throws Exception {
        TeacherHomeInfoBean bean = (TeacherHomeInfoBean) jgy;
        LearningTeacherViewModel.mergeHomeInfo(bean, (TeacherHomeInfoBean) jgyToken);
        return bean;
    }
}
