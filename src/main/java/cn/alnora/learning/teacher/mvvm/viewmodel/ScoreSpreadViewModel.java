/*
 * Loads a term's score distribution detail and passes it to showList under the caller's request
 * flag. The detail is the first argument and its lowest-student list the second. Errors are shown
 * as a message and through showError.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.ScoreSpreadViewModel2;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreSpreadDeatil;

public class ScoreSpreadViewModel extends BaseListLoadViewModel<ScoreSpreadDeatil, ScoreSpreadViewModel2> {

    public ScoreSpreadViewModel(Application application) {
        super(application);
        model = new ScoreSpreadViewModel2(application);
    }

    /**
     * termId is forwarded unchanged. requestFlag comes back through showList or showError so the
     * caller can match the response to its request.
     */
    public void loadScoreSpread(int requestFlag, String termId) {
        model.getScoreSpreadDetail(termId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ScoreSpreadDeatil>(disposables) {
            @Override
            protected void onSuccess(ScoreSpreadDeatil data, int code) {
                showList(data, data.lowestStudentList, requestFlag);
            }

            @Override
            protected void onError(String errorMsg, int code, int errorType) {
                super.onError(errorMsg, code, errorType);
                showMessage(errorMsg);
                showError(errorMsg, code, requestFlag);
            }
        });
    }

}
