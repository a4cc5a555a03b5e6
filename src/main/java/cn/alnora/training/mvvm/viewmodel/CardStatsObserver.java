/*
 * Last observer in the plan-card chain: after PlanCardObserver has merged big-data statistics into
 * the cards, it shows the plan info and its card list on the owner's view model for the owner's
 * page, or reports the error for that page.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;

class CardStatsObserver extends BaseObserver<TrainingPlanInfo> {

  final PlanCardObserver owner;

  CardStatsObserver(PlanCardObserver owner) {
    this.owner = owner;
  }

  @Override
  protected void onSuccess(TrainingPlanInfo data, int code) {
    owner.viewModel.showList(data, data.convertCardList, owner.page);
  }

  @Override
  protected void onError(String errormsg, int statusCode, int statusCodeType) {
    // The base error handling runs first, then the error state for this page.
    super.onError(errormsg, statusCode, statusCodeType);
    owner.viewModel.showError(errormsg, statusCode, owner.page);
  }
}
