/*
 * Acts as the combiner for an RxJava pairing of a student index result with a class-activities
 * result. Both are passed, with the index fixed at construction, to
 * LearningStudentViewModel.mergeClassActivities, and the index result itself is emitted onward.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.learning.student.entity.GetMyClassActivitiesResult;
import cn.alnora.learning.student.entity.GetStudentIndexInfoResult;

import io.reactivex.functions.BiFunction;

/***
 * 内容 我的班级活动
 */
public final class ClassActivityMerger implements BiFunction {
    private final int index;

    public ClassActivityMerger(int index) {
        this.index = index;
    }

    @Override
    public final Object apply(Object p1, Object p2) throws Exception {
        int index = this.index;
        GetStudentIndexInfoResult target = (GetStudentIndexInfoResult) p1;
        GetMyClassActivitiesResult result = (GetMyClassActivitiesResult) p2;
        LearningStudentViewModel.mergeClassActivities(index, target, result);
        return target;
    }
}
