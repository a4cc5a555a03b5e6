/*
 * Loads and updates a teacher's tasks for a class through TeacherHomeRepository, reporting results
 * through the list-state helpers of BaseListLoadViewModel or as LoadEvent codes on two LiveData
 * streams. loadHomeData fetches the class detail, sorts its course list newest first, publishes
 * it, and then calls fillCardInfo. fillCardInfo fetches card counts and images by id, merges them
 * into the same items and publishes the list again. The other public methods each send one request
 * and post a success or failure code, taken from the constants below, to taskEvents.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.ChangeTaskTimeBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherTaskItemBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.TeacherHomeRepository;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AllTaskViewModel extends BaseListLoadViewModel<List<TeacherTaskItemBean>, TeacherHomeRepository> {
    private static final String TAG = "AllTaskViewModel";
    public static final int EVENT_STRING_LOADED = 10081;
    public static final int EVENT_STRING_FAILED = 10082;
    public static final int EVENT_TIME_CHANGED = 10083;
    public static final int EVENT_TIME_CHANGE_FAILED = 10084;
    public static final int EVENT_TASK_LIST_LOADED = 10085;
    public static final int EVENT_TASK_LIST_FAILED = 10086;
    /**
     * Carries codes 10081 to 10086 from the task operations. homeEvents carries code 2 with the
     * activity course list from loadHomeData.
     */
    private MutableLiveData<LoadEvent> taskEvents = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> homeEvents = new MutableLiveData<>();

    public AllTaskViewModel(Application application) {
        super(application);
        model = new TeacherHomeRepository(application);
    }

    public MutableLiveData<LoadEvent> getHomeEvents() {
        return homeEvents;
    }

    public MutableLiveData<LoadEvent> getTaskEvents() {
        return taskEvents;
    }

    public void loadTasksByIds(List<String> ids) {
        showLoading();
        model.getHomeworkCourseInfos(ids).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<TeacherTaskItemBean>>(disposables) {
                    @Override
                    protected void onSuccess(List<TeacherTaskItemBean> list, int code) {
                        // showEmpty runs on both outcomes, pairing with the showLoading call
                        // above.
                        showEmpty();
                        taskEvents.setValue(new LoadEvent<>(EVENT_TASK_LIST_LOADED, list));
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int type) {
                        super.onError(errorMsg, errorCode, type);
                        showEmpty();
                        taskEvents.setValue(new LoadEvent<>(EVENT_TASK_LIST_FAILED, errorMsg));
                    }
                });
    }

    /**
     * pageType is forwarded to showList on success and to showError on failure.
     */
    public void loadHomeData(int pageType, String classId) {
        model.getClassCourseDetail(classId)
                .flatMap(bean -> {
                    List<TeacherTaskItemBean> courseList = bean.courseList;
                    if (courseList != null) {
                        // The comparator compares o2 to o1, so the order is descending: an item
                        // with createTime 200 comes before one with 100. The sort changes
                        // bean.courseList in place before the bean is passed downstream.
                        Collections.sort(courseList, (o1, o2) -> Long.valueOf(o2.createTime).compareTo(Long.valueOf(o1.createTime)));
                    }
                    return Observable.just(bean);
                }).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TeacherHomeItemBean>(disposables) {
                    @Override
                    protected void onSuccess(TeacherHomeItemBean model, int code) {
                        showEmpty();

                        // Code 2 is a literal, not one of the constants declared above.
                        homeEvents.setValue(new LoadEvent<>(2, model.activityCourseList));

                        showList(model.courseList, model.courseList, pageType);
                        // Extra card info is requested only for a non-empty list, using the ids of
                        // the items just shown.
                        if (model.courseList != null && model.courseList.size() > 0) {
                            List<String> ids = new ArrayList<>();
                            for (TeacherTaskItemBean itemBean : model.courseList) {
                                ids.add(itemBean.id);
                            }

                            fillCardInfo(model.courseList, ids);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg, int code, int pageType0) {
                        super.onError(errorMsg, code, pageType0);
                        showEmpty();
                        // Uses the enclosing method's pageType, not the observer's own third
                        // argument, which is named pageType0 to avoid clashing with it.
                        showError(errorMsg, code, pageType);
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * Writes into the same item objects that loadHomeData already published, then publishes the
     * list again with page type 102.
     */
    private void fillCardInfo(final List<TeacherTaskItemBean> list, List<String> ids) {
        model.getCourseExtraInfos(ids).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<HashMap<String, TeacherTaskItemBean>>(disposables) {
                    @Override
                    protected void onSuccess(HashMap<String, TeacherTaskItemBean> map, int code) {
                        for (TeacherTaskItemBean itemBean : list) {
                            // Items with no entry in the map keep their current card count and
                            // image.
                            if (map.containsKey(itemBean.id)) {
                                TeacherTaskItemBean infoBean = map.get(itemBean.id);
                                itemBean.publishCardNum = infoBean.cardNum;
                                itemBean.imgUrl = infoBean.imgUrl;
                            }
                        }
                        showList(list, list, 102);
                    }

                    @Override
                    protected void onError(String errorMsg, int code, int pageType) {
                        // Extra card info is optional; failures are ignored
                    }
                });
    }

    /**
     * Sends the ids to the repository's deleteCourses. The returned string is posted as
     * EVENT_STRING_LOADED and an error message as EVENT_STRING_FAILED.
     */
    public void exportTasks(List<String> ids) {
        showLoading();
        model.deleteCourses(ids).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String str, int code) {
                        showEmpty();
                        taskEvents.setValue(new LoadEvent<>(EVENT_STRING_LOADED, str));
                    }

                    @Override
                    protected void onError(String errorMsg, int code, int type) {
                        super.onError(errorMsg, code, type);
                        showEmpty();
                        taskEvents.setValue(new LoadEvent<>(EVENT_STRING_FAILED, errorMsg));
                    }
                });
    }

    /**
     * i is the item's list position and is echoed back in the success event. The parameter model
     * shadows the repository field, so the request must go through this.model.
     */
    public void changeTaskEndTime(final TeacherTaskItemBean itemBean, long endTime, int i, TeacherHomeItemBean model) {
        showLoading();
        this.model.changeTaskEndTime(itemBean.id, endTime)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ChangeTaskTimeBean>(disposables) {
                    @Override
                    protected void onSuccess(ChangeTaskTimeBean bean, int code) {
                        showEmpty();
                        // The server's bean is replaced with a new one that carries the requested
                        // endTime and position i, which is what observers of EVENT_TIME_CHANGED
                        // receive.
                        bean = new ChangeTaskTimeBean();
                        bean.endTime = endTime;
                        bean.pos = i;
                        taskEvents.setValue(new LoadEvent<>(EVENT_TIME_CHANGED, bean));
                    }

                    @Override
                    protected void onCustomError(String errorMsg, int code, int type, Object obj) {
                        showEmpty();
                        // Code -21 rewrites the message, naming the kind of task from
                        // itemBean.type (3 or any other value). When the extra payload is a Long,
                        // it also stores that term end and appends it formatted as yyyy.MM.dd,
                        // before the base handler runs with the new text.
                        if (code == -21) {
                            errorMsg = "您所设置的" + (itemBean.type == 3 ? "训练" : "实训计划") + "截止时间已超出学期结束时间";
                            // The server returns the term end time as the extra payload
                            if (obj instanceof Long) {
                                long termEnd = (Long) obj;
                                model.endTime = termEnd;
                                errorMsg += "(" + DateUtils.formatDate(termEnd, "yyyy.MM.dd") + ")";
                            }
                        }
                        super.onCustomError(errorMsg, code, type, obj);
                    }

                    @Override
                    protected void onError(String errorMsg, int code, int type) {
                        super.onError(errorMsg, code, type);
                        showEmpty();
                        // super.onError has already run for every code. Code -22 only shows a
                        // warning dialog on the current activity and returns without posting
                        // EVENT_TIME_CHANGE_FAILED; every other code posts that event.
                        if (code == -22) {
                            errorMsg = (itemBean.type == 3 ? "训练" : "实训计划") + "结束时间不得早于当前时间";
                            new ImageAlertDialog(ActivityTracker.getInstance().getCurrentActivity())
                                    .setImageResource(cn.alnora.commonsdk.R.drawable.comm_ic_dialog_warning)
                                    .setContentText(errorMsg)
                                    .setOneButton(UiUtils.getStringById(R.string.comm_i_know), cn.alnora.commonsdk.R.drawable.comm_bg_purple_line_corners, cn.alnora.commonsdk.R.color.base_colorPrimary).show();
                            return;
                        }
                        taskEvents.setValue(new LoadEvent<>(EVENT_TIME_CHANGE_FAILED, errorMsg));
                    }
                });
    }
}
