/*
 * Acts as the combiner for an RxJava pairing of a personal training list with the user's tag
 * permissions. Both go to StudentMyTrainViewModel.applyTrainPermission, and the training list
 * object is emitted onward. It holds no state, so one instance is shared through INSTANCE.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;

import io.reactivex.functions.BiFunction;

/**
 * 内容   个人训练列表 权限
 */
public final class TrainPermissionMerger implements BiFunction {

    public static final TrainPermissionMerger INSTANCE = new TrainPermissionMerger();

    private TrainPermissionMerger() {
    }

    @Override
    public final Object apply(Object p1, Object p2) throws Exception {
        GetMyselfLearningExciseResult target = (GetMyselfLearningExciseResult) p1;
        UserTagPermission result = (UserTagPermission) p2;
        StudentMyTrainViewModel.applyTrainPermission(target, result);
        return target;
    }
}
