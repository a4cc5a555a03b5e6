/*
 * Holds five LiveData channels for filter, page, count, ticket and task-edit updates. Each setter
 * wraps its arguments in a LoadEvent whose first argument is 2 and posts it with setValue, and
 * each getter hands out the same channel object. Nothing is loaded here, so a channel's value
 * changes only when a setter is called.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.training.mvvm.model.entity.FilterResult;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;

public class TrainingListCommViewModel extends BaseListLoadViewModel {
    /**
     * setValue must be called on the main thread. An observer attached later still receives the
     * last event posted.
     */
    private MutableLiveData<LoadEvent> filterLiveData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> pageLiveData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> countLiveData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> ticketLiveData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> taskEditLiveData = new MutableLiveData<>();

    public TrainingListCommViewModel(@NonNull Application application) {
        super(application);
    }

    public void setFilter(int commPageType, FilterResult result) {
        filterLiveData.setValue(new LoadEvent<FilterResult>(2, commPageType, result));
    }

    public void setCount(int count) {
        countLiveData.setValue(new LoadEvent<Integer>(2, count));
    }

    /**
     * Getters return the mutable channel itself, so callers can also post to it directly.
     */
    public MutableLiveData<LoadEvent> getPageLiveData() {
        return pageLiveData;
    }

    public MutableLiveData<LoadEvent> getFilterLiveData() {
        return filterLiveData;
    }

    public MutableLiveData<LoadEvent> getTicketLiveData() {
        return ticketLiveData;
    }

    public MutableLiveData<LoadEvent> getTaskEditLiveData() {
        return taskEditLiveData;
    }

    public MutableLiveData<LoadEvent> getCountLiveData() {
        return countLiveData;
    }

    /**
     * Carries the same payload as setFilter, but on pageLiveData, with the caller's filter request
     * code as the event's code and commPageType as its mode.
     */
    public void setPage(int filterRequestCode, int commPageType, FilterResult intentData) {
        LoadEvent<FilterResult> event = new LoadEvent<>(2, filterRequestCode, commPageType, intentData);
        pageLiveData.setValue(event);
    }

    public void setTicket(int commPageType) {
        ticketLiveData.setValue(new LoadEvent<Integer>(2, commPageType));
    }

    public void setTaskEdit(int commPageType, TaskEditIntentData intentData) {
        taskEditLiveData.setValue(new LoadEvent<TaskEditIntentData>(2, commPageType, intentData));
    }
}
