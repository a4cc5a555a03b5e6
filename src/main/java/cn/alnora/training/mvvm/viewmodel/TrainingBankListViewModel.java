/*
 * Loads the filtered list of exercise cards. The selected tags from a FilterResult are turned into
 * id groups, logged to analytics and checked against the user's listening or speaking permission.
 * A request that cannot match any card shows an empty state without calling the server. Otherwise
 * the tag groups go to the repository, each card gets its visible tags, the list is sorted, and
 * CardListObserver adds usage counts before display. When tag descriptions or the permission type
 * are not yet available, both are fetched first and the same load is then repeated.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.api.BigDataRepository;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.api.TrainingDataRepository;
import cn.alnora.training.mvvm.model.entity.FilterResult;
import cn.alnora.training.mvvm.model.entity.TaskCard;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TrainingBankListViewModel extends BaseListLoadViewModel<List<TaskCard>, TrainingDataRepository> {

    /**
     * Set true whenever the empty state is shown without a request, and reset to false just before
     * each request. It is volatile, so a read through getNoData sees the latest write.
     */
    private volatile boolean noData;

    /**
     * Fetches tag descriptions and the user's valid tags when loadFilteredCards finds them
     * missing.
     */
    TagRepository permissionModel;

    /**
     * Package-private so that CardListObserver can fetch usage counts through it.
     */
    BigDataRepository bigDataModel;

    public TrainingBankListViewModel(@NonNull Application application) {
        super(application);
        model = new TrainingDataRepository(application);
        permissionModel = new TagRepository(application);
        bigDataModel = new BigDataRepository(application);
    }

    /**
     * 数据排序，教师端根据班级使用数据，学生端根据学习人数
     */
    private void sortCards(List<TaskCard> list) {
        // Lists with fewer than two cards are left as they are.
        if (list != null && list.size() >= 2) {
            if (UserSession.isTeacher()) {
                // Sorts descending by publishedNum: counts 3, 9, 5 become 9, 5, 3. Equal counts
                // keep their relative order, because Collections.sort is stable.
                Collections.sort(list, (o1, o2) -> {
                    if (o2.publishedNum > o1.publishedNum) {
                        return 1;
                    } else if (o2.publishedNum == o1.publishedNum) {
                        return 0;
                    } else {
                        return -1;
                    }
                });
            } else {
                // Same descending order, keyed on studyNum for non-teachers.
                Collections.sort(list, (o1, o2) -> {
                    if (o2.studyNum > o1.studyNum) {
                        return 1;
                    } else if (o2.studyNum == o1.studyNum) {
                        return 0;
                    } else {
                        return -1;
                    }
                });
            }
        }
    }

    public boolean getNoData() {
        return noData;
    }

    /**
     * Shows an empty list for the page and raises noData. Every permission or filter check that
     * rules out all cards ends here.
     */
    private void showEmptyState(final int page) {
        showEmpty();
        noData = true;
        showData(Collections.emptyList(), page);
    }

    /**
     * 根据筛选条件加载题单列表
     *
     * @param skillType 题单类型（听力/口语等）
     */
    public void loadFilteredCards(final int page, int skillType, FilterResult filterResult, boolean showLoading) {
        if (showLoading) showLoading();

        // Both the loaded tag data and a non-null static permission type are needed, because the
        // checks below read them.
        if (CourseCoverManager.getInstance().isTagDataLoaded() && UserTagPermission.permissionType != null) {
            List<Integer> viewpointFilters = null;
            if (filterResult.topicSelectedTag != null) {
                viewpointFilters = collectSelectedIds(filterResult.topicSelectedTag);
            }

            List<Integer> businessFilters = null;
            if (filterResult.stageSelectedTag != null) {
                businessFilters = collectSelectedIds(filterResult.stageSelectedTag);
            }

            List<Integer> section = null;
            if (filterResult.plateSelectedTag != null) {
                section = collectSelectedIds(filterResult.plateSelectedTag);
            }

            // Analytics label for the skill type; any value other than 0, 1 or 2 logs an empty
            // string.
            String skillTypeMobs = "";
            switch (skillType) {
                case 0:
                    skillTypeMobs = "全部";
                    break;
                case 1:
                    skillTypeMobs = "听力";
                    break;
                case 2:
                    skillTypeMobs = "口语";
                    break;
            }


            // The tag names of the three filter groups, in viewpoint, business and section order,
            // are logged as one string via List.toString.
            List<Object> bankMobs = new ArrayList<>();
            bankMobs.add(CourseCoverManager.getInstance().getTagNames(viewpointFilters));
            bankMobs.add(CourseCoverManager.getInstance().getTagNames(businessFilters));
            bankMobs.add(CourseCoverManager.getInstance().getTagNames(section));
            if (UserSession.isTeacher()) {
                AnalyticsTracker.trackTrainingListFilter("训练题库", skillTypeMobs, bankMobs.toString());
            } else {
                AnalyticsTracker.trackTrainingListPage(skillTypeMobs, bankMobs.toString());
            }

            // As the checks below show, permission 1 admits only listening tags, 2 only speaking
            // tags, and 0 neither. A skillType other than 0, 1 or 2 adds no skill group at all.
            int userPermission = UserTagPermission.permissionType;
            List<List<Integer>> selectTagGroups = new ArrayList<>();
            // Each allowed skill type starts the groups with that skill's tag ids, when there are
            // any.
            if (skillType == 1) {
                if (userPermission == 0 || userPermission == 2) {
                    showEmptyState(page);
                    return;
                } else {
                    List<Integer> tags = CourseCoverManager.getInstance().getListeningTagIds();
                    if (tags != null && tags.size() > 0) {
                        selectTagGroups.add(tags);
                    }
                }
            } else if (skillType == 2) {
                if (userPermission == 0 || userPermission == 1) {
                    showEmptyState(page);
                    return;
                } else {
                    List<Integer> tags = CourseCoverManager.getInstance().getSpeakingTagIds();
                    if (tags != null && tags.size() > 0) {
                        selectTagGroups.add(tags);
                    }
                }
            } else if (skillType == 0) {
                // Under skillType 0, permission values other than 0, 1 and 2 add no skill group
                // and keep every filter as selected.
                if (userPermission == 0) {
                    showEmptyState(page);
                    return;
                } else if (userPermission == 1) {
                    // collectSelectedIds never returns an empty list, so get(0) cannot fail. Only
                    // the first selected business tag is checked.
                    if (businessFilters != null && !CourseCoverManager.getInstance().isListeningTag(businessFilters.get(0))) {
                        showEmptyState(page);
                        return;
                    }
                    if (viewpointFilters != null) {
                        // Walks backwards so that removing an entry does not shift entries still
                        // to be checked. For example, viewpoint ids [3, 8] with 8 not a listening
                        // tag become [3]. If none survive, nothing can match.
                        for (int i = viewpointFilters.size() - 1; i >= 0; i--) {
                            if (!CourseCoverManager.getInstance().isListeningTag(viewpointFilters.get(i))) {
                                viewpointFilters.remove(i);
                            }
                        }
                        if (viewpointFilters.size() == 0) {
                            showEmptyState(page);
                            return;
                        }
                    }
                    if (section != null) {
                        for (int i = section.size() - 1; i >= 0; i--) {
                            if (!CourseCoverManager.getInstance().isListeningTag(section.get(i))) {
                                section.remove(i);
                            }
                        }
                        if (section.size() == 0) {
                            showEmptyState(page);
                            return;
                        }
                    }
                    List<Integer> tags = CourseCoverManager.getInstance().getListeningTagIds();
                    if (tags != null && tags.size() > 0) {
                        selectTagGroups.add(tags);
                    }
                } else if (userPermission == 2) {
                    // Mirrors the permission 1 branch, using speaking tags instead of listening
                    // tags.
                    if (businessFilters != null && !CourseCoverManager.getInstance().isSpeakingTag(businessFilters.get(0))) {
                        showEmptyState(page);
                        return;
                    }
                    if (viewpointFilters != null) {
                        for (int i = viewpointFilters.size() - 1; i >= 0; i--) {
                            if (!CourseCoverManager.getInstance().isSpeakingTag(viewpointFilters.get(i))) {
                                viewpointFilters.remove(i);
                            }
                        }
                        if (viewpointFilters.size() == 0) {
                            showEmptyState(page);
                            return;
                        }
                    }
                    if (section != null) {
                        for (int i = section.size() - 1; i >= 0; i--) {
                            if (!CourseCoverManager.getInstance().isSpeakingTag(section.get(i))) {
                                section.remove(i);
                            }
                        }
                        if (section.size() == 0) {
                            showEmptyState(page);
                            return;
                        }
                    }
                    List<Integer> tags = CourseCoverManager.getInstance().getSpeakingTagIds();
                    if (tags != null && tags.size() > 0) {
                        selectTagGroups.add(tags);
                    }
                }
            }

            // Filter groups follow the skill group in viewpoint, business, section order. Null or
            // emptied groups are left out, so with no filters only the skill group is sent, or an
            // empty list.
            if (viewpointFilters != null && viewpointFilters.size() > 0) {
                selectTagGroups.add(viewpointFilters);
            }
            if (businessFilters != null && businessFilters.size() > 0) {
                selectTagGroups.add(businessFilters);
            }

            if (section != null && section.size() > 0) {
                selectTagGroups.add(section);
            }
            // Cleared before the request so that an earlier empty state does not linger in
            // getNoData.
            noData = false;
            model.getBankResourcesByTag(selectTagGroups)
                    .map(data -> {
                        // Runs ahead of applySchedulers in the chain. It fills each card's
                        // visibleTagList from its tagList, sorts, and emits only the card list.
                        for (TaskCard element : data.exerciseResourceList) {
                            element.visibleTagList = CourseCoverManager.getInstance().getVisibleTags(element.tagList);
                        }
                        sortCards(data.exerciseResourceList);
                        return data.exerciseResourceList;
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new CardListObserver(this, disposables, page));
        } else {
            // Fetches tag descriptions and valid tags together. zip emits once both have arrived,
            // saving the descriptions before handing on the permission object.
            Observable.zip(permissionModel.fetchTagDescriptions(CourseCoverManager.getInstance().getTagQueryKeys()), permissionModel.fetchValidTagList(), (tagStorage, userPermissions) -> {
                CourseCoverManager.getInstance().saveTagDescriptions(tagStorage);
                return userPermissions;

            }).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<UserTagPermission>() {
                @Override
                protected void onSuccess(UserTagPermission data, int code) {
                    //用户标签信息
                    data.refreshPermissionType(CourseCoverManager.getInstance().getListeningRootTagId(),
                            CourseCoverManager.getInstance().getSpeakingRootTagId());
                    // Repeats the load now that the descriptions are saved and the permission type
                    // is refreshed. showLoading is passed again, so loading is shown a second time
                    // when it was requested.
                    loadFilteredCards(page, skillType, filterResult, showLoading);
                }

                @Override
                protected void onError(String message, int code, int id) {
                    // Shows the error for the requested page; no card request is made on this
                    // path.
                    showEmpty();
                    showError(message, code, page);
                }
            });
        }
    }

    // 保存标签目录，并原样返回权限对象
    static UserTagPermission applyUserTags(HashMap map, UserTagPermission permission) {
        // Same steps as the zip function in loadFilteredCards, as a static helper that takes a raw
        // HashMap.
        CourseCoverManager.getInstance().saveTagDescriptions(map);
        return permission;
    }

    private List<Integer> collectSelectedIds(List<Tag> tagList) {
        if (tagList == null) {
            return null;
        }
        // Created only at the first selected tag, so a list with nothing selected yields null
        // rather than an empty list. Callers treat null as no filter and rely on a non-null result
        // holding at least one id.
        List<Integer> ids = null;
        for (Tag tag : tagList) {
            if (tag.selected) {
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                ids.add(tag.id);
            }
        }
        return ids;
    }
}
