/*
 * Loads the user's activity lists in two ways: by name, type, status and sort column, or by
 * subject, source, tab and sort. In both, the response's activityList goes to showList with the
 * caller's page number, and failures go to showError for that page.
 */
package cn.alnora.classactivity.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.classactivity.model.ActivityListModel;
import cn.alnora.classactivity.data.model.ActivityListResponse;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

import java.util.List;

public class MyActivitiesListViewModel
        extends BaseListLoadViewModel<List<ActivityListResponse.ActivityItem>, ActivityListModel> {

    public MyActivitiesListViewModel(@NonNull Application application) {
        super(application);
        model = new ActivityListModel(application);
    }

    /**
     * All filter arguments are passed through unchanged. page is not sent and only labels the
     * result. Unlike loadFilteredActivities, a failure here also shows the error text as a
     * message.
     */
    public void loadActivities(int page, String name, int type, int status, String sortColumn, int sortType) {
        model.fetchCourseActivities(name, type, status, sortColumn, sortType).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ActivityListResponse>(disposables) {
            @Override
            protected void onSuccess(ActivityListResponse data, int rspCode) {
                showEmpty();
                // The same list is passed as both list arguments of showList.
                showList(data.activityList, data.activityList, page);
            }


            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                showEmpty();
                showError(errorContent, eventCode, page);
                showMessage(errorContent);
            }
        });
    }

    public void loadFilteredActivities(int page, String subjectId, int sourceType, int tabType, String sortType, int type) {
        model.fetchActivityPage(subjectId, sourceType, tabType, sortType, type).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ActivityListResponse>(disposables) {
            @Override
            protected void onSuccess(ActivityListResponse data, int rspCode) {
                showEmpty();
                showList(data.activityList, data.activityList, page);
            }
            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                showEmpty();
                showError(errorContent, eventCode, page);
            }
        });
    }
}
