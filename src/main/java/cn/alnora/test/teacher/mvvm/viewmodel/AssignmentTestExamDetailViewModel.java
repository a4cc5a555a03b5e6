/*
 * Loads one student's exam detail through AssignmentTestExamRepository.getStudentExamDetail and
 * passes it to showData, or passes the error to showError. No loading state is shown around this
 * request.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.test.teacher.data.repository.AssignmentTestExamRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestExamDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;

public class AssignmentTestExamDetailViewModel extends BaseLoadViewModel<AssignmentTestExamDetailInfo, AssignmentTestExamRepository> {

    private MutableLiveData<LoadEvent> examLiveData = new MutableLiveData<>();

    public AssignmentTestExamDetailViewModel(@NonNull Application application) {
        super(application);
        model = new AssignmentTestExamRepository(application);
    }

    /**
     * index is not sent to the repository. It only travels into showData or showError, so each
     * result or error carries the position the caller supplied.
     */
    public void loadExamDetail(AssignmentTestInfo.Exercises exercise, AssignmentTestDetailInfo.StuExam info, final int index) {
        model.getStudentExamDetail(exercise, info).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<AssignmentTestExamDetailInfo>(disposables) {
                    @Override
                    protected void onSuccess(AssignmentTestExamDetailInfo data, int code) {
                        showData(data, index);
                    }

                    @Override
                    protected void onError(String msg, int code, int type) {
                        super.onError(msg, code, type);
                        showError(msg, code, index);
                    }
                });
    }

}
