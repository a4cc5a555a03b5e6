/*
 * Loads the student-choice detail for one exercise through ChooseStudentRepository and passes the
 * outcome to the inherited showData or showError, tagged with the caller's index. The repository
 * is created in the constructor, so loadStudentDetail can be called any time after construction.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.test.teacher.data.repository.ChooseStudentRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.ChooseStudentDetail;

public class ChooseStudentViewModel extends BaseLoadViewModel<ChooseStudentDetail, ChooseStudentRepository> {
    public ChooseStudentViewModel(@NonNull Application application) {
        super(application);
        model = new ChooseStudentRepository(application);
    }

    public void loadStudentDetail(AssignmentTestInfo.Exercises exercises, final int index) {
        // RxSchedulers.applySchedulers picks the threads for the request, and the inherited
        // disposables container is handed to BaseObserver along with the subscription.
        model.getChooseStudents(exercises).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ChooseStudentDetail>(disposables) {
                    @Override
                    protected void onSuccess(ChooseStudentDetail data, int i) {
                        // The index given to loadStudentDetail is passed on, not the observer's
                        // own int argument.
                        showData(data, index);
                    }

                    @Override
                    protected void onError(String s, int i, int stateCode) {
                        super.onError(s, i, stateCode);
                        // The base onError runs first; then the error reaches the view with the
                        // caller's index.
                        showError(s, i, index);
                    }
                });
    }
}
