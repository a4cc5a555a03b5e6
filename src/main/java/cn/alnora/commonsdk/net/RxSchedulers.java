/*
 * Builds one transformer that runs the upstream on the io scheduler and delivers to the Android
 * main thread; the other two methods are aliases with the same behaviour.
 */
package cn.alnora.commonsdk.net;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the io scheduler and deliver on the main thread.
 */
public final class RxSchedulers {
    private RxSchedulers() {
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn sets where the upstream runs wherever it sits in the chain, while observeOn
        // switches only what follows, so observers receive items on the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> ioToMainThread() {
        return applySchedulers();
    }
}
