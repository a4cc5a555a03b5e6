/*
 * Runs three reset operations for an assignment through AssignmentTestBatchRepository: one for a
 * single user's attempt, one for the end time of a list of users, and one for a redo across users
 * and student groups. Each shows a loading state and clears it on both outcomes. Each shows the
 * shared operation-success string or the server message, and calls onRefreshFinished on success.
 * Only resetAttempt also posts an AssignmentUpdateEvent on EventBus2.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.data.repository.AssignmentTestBatchRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.event.AssignmentUpdateEvent;

import java.util.List;

public class AssignmentTestResetViewModel extends BaseLoadViewModel<AssignmentTestInfo, AssignmentTestBatchRepository> {

    public AssignmentTestResetViewModel(@NonNull Application application) {
        super(application);
        model = new AssignmentTestBatchRepository(application);
    }

    /**
     * Sends the homeworkId and classId from info, plus userId and groupId, to setEvaluationTime.
     * On success it posts AssignmentUpdateEvent(false, true, false) before onRefreshFinished.
     */
    public void resetAttempt(final AssignmentTestInfo.Exercises info, long userId, long groupId) {
        showLoading();
        model.setEvaluationTime(info.homeworkId, info.classId, userId, groupId).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.comm_operation_success));
                EventBus2.getInstance().post(new AssignmentUpdateEvent(false, true, false));
                onRefreshFinished();
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showEmpty();
                showMessage(msg);
            }
        });
    }

    /**
     * userIds is passed to resetEndTimeForUsers as given. No update event is posted, so
     * onRefreshFinished is the only success signal.
     */
    public void resetStudents(final AssignmentTestInfo.Exercises info, final long groupId, final List<Long> userIds) {
        showLoading();
        model.resetEndTimeForUsers(info.homeworkId, info.classId, groupId, userIds).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.comm_operation_success));
                onRefreshFinished();
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showEmpty();
                showMessage(msg);
            }
        });
    }
    /**
     * Sends studentGroupIds alongside userIds to redoForUsersAndGroups. Success and error are
     * handled as in resetStudents, with no update event.
     */
    public void resetStudentGroups(final AssignmentTestInfo.Exercises info, final long groupId, final List<Long> userIds,  List<Long> studentGroupIds) {
        showLoading();
        model.redoForUsersAndGroups(info.homeworkId, info.classId, groupId, userIds,studentGroupIds).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int code) {
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.comm_operation_success));
                onRefreshFinished();
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showEmpty();
                showMessage(msg);
            }
        });
    }
}
