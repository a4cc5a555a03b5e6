/*
 * Final stage of the course load: receives the courses after their study counts were copied on and
 * hands the list to the owning CourseStudyNumObserver's view model with that observer's mode, or
 * passes the error on.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.learning.student.entity.GetMyselfLearningCourseResult;

class CourseResultObserver extends BaseObserver<GetMyselfLearningCourseResult> {
    final CourseStudyNumObserver observer;

    CourseResultObserver(CourseStudyNumObserver observer) {
        this.observer = observer;
    }

    @Override
    protected void onSuccess(GetMyselfLearningCourseResult courseResult, int code) {
        // The same list serves as both the page result and the data list.
        observer.viewModel.showList(courseResult.courseList, courseResult.courseList, observer.mode);
    }

    @Override
    protected void onError(String result, int code, int subCode) {
        super.onError(result, code, subCode);
        observer.viewModel.showError(result, code, observer.mode);
    }
}
