/*
 * Zip combiner for a tag map and a UserTagPermission: it passes both to
 * TrainingBankListViewModel.applyUserTags and emits the same permission object as the zipped
 * value, through one shared stateless INSTANCE.
 */
package cn.alnora.training.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.UserTagPermission;

import io.reactivex.functions.BiFunction;

import java.util.HashMap;

public final class BankPermissionZipper implements BiFunction {

  public static final BankPermissionZipper INSTANCE = new BankPermissionZipper();

  private BankPermissionZipper() {
  }

  @Override
  public final Object apply(Object t1, Object t2) throws Exception {
    // The casts require the zip's first source to emit a HashMap and the second a
    // UserTagPermission; other types throw ClassCastException.
    HashMap tagMap = (HashMap) t1;
    UserTagPermission permission = (UserTagPermission) t2;
    TrainingBankListViewModel.applyUserTags(tagMap, permission);
    return permission;
  }
}
