/*
 * Loads the classes a teacher can publish to and reorders them for a picker. The given current
 * class comes first if it is running, then the other running classes, then the rest, marked with a
 * customOrder of -1, 0 or 1. The count of running non-current classes is kept for
 * getInProgressCount. markPreselected relies on the customOrder values set here to carry an
 * earlier selection over to a freshly loaded list.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.training.api.PublishClassRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SelectClassViewModel extends BaseListLoadViewModel<List<PublishTargetClassItemBean>, PublishClassRepository> {

    /**
     * Written inside the flatMap step on each load. It keeps its last value when data or
     * classCourseList is null.
     */
    private int recentClassCount = 0;

    public SelectClassViewModel(@NonNull Application application) {
        super(application);
        model = new PublishClassRepository(application);
    }

    public void loadClasses(TeacherHomeItemBean currentClass, final int page) {
        model.getCanPublishClasses()
                .flatMap(data -> {
                    if (data != null && data.classCourseList != null) {
                        List<PublishTargetClassItemBean> runningList = new ArrayList<>();
                        List<PublishTargetClassItemBean> otherList = new ArrayList<>();
                        // Server time, not device time, decides which classes are running.
                        long now = AppConfigManager.getInstance().getServerTime();
                        PublishTargetClassItemBean currItem = null;

                        for (PublishTargetClassItemBean item : data.classCourseList) {
                            // Both bounds are strict: with now at 100, a class with startTime 100
                            // or endTime 100 lands in otherList with customOrder 1.
                            if (now > item.startTime && now < item.endTime) {
                                if (currentClass != null && !TextUtils.isEmpty(currentClass.classId) && currentClass.classId.equals(item.classId)) {
                                    item.customOrder = -1;
                                    item.isSelected = true;
                                    currItem = item;
                                } else {
                                    item.customOrder = 0;
                                    runningList.add(item);
                                }
                            } else {
                                item.customOrder = 1;
                                otherList.add(item);
                            }
                        }
                        // The list is rebuilt in place, and the server order within each group is
                        // kept.
                        data.classCourseList.clear();
                        if (currItem != null) {
                            data.classCourseList.add(currItem);
                        }
                        // Counts running classes other than the current one; for example, three
                        // running classes, one of them current, give 2.
                        recentClassCount = runningList.size();
                        data.classCourseList.addAll(runningList);
                        data.classCourseList.addAll(otherList);
                    }
                    return Observable.just(data);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<PublishTargetClassBean>(disposables) {
                    @Override
                    protected void onSuccess(PublishTargetClassBean data, int code) {
                        showData(data.classCourseList, page);
                    }

                    @Override
                    protected void onError(String message, int code, int id) {
                        super.onError(message, code, id);
                        // Error code 41 is shown as an empty list rather than as an error.
                        if (code == 41) {
                            showData(Collections.emptyList(), page);
                        } else {
                            showError(message, code, page);
                        }
                    }
                });
    }

    public int getInProgressCount() {
        return recentClassCount;
    }

    /**
     * 将 source 中已选的班级同步标记到 target 中（仅限进行中的班级）。
     */
    public void markPreselected(List<PublishTargetClassItemBean> source,
                                List<PublishTargetClassItemBean> target) {
        // Null lists or an empty source return early and leave target untouched.
        if (source == null || target == null || source.size() == 0) return;

        HashSet<String> ids = new HashSet<>();
        for (PublishTargetClassItemBean item : source) {
            ids.add(item.classId);
        }
        for (PublishTargetClassItemBean item : target) {
            // customOrder 0 marks only running non-current items, so the current class (-1) and
            // inactive classes (1) are never marked here. For this reason the target must carry
            // the customOrder values set by loadClasses.
            if (ids.contains(item.classId) && item.customOrder == 0) {
                item.isSelected = true;
            }
        }
    }
}
