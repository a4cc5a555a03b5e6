/*
 * Loads the number of pending tasks for one class through TaskCountRepository and passes it to the
 * view as the screen's data. A successful response with a null count is turned into an error with
 * a fixed message and code 500, so the view never receives a null Integer.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.TaskCountRepository;

public class ClassTotalTaskViewModel extends BaseLoadViewModel<Integer, TaskCountRepository> {
    private static final String tag = ClassTotalTaskViewModel.class.getSimpleName();

    public ClassTotalTaskViewModel(Application application) {
        super(application);
        model = new TaskCountRepository(application);
    }

    public void loadTotalTask(final int state, String classId){
        model.getPendingCount(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<Integer>(disposables) {

                    @Override
                    protected void onSuccess(Integer data, int code) {
                        if (data==null){
                            showError(UiUtils.getString(R.string.leat_check_term_info_error),500,state);
                        }else {
                            showData(data,state);
                        }
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        // Each failure does three things in this order: it clears the view, marks
                        // the load for this state as failed, and raises the text as a message.
                        showEmpty();
                        showError(error,code,state);
                        showMessage(error);
                    }

                });
    }
}
