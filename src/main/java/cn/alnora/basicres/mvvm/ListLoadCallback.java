/*
 * Declares the list-loading reports showList and showEmpty2, and the LiveData of ListEvent that
 * carries them to a host.
 */
package cn.alnora.basicres.mvvm;

import androidx.lifecycle.LiveData;

import cn.alnora.basicres.mvvm.event.ListEvent;

import java.util.List;

public interface ListLoadCallback<T> {

    void showList(T data, List list, int mode);

    void showEmpty2();

    LiveData<ListEvent> getListEvents();
}
