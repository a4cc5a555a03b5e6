/*
 * Shows a class's current term and archives it, both through ArchiveRepository. loadCurrentTerm
 * fetches CurrentTermInfo and reports it, or its error, with the state the caller passed.
 * archiveTerm shows a loading state and asks the server to archive the class course. On success it
 * shows a confirmation, posts ArchiveTermEvent for other screens and calls onRefreshFinished; on
 * failure it clears the loading state and shows the server's message.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.ArchiveRepository;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.event.ArchiveTermEvent;

public class CurrentTermViewModel extends BaseLoadViewModel<CurrentTermInfo, ArchiveRepository> {

    public CurrentTermViewModel(@NonNull Application application) {
        super(application);
        model = new ArchiveRepository(application);
    }

    /**
     * No loading state is opened here, yet both callbacks call showEmpty before reporting, so any
     * leftover loading view is cleared.
     */
    public void loadCurrentTerm(int state, String classId) {
        model.getCurrentTermInfo(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<CurrentTermInfo>(disposables) {

                    @Override
                    protected void onSuccess(CurrentTermInfo bean, int code) {
                        showEmpty();
                        showData(bean, state);
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        showEmpty();
                        // A failure is shown both as the screen's error state for this load and as
                        // a message.
                        showError(error, code, state);
                        showMessage(error);
                    }
                });
    }

    public void archiveTerm(String classId) {
        showLoading();

        model.archiveClassCourse(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        showEmpty();
                        showMessage(UiUtils.getString(R.string.leat_archive_success));
                        // The event carries no data; it only signals that an archive has finished.
                        EventBus2.getDefault().post(new ArchiveTermEvent());
                        onRefreshFinished();
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        showMessage(msg);
                    }
                });

    }
}
