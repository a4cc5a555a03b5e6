/*
 * Loads the rank list for a card and sends likes for a grade, both through CourseRepository.
 * loadRankDetail picks the plain or assignment-scoped rank request and converts the result. It
 * then reports the result or its error through showData or showError with the caller's type, while
 * toggleLike only sends its request.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.course.remote.CourseRepository;
import cn.alnora.course.entity.CardRankResult;
import cn.alnora.course.entity.LikeGradeResult;

import io.reactivex.Observable;

public class CourseRankDetailViewModel extends BaseLoadViewModel<CardRankResult, CourseRepository> {
    public CourseRankDetailViewModel(Application application) {
        super(application);
        model = new CourseRepository(application);
    }

    public void loadRankDetail(String courseId, String cardId, String assignmentKey, final int type) {
        // A null assignmentKey selects the course-wide rank request. Any other value selects the
        // rank scoped to that assignment.
        Observable<CardRankResult> observable = assignmentKey == null ? model.getStudentRank(courseId, cardId) : model.getStudentTaskRank(courseId, cardId, assignmentKey);
        observable.flatMap(cardRankResult -> {
            // convert runs inside the chain before the scheduler transform and the observer, so
            // showData always receives an already converted result.
            cardRankResult.convert();
            return Observable.just(cardRankResult);
        }).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<CardRankResult>(disposables) {
            @Override
            protected void onSuccess(CardRankResult result, int errorCode) {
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
        // like response nor a failure reaches the view.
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
