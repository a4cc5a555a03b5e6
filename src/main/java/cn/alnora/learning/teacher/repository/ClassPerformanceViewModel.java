/*
 * Exposes one read call that fetches the per-student performance list for a class course. It does
 * this by handing the id straight to the TeacherApi service obtained from repositoryManager.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;

import io.reactivex.Observable;

import java.util.List;

public class ClassPerformanceViewModel extends BaseModel {

    public ClassPerformanceViewModel(Application application) {
        super(application);
    }

    public Observable<List<ClassPerformanceItemBean>> getClassPerformance(String classCourseId) {
        return repositoryManager.obtainService(TeacherApi.class).getScoreList(classCourseId);
    }
}
