/*
 * Loads the training plan list, filtered by listening or speaking tag and by the user's permission
 * type. loadPlans first makes sure tag descriptions and the static
 * UserTagPermission.permissionType are known, fetching them and calling itself again if not. It
 * then turns the requested tag and the permission type into a list of tag-id lists and queries
 * plan resources. The results are sorted by pinyin name, given their visible tags, and handed to
 * PlanListObserver for statistics and display. A permission type without access to the requested
 * tag goes straight to an empty page.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.api.TrainingDataRepository;
import cn.alnora.training.mvvm.model.entity.PlanTag;
import cn.alnora.training.mvvm.model.entity.TrainPlanListBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TrainingPlanListViewModel extends BaseListLoadViewModel<List<PlanTag>, TrainingDataRepository> {

  private static final String TAG = "TrainingPlanListViewModel";

  /**
   * Holds the display name of the last tag passed to loadPlans. It is set only for tags 0, 1 and
   * 2.
   */
  String typeName = "";
  TagRepository userTagRepository;
  BigDataRepository bigDataRepository;
  /**
   * Written only by loadEmptyPage and read through isLoading. It is volatile, so a read on any
   * thread sees the latest write.
   */
  private volatile boolean loading;

  public TrainingPlanListViewModel(@NonNull Application application) {
    super(application);
    model = new TrainingDataRepository(application);
    userTagRepository = new TagRepository(application);
    bigDataRepository = new BigDataRepository(application);
  }

  public boolean isLoading() {
    return loading;
  }

  /**
   * Shows the empty state, then delivers an empty list for the same page through showList.
   */
  private void loadEmptyPage(final int page) {
    showEmpty();
    loading = true;
    showList(Collections.emptyList(), Collections.emptyList(), page);
  }

  /**
   * tag 1 asks for listening plans and 2 for speaking plans. Any other value asks for all plans
   * the permission type allows.
   */
  public void loadPlans(final int page, int tag) {
    // 标签未加载或权限未知时，先拉取标签与权限，再重新加载
    if (!CourseCoverManager.getInstance().isTagDataLoaded()
        || UserTagPermission.permissionType == null) {
      // PlanListPermissionZipper saves the tag descriptions inside the zip, so they are stored
      // before onSuccess refreshes the permission type from the root tag ids. onSuccess then calls
      // loadPlans again with the same arguments.
      Observable.zip(
              userTagRepository.fetchTagDescriptions(
                  CourseCoverManager.getInstance().getTagQueryKeys()),
              userTagRepository.fetchValidTagList(), PlanListPermissionZipper.INSTANCE)
          .compose(RxSchedulers.applySchedulers())
          .subscribe(new BaseObserver<UserTagPermission>() {
            @Override
            protected void onSuccess(UserTagPermission data, int code) {
              data.refreshPermissionType(
                  CourseCoverManager.getInstance().getListeningRootTagId(),
                  CourseCoverManager.getInstance().getSpeakingRootTagId());
              TrainingPlanListViewModel.this.loadPlans(page, tag);
            }

            @Override
            protected void onError(String errormsg, int statusCode, int statusCodeType) {
              TrainingPlanListViewModel.this.showError(errormsg, statusCode, page);
            }
          });
      return;
    }

    // Null was handled above, so unboxing here happens only for a known type. Type 0 gives an
    // empty page for every tag.
    if (UserTagPermission.permissionType == 0) {
      loadEmptyPage(page);
      return;
    }

    List<List<Integer>> tagIdsList = new ArrayList<>();
    List<Integer> ids;
    if (tag == 1) {
      // Type 2 has no listening access, just as type 1 below has no speaking access; both lead to
      // an empty page.
      if (UserTagPermission.permissionType == 2) {
        loadEmptyPage(page);
        return;
      }
      ids = CourseCoverManager.getInstance().getListeningTagIds();
      // Null or empty tag ids add nothing, so the query gets an empty outer list.
      if (ids != null && ids.size() > 0) {
        tagIdsList.add(ids);
      }
    } else if (tag == 2) {
      if (UserTagPermission.permissionType == 1) {
        loadEmptyPage(page);
        return;
      }
      ids = CourseCoverManager.getInstance().getSpeakingTagIds();
      if (ids != null && ids.size() > 0) {
        tagIdsList.add(ids);
      }
    } else {
      // Type 3 sends one empty inner list ([[]] rather than []). Types 1 and 2 narrow the
      // all-plans view to their one allowed tag group.
      if (UserTagPermission.permissionType == 3) {
        tagIdsList.add(new ArrayList<>());
      } else if (UserTagPermission.permissionType == 1) {
        ids = CourseCoverManager.getInstance().getListeningTagIds();
        if (ids != null && ids.size() > 0) {
          tagIdsList.add(ids);
        }
      } else if (UserTagPermission.permissionType == 2) {
        ids = CourseCoverManager.getInstance().getSpeakingTagIds();
        if (ids != null && ids.size() > 0) {
          tagIdsList.add(ids);
        }
      }
    }
    switch (tag) {
      case 1:
        typeName = "听力";
        break;
      case 2:
        typeName = "口语";
        break;
      case 0:
        typeName = "全部";
        break;
    }

    model.getPlanResourcesByTag(tagIdsList).flatMap(new Function<TrainPlanListBean,
        ObservableSource<TrainPlanListBean>>() {
      @Override
      public ObservableSource<TrainPlanListBean> apply(@NonNull TrainPlanListBean list)
          throws Exception {
        List<PlanTag> planTags = list.exerciseResourceList;
        if (planTags != null && planTags.size() > 0) {
          // Sorts the response list in place before visible tags are worked out for each plan.
          Collections.sort(planTags, new PlanTagNameSorter(TrainingPlanListViewModel.this));
          for (PlanTag planTag : planTags) {
            planTag.visibleTagList = CourseCoverManager.getInstance()
                .getVisibleTags(planTag.tagList);
          }
        }

        return Observable.just(list);
      }
    })
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new PlanListObserver(this, disposables, page));
  }

  // 保存用户标签，并原样返回权限对象
  static UserTagPermission applyUserTags(HashMap map, UserTagPermission permission)
      throws Exception {
    // Runs inside the zip through PlanListPermissionZipper, so the descriptions are saved before
    // any subscriber receives the permission.
    CourseCoverManager.getInstance().saveTagDescriptions(map);
    return permission;
  }
}
