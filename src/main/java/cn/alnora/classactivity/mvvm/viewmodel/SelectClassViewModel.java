/*
 * Loads the classes a teacher can publish to and reorders them before display. A class in its
 * current term whose id matches homeItemBean goes first and is selected, other in-term classes
 * follow, and all the rest come last. customOrder records which group each class is in.
 * markSelected later restores an earlier selection, but only within the in-term group.
 */
package cn.alnora.classactivity.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.classactivity.model.PublishTargetModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SelectClassViewModel extends BaseListLoadViewModel<List<PublishTargetClassItemBean>, PublishTargetModel> {

    /**
     * Written inside the flatMap on each load and read through getOngoingCount. It excludes the
     * preselected class. Example: five classes, three in term, one of them matching homeItemBean,
     * gives the order selected, two in-term, two others, and ongoingCount 2.
     */
    private int ongoingCount = 0;

    public SelectClassViewModel(@NonNull Application application) {
        super(application);
        model = new PublishTargetModel(application);
    }

    public void loadClasses(TeacherHomeItemBean homeItemBean, int page) {
        // When data or its classCourseList is null, the response passes through unchanged and
        // ongoingCount keeps its previous value.
        model.fetchPublishTargets().flatMap(data -> {
            if (data != null && data.classCourseList != null) {
                List<PublishTargetClassItemBean> ongoingList = new ArrayList<>();
                List<PublishTargetClassItemBean> historyList = new ArrayList<>();
                long currentTime = AppConfigManager.getInstance().getServerTime();
                PublishTargetClassItemBean selectedItem = null;
                for (PublishTargetClassItemBean classItemBean : data.classCourseList) {
                    // The comparisons are strict, so a class whose start or end time equals the
                    // server time counts as outside its term.
                    if (currentTime > classItemBean.startTime && currentTime < classItemBean.endTime) {
                        // Only a class inside its term can be preselected. A matching class
                        // outside its term goes to the last group unselected.
                        if (homeItemBean != null && !TextUtils.isEmpty(homeItemBean.classId) && homeItemBean.classId.equals(classItemBean.classId)) {
                            // customOrder is -1 for the preselected class, 0 for in-term classes
                            // and 1 for the rest. markSelected relies on 0.
                            classItemBean.customOrder = -1;
                            classItemBean.isSelected = true;
                            selectedItem = classItemBean;
                        } else {
                            classItemBean.customOrder = 0;
                            ongoingList.add(classItemBean);
                        }
                    } else {
                        classItemBean.customOrder = 1;
                        historyList.add(classItemBean);
                    }
                }
                // Order: preselected class, then classes in their term, then the others
                data.classCourseList.clear();
                if (selectedItem != null) {
                    data.classCourseList.add(selectedItem);
                }
                ongoingCount = ongoingList.size();
                data.classCourseList.addAll(ongoingList);
                data.classCourseList.addAll(historyList);
            }
            return Observable.just(data);
        }).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<PublishTargetClassBean>(disposables) {
            @Override
            protected void onSuccess(PublishTargetClassBean data, int rspCode) {
                showData(data.classCourseList, page);
            }

            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                // Event code 41 shows an empty list for the page instead of the error state.
                if (eventCode == 41)
                    showData(Collections.emptyList(), page);
                else
                    showError(errorContent, eventCode, page);
            }
        });
    }

    public int getOngoingCount() {
        return ongoingCount;
    }

    /**
     * Does nothing when either list is null or the selection is empty. It matches classes by
     * classId through a set, so duplicate selections collapse to one. It only sets isSelected on
     * classes with customOrder 0 and never clears it.
     */
    public void markSelected(List<PublishTargetClassItemBean> selectedList, List<PublishTargetClassItemBean> classes) {
        if (selectedList == null || classes == null || selectedList.size() == 0)
            return;
        HashSet<String> selectedIds = new HashSet<>();
        for (PublishTargetClassItemBean classItemBean : selectedList) {
            selectedIds.add(classItemBean.classId);
        }
        for (PublishTargetClassItemBean classItemBean : classes) {
            if (selectedIds.contains(classItemBean.classId) && classItemBean.customOrder == 0) {
                classItemBean.isSelected = true;
            }
        }
    }
}
