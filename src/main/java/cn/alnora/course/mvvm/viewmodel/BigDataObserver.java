/*
 * Final step of the non-type-2 path. attachStudyData has already written the counts and tags into
 * the assignment result, so success ignores the emitted bean and shows that result, and failure
 * reports the error, both under the outer observer's index.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.course.entity.GetAssignmentInfoResult;

class BigDataObserver extends BaseObserver<BigDataRecourseProBean> {

    final AssignmentInfoObserver observer;
    final GetAssignmentInfoResult result;

    BigDataObserver(AssignmentInfoObserver observer, GetAssignmentInfoResult result) {
        this.observer = observer;
        this.result = result;
    }

    @Override
    protected void onSuccess(BigDataRecourseProBean bean, int errorCode) {
        observer.viewModel.showData(result, observer.index);
    }

    @Override
    protected void onError(String msg, int code, int httpStatusCode) {
        super.onError(msg, code, httpStatusCode);
        observer.viewModel.showError(msg, code, observer.index);
    }
}
