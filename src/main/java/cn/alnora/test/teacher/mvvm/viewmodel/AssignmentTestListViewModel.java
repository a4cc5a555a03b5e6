/*
 * Loads filtered pages of assignments through AssignmentTestListRepository. Before closing an
 * assignment, it checks submission status and posts the raw result on statusLiveData. List results
 * go through showList and showError. The close check shows a loading state during its request.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.test.teacher.data.repository.AssignmentTestListRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestListGetParams;

public class AssignmentTestListViewModel extends BaseListLoadViewModel<AssignmentTestInfo, AssignmentTestListRepository> {

    private MutableLiveData<LoadEvent> statusLiveData = new MutableLiveData<>();

    public AssignmentTestListViewModel(@NonNull Application application) {
        super(application);
        model = new AssignmentTestListRepository(application);
    }

    public MutableLiveData<LoadEvent> getStatusLiveData() {
        return statusLiveData;
    }

    /**
     * page counts from zero here while pageNumber counts from one, so page 0 requests page 1. type
     * is not sent to the server; it only tags the showList and showError calls.
     */
    public void loadAssignments(final long page, final int pageSize, final int type, final long classId, final long tchId, final int status, final long curriculaId) {
        AssignmentTestListGetParams params = new AssignmentTestListGetParams();
        params.pageNumber = (int) page + 1;
        params.pageSize = pageSize;
        params.classId = classId;
        params.tchId = tchId;
        params.status = status;
        params.curriculaId = curriculaId;
        model.getTestList(params).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<AssignmentTestInfo>(disposables) {
            @Override
            protected void onSuccess(AssignmentTestInfo data, int code) {
                // The exercises list of the response is what gets shown. A null response passes a
                // null list.
                showList(data, data != null ? data.exercises : null, type);
            }

            @Override
            protected void onError(String msg, int code, int errorType) {
                super.onError(msg, code, errorType);
                showError(msg, code, type);
            }
        });
    }

    /**
     * info must be non-null, because its homeworkId and classId are read before the request. No
     * close request is made here. On success the returned string is posted as a state-2 event for
     * the observer to act on.
     */
    public void closeAssignment(final AssignmentTestInfo.Exercises info) {
        showLoading();
        model.getSubmitStatus(info.homeworkId, info.classId).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                statusLiveData.setValue(new LoadEvent(2, data));
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showMessage(msg);
                showEmpty();
            }
        });
    }
}
