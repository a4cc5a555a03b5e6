/*
 * Declares what a view model offers its host: show loading, messages and an empty state, request
 * or handle an intent, receive activity results, end a refresh, expose the ViewEvent stream and
 * the application, and start on creation.
 */
package cn.alnora.basicres.mvvm;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import cn.alnora.basicres.mvvm.event.ViewEvent;

public interface ViewModelContract {

    void showLoading();

    void showMessage(String message);

    void showErrorMessage(String message);

    void showEmpty();

    void requestIntent(Intent intent, int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void handleIntent(Intent intent);

    void onRefreshFinished();

    LiveData<ViewEvent> getViewEvents();

    Application getApplication();

    void onStart();
}
