/*
 * First stage after the training cards are parsed: it collects each card's courseWareId, asks
 * bigDataRepo for their numbers, copies study count and duration onto matching cards and hands the
 * same result to TrainResultObserver. An empty page is shown at once without the second request.
 * The viewModel and mode fields are shared with TrainResultObserver, so the original mode reaches
 * the view.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

class TrainStudyNumObserver extends BaseObserver<GetMyselfLearningExciseResult> {
    final StudentMyTrainViewModel viewModel;
    final int mode;


    TrainStudyNumObserver(StudentMyTrainViewModel viewModel, CompositeDisposable d, int mode) {
        super(d);
        this.viewModel = viewModel;
        this.mode = mode;
    }

    @Override
    protected void onSuccess(GetMyselfLearningExciseResult exciseResult, int code) {
        // The list is not null here, because loadExercises replaces a null list with an empty one.
        if (exciseResult.exciseCardList.size() > 0) {
            List<String> courseWareIds = new ArrayList<>();
            for (GetMyselfLearningExciseResult.ExciseCardBean bean : exciseResult.exciseCardList) {
                // Numbers are keyed by courseware id rather than card id, so two cards on the same
                // courseware get the same numbers.
                courseWareIds.add(bean.courseWareId);
            }
            viewModel.bigDataRepo.fetchExternalResourceData(true, false, false,
                    true, false, courseWareIds)
                    .flatMap(numBeanMap -> {
                        if (numBeanMap != null) {
                            for (GetMyselfLearningExciseResult.ExciseCardBean card : exciseResult.exciseCardList) {
                                BigDataRecourseProBean.NumBean numBean = numBeanMap.get(card.courseWareId);
                                if (numBean != null) {
                                    // Cards with no entry keep their earlier studyNum and
                                    // duration.
                                    card.studyNum = numBean.studyNum;
                                    card.duration = numBean.duration;
                                }
                            }
                        }

                        return Observable.just(exciseResult);
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new TrainResultObserver(this));
        } else {
            viewModel.showList(exciseResult.exciseCardList, exciseResult.exciseCardList, mode);
        }
    }

    @Override
    protected void onError(String result, int code, int subCode) {
        super.onError(result, code, subCode);
        viewModel.showError(result, code, mode);
    }
}
