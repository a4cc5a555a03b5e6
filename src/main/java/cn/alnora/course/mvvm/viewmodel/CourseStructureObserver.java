/*
 * Final step of the type 2 path. The resource's study count and filtered units were already set on
 * the assignment result upstream. Success ignores the emitted structure bean and shows the result,
 * while failure reports the error, both under the outer observer's index.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.course.entity.GetAssignmentInfoResult;

class CourseStructureObserver extends BaseObserver<CommonCourseBean> {

    final AssignmentInfoObserver observer;
    final GetAssignmentInfoResult result;

    CourseStructureObserver(AssignmentInfoObserver observer, GetAssignmentInfoResult result) {
        this.observer = observer;
        this.result = result;
    }

    @Override
    protected void onSuccess(CommonCourseBean commonCourseBean, int errorCode) {
        observer.viewModel.showData(result, observer.index);
    }

    @Override
    protected void onError(String msg, int code, int httpStatusCode) {
        super.onError(msg, code, httpStatusCode);
        observer.viewModel.showError(msg, code, observer.index);
    }
}
