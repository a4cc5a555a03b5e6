/*
 * Reads a class's term data with two independent calls: all year terms of the class as a list, and
 * a TermResultStatus from TeacherApi.getScoreCalculateStatus. Neither depends on the other, so
 * they can be issued in any order.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassYearTerm;
import cn.alnora.learning.teacher.mvvm.model.entity.TermResultStatus;

import io.reactivex.Observable;

import java.util.List;

/**
 * 学期仓库
 */
public class TermRepository extends BaseModel {

    public TermRepository(Application application) {
        super(application);
    }

    public Observable<List<ClassYearTerm>> getClassYearTerms(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getAllTermByClass(classId);
    }

    public Observable<TermResultStatus> getTermResultStatus(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getScoreCalculateStatus(classId);
    }
}
