/*
 * Loads the whole class's answers within one unit of a course, with no student id, and shows the
 * unit's task performances as a list. The response is the page data and
 * unitTaskPerformance.children supplies the items.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.mvvm.model.entity.TutorialsUnitPerformance;
import cn.alnora.learning.teacher.repository.TutorialsViewModel;

/**
 * 全班在一个单元中各任务的作答情况。
 */
public class TaskUnitAnswerAnalysisViewModel extends BaseListLoadViewModel<TutorialsUnitPerformance, TutorialsViewModel> {

    public TaskUnitAnswerAnalysisViewModel(Application application) {
        super(application);
        model = new TutorialsViewModel(application);
    }

    public void loadAnalysis(int mode, String courseId, String unitId) {
        model.getTutorialsUnitPerformance(courseId, unitId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TutorialsUnitPerformance>(disposables) {
                    @Override
                    protected void onSuccess(TutorialsUnitPerformance data, int code) {
                        // A null response or a missing unitTaskPerformance yields null items
                        // rather than an empty list.
                        showList(data, data == null || data.unitTaskPerformance == null ? null : data.unitTaskPerformance.children, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }
}
