/*
 * Loads an assignment's description and prepares it for display. loadTaskDesc fetches the
 * assignment; for tasks other than type 2 it fills assignmentDetail when missing and runs
 * filterResourceUnits to parse the plan. It then hands the result to AssignmentInfoObserver, which
 * calls back into filterResourceUnits and attachStudyData and finally into showData or showError.
 * filterResourceUnits trims the resource's unit tree to the cards listed in the assignment.
 * attachStudyData copies counts and tags from bigDataRepository onto the plan's units or nodes.
 */
package cn.alnora.course.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.course.remote.CourseRepository;
import cn.alnora.course.entity.GetAssignmentInfoResult;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseTaskDescViewModel extends BaseLoadViewModel<GetAssignmentInfoResult, CourseRepository> {

    /**
     * Package-visible so AssignmentInfoObserver can request counts and tags. It is created once,
     * in the constructor.
     */
    BigDataRepository bigDataRepository;

    public CourseTaskDescViewModel(Application application) {
        super(application);
        model = new CourseRepository(application);
        bigDataRepository = new BigDataRepository(application);
    }

    public void loadTaskDesc(String assignmentKey, final int taskType, final int type) {
        // The course detail request is built first but replaced when taskType is not 2, so only
        // type 2 subscribes to it.
        Observable<GetAssignmentInfoResult> observable = model.getCourseDetail(assignmentKey);
        if (taskType != 2) {
            observable = model.getExciseCourseDetail(assignmentKey).flatMap(assignmentInfoResult -> {
                // Some responses carry only courseDetail. Copying it into assignmentDetail lets
                // filterResourceUnits read its cardList.
                if (assignmentInfoResult.courseDetail != null && assignmentInfoResult.assignmentDetail == null) {
                    assignmentInfoResult.assignmentDetail = assignmentInfoResult.courseDetail;
                }
                filterResourceUnits(assignmentInfoResult);
                return Observable.just(assignmentInfoResult);
            });
        }
        Observable<GetAssignmentInfoResult> finalObservable = observable;
        finalObservable.compose(RxSchedulers.applySchedulers()).subscribe(new AssignmentInfoObserver(this, disposables, taskType, type));
    }

    void filterResourceUnits(GetAssignmentInfoResult bean) {
        // The parsed bookUnits is what AssignmentInfoObserver checks for emptiness and what
        // attachStudyData walks.
        if (bean.excisePlan != null && !TextUtils.isEmpty(bean.excisePlan.excisePlanJson)) {
            bean.excisePlan.bookUnits = BookUnitBuilder.parseUnits(bean.excisePlan.excisePlanJson);
        }
        if (bean.resource != null) {
            Set<String> set = new HashSet<>();
            StringBuilder sb = new StringBuilder();
            CommonCourseBean resource = bean.resource;
            if (!TextUtils.isEmpty(resource.structureJson)) {
                resource.bookUnitList = BookUnitBuilder.parseUnits(resource.structureJson);
            }
            if (resource.bookUnitList != null) {
                // Requires assignmentDetail to be non-null once bookUnitList exists. Without a
                // card list the code falls through to the empty list below.
                if (bean.assignmentDetail.cardList != null && bean.assignmentDetail.cardList.size() > 0) {
                    set.clear();
                    for (String card : bean.assignmentDetail.cardList) {
                        // Each card must contain a slash, and everything after the first slash is
                        // kept. For example, "a/u1/n2" keeps "u1/n2", which matches unit.url "u1"
                        // joined by a slash to node.url "n2".
                        String[] arr = card.split("/");
                        String cardId = card.substring(arr[0].length() + 1);
                        set.add(cardId);
                    }
                    // 去掉不在卡片列表中的节点，以及因此变空的单元
                    for (int i = resource.bookUnitList.size() - 1; i >= 0; i--) {
                        BookUnit unit = resource.bookUnitList.get(i);
                        for (int j = unit.nodes.size() - 1; j >= 0; j--) {
                            BookSection.Node node = unit.nodes.get(j);
                            sb.setLength(0);
                            sb.append(unit.url).append("/").append(node.url);
                            if (!set.contains(sb.toString())) {
                                unit.nodes.remove(j);
                            }
                        }
                        if (unit.nodes.size() == 0) {
                            resource.bookUnitList.remove(i);
                        }
                    }
                    // Returning skips the reset below, which would otherwise discard the filtered
                    // list.
                    return;
                }
            }
            // Reached when no units were parsed or the assignment lists no cards, so no units are
            // shown. Collections.emptyList is immutable, so later code must not add to it.
            resource.bookUnitList = Collections.emptyList();
        }
    }


    void attachStudyData(GetAssignmentInfoResult result, BigDataRecourseProBean bigData) {
        // tagMapTemp is JSON mapping each id to a list of integers. For card groups it is never
        // set upstream, since that path makes no tag request.
        bigData.tagMap = (HashMap) JsonUtils.fromJson(bigData.tagMapTemp, new TypeToken<HashMap<String, List<Integer>>>() {
        }.getType());
        GetAssignmentInfoResult.TrainBean trainBean = result.excisePlan;
        // Walks the same ids AssignmentInfoObserver requested: each unit's cardGroupId for card
        // groups, otherwise each node of the first unit by cardId. Ids missing from either map
        // leave the existing values untouched.
        if (result.isCardGroup) {
            for (BookUnit unit : trainBean.bookUnits) {
                String cardGroupId = unit.cardGroupId;
                if (bigData.externalDataPackageVoMap != null && bigData.externalDataPackageVoMap.containsKey(cardGroupId)) {
                    BigDataRecourseProBean.NumBean numBean = bigData.externalDataPackageVoMap.get(cardGroupId);
                    unit.studyNum = numBean.studyNum;
                    unit.publishedNum = numBean.publishedNum;
                    unit.duration = numBean.duration;
                }
                if (bigData.tagMap != null && bigData.tagMap.containsKey(cardGroupId)) {
                    unit.tagList = bigData.tagMap.get(cardGroupId);
                }
            }
        } else {
            for (BookSection.Node node : trainBean.bookUnits.get(0).nodes) {
                if (bigData.externalDataPackageVoMap != null && bigData.externalDataPackageVoMap.containsKey(node.cardId)) {
                    BigDataRecourseProBean.NumBean numBean = bigData.externalDataPackageVoMap.get(node.cardId);
                    node.studyNum = numBean.studyNum;
                    node.publishedNum = numBean.publishedNum;
                    node.duration = numBean.duration;
                }
                if (bigData.tagMap != null && bigData.tagMap.containsKey(node.cardId)) {
                    node.tagList = bigData.tagMap.get(node.cardId);
                }
            }
        }
    }
}
