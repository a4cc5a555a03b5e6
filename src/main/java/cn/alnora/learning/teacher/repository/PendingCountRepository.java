/*
 * Returns the Integer that TeacherApi.checkClassTerm yields for a class; TaskCountRepository and
 * TeacherHomeRepository make this same call with the same argument, so all three wrap one request.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

/**
 * 待处理数量 Repository
 */
public class PendingCountRepository extends BaseModel {

    public PendingCountRepository(Application application) {
        super(application);
    }

    public Observable<Integer> getPendingCount(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).checkClassTerm(classId);
    }
}
