/*
 * Saves or starts an assignment through AssignmentTestEditRepository.editHomework and reports the
 * outcome. On success it shows a message chosen by ctrlType and type, posts an
 * AssignmentUpdateEvent on EventBus2, and calls onRefreshFinished. On error code 20010 it shows a
 * dialog on the top activity, and only the dialog's confirm button triggers that same event and
 * finish call. Any other error shows the server message.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.data.repository.AssignmentTestEditRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestEditParams;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.event.AssignmentUpdateEvent;

public class AssignmentTestEditViewModel extends BaseLoadViewModel<AssignmentTestInfo, AssignmentTestEditRepository> {

    private MutableLiveData<LoadEvent> stateLiveData = new MutableLiveData<>();

    public AssignmentTestEditViewModel(@NonNull Application application) {
        super(application);
        model = new AssignmentTestEditRepository(application);
    }

    public void saveAssignment(final AssignmentTestEditParams params) {
        showLoading();
        model.editHomework(params).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                // ctrlType 1 shows the saved message. Otherwise type 2 shows the start-test
                // message, and any other type shows the start-homework message.
                if (params.ctrlType == 1) {
                    showMessage(UiUtils.getStringById(R.string.tst_assignment_test_edit_save_success));
                } else {
                    showMessage(UiUtils.getStringById(params.type == 2 ? R.string.tst_assignment_test_edit_start_test_success : R.string.tst_assignment_test_edit_start_homework_success));
                }
                EventBus2.getInstance().post(new AssignmentUpdateEvent(true, true, false));
                onRefreshFinished();
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showEmpty();
                // The dialog is built on whichever activity ActivityTracker reports at the top
                // when the error arrives, with disableCancel applied. Its confirm listener posts
                // the update event and calls onRefreshFinished, so neither happens until the user
                // confirms.
                if (code == 20010) {
                    Activity ac = ActivityTracker.getInstance().getTopActivity();
                    new CommonAlertDialog(ac).setBoldContent(msg).disableCancel().setConfirmListener(v -> {
                        EventBus2.getInstance().post(new AssignmentUpdateEvent(true, true, false));
                        onRefreshFinished();
                    }).show();
                } else {
                    showMessage(msg);
                }
            }
        });
    }
}
