/*
 * Loads one page of activity resources for one of three activity types, filtered by the tags
 * selected in three tiers of a TagFilterGroup. loadActivities collects the selected ids per tier,
 * reports the tag names to analytics, keeps only the tiers that have selections, maps the page
 * type to a resource type code and fetches. Results and failures both clear the loading state and
 * go to showData or showError with the same page number.
 */
package cn.alnora.classactivity.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.classactivity.model.ResourcesModel;
import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.classactivity.data.model.TagFilterGroup;
import cn.alnora.commonsdk.api.TagRepository;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ClassActivitiesListViewModel extends BaseListLoadViewModel<List<ResourceListResponse.ResourceItem>, ResourcesModel> {

    /**
     * This flag is written without locking by loadActivities and onEmptyResult. volatile makes the
     * latest write visible to isLoading callers on other threads.
     */
    private volatile boolean loading;
    TagRepository dataManager;

    public ClassActivitiesListViewModel(@NonNull Application application) {
        super(application);
        model = new ResourcesModel(application);
        dataManager = new TagRepository(application);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * tagFilter is dereferenced and must not be null. Only a reset load shows the loading state.
     * page is not sent with the request; it only tells showData and showError which page the
     * result belongs to.
     */
    public void loadActivities(int page, int type, TagFilterGroup tagFilter, boolean isReset) {
        if (isReset) {
            showLoading();
        }
        List<Integer> bookList = null;
        List<Integer> unitList = null;
        List<Integer> targetList = null;
        // A missing tier, or a tier with no selected tags, leaves its list null, because
        // getSelectedIds returns null rather than an empty list.
        if (tagFilter.primaryTags != null)
            bookList = getSelectedIds(tagFilter.primaryTags);
        if (tagFilter.secondaryTags != null)
            unitList = getSelectedIds(tagFilter.secondaryTags);
        if (tagFilter.tertiaryTags != null)
            targetList = getSelectedIds(tagFilter.tertiaryTags);

        String pageType = "";
        // A type outside 0 to 2 leaves the analytics label empty and, further down, the resource
        // type 0.
        switch (type) {
            case 0:
                pageType = "跟读";
                break;
            case 2:
                pageType = "听力理解";
                break;
            case 1:
                pageType = "视频配音";
                break;
        }
        // The list always holds three entries, one per tier in book, unit, target order, even when
        // a tier is null. Its toString is the text sent to analytics.
        List tagNameList = new ArrayList<>();
        tagNameList.add(CourseCoverManager.getInstance().getTagNames(bookList));
        tagNameList.add(CourseCoverManager.getInstance().getTagNames(unitList));
        tagNameList.add(CourseCoverManager.getInstance().getTagNames(targetList));
        // Teachers are tracked under the list-filter event with an extra fixed category label.
        // Other users are tracked under the page event.
        if (UserSession.isTeacher()) {
            AnalyticsTracker.trackTrainingListFilter("课堂活动", pageType, tagNameList.toString());
        } else {
            AnalyticsTracker.trackTrainingListPage(pageType, tagNameList.toString());
        }
        // Only non-empty tiers are added, so positions shift. For example, with only unit tags
        // selected, filterSet holds a single list, and the unit ids sit at index 0.
        ArrayList<List<Integer>> filterSet = new ArrayList<>();
        if (bookList != null && bookList.size() > 0) {
            filterSet.add(bookList);
        }
        if (unitList != null && unitList.size() > 0) {
            filterSet.add(unitList);
        }
        if (targetList != null && targetList.size() > 0) {
            filterSet.add(targetList);
        }
        loading = false;
        int resourceType = 0;
        // Example: type 1 maps to 24 and type 2 to 21, so the page order 0, 1, 2 does not follow
        // the code order.
        if (type == 0) resourceType = 22;
        else if (type == 1) resourceType = 24;
        else if (type == 2) resourceType = 21;
        model.fetchResources(resourceType, filterSet)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ResourceListResponse>(disposables) {
                    @Override
                    protected void onSuccess(ResourceListResponse data, int rspCode) {
                        // showEmpty clears the loading state before the page is delivered. The
                        // error path does the same before showError.
                        showEmpty();
                        showData(data.activityResourceList, page);
                    }


                    @Override
                    protected void onError(String errorContent, int eventCode, int rspCode) {
                        super.onError(errorContent, eventCode, rspCode);
                        showEmpty();
                        showError(errorContent, eventCode, page);
                    }
                });
    }

    private void onEmptyResult(int page) {
        showEmpty();
        loading = true;
        showData(null, page);
    }


    /**
     * Keeps the ids of selected tags in list order. For example, tags (id 5, selected) and (id 7,
     * not selected) give [5]. A list with no selected tags gives null, not an empty list.
     */
    private List<Integer> getSelectedIds(List<Tag> tagList) {
        if (tagList == null)
            return null;
        ArrayList<Integer> idList = null;
        for (Tag t : tagList) {
            if (!t.selected) continue;
            if (idList == null)
                idList = new ArrayList<>();
            idList.add(t.id);
        }
        return idList;
    }
}
