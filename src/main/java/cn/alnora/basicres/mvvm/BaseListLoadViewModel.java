/*
 * Extends the load view model for list screens. showList, showEmpty2 and showError each wrap their
 * arguments in a ListEvent and post it on one LiveData, which hosts read through getListEvents.
 * Because showError is overridden here, errors from a list view model go to the list events and
 * not to the inherited load events.
 */
package cn.alnora.basicres.mvvm;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.event.ListEvent;
import cn.alnora.basicres.utils.LogUtils;

import java.util.List;

/**
 * T 是数据类型，比如  User
 * 本类实现ListLoadCallback接口，通过对外事件ListEvent通知目标，目标观察事件后进行处理
 */
public abstract class BaseListLoadViewModel<T, M extends BaseModel> extends BaseLoadViewModel<T, M> implements ListLoadCallback<T> {
    private static final String TAG2 = BaseListLoadViewModel.class.getSimpleName();
    /**
     * Holds only the latest ListEvent. setValue must run on the main thread, so every show method
     * here must be called there.
     */
    private MutableLiveData<ListEvent> listEvents = new MutableLiveData<>();

    public BaseListLoadViewModel(Application application) {
        super(application);
    }

    public BaseListLoadViewModel(Application application, M model) {
        super(application, model);
    }

    @Override
    public void showList(T data, List list, int mode) {
        ListEvent event = new ListEvent(ListEvent.TYPE_LIST, data, list);
        event.mode = mode;
        listEvents.setValue(event);
    }

    @Override
    public void showEmpty2() {
        ListEvent event = new ListEvent(ListEvent.TYPE_EMPTY);
        listEvents.setValue(event);
    }

    @Override
    public void showError(String message, int code, int mode) {
        LogUtils.verboseWithTag(TAG2, " showError : " + message + "  code : " + code + "  mode : " + mode);
        ListEvent event = new ListEvent(ListEvent.TYPE_ERROR);
        event.code = code;
        event.mode = mode;
        // For TYPE_ERROR the message travels in data, so observers read the text from data and the
        // numeric code from code.
        event.data = message;
        listEvents.setValue(event);
    }

    @Override
    public LiveData<ListEvent> getListEvents() {
        return listEvents;
    }
}
