/*
 * Wraps TeacherApi.checkClassTerm for a class and returns its Integer result; it makes the same
 * call as PendingCountRepository.getPendingCount and TeacherHomeRepository.getPendingCount.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

/**
 * 任务数量 Repository
 */
public class TaskCountRepository extends BaseModel {

    public TaskCountRepository(Application application) {
        super(application);
    }

    public Observable<Integer> getPendingCount(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).checkClassTerm(classId);
    }
}
