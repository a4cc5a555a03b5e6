/*
 * Loads one student's performance in a course and shows it as a list of unit performances. The
 * whole TutorialsPerformance is kept as page data while unitPerformances supplies the items.
 * Errors go to showError with the caller's mode.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.TutorialsViewModel;

/**
 * 某个学生在一门课程中各单元的作答情况。
 */
public class TaskStuAnswerAnalysisDetailViewModel extends BaseListLoadViewModel<TutorialsPerformance, TutorialsViewModel> {

    public TaskStuAnswerAnalysisDetailViewModel(Application application) {
        super(application);
        model = new TutorialsViewModel(application);
    }

    public void loadStudentPerformance(int mode, String courseId, String studentId) {
        model.getTutorialsPerformanceByClass(courseId, studentId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TutorialsPerformance>(disposables) {
                    @Override
                    protected void onSuccess(TutorialsPerformance data, int code) {
                        // A null response passes null for both the data and the items; it is not
                        // replaced with an empty list.
                        showList(data, data == null ? null : data.unitPerformances, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }
}
