/*
 * Changes a training task's end time. It checks the time range locally, then sends only the end
 * time to the repository and reports the result on the main thread. On success it posts a
 * PublishTaskEvent on EventBus2 so listeners can react to the change.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.event.PublishTaskEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.TaskStatusRepository;

public class TrainTaskEditViewModel extends BaseViewModel<TaskStatusRepository> {

    public TrainTaskEditViewModel(@NonNull Application application) {
        super(application);
        this.model = new TaskStatusRepository(application);
    }

    /**
     * startTime is used only for the range check and is never sent to the repository.
     */
    public void editTask(String taskId, long startTime, long endTime) {
        // Equal times pass. For example, start 1000 and end 1000 go on to the request, while start
        // 2000 and end 1000 stop here with a message; no loading view and no request follow.
        if (startTime > endTime) {
            showMessage(UiUtils.getStringById(R.string.leat_start_end_time_error));
            return;
        }
        showLoading();
        model.editAssignmentEndTime(taskId, endTime).compose(RxSchedulers.ioToMainThread()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String s, int status) {
                // Loading is cleared before the success message, the event and the
                // refresh-finished signal, in that order.
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.comm_edit_success));
                EventBus2.getDefault().post(new PublishTaskEvent());
                onRefreshFinished();
            }

            @Override
            protected void onError(String errMsg, int errorCode, int status) {
                super.onError(errMsg, errorCode, status);
                // On failure no event is posted, so listeners see no change.
                showEmpty();
                showMessage(errMsg);
            }
        });
    }
}
