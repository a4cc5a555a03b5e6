/*
 * Backs the class activity list screen. It loads one activity's detail, and it builds a TagFilter
 * holding three fixed type tags as primary tags and class tags as secondary tags. selectTags
 * chooses the path: an already filled filter is re-posted, type 1 fetches the published class
 * courses, and any other type builds a single preselected class tag. Results reach observers as
 * LoadEvent values on selectTagData, courseTagData or detail; setValue means these calls belong on
 * the main thread.
 */
package cn.alnora.classactivity.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.classactivity.model.EnrollModel;
import cn.alnora.classactivity.data.model.ActivityListResponse;
import cn.alnora.classactivity.data.model.ActivityTarget;
import cn.alnora.classactivity.data.model.ClassCourseItem;
import cn.alnora.classactivity.data.model.ClassCourseListResponse;
import cn.alnora.classactivity.data.model.ResourceFile;
import cn.alnora.classactivity.data.model.TagFilter;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

import com.m7.imkfsdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyClassActivitiesListViewModel extends BaseListLoadViewModel<ClassCourseListResponse, EnrollModel> {

    /**
     * courseTagData receives events from postCourseTags and from a failed loadCourseTags.
     * selectTagData receives them from postSelectTags, selectTags and a successful loadCourseTags.
     */
    private MutableLiveData<LoadEvent> courseTagData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> selectTagData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> classCourseData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> detailData = new MutableLiveData<>();

    /**
     * This is a read-only view of detailData, where loadClassActivityDetail delivers its result.
     */
    public LiveData<LoadEvent> detail = detailData;

    public MyClassActivitiesListViewModel(Application application) {
        super(application);
        model = new EnrollModel(application);
    }

    public MutableLiveData<LoadEvent> getSelectTagData() {
        return selectTagData;
    }

    public MutableLiveData<LoadEvent> getCourseTagData() {
        return courseTagData;
    }

    public MutableLiveData<LoadEvent> getClassCourseData() {
        return classCourseData;
    }

    /**
     * item.id must not be null. On success the detail takes the list item's name. A failure posts
     * nothing and only shows a toast.
     */
    public void loadClassActivityDetail(ActivityListResponse.ActivityItem item) {
        model.enrollCourse(item.id.toString()).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ResourceFile>(){
            @Override
            protected void onSuccess(ResourceFile data, int rspCode) {
                showEmpty();
                data.name = item.name;
                detailData.setValue(new LoadEvent(2, data));
            }
            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                showEmpty();
                ToastUtils.showShort(errorContent);
            }
        });
    }

    public void postCourseTags(int type, TagFilter tagFilter) {
        courseTagData.setValue(new LoadEvent(2, type, tagFilter));
    }

    public void postClassCourse(ActivityTarget item) {
        classCourseData.setValue(new LoadEvent(2, item));
    }

    public void postSelectTags(TagFilter tagFilter) {
        LoadEvent eve = new LoadEvent(2, tagFilter);
        selectTagData.setValue(eve);
    }

    /**
     * The caller's tagFilter is changed in place, so the object that observers receive is the one
     * that was passed in. When the filter needs to be built, classId must parse as an int, or
     * parseInt throws NumberFormatException.
     */
    public void selectTags(int type, TagFilter tagFilter, String classId, String className) {
        if (tagFilter.primaryTags != null) {
            selectTagData.setValue(new LoadEvent(2, type, tagFilter));
        } else if (type == 1) {
            loadCourseTags(type, tagFilter);
        } else {
            // The three primary tags are left unselected in the order 22, 24, 21. The single class
            // tag is marked selected, so the class filter starts applied.
            List<Tag> primaryTags = new ArrayList<>();
            Tag primaryTag1 = new Tag();
            primaryTag1.id = 22;
            primaryTag1.name = "跟读";
            primaryTags.add(primaryTag1);
            Tag primaryTag2 = new Tag();
            primaryTag2.id = 24;
            primaryTag2.name = "视频配音";
            primaryTags.add(primaryTag2);
            Tag primaryTag3 = new Tag();
            primaryTag3.id = 21;
            primaryTag3.name = "听力理解";
            primaryTags.add(primaryTag3);
            // Both lists are replaced, not appended to, so calling this again does not duplicate
            // tags.
            tagFilter.primaryTags = new ArrayList<Tag>();
            tagFilter.primaryTags.addAll(primaryTags);
            List<Tag> secondaryTags = new ArrayList<>();
            Tag secondaryTag1 = new Tag();
            secondaryTag1.id = Integer.parseInt(classId);
            secondaryTag1.name = className;
            secondaryTag1.selected = true;
            secondaryTags.add(secondaryTag1);
            tagFilter.secondaryTags = new ArrayList<Tag>();
            tagFilter.secondaryTags.addAll(secondaryTags);
            LoadEvent eve = new LoadEvent(2, type, tagFilter);
            selectTagData.setValue(eve);
        }
    }

    /**
     * Success fills both tiers and posts to selectTagData. data.activityClassCourseList must be
     * non-null, and each classCourseId must parse as an int. The class tags come unselected.
     */
    public void loadCourseTags(int type, TagFilter tagFilter) {

        model.fetchPublishedCourses().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ClassCourseListResponse>(disposables) {
            @Override
            protected void onSuccess(ClassCourseListResponse data, int rspCode) {
                List<Tag> primaryTags = new ArrayList<>();
                // primaryTag3 is created first but added last, so the order stays 22, 24, 21, as
                // in selectTags.
                Tag primaryTag3 = new Tag();
                Tag primaryTag1 = new Tag();
                primaryTag1.id = 22;
                primaryTag1.name = "跟读";
                primaryTags.add(primaryTag1);
                Tag primaryTag2 = new Tag();
                primaryTag2.id = 24;
                primaryTag2.name = "视频配音";
                primaryTags.add(primaryTag2);
                primaryTag3.id = 21;
                primaryTag3.name = "听力理解";
                primaryTags.add(primaryTag3);
                List<Tag> secondaryTags = new ArrayList<>();
                for (ClassCourseItem item : data.activityClassCourseList) {
                    Tag secondaryTag = new Tag();
                    secondaryTag.id = Integer.parseInt(item.classCourseId);
                    secondaryTag.name = item.className;
                    secondaryTags.add(secondaryTag);
                }
                tagFilter.primaryTags = new ArrayList<Tag>();
                tagFilter.primaryTags.addAll(primaryTags);
                tagFilter.secondaryTags = new ArrayList<Tag>();
                tagFilter.secondaryTags.addAll(secondaryTags);
                LoadEvent eve = new LoadEvent(2, type, tagFilter);
                selectTagData.setValue(eve);
            }

            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                // A failure reports the error for page 0 and sets only the primary tags.
                // secondaryTags keeps whatever it held before. The event goes to courseTagData, so
                // selectTagData observers hear nothing on failure.
                showError(errorContent, eventCode, 0);
                List<Tag> primaryTags = new ArrayList<>();
                Tag primaryTag1 = new Tag();
                primaryTag1.id = 22;
                primaryTag1.name = "跟读";
                primaryTags.add(primaryTag1);
                Tag primaryTag2 = new Tag();
                primaryTag2.id = 24;
                primaryTag2.name = "视频配音";
                primaryTags.add(primaryTag2);
                Tag primaryTag3 = new Tag();
                primaryTag3.id = 21;
                primaryTag3.name = "听力理解";
                primaryTags.add(primaryTag3);
                tagFilter.primaryTags = new ArrayList<Tag>();
                tagFilter.primaryTags.addAll(primaryTags);
                courseTagData.setValue(new LoadEvent(2, type, tagFilter));
            }
        });
    }
}
