/*
 * Takes the assembled training plan info, adds big-data statistics to its task cards and hands the
 * result on. When cards are present it collects their card group ids, fetches the statistics, and
 * copies study count, published count and duration onto each matching card. CardStatsObserver then
 * shows the list. With no cards the list is shown at once. Errors from the first request go to
 * showError for the same page.
 */
package cn.alnora.training.mvvm.viewmodel;

import androidx.annotation.NonNull;

import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PlanCardObserver extends BaseObserver<TrainingPlanInfo> {

  /**
   * The view model and page are kept so that CardStatsObserver can report the second request's
   * outcome to the same page.
   */
  final TrainingPlanViewModel viewModel;
  final int page;

  PlanCardObserver(TrainingPlanViewModel viewModel, int page) {
    this.viewModel = viewModel;
    this.page = page;
  }

  @Override
  protected void onSuccess(TrainingPlanInfo data, int code) {
    if (data.convertCardList.size() > 0) {
      // Ids follow card order. Two cards that share a group id add the id twice and later read the
      // same statistics.
      List<String> resourceIds = new ArrayList<>();
      for (TaskCard taskCard : data.convertCardList) {
        resourceIds.add(taskCard.cardGroupId);
      }
      // 获取课程下预发布量、学习量、时长数据
      viewModel.bigDataRepository
          .fetchExternalResourceData(false, true,
              false, true, true, resourceIds)
          .flatMap(new Function<Map<String, BigDataRecourseProBean.NumBean>,
              ObservableSource<TrainingPlanInfo>>() {
            @Override
            public ObservableSource<TrainingPlanInfo> apply(
                @NonNull Map<String, BigDataRecourseProBean.NumBean> map) throws Exception {
              // A card whose group id is missing from the map keeps the values it already had,
              // such as those set from resource status earlier. With ids a and b and only a in the
              // map, only the first card changes.
              if (map != null) {
                for (TaskCard card : data.convertCardList) {
                  BigDataRecourseProBean.NumBean numBean = map.get(card.cardGroupId);
                  if (numBean != null) {
                    card.studyNum = numBean.studyNum;
                    card.publishedNum = numBean.publishedNum;
                    card.duration = numBean.duration;
                  }
                }
              }
              return Observable.just(data);
            }
          })
          .compose(RxSchedulers.applySchedulers())
          .subscribe(new CardStatsObserver(this));
    } else {
      // An empty card list skips the statistics request entirely.
      viewModel.showList(data, data.convertCardList, page);
    }
  }

  @Override
  protected void onError(String errormsg, int statusCode, int statusCodeType) {
    super.onError(errormsg, statusCode, statusCodeType);
    viewModel.showError(errormsg, statusCode, page);
  }
}
