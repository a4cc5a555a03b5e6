/*
 * Loads one assignment's per-student detail for a chosen tab, and runs two teacher actions,
 * reminding students and finishing the assignment, through AssignmentTestRepository. Each request
 * runs through RxSchedulers.applySchedulers and a BaseObserver tied to the shared disposables.
 * Results return through the base-class helpers showList, showError, showLoading, showEmpty and
 * showMessage. Finishing also posts an AssignmentUpdateEvent on EventBus2, so its subscribers are
 * notified.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.data.repository.AssignmentTestRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.event.AssignmentUpdateEvent;

public class AssignmentTestDetailViewModel extends BaseListLoadViewModel<AssignmentTestDetailInfo, AssignmentTestRepository> {

    private MutableLiveData<LoadEvent> stateLiveData = new MutableLiveData<>();

    public AssignmentTestDetailViewModel(@NonNull Application application) {
        super(application);
        // Every request below goes through this repository, held in the inherited model field.
        model = new AssignmentTestRepository(application);
    }

    /**
     * type is turned into the request state: 0 becomes 1, 1 becomes 2, and any other value stays
     * 0. So type 2 sends state 0 and later reads noSubmitList. No loading state is shown for this
     * call.
     */
    public void loadDetailList(final AssignmentTestInfo.Exercises info, final int type, final int page) {
        int state = 0;
        if (type == 0) {
            state = 1;
        } else if (type == 1) {
            state = 2;
        }
        model.getTestDetail(info, state).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<AssignmentTestDetailInfo>(disposables) {
                    @Override
                    protected void onSuccess(AssignmentTestDetailInfo data, int code) {
                        // The same type picks which list of the response is shown. A null response
                        // passes a null list to showList. page is handed on unchanged to showList
                        // and showError.
                        if (type == 0) {
                            showList(data, data != null ? data.toMarkingList : null, page);
                        } else if (type == 1) {
                            showList(data, data != null ? data.markedList : null, page);
                        } else {
                            showList(data, data != null ? data.noSubmitList : null, page);
                        }
                    }

                    @Override
                    protected void onError(String msg, int code, int type) {
                        super.onError(msg, code, type);
                        showError(msg, code, page);
                    }
                });
    }

    /**
     * Loading is cleared with showEmpty on both outcomes. On success a fixed remind-success string
     * is shown and the returned data is ignored.
     */
    public void remindStudents(final AssignmentTestInfo.Exercises info) {
        showLoading();
        model.resetStudentTime(info).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.tst_assignment_test_detail_remind_success));
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showMessage(msg);
                showEmpty();
            }
        });
    }

    /**
     * Goes through getStudentSubmitResults. On success it posts AssignmentUpdateEvent(false, true,
     * true) and then calls onRefreshFinished. On error it shows only the server message and posts
     * no event.
     */
    public void finishAssignment(final AssignmentTestInfo.Exercises info) {
        showLoading();
        model.getStudentSubmitResults(info).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                EventBus2.getInstance().post(new AssignmentUpdateEvent(false, true, true));
                onRefreshFinished();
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
