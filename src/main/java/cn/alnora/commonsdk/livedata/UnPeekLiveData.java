/*
 * Wraps every registered observer so that a value set before registration is not replayed to it. A
 * shared counter, bumped on each setValue, is compared with the counter value captured when the
 * observer was wrapped. The wrapper forwards only newer values, and drops nulls unless
 * allowNullValue is set. The UnPeek variants capture the initial counter instead, so they do
 * receive a value already set, if any.
 */
package cn.alnora.commonsdk.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 不向新注册的监听者回放旧值的LiveData
 */
public class UnPeekLiveData<T> extends LiveData<T> {
    final private AtomicInteger version = new AtomicInteger(-1);
    private static final int INITIAL_VERSION = -1;
    protected boolean allowNullValue;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrapObserver(observer, version.get()));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrapObserver(observer, version.get()));
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    /**
     * A plain observer is wrapped again here. Because equals and hashCode look only at the inner
     * observer, the fresh wrapper matches the registered one.
     */
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        //移除observer
        if (observer.getClass().isAssignableFrom(UnPeekLiveData.WrapperObserver.class)) {
            super.removeObserver(observer);
        } else {
            super.removeObserver(wrapObserver(observer, INITIAL_VERSION));
        }
    }

    @Override
    public void setValue(T value) {
        // Bumped before dispatch. postValue also ends in this override on the main thread, so
        // posted values count too.
        version.getAndIncrement();
        super.setValue(value);
    }

    /**
     * 注册的时候不判断版本号
     */
    public void observeUnPeek(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        super.observe(owner, wrapObserver(observer, INITIAL_VERSION));
    }

    public void observeForeverUnPeek(@NonNull Observer<? super T> observer) {
        super.observeForever(wrapObserver(observer, INITIAL_VERSION));
    }

    private UnPeekLiveData<T>.WrapperObserver wrapObserver(@NonNull Observer<? super T> observer, int lastVersion) {
        return new WrapperObserver(observer, lastVersion);
    }

    public void clearValue() {
        // Skips the counter, so the null reaches only wrappers already behind it, and only when
        // allowNullValue is set.
        super.setValue(null);
    }

    //包装监听器，按版本号过滤旧值
    class WrapperObserver implements Observer<T> {
        private final Observer<? super T> observer;
        private int lastVersion = INITIAL_VERSION;

        public WrapperObserver(@NonNull Observer<? super T> observer, int lastVersion) {
            this.observer = observer;
            this.lastVersion = lastVersion;
        }

        @Override
        public void onChanged(T t) {
            // lastVersion never changes: a wrapper made at version 2 forwards values set at 3, 4
            // and later, but not the replay of value 2.
            if (version.get() > lastVersion) {
                if (t != null || allowNullValue) {
                    observer.onChanged(t);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || WrapperObserver.class != o.getClass())
                return false;
            UnPeekLiveData<T>.WrapperObserver that = (UnPeekLiveData<T>.WrapperObserver) o;
            return Objects.equals(observer, that.observer);
        }

        @Override
        public int hashCode() {
            return Objects.hash(observer);
        }
    }
}
