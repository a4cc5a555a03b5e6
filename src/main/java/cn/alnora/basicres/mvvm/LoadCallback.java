/*
 * Declares the single-result loading reports, data or error each with a mode, and the LiveData of
 * LoadEvent that carries them.
 */
package cn.alnora.basicres.mvvm;

import androidx.lifecycle.LiveData;

import cn.alnora.basicres.mvvm.event.LoadEvent;

public interface LoadCallback<T> {
    void showData(T data, int mode);
    void showError(String message, int code, int mode);
    LiveData<LoadEvent> getLoadEvents();
}
