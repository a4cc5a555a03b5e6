/*
 * Final stage of the training load: receives the cards after their study numbers and durations
 * were copied on and passes them to the view model's showList with the owning
 * TrainStudyNumObserver's mode, or passes the error to showError.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;

class TrainResultObserver extends BaseObserver<GetMyselfLearningExciseResult> {
    final TrainStudyNumObserver observer;

    TrainResultObserver(TrainStudyNumObserver observer) {
        this.observer = observer;
    }

    @Override
    protected void onSuccess(GetMyselfLearningExciseResult exciseResult, int code) {

        // One list serves as both the page result and the data list.
        observer.viewModel.showList(exciseResult.exciseCardList, exciseResult.exciseCardList, observer.mode);
    }

    @Override
    protected void onError(String result, int code, int subCode) {
        super.onError(result, code, subCode);
        observer.viewModel.showError(result, code, observer.mode);
    }
}
