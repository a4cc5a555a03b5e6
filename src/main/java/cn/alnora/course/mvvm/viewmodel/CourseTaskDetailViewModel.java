/*
 * Loads the study status of an assignment and sends likes for a grade, both through
 * CourseRepository. loadDetail converts the status result inside the chain. It then passes the
 * result or its error to showData or showError with the caller's type, so the view can tell which
 * load answered; toggleLike sends likeGrade or cancelLike.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.course.remote.CourseRepository;
import cn.alnora.course.entity.GetAssignmentStatusResult;
import cn.alnora.course.entity.LikeGradeResult;

import io.reactivex.Observable;

public class CourseTaskDetailViewModel extends BaseLoadViewModel<GetAssignmentStatusResult, CourseRepository> {

    public CourseTaskDetailViewModel(Application application) {
        super(application);
        model = new CourseRepository(application);
    }

    public void loadDetail(String assignmentKey, final int type) {
        model.getCourseAssignmentStudyStatus(assignmentKey).flatMap(statusResult -> {
            // convert runs before the scheduler transform, so the observer and the view receive
            // the converted result.
            statusResult.convert();
            return Observable.just(statusResult);
        }).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetAssignmentStatusResult>(disposables) {
            @Override
            protected void onSuccess(GetAssignmentStatusResult result, int errorCode) {
                showData(result, type);
            }

            @Override
            protected void onError(String msg, int code, int httpStatusCode) {
                super.onError(msg, code, httpStatusCode);
                showError(msg, code, type);
            }
        });
    }

    public void toggleLike(String gradeNo, boolean isAdd, String cardId) {
        Observable<LikeGradeResult> observable;
        if (isAdd) {
            observable = model.likeGrade(gradeNo, cardId);
        } else {
            observable = model.cancelLike(gradeNo, cardId);
        }
        // Fire and forget: both callbacks are empty and onError does not call super. Neither the
        // response nor a failure reaches the view.
        observable.compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<LikeGradeResult>(disposables) {
            @Override
            protected void onSuccess(LikeGradeResult result, int errorCode) {
            }

            @Override
            protected void onError(String msg, int code, int httpStatusCode) {
            }
        });
    }
}
