/*
 * Loads one class exercise score report and shows it through the base single-data loader for the
 * requested page. The repository result is converted in place by convertData before it reaches the
 * subscriber, and failures pass through the observer's own handling before showError.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.student.data.StudentRepository;
import cn.alnora.learning.student.entity.GetReportResult;

import io.reactivex.Observable;

/**
 * 内容    班级练习数据
 */
public class StudentReportViewModel extends BaseLoadViewModel<GetReportResult, StudentRepository> {

    public StudentReportViewModel(@NonNull Application application) {
        super(application);
        model = new StudentRepository(application);
    }

    public void loadReport(String classId, String paperId, int page) {
        model.fetchScoreReport(classId, paperId)
                .flatMap(getReportResult -> {
                    getReportResult.convertData();
                    return Observable.just(getReportResult);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetReportResult>(disposables) {
                    @Override
                    protected void onSuccess(GetReportResult data, int totalCount) {
                        showData(data, page);
                    }

                    @Override
                    protected void onError(String message, int errorCode, int resultCode) {
                        // super.onError runs before the page-specific error state is set.
                        super.onError(message, errorCode, resultCode);
                        showError(message, errorCode, page);
                    }
                });
    }
}
