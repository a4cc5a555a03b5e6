/*
 * Last observer in the plan-list chain: once PlanListObserver has merged statistics into the
 * resources, it shows them on the owner's view model for the owner's page, or reports the error
 * for that page.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.training.mvvm.model.entity.TrainPlanListBean;

class StatsObserver extends BaseObserver<TrainPlanListBean> {

  final PlanListObserver owner;

  StatsObserver(PlanListObserver owner) {
    this.owner = owner;
  }

  @Override
  protected void onSuccess(TrainPlanListBean data, int code) {
    owner.viewModel.showList(data.exerciseResourceList, data.exerciseResourceList, owner.page);
  }

  @Override
  protected void onError(String errormsg, int statusCode, int statusCodeType) {
    // The base error handling runs before the page-specific error state is shown.
    super.onError(errormsg, statusCode, statusCodeType);
    owner.viewModel.showError(errormsg, statusCode, owner.page);
  }
}
