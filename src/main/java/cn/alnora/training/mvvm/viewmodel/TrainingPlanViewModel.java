/*
 * Builds the training home data. Listening and speaking plan info is fetched for the first tag id
 * of each and zipped with the user's valid tags, which refreshes the permission type. The plans
 * are then filtered by that type, turned into task cards, and given resource status.
 * PlanCardObserver adds big-data statistics and shows the result. When tag data is not loaded yet,
 * the tag descriptions are fetched and saved first. The card helpers share lists, and mergeLists
 * changes its first argument in place.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.training.R;
import cn.alnora.training.api.TrainingDataRepository;
import cn.alnora.training.api.TrainingIndexRepository;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainigPlanStatus;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;
import cn.alnora.training.mvvm.model.entity.TrainingStatusParams;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexview.PinyinUtil;

public class TrainingPlanViewModel extends
    BaseListLoadViewModel<TrainingPlanInfo, TrainingIndexRepository> {

  /**
   * The card loop bound is inclusive, so each plan yields up to MAX_CARDS + 1 cards: three with
   * the value 2.
   */
  public static final int MAX_CARDS = 2;
  private final TrainingDataRepository statusRepository;
  private TagRepository userTagRepository;
  BigDataRepository bigDataRepository;

  public TrainingPlanViewModel(@NonNull Application application) {
    super(application);
    model = new TrainingIndexRepository(application);
    statusRepository = new TrainingDataRepository(application);
    userTagRepository = new TagRepository(application);
    bigDataRepository = new BigDataRepository(application);
  }

  private Observable<TrainingPlanInfo> zipPlanInfo() {
    List<Integer> listeningTags = CourseCoverManager.getInstance()
        .getListeningTagIds();
    List<Integer> speakingTags = CourseCoverManager.getInstance()
        .getSpeakingTagIds();
    // Only the first id of each tag group is sent, or 0 when the group is null or empty. Listening
    // ids [12, 15] send 12.
    long listeningTagId = listeningTags == null || listeningTags.size() == 0
        ? 0 : listeningTags.get(0);
    long speakingTagId = speakingTags == null || speakingTags.size() == 0
        ? 0 : speakingTags.get(0);
    // PlanInfoZipper refreshes the permission type from the valid tag list before the plan info is
    // emitted.
    return Observable.zip(
        model.getPlanIndexInfo(listeningTagId, speakingTagId),
        userTagRepository.fetchValidTagList(),
        PlanInfoZipper.INSTANCE);
  }

  public void loadPlans(final int page) {
    Observable<TrainingPlanInfo> obs;
    if (CourseCoverManager.getInstance().isTagDataLoaded()) {
      obs = zipPlanInfo();
    } else {
      // Until the tags are loaded, the tag map is fetched and stored first, then the same zip runs.
      obs = userTagRepository.fetchTagDescriptions(CourseCoverManager.getInstance().getTagQueryKeys())
          .flatMap(new Function<HashMap, ObservableSource<TrainingPlanInfo>>() {
            @Override
            public ObservableSource<TrainingPlanInfo> apply(
                @NonNull HashMap map) throws Exception {
              // zipPlanInfo is called only after the save, because it reads the tag ids from
              // CourseCoverManager.
              CourseCoverManager.getInstance().saveTagDescriptions(map);
              return zipPlanInfo();
            }
          });
    }
    obs.flatMap(new Function<TrainingPlanInfo, ObservableSource<TrainingPlanInfo>>() {
      @Override
      public ObservableSource<TrainingPlanInfo> apply(@NonNull TrainingPlanInfo car)
          throws Exception {
        if (car == null) {
          return Observable
              .create(new ObservableOnSubscribe<TrainingPlanInfo>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<TrainingPlanInfo> emitter)
                    throws Exception {
                  // 无数据时发送一个空的计划信息
                  emitter.onNext(new TrainingPlanInfo());
                }
              });
        }
        // Missing plans are replaced with empty ones so the code below can read both without null
        // checks.
        if (car.listeningExcisePlan == null) {
          car.listeningExcisePlan = new TrainingPlanInfo.TrainingPlan();
        }
        if (car.speakingExcisePlan == null) {
          car.speakingExcisePlan = new TrainingPlanInfo.TrainingPlan();
        }

        // 按权限类型清除无权访问的计划数据
        if (UserTagPermission.permissionType == 0) {
          car.listeningExcisePlan.excisePlanJson = null;
          car.speakingExcisePlan.excisePlanJson = null;
        } else if (UserTagPermission.permissionType == 1) {
          car.speakingExcisePlan.excisePlanJson = null;
        } else if (UserTagPermission.permissionType == 2) {
          car.listeningExcisePlan.excisePlanJson = null;
        }
        // Plans cleared above reach the parser with null JSON. Type 0 clears both, 1 keeps only
        // listening, 2 keeps only speaking, and any other type keeps both.
        List<BookUnit> list1 = BookUnitBuilder.parseUnits(
            car.listeningExcisePlan.excisePlanJson);
        List<BookUnit> list2 = BookUnitBuilder.parseUnits(car.speakingExcisePlan.excisePlanJson);

        // 构建任务卡片
        List<TaskCard> cardList1 = buildCards(list1,
            UiUtils.getStringById(R.string.tra_training_hot_listening_plan),
            car.listeningExcisePlan.name, car.listeningExcisePlan.id,
            1);
        // Plan type 1 marks listening cards and 2 marks speaking cards.
        List<TaskCard> cardList2 = buildCards(list2,
            UiUtils.getStringById(R.string.tra_training_hot_speaking_plan),
            car.speakingExcisePlan.name, car.speakingExcisePlan.id,
            2);
        // 提取卡片组ID
        List<String> cardGroupIdList1 = extractCardGroupIds(cardList1, car.listeningExcisePlan.id);
        List<String> cardGroupIdList2 = extractCardGroupIds(cardList2, car.speakingExcisePlan.id);

        // mergeLists appends cardList2 into cardList1 itself. From here cardList1 holds every
        // card, and convertCardList is that same list.
        car.convertCardList = mergeLists(cardList1, cardList2);
        List<String> cardGroupIdList = mergeLists(cardGroupIdList1, cardGroupIdList2);
        // This is null only when neither plan produced a card. The plan info is then emitted
        // without a status request.
        if (cardGroupIdList == null) {
          return Observable.create(new ObservableOnSubscribe<TrainingPlanInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<TrainingPlanInfo> emitter)
                throws Exception {
              // 没有可查询的卡片组时直接发送计划信息
              emitter.onNext(car);
            }
          });
        }

        // Status is asked for at the card-group level with duration and published counts, not for
        // single cards or courses.
        TrainingStatusParams params = new TrainingStatusParams();
        params.needCardGroupStudy = true;
        params.needCardStudy = false;
        params.needCourseStudy = false;
        params.needDuration = true;
        params.needPublish = true;
        params.resourceIdList = cardGroupIdList;

        return statusRepository.getResourceStatus(params).map(new Function<Map<String,
            TrainigPlanStatus>, TrainingPlanInfo>() {
          @Override
          public TrainingPlanInfo apply(
              @NonNull Map<String, TrainigPlanStatus> stringTrainigPlanStatusMap)
              throws Exception {
            // cardList1 now holds all cards, so this call already updates the speaking cards. The
            // second call applies the same map to them again.
            applyStatus(cardList1, stringTrainigPlanStatusMap, car.listeningExcisePlan.id);
            applyStatus(cardList2, stringTrainigPlanStatusMap, car.speakingExcisePlan.id);
            return car;
          }
        });
      }
    }).compose(RxSchedulers.applySchedulers())
        .subscribe(new PlanCardObserver(this, page));
  }

  // 刷新用户权限类型，并原样返回计划信息
  static TrainingPlanInfo refreshPermission(TrainingPlanInfo info, UserTagPermission permission)
      throws Exception {
    // Reached inside the zip through PlanInfoZipper, so the static permission type is current
    // before loadPlans reads it in its flatMap.
    permission.refreshPermissionType(
        CourseCoverManager.getInstance().getListeningRootTagId(),
        CourseCoverManager.getInstance().getSpeakingRootTagId());
    return info;
  }

  /**
   * Turns parsed book units into task cards in unit order, capped by MAX_CARDS. A null or empty
   * unit list gives an empty, non-null list. With 5 units, cards get positions 0, 1 and 2, and
   * only the first carries the plan's big title and subtitle.
   */
  private List<TaskCard> buildCards(
      List<BookUnit> list1,
      String title,
      String subTitle,
      String courseId,
      int type
  ) {
    ArrayList<TaskCard> cardList1 = new ArrayList<>();
    if (list1 != null && list1.size() != 0) {
      int count = list1.size();
      for (int k = 0; k < count && k <= MAX_CARDS; k++) {
        BookUnit unit = list1.get(k);
        TaskCard card = new TaskCard();
        card.id = unit.url;
        card.cardGroupId = unit.cardGroupId;
        card.title = card.name = unit.name;
        card.imgUrl = unit.image;
        card.bookUnit = unit;
        // Every card shares the full unit list, not only the units that became cards.
        card.bookUnits = list1;
        card.courseId = courseId;
        card.position = k;
        card.planType = type;
        // A pinyin form of the name is stored only when there is no image URL, so cards with
        // images keep pinyin unset.
        if (TextUtils.isEmpty(card.imgUrl)) {
          card.pinyin = PinyinUtil.getPingYin(card.name, 1);
        }
        cardList1.add(card);
        if (k == 0) {
          card.bigTitle = title;
          card.subTitle = subTitle;
        }
      }
    }

    return cardList1;
  }

  /**
   * Returns null rather than an empty list when there are no cards. This lets mergeLists and the
   * null check in loadPlans see that no status query is needed.
   */
  private List<String> extractCardGroupIds(List<TaskCard> list, String courseId) {
    if (list == null || list.size() == 0) {
      return null;
    }
    ArrayList<String> cardGroupIdList = new ArrayList<>();
    for (TaskCard card : list) {
      cardGroupIdList.add(card.cardGroupId);
    }
    return cardGroupIdList;
  }

  /**
   * Copies published count, study count and duration onto cards by card group id. A null list or
   * map is ignored, and cards without an entry keep their values.
   */
  private void applyStatus(List<TaskCard> list,
      Map<String, TrainigPlanStatus> map, String courseId) {
    if (list == null || map == null) {
      return;
    }
    for (TaskCard card : list) {
      TrainigPlanStatus status = map.get(card.cardGroupId);
      if (status == null) {
        continue;
      }
      card.publishedNum = status.publishedNum;
      card.studyNum = status.studyNum;
      card.duration = status.duration;
    }
  }

  /**
   * Returns the first non-null list, or null when both are null. When both exist it appends the
   * second into the first and returns the first, so callers cannot expect the first list to stay
   * unchanged.
   */
  private <T> List<T> mergeLists(List<T> list1, List<T> list2) {
    if (list1 != null && list2 != null) {
      list1.addAll(list2);
      return list1;
    } else if (list1 != null) {
      return list1;
    } else if (list2 != null) {
      return list2;
    } else {
      return null;
    }
  }
}
