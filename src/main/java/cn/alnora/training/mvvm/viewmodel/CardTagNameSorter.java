/*
 * Pinyin-order comparator for PlanTag values that sorts by tag name. A null or empty name uses an
 * empty key, so such tags still compare.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.commonsdk.utils.PinyinComparator;
import cn.alnora.training.mvvm.model.entity.PlanTag;

class CardTagNameSorter extends PinyinComparator<PlanTag> {

  final TrainingPlanCardListViewModel model;

  CardTagNameSorter(TrainingPlanCardListViewModel model) {
    this.model = model;
  }

  @NonNull
  @Override
  public String toSortKey(PlanTag planTag) {
    return TextUtils.isEmpty(planTag.name) ? "" : planTag.name;
  }
}
