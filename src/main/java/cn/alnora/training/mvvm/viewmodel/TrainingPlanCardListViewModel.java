/*
 * Loads the training-plan card list and decides whether its cards may be shown. loadCardList first
 * makes sure CourseCoverManager has tag data and UserTagPermission has a permission type, fetching
 * both and calling itself again if not. It then requests plan resources for the source type's tag
 * ids, picks a course and fetches its plan. The plan's unit JSON becomes TaskCards, whose study
 * and publish figures come from a status request, and canShowPlan chooses between these cards and
 * an empty list. loadPlanByCourse repeats the plan-to-cards part for one given course, reusing the
 * planTags and typeLabel left by the last loadCardList.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.training.api.TrainingDataRepository;
import cn.alnora.training.mvvm.model.entity.PlanTag;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainPlanListBean;
import cn.alnora.training.mvvm.model.entity.TrainigPlanStatus;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;
import cn.alnora.training.mvvm.model.entity.TrainingStatusParams;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexview.PinyinUtil;

public class TrainingPlanCardListViewModel extends BaseListLoadViewModel<TrainingPlanInfo, TrainingDataRepository> {
    private static final String TAG = "TrainingPlanCardListViewModel";
    /**
     * Set to true after reloadPlan shows an empty list, and to false whenever canShowPlan returns
     * false; read through isRefreshing.
     */
    private volatile boolean refreshing;
    TagRepository permissionRepo;
    /**
     * Sorted resource list from the last loadCardList response, replaced even when null.
     * matchesTag and findTagName search it, including when called from loadPlanByCourse.
     */
    private List<PlanTag> planTags;

    public TrainingPlanCardListViewModel(@NonNull Application application) {
        super(application);
        model = new TrainingDataRepository(application);
        permissionRepo = new TagRepository(application);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Analytics label for the last loadCardList source type. It stays "" until then, and a source
     * type other than 0, 1 or 2 keeps the previous label.
     */
    String typeLabel = "";

    /**
     * Entry point for the list; commRequestCode is only passed on to showList and showError. It
     * needs tag data and a permission type; if either is missing, the first branch loads them and
     * re-enters.
     */
    public void loadCardList(int commRequestCode, int sourceType, String courseId) {
        if (!CourseCoverManager.getInstance().isTagDataLoaded() || UserTagPermission.permissionType == null) {
            // Load the tag permissions first, then load the list again
            Observable.zip(permissionRepo.fetchTagDescriptions(CourseCoverManager.getInstance().getTagQueryKeys()), permissionRepo.fetchValidTagList(),
                    (tagDescriptions, permission) -> {
                        CourseCoverManager.getInstance().saveTagDescriptions(tagDescriptions);
                        return permission;
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new BaseObserver<UserTagPermission>() {
                        @Override
                        protected void onSuccess(UserTagPermission permission, int code) {
                            // The permission type is derived from the listening and speaking root
                            // tag ids. loadCardList then runs again and re-checks both conditions.
                            permission.refreshPermissionType(CourseCoverManager.getInstance().getListeningRootTagId(), CourseCoverManager.getInstance().getSpeakingRootTagId());
                            loadCardList(commRequestCode, sourceType, courseId);
                        }

                        @Override
                        protected void onError(String message, int code, int subCode) {
                            // If either tag request fails, the load ends with showError and no
                            // card request is made.
                            showError(message, code, commRequestCode);
                        }
                    });
            return;
        }
        // Tag filter: source 1 or 2 sends its tag id list as the single entry, or no entry when
        // that list is null or empty; any other source sends one empty list.
        List<List<Integer>> tagIdList = new ArrayList<>();
        if (sourceType == 1) {
            List<Integer> tagIds = CourseCoverManager.getInstance().getListeningTagIds();
            if (tagIds != null && tagIds.size() > 0) {
                tagIdList.add(tagIds);
            }
        } else if (sourceType == 2) {
            List<Integer> tagIds = CourseCoverManager.getInstance().getSpeakingTagIds();
            if (tagIds != null && tagIds.size() > 0) {
                tagIdList.add(tagIds);
            }
        } else {
            tagIdList.add(new ArrayList<>());
        }
        switch (sourceType) {
            case 0:
                typeLabel = "全部";
                break;
            case 1:
                typeLabel = "听力";
                break;
            case 2:
                typeLabel = "口语";
                break;
        }
        model.getPlanResourcesByTag(tagIdList)
                .flatMap(new Function<TrainPlanListBean, ObservableSource<TrainingPlanInfo>>() {
                    @Override
                    public ObservableSource<TrainingPlanInfo> apply(TrainPlanListBean rsp) throws Exception {
                        List<PlanTag> tagList = rsp.exerciseResourceList;
                        if (tagList != null && tagList.size() > 0) {
                            Collections.sort(tagList, new CardTagNameSorter(TrainingPlanCardListViewModel.this));
                        }
                        planTags = tagList;
                        String id = null;
                        // Course choice: a non-empty courseId wins, otherwise the first resource
                        // after CardTagNameSorter's order. For example, courseId "" with sorted
                        // resources [a, b] loads plan a.
                        if (!TextUtils.isEmpty(courseId)) {
                            id = courseId;
                        } else if (tagList != null && tagList.size() != 0) {
                            id = tagList.get(0).id;
                        }
                        // With no course to load, an empty TrainingPlanInfo is emitted once
                        // without a plan request, and the next stage gives it an empty
                        // TrainingPlan.
                        if (TextUtils.isEmpty(id)) {
                            TrainingPlanInfo info = new TrainingPlanInfo();
                            return Observable.create(emitter -> emitter.onNext(info));
                        }
                        return model.getPlanById(id).map(plan -> {
                            TrainingPlanInfo info = new TrainingPlanInfo();
                            info.tagList = tagList;
                            info.courseId = TextUtils.isEmpty(courseId) ? tagList.get(0).id : courseId;
                            info.listeningExcisePlan = plan;
                            return info;
                        });
                    }
                })
                .flatMap(new Function<TrainingPlanInfo, ObservableSource<TrainingPlanInfo>>() {
                    @Override
                    public ObservableSource<TrainingPlanInfo> apply(TrainingPlanInfo planInfo) throws Exception {
                        // A missing plan becomes an empty TrainingPlan, so parsing, the analytics
                        // call and canShowPlan always have a plan object to read.
                        if (planInfo.listeningExcisePlan == null) {
                            planInfo.listeningExcisePlan = new TrainingPlanInfo.TrainingPlan();
                        }
                        // Cards take the plan's id, not the chosen course id, as their courseId.
                        planInfo.convertCardList = buildTaskCards(BookUnitBuilder.parseUnits(planInfo.listeningExcisePlan.excisePlanJson), planInfo.listeningExcisePlan.id);
                        List<String> resourceIds = collectResourceIds(planInfo.convertCardList, planInfo.courseId);
                        // No cards means no card-group ids, so the status request is skipped and
                        // the info passes through unchanged.
                        if (resourceIds == null) {
                            return Observable.create(emitter -> emitter.onNext(planInfo));
                        }
                        TrainingStatusParams statusParams = new TrainingStatusParams();
                        statusParams.needCardGroupStudy = true;
                        statusParams.needCardStudy = false;
                        statusParams.needCourseStudy = false;
                        statusParams.needDuration = true;
                        statusParams.needPublish = true;
                        statusParams.resourceIdList = resourceIds;
                        return model.getResourceStatus(statusParams).map(statusMap -> {
                            applyPlanStatus(planInfo.convertCardList, statusMap, planInfo.courseId);
                            return planInfo;
                        });
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TrainingPlanInfo>(disposables) {
                    @Override
                    protected void onSuccess(TrainingPlanInfo planInfo, int code) {
                        // The tag name is looked up by plan id, giving "" when no resource has
                        // that id.
                        AnalyticsTracker.trackTrainingListFilter("实训计划", typeLabel, findTagName(planInfo.listeningExcisePlan.id));
                        // When canShowPlan returns true, the cards are dropped and an empty list
                        // is shown through reloadPlan; otherwise the converted cards are shown.
                        if (canShowPlan(sourceType, planInfo.listeningExcisePlan.id)) {
                            reloadPlan(planInfo, commRequestCode);
                            return;
                        }
                        showList(planInfo, planInfo.convertCardList, commRequestCode);
                    }

                    @Override
                    protected void onError(String message, int code, int subCode) {
                        super.onError(message, code, subCode);
                        showError(message, code, commRequestCode);
                    }
                });
    }

    /**
     * Decides from UserTagPermission.permissionType, which is unboxed and must be non-null, and
     * from the source type. Type 0 returns true. Type 1 returns true for source 2, false for
     * source 1, and for other sources true unless the course's first tag is the listening root.
     * Type 2 mirrors this with source 1 and the speaking root, and any other type returns false.
     * For example, type 1 with source 0 and a course whose first tag is the listening root gives
     * false. Every false result also clears refreshing.
     */
    private boolean canShowPlan(int sourceType, String courseId) {
        switch (UserTagPermission.permissionType) {
            case 0:
                return true;
            case 1:
                if (sourceType == 2) {
                    return true;
                }
                if (sourceType == 1) {
                    break;
                }
                if (!hasListeningTag(courseId)) {
                    return true;
                }
                break;
            case 2:
                if (sourceType == 1) {
                    return true;
                }
                if (sourceType == 2) {
                    break;
                }
                if (!hasSpeakingTag(courseId)) {
                    return true;
                }
                break;
        }
        refreshing = false;
        return false;
    }

    // 保存标签目录，并原样返回权限对象
    static UserTagPermission applyUserTags(HashMap map, UserTagPermission permission) {
        // Does the same work as the combiner passed to Observable.zip in loadCardList, but as a
        // static method taking a raw HashMap.
        CourseCoverManager.getInstance().saveTagDescriptions(map);
        return permission;
    }

    private boolean hasSpeakingTag(String courseId) {
        return matchesTag(courseId, CourseCoverManager.getInstance().getSpeakingRootTagId());
    }

    private boolean hasListeningTag(String courseId) {
        return matchesTag(courseId, CourseCoverManager.getInstance().getListeningRootTagId());
    }

    /**
     * Returns true only if some resource in planTags has this id and a non-empty tagList whose
     * first entry equals tag; later entries are ignored. courseId must be non-null once planTags
     * has entries.
     */
    private boolean matchesTag(String courseId, int tag) {
        if (planTags == null) {
            return false;
        }
        if (planTags.size() == 0) {
            return false;
        }
        for (PlanTag planTag : planTags) {
            if (!courseId.equals(planTag.id)) {
                continue;
            }
            if (planTag.tagList == null || planTag.tagList.size() <= 0) {
                continue;
            }
            if (planTag.tagList.get(0) == tag) {
                return true;
            }
        }
        return false;
    }

    /**
     * Path taken when canShowPlan returns true: clears loading, sets refreshing and shows the plan
     * info with an empty card list.
     */
    private void reloadPlan(TrainingPlanInfo planInfo, int commRequestCode) {
        showEmpty();
        refreshing = true;
        showList(planInfo, Collections.emptyList(), commRequestCode);
    }

    /**
     * Returns card-group ids in card order, duplicates and nulls included, for the status
     * request's resourceIdList. It returns null rather than empty when there are no cards, which
     * callers use to skip that request.
     */
    private List<String> collectResourceIds(List<TaskCard> cardList, String resourceId) {
        if (cardList == null || cardList.size() == 0) {
            return null;
        }
        List<String> cardGroups = new ArrayList<>();
        for (TaskCard card : cardList) {
            cardGroups.add(card.cardGroupId);
        }
        return cardGroups;
    }

    /**
     * Copies published count, study count and duration from the status map, keyed by cardGroupId.
     * Cards without an entry keep their values, and a null list or map changes nothing.
     */
    private void applyPlanStatus(List<TaskCard> cardList, Map<String, TrainigPlanStatus> statusMap, String courseId) {
        if (cardList == null || statusMap == null) {
            return;
        }
        for (TaskCard card : cardList) {
            TrainigPlanStatus status = statusMap.get(card.cardGroupId);
            if (status == null) {
                continue;
            }
            card.publishedNum = status.publishedNum;
            card.studyNum = status.studyNum;
            card.duration = status.duration;
        }
    }

    /**
     * Returns the name of the first resource with this id, or "" when planTags is null or nothing
     * matches; every resource id must be non-null.
     */
    private String findTagName(String id) {
        if (planTags == null) {
            return "";
        }
        for (PlanTag planTag : planTags) {
            if (planTag.id.equals(id)) {
                return planTag.name;
            }
        }
        return "";
    }

    /**
     * Builds one card per unit, keeping its index as position and its node count as cardNum, so
     * every unit's nodes must be non-null. Every card shares the full unit list. Returns an empty
     * list, never null, for null or empty input.
     */
    private List<TaskCard> buildTaskCards(List<BookUnit> bookUnitList, String courseId) {
        List<TaskCard> cardList = new ArrayList<>();
        if (bookUnitList == null || bookUnitList.size() == 0) {
            return cardList;
        }
        for (int i = 0; i < bookUnitList.size(); i++) {
            BookUnit bu = bookUnitList.get(i);
            TaskCard card = new TaskCard();
            card.id = bu.url;
            card.cardGroupId = bu.cardGroupId;
            card.name = bu.name;
            card.imgUrl = bu.image;
            card.cardNum = bu.nodes.size();
            card.bookUnit = bu;
            card.bookUnits = bookUnitList;
            card.courseId = courseId;
            card.position = i;
            // Pinyin of the name is computed only for cards without an image.
            if (TextUtils.isEmpty(card.imgUrl)) {
                card.pinyin = PinyinUtil.getPingYin(card.name, 1);
            }
            cardList.add(card);
        }
        return cardList;
    }

    /**
     * Loads and shows the cards of one course directly, without tag or permission checks; an empty
     * courseId returns with no state change. Unlike in loadCardList, cards take the given courseId
     * and the result never goes through canShowPlan. The analytics reuse typeLabel and planTags
     * from the last loadCardList.
     */
    public void loadPlanByCourse(String courseId, int commRequestCode) {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        model.getPlanById(courseId)
                .flatMap(new Function<TrainingPlanInfo.TrainingPlan, ObservableSource<TrainingPlanInfo>>() {
                    @Override
                    public ObservableSource<TrainingPlanInfo> apply(TrainingPlanInfo.TrainingPlan plan) throws Exception {
                        // A null plan is replaced by an empty one before its JSON is parsed.
                        if (plan == null) {
                            plan = new TrainingPlanInfo.TrainingPlan();
                        }
                        List<BookUnit> units = BookUnitBuilder.parseUnits(plan.excisePlanJson);
                        TrainingPlanInfo planInfo = new TrainingPlanInfo();
                        planInfo.courseId = courseId;
                        planInfo.convertCardList = buildTaskCards(units, planInfo.courseId);
                        List<String> resourceIds = collectResourceIds(planInfo.convertCardList, courseId);
                        if (resourceIds == null) {
                            return Observable.create(emitter -> emitter.onNext(planInfo));
                        }
                        TrainingStatusParams statusParams = new TrainingStatusParams();
                        statusParams.needCardGroupStudy = true;
                        statusParams.needCardStudy = false;
                        statusParams.needCourseStudy = false;
                        statusParams.needDuration = true;
                        statusParams.needPublish = true;
                        statusParams.resourceIdList = resourceIds;
                        return model.getResourceStatus(statusParams).map(statusMap -> {
                            applyPlanStatus(planInfo.convertCardList, statusMap, courseId);
                            return planInfo;
                        });
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TrainingPlanInfo>(disposables) {
                    @Override
                    protected void onSuccess(TrainingPlanInfo planInfo, int code) {
                        AnalyticsTracker.trackTrainingListFilter("实训计划", typeLabel, findTagName(courseId));
                        showList(planInfo, planInfo.convertCardList, commRequestCode);
                    }

                    @Override
                    protected void onError(String message, int code, int subCode) {
                        super.onError(message, code, subCode);
                        showError(message, code, commRequestCode);
                    }
                });
    }
}
