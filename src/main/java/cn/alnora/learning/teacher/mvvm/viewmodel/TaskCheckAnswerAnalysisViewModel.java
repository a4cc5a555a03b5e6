/*
 * Loads a task's tutorial performance and hands it to showList under the caller's request flag.
 * The second argument is its unitPerformances list, or null when no data arrives. Errors go only
 * to showError, and no message is shown.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.TutorialsViewModel;

public class TaskCheckAnswerAnalysisViewModel extends BaseListLoadViewModel<TutorialsPerformance, TutorialsViewModel> {

    public TaskCheckAnswerAnalysisViewModel(Application application) {
        super(application);
        model = new TutorialsViewModel(application);
    }

    public void loadAnalysis(int requestFlag, String taskId) {
        model.getTutorialsPerformance(taskId)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<TutorialsPerformance>(disposables) {
            @Override
            protected void onSuccess(TutorialsPerformance data, int code) {
                // A null response passes null for both arguments instead of failing on the field
                // read.
                showList(data, data == null ? null : data.unitPerformances, requestFlag);
            }

            @Override
            protected void onError(String errorMsg, int code, int errorType) {
                super.onError(errorMsg, code, errorType);
                showError(errorMsg, code, requestFlag);
            }
        });
    }


}
