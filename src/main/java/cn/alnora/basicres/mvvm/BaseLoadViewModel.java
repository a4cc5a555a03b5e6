/*
 * Implements LoadCallback by wrapping each result or error in a LoadEvent and posting it on a
 * LiveData that hosts observe through getLoadEvents. The caller's mode is copied into every event,
 * so an observer can tell which kind of load produced it.
 */
package cn.alnora.basicres.mvvm;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.event.LoadEvent;

/**
 * T 是数据类型，比如  User
 * 本类实现LoadCallback接口，通过对外事件LoadEvent通知目标，目标观察事件后进行处理
 */
public abstract class BaseLoadViewModel<T, M extends BaseModel> extends BaseViewModel<M> implements LoadCallback<T> {
    private MutableLiveData<LoadEvent> loadEvents = new MutableLiveData<>();

    public BaseLoadViewModel(Application application) {
        super(application);
    }

    public BaseLoadViewModel(Application application, M model) {
        super(application, model);
    }

    @Override
    public void showData(T data, int mode) {
        LoadEvent event = new LoadEvent(LoadEvent.TYPE_DATA, data);
        event.mode = mode;
        loadEvents.setValue(event);
    }

    @Override
    public void showError(String message, int code, int mode) {
        LoadEvent event = new LoadEvent(LoadEvent.TYPE_ERROR);
        event.code = code;
        event.mode = mode;
        // For TYPE_ERROR, data carries the message string rather than a T value.
        event.data = message;
        loadEvents.setValue(event);
    }

    @Override
    public LiveData<LoadEvent> getLoadEvents() {
        return loadEvents;
    }
}
