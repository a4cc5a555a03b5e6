/*
 * Exposes one read call that fetches the score distribution for a term. The termId is handed to
 * the TeacherApi service unchanged.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreSpreadDeatil;

import io.reactivex.Observable;

public class ScoreSpreadViewModel2 extends BaseModel {

    public ScoreSpreadViewModel2(Application application) {
        super(application);
    }

    /**
     * Returns the service's ScoreSpreadDeatil Observable directly.
     */
    public Observable<ScoreSpreadDeatil> getScoreSpreadDetail(String termId) {
        return repositoryManager.obtainService(TeacherApi.class).getScoreDistributionByClass(termId);
    }
}
