/*
 * Loads a term's per-class performance list for display and exports a given list to an .xls file.
 * Loading goes through the repository and the base class's list helpers. Export builds the file
 * inside an Observable and reports the outcome through exportResult, with showLoading and
 * showEmpty around the work.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.exception.ChecksumException;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.export.PerformanceExcel;
import cn.alnora.learning.teacher.repository.ClassPerformanceViewModel;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SchoolReportViewModel extends BaseListLoadViewModel<List<ClassPerformanceItemBean>, ClassPerformanceViewModel> {

    private static final String TAG = "SchoolReportViewModel";

    public SchoolReportViewModel(Application application) {
        super(application);
        model = new ClassPerformanceViewModel(application);
    }

    /**
     * Carries the export outcome: code 2 with the file path on success, code 1 with the error
     * message on failure.
     */
    private MutableLiveData<LoadEvent> exportResult = new MutableLiveData<>();

    public MutableLiveData<LoadEvent> getExportResult() {
        return exportResult;
    }

    public void loadSchoolReport(int requestFlag, String termId) {
        model.getClassPerformance(termId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<ClassPerformanceItemBean>>(disposables) {
                    @Override
                    protected void onSuccess(List<ClassPerformanceItemBean> data, int code) {
                        showList(data, data, requestFlag);
                    }

                    @Override
                    protected void onError(String errorMsg, int code, int errorType) {
                        super.onError(errorMsg, code, errorType);
                        // On failure the view is set empty before the message and the error are
                        // shown.
                        showEmpty();
                        showMessage(errorMsg);
                        showError(errorMsg, code, requestFlag);
                    }
                });
    }

    /**
     * data is the list to write, and className becomes the file name prefix.
     */
    public void exportExcel(List<ClassPerformanceItemBean> data, String className) {
        showLoading();
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String time = DateUtils.formatDate(new Date(), "");
            // For a className of "Class3A" the file is named "Class3A_" followed by the formatted
            // time, and it lands in the storage directory with an .xls suffix.
            String fileName = className + "_" + time;
            String path = FileUtils.getStorageDir() + File.separator + fileName + ".xls";
            String[] headers = {
                    UiUtils.getStringById(R.string.leat_export_excel_name),
                    UiUtils.getStringById(R.string.leat_export_excel_code),
                    UiUtils.getStringById(R.string.leat_export_excel_score),
            };
            // The sheet and header row are written first, then the student rows go to the same
            // path. A false result from the row writer throws, and Observable.create routes that
            // to onError instead of emitting the path.
            PerformanceExcel.writeExcel(path, "ScoreExcel", headers);
            if (!PerformanceExcel.writeStudentScores(data, path)) {
                throw new ChecksumException(" export error ", 1001);
            }
            emitter.onNext(path);
            
        }).compose(RxSchedulers.applySchedulers()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                // showEmpty ends the loading state begun by showLoading before the result is
                // posted.
                showEmpty();
                exportResult.setValue(new LoadEvent<>(2, s));
            }

            @Override
            public void onError(Throwable e) {
                showEmpty();
                exportResult.setValue(new LoadEvent<>(1, e.getMessage()));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
