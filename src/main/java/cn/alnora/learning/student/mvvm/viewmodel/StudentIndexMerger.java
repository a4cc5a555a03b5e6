/*
 * Acts as the combiner for an RxJava pairing of a student index result with an assignments result.
 * It hands both, plus the index fixed at construction, to
 * LearningStudentViewModel.mergeAssignments and emits the same index result object downstream.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.learning.student.entity.GetAssignmentByStudentAndOptionResult;
import cn.alnora.learning.student.entity.GetStudentIndexInfoResult;

import io.reactivex.functions.BiFunction;

/**
 * 内容    合并首页信息与作业结果
 */

public final class StudentIndexMerger implements BiFunction {

    private final int index;

    public StudentIndexMerger(int index) {
        this.index = index;
    }

    @Override
    public final Object apply(Object p1, Object p2) throws Exception {
        int index = this.index;
        // Argument order matters: the first must be the index result and the second the
        // assignments result, or the casts throw.
        GetStudentIndexInfoResult targetResult = (GetStudentIndexInfoResult) p1;
        GetAssignmentByStudentAndOptionResult mergeResult = (GetAssignmentByStudentAndOptionResult) p2;
        LearningStudentViewModel.mergeAssignments(index, targetResult, mergeResult);
        return targetResult;
    }
}
