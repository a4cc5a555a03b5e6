/*
 * Zip combiner that runs TrainingPlanViewModel.refreshPermission with the emitted
 * UserTagPermission and passes the plan info through. The permission type is therefore refreshed
 * before anything downstream reads it.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;

import io.reactivex.functions.BiFunction;

public final class PlanInfoZipper implements BiFunction {

  public static final PlanInfoZipper INSTANCE = new PlanInfoZipper();

  private PlanInfoZipper() {
  }

  @Override
  public final Object apply(Object t1, Object t2) throws Exception {
    TrainingPlanInfo planInfo = (TrainingPlanInfo) t1;
    TrainingPlanViewModel.refreshPermission(planInfo, (UserTagPermission) t2);
    return planInfo;
  }
}
