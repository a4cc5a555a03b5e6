/*
 * Loads one student's answers within one unit of a course and shows the unit's task performances
 * as a list. The response is kept whole as page data, while the items come from
 * unitTaskPerformance.children. Errors go to showError with the caller's mode.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.mvvm.model.entity.TutorialsUnitPerformance;
import cn.alnora.learning.teacher.repository.TutorialsViewModel;

/**
 * 某个学生在一个单元中各任务的作答情况。
 */
public class TaskStuUnitAnswerAnalysisDetailViewModel extends BaseListLoadViewModel<TutorialsUnitPerformance, TutorialsViewModel> {

    public TaskStuUnitAnswerAnalysisDetailViewModel(Application application) {
        super(application);
        model = new TutorialsViewModel(application);
    }

    public void loadDetail(int mode, String courseId, String studentId, String unitId) {
        model.getTutorialsUnitPerformanceByClass(courseId, studentId, unitId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TutorialsUnitPerformance>(disposables) {
                    @Override
                    protected void onSuccess(TutorialsUnitPerformance data, int code) {
                        // The checks run left to right, so children is read only when both the
                        // response and unitTaskPerformance exist; otherwise the items are null.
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
