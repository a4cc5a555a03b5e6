/*
 * Relays list-page actions between views as LoadEvent values held in LiveData, and fetches one
 * activity's detail through EnrollModel. Each post method only wraps its arguments in a new
 * LoadEvent and calls setValue on one holder, so it must run on the main thread. Observers pick up
 * the latest event from the matching getter or from activityDetail.
 */
package cn.alnora.classactivity.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.classactivity.model.EnrollModel;
import cn.alnora.classactivity.data.model.ResourceFile;
import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.classactivity.data.model.TagFilterGroup;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

import com.m7.imkfsdk.utils.ToastUtils;

public class ClassActivitiesListCommViewModel extends BaseListLoadViewModel {

    private EnrollModel repository;
    /**
     * Each holder carries one kind of event. The getters return the mutable objects themselves, so
     * any caller can post to them as well as observe them.
     */
    private MutableLiveData<LoadEvent> selectedTaskData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> taskDetailData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> removeClassData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> completeData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> reloadData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> activityDetailData = new MutableLiveData<>();

    /**
     * This is a read-only view of activityDetailData, the only place where loadActivityDetail
     * delivers its result.
     */
    public LiveData<LoadEvent> activityDetail = activityDetailData;

    public ClassActivitiesListCommViewModel(@NonNull Application application) {
        super(application);
        repository = new EnrollModel(application);
    }

    public void removeClass(int id) {
        removeClassData.setValue(new LoadEvent(2, id));
    }

    public MutableLiveData<LoadEvent> getTaskDetailData() {
        return taskDetailData;
    }

    public MutableLiveData<LoadEvent> getSelectedTaskData() {
        return selectedTaskData;
    }

    public MutableLiveData<LoadEvent> getCompleteData() {
        return completeData;
    }

    public MutableLiveData<LoadEvent> getRemoveClassData() {
        return removeClassData;
    }

    public void loadActivityDetail(ResourceListResponse.ResourceItem item) {
        // item.id is dereferenced for toString, so it must not be null. The resource is requested
        // by its id as text.
        repository.enrollResource(item.id.toString()).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ResourceFile>() {
            @Override
            protected void onSuccess(ResourceFile data, int rspCode) {
                showEmpty();
                // The fetched ResourceFile takes its name from the list item, so the detail shows
                // the same title as the list row.
                data.name = item.name;
                activityDetailData.setValue(new LoadEvent(2, data));
            }

            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                showEmpty();
                ToastUtils.showShort(errorContent);
            }
        });
    }

    public void postSelectedTask(int position, TagFilterGroup tagFilter) {
        selectedTaskData.setValue(new LoadEvent(2, position, tagFilter));
    }

    /**
     * The id goes into the event's code and the list position into its mode, so observers read
     * both.
     */
    public void postTaskDetail(int position, int id, TagFilterGroup tagFilter) {
        // The id goes into the event's code slot, and mode is then set to the list position.
        LoadEvent loadEvent = new LoadEvent(2, id, tagFilter);
        loadEvent.mode = position;
        taskDetailData.setValue(loadEvent);
    }

    public void postComplete(int position) {
        completeData.setValue(new LoadEvent(2, position));
    }
}
