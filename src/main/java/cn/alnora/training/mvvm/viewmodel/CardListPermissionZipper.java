/*
 * Zip combiner for a tag map and a UserTagPermission: it passes both to
 * TrainingPlanCardListViewModel.applyUserTags and emits the same permission object as the zipped
 * value, using one shared stateless INSTANCE.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.UserTagPermission;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

public final class CardListPermissionZipper implements BiFunction {

  public static final CardListPermissionZipper INSTANCE = new CardListPermissionZipper();

  private CardListPermissionZipper() {
  }

  @Override
  public final Object apply(Object t1, Object t2) throws Exception {
    // The casts require the zip's first source to emit a HashMap and the second a
    // UserTagPermission; other types throw ClassCastException.
    HashMap tagMap = (HashMap) t1;
    UserTagPermission permission = (UserTagPermission) t2;
    TrainingPlanCardListViewModel.applyUserTags(tagMap, permission);
    return permission;
  }
}
