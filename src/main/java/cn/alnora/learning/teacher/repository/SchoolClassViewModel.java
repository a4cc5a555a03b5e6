/*
 * Provides one read call that loads every class of a school. It passes a fixed endpoint URL and
 * the school id to the TeacherApi service obtained from repositoryManager.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.SchoolAllClassBean;

import io.reactivex.Observable;

public class SchoolClassViewModel extends BaseModel {
    public SchoolClassViewModel(Application application) {
        super(application);
    }

    /**
     * Returns a SchoolAllClassBean Observable; the schoolId is forwarded as given.
     */
    public Observable<SchoolAllClassBean> getAllClassesBySchool(String schoolId) {
        return repositoryManager.obtainService(TeacherApi.class).getAllClassListBySchool(
                "https://school.example/tm/class/getAllClassesBySchool", schoolId);
    }
}
