/*
 * Zip combiner for a tag map and a UserTagPermission. It stores the map through
 * TrainingPlanListViewModel.applyUserTags, which saves tag descriptions into CourseCoverManager,
 * and emits the same permission object.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.UserTagPermission;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

public final class PlanListPermissionZipper implements BiFunction {

  public static final PlanListPermissionZipper INSTANCE = new PlanListPermissionZipper();

  private PlanListPermissionZipper() {
  }

  @Override
  public final Object apply(Object t1, Object t2) throws Exception {
    HashMap tagMap = (HashMap) t1;
    // The casts require the zip to pair a HashMap source first and a UserTagPermission source
    // second.
    UserTagPermission permission = (UserTagPermission) t2;
    TrainingPlanListViewModel.applyUserTags(tagMap, permission);
    return permission;
  }
}
