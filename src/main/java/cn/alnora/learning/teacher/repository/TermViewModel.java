/*
 * Exposes one read call that returns a school's term list as CurrentTermInfo.Term items. It
 * forwards the school id to the TeacherApi service unchanged.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;

import io.reactivex.Observable;

import java.util.List;

public class TermViewModel extends BaseModel {

    public TermViewModel(Application application) {
        super(application);
    }

    /**
     * Returns the Term list from getHistoryTermByClass without filtering.
     */
    public Observable<List<CurrentTermInfo.Term>> getCurrentTermList(String schoolId) {
        return repositoryManager.obtainService(TeacherApi.class)
                .getHistoryTermByClass(schoolId);
    }
}
