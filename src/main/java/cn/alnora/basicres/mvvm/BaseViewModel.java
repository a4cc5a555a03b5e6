/*
 * AndroidViewModel base that turns UI requests into ViewEvent values posted on one LiveData, which
 * a host observes to show loading, messages or an empty state, start intents and end a refresh. It
 * also holds the optional model, an RxJava CompositeDisposable and event-bus registration.
 * Registration happens on the host's ON_CREATE when isEventBusEnabled returns true, and onCleared
 * disposes subscriptions and unregisters. Because setValue is used, each show method must be
 * called on the main thread.
 */
package cn.alnora.basicres.mvvm;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.event.ViewEvent;
import cn.alnora.basicres.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 实现ViewModelContract接口（整合外界的操作事件，比如显示Loading，显示一段文字，等等）
 * 实现LifecycleObserver接口（观察宿主的生命周期，ON_CREATE时按需注册事件总线）
 * 本类通过对外事件ViewEvent通知目标，目标观察事件后执行对应操作
 */
public abstract class BaseViewModel<M extends BaseModel> extends AndroidViewModel implements ViewModelContract, LifecycleObserver {
    private static final String TAG = BaseViewModel.class.getSimpleName();
    /**
     * Holds only the latest event, and a newly attached observer receives that last event again,
     * for example after a configuration change.
     */
    private MutableLiveData<ViewEvent> viewEvents = new MutableLiveData<>();
    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only by the two-argument constructor, which BaseViewModelFactory calls; the other
     * constructor leaves it null.
     */
    public M model;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public BaseViewModel(Application application, M model) {
        super(application);
        this.model = model;
    }

    @Override
    public void showMessage(String message) {
        // Type 4 carries the message; showErrorMessage posts type 2 and showEmpty posts type 3.
        viewEvents.setValue(new ViewEvent<String>(4, message));
    }

    @Override
    public void showErrorMessage(String message) {
        viewEvents.setValue(new ViewEvent<String>(2, message));
    }

    @Override
    public void showEmpty() {
        viewEvents.setValue(new ViewEvent(3));
    }

    @Override
    public LiveData<ViewEvent> getViewEvents() {
        return viewEvents;
    }

    @Override
    public void requestIntent(Intent intent, int requestCode) {
        // Type 6 carries the request code in code and the intent in data.
        ViewEvent event = new ViewEvent(6);
        event.code = requestCode;
        event.data = intent;
        viewEvents.setValue(event);
    }

    @Override
    public void handleIntent(Intent intent) {
        handleIntentEvent(intent, false);
    }

    public void handleIntentEvent(Intent intent, boolean refresh) {
        ViewEvent event = new ViewEvent(5, intent);
        // Type 5 carries the intent; code is 7 when refresh is true and 0 otherwise, so observers
        // read code to tell the two cases apart.
        event.code = refresh ? 7 : 0;
        viewEvents.setValue(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRefreshFinished() {
        viewEvents.setValue(new ViewEvent(7));
    }

    @Override
    public void showLoading() {
        viewEvents.setValue(new ViewEvent<String>(1));
    }

    @NonNull
    @Override
    public Application getApplication() {
        // Returns AppContextHolder's application, not the one passed to the constructor.
        return AppContextHolder.getApplication();
    }

    public void clearDisposables() {
        if (disposables != null) {
            // clear disposes every subscription but keeps the container usable, so addDisposable
            // still works afterwards.
            disposables.clear();
        }
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * 继承类覆盖此方法返回true即可
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        LogUtils.verboseWithTag(TAG, " ViewModel onCleared  ");
        clearDisposables();
        // Unregisters only when enabled, so isEventBusEnabled must return the same value here as
        // it did in onStart.
        if (isEventBusEnabled()) {
            EventBus2.getInstance().unregister(this);
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onStart() {
        // Runs on the host's ON_CREATE through the annotation, and only if this object was added
        // as an observer of that lifecycle.
        if (isEventBusEnabled()) {
            EventBus2.getInstance().register(this);
        }
    }
}
