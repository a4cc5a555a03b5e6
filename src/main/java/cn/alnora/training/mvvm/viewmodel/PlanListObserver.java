/*
 * Takes a page of training plan resources, adds big-data statistics to them and hands the result
 * on. When resources exist it collects their courseware ids and fetches statistics for them. It
 * then copies study count, published count and duration onto each matching PlanTag in place, and
 * lets StatsObserver show the list. With no resources the list is shown at once. Errors from the
 * first request go to showError for the same page.
 */
package cn.alnora.training.mvvm.viewmodel;

import androidx.annotation.NonNull;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.mvvm.model.entity.PlanTag;
import cn.alnora.training.mvvm.model.entity.TrainPlanListBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PlanListObserver extends BaseObserver<TrainPlanListBean> {

  /**
   * The view model and page are read by StatsObserver, so both results of this chain land on the
   * same page.
   */
  final TrainingPlanListViewModel viewModel;
  final int page;

  PlanListObserver(TrainingPlanListViewModel viewModel, CompositeDisposable disposables, int page) {
    super(disposables);
    this.viewModel = viewModel;
    this.page = page;
  }

  @Override
  protected void onSuccess(TrainPlanListBean data, int code) {
    if (data.exerciseResourceList.size() > 0) {
      // Statistics are keyed by courseware id here, not by card group id as in the plan-card
      // chain.
      List<String> resourceIds = new ArrayList<>();
      for (PlanTag planTag : data.exerciseResourceList) {
        resourceIds.add(planTag.courseWareId);
      }
      // 获取课程下预发布量、学习量、时长数据
      viewModel.bigDataRepository
          .fetchExternalResourceData(false, true,
              false, true, true, resourceIds)
          .flatMap(new Function<Map<String, BigDataRecourseProBean.NumBean>,
              ObservableSource<TrainPlanListBean>>() {
            @Override
            public ObservableSource<TrainPlanListBean> apply(
                @NonNull Map<String, BigDataRecourseProBean.NumBean> map) throws Exception {
              // A null map, or a missing entry for a resource, leaves that resource's counts as
              // they were. With ids a and b and only b in the map, only the second tag changes.
              if (map != null) {
                for (PlanTag planTag : data.exerciseResourceList) {
                  BigDataRecourseProBean.NumBean numBean = map.get(planTag.courseWareId);
                  if (numBean != null) {
                    planTag.studyNum = numBean.studyNum;
                    planTag.publishedNum = numBean.publishedNum;
                    planTag.duration = numBean.duration;
                  }
                }
              }
              return Observable.just(data);
            }
          })
          .compose(RxSchedulers.applySchedulers())
          .subscribe(new StatsObserver(this));
    } else {
      // Without resources the list is shown straight away, with the same list passed as both
      // arguments, as StatsObserver does.
      viewModel.showList(data.exerciseResourceList, data.exerciseResourceList, page);
    }
  }

  @Override
  protected void onError(String errormsg, int statusCode, int statusCodeType) {
    super.onError(errormsg, statusCode, statusCodeType);
    viewModel.showError(errormsg, statusCode, page);
  }
}
