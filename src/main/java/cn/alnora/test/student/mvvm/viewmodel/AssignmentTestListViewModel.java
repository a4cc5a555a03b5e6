/*
 * Loads assignment and test pages from AssignmentTestRepository, gives each page group header
 * titles, and opens an item in the study-task screen. In loadAssignmentTests, every page is titled
 * by assignGroupTitles. A request with any key other than 103 stores its result in cachedInfo. A
 * 103 request uses that cache in clearDuplicateGroupTitle, so a header is not repeated across the
 * page boundary. openAssignment checks which device was used last and then either opens the
 * preview directly or asks first through a dialog. openPreview and openReport both build a path
 * and pass it to forwardToStudyTask.
 */
package cn.alnora.test.student.mvvm.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.test.student.R;
import cn.alnora.test.student.data.repository.AssignmentTestRepository;
import cn.alnora.test.student.mvvm.model.entity.AssignmentCheckInto;
import cn.alnora.test.student.mvvm.model.entity.AssignmentTestInfo;

import com.xiaojinzi.component.impl.Router;

import java.util.Date;
import java.util.List;

public class AssignmentTestListViewModel extends BaseListLoadViewModel<AssignmentTestInfo, AssignmentTestRepository> {
    private MutableLiveData<LoadEvent> status = new MutableLiveData<>();
    /**
     * Holds the result of the latest load whose key was not 103. Next-page loads compare against
     * its exercises list but never replace it.
     */
    private AssignmentTestInfo cachedInfo;

    public AssignmentTestListViewModel(@NonNull Application application) {
        super(application);
        this.model = new AssignmentTestRepository(application);
    }

    private void showSyncTipDialog(Context context, AssignmentTestInfo.Exercises exercises) {
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        // Types 2 and 3 put the test wording into the tip, and any other type puts the assignment
        // wording. Confirming opens the preview for the same exercise.
        dialog.setBoldContent(String.format(UiUtils.getStringById(R.string.tss_assignment_test_pc_sync_tip),
                UiUtils.getStringById(exercises.type == 2 || exercises.type == 3 ? R.string.tss_assignment_test_pc_sync_tip_test :
                        R.string.tss_assignment_test_pc_sync_tip_assignment))).disableCancel()
                .setConfirmText(UiUtils.getStringById(R.string.tss_assignment_test_pc_sync_to_mobile))
                .setConfirmListener(v -> {
                    openPreview(context, exercises);
                }).show();
    }

    public static void openPreview(Context context, AssignmentTestInfo.Exercises exercises) {
        StringBuilder sb = new StringBuilder();
        // For type 1, curricula 5, home class 7, end time 100, limit 3 and homework 42, the path
        // is
        // /uex/_exerciseType_1/_curriculaId_5/_homeClassId_7/_for_default/_endTime_100/_limitDay_3/preview.html#/42/courseware/.
        String url = sb.append("/uex/_exerciseType_")
                .append(exercises.type)
                .append("/_curriculaId_")
                .append(exercises.curriculaId).append("/_homeClassId_")
                .append(exercises.homeClassId).append("/_for_")
                .append("default").append("/_endTime_")
                .append(exercises.endTime).append("/_limitDay_")
                .append(exercises.limitDay)
                .append("/preview.html#/")
                .append(exercises.homeworkId)
                .append("/courseware/")
                .toString();
        forwardToStudyTask(context, url, exercises);
    }

    public MutableLiveData<LoadEvent> getStatusData() {
        return status;
    }

    public void loadAssignmentTests(final int taskStatus, long page, int rows, int requestKey) {
        model.fetchHomeworkList(page, rows, taskStatus)
                .compose(RxSchedulers.<AssignmentTestInfo>applySchedulers())
                .subscribe(new BaseObserver<AssignmentTestInfo>(disposables) {
                    @Override
                    protected void onSuccess(AssignmentTestInfo result, int totalCount) {
                        if (result != null) {
                            // 如果是加载下一页数据
                            if (requestKey == 103) {
                                // 标题分组
                                assignGroupTitles(taskStatus, result.exercises);
                                // The comparison runs against the cached list, which only non-103
                                // loads set. If no such load has succeeded yet, the first new row
                                // keeps its title.
                                if (cachedInfo != null) {
                                    clearDuplicateGroupTitle(cachedInfo.exercises, result.exercises);
                                }
                            } else {
                                // 标题分组
                                assignGroupTitles(taskStatus, result.exercises);
                                // 缓存第一页
                                cachedInfo = result;
                            }
                        }
                        // showList is reached even for a null result, and then with a null list,
                        // so the base class gets this load's request key back either way.
                        showList(result, result == null ? null : result.exercises, requestKey);
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int errorType) {
                        super.onError(errorMsg, errorCode, errorType);
                        // The base observer's error handling runs first. The failure is then
                        // passed on with the request key this load started with.
                        showError(errorMsg, errorCode, requestKey);
                    }
                });
    }

    public void openAssignment(AssignmentTestInfo.Exercises exercises) {
        // Shows loading while the check request runs. Both outcomes call showEmpty before doing
        // anything else.
        showLoading();
        model.fetchCheckInto(exercises)
                .compose(RxSchedulers.<AssignmentCheckInto>applySchedulers())
                .subscribe(new BaseObserver<AssignmentCheckInto>(disposables) {
                    @Override
                    protected void onSuccess(AssignmentCheckInto result, int totalCount) {
                        showEmpty();
                        // The view model holds no Context, so the dialog and the routing use the
                        // top activity from ActivityTracker. If no activity is tracked, nothing is
                        // opened.
                        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
                        if (topActivity == null) {
                            return;
                        }
                        // A lastdoneDevice of 1 shows the sync tip first. A null result or any
                        // other value opens the preview directly.
                        if (result != null && result.lastdoneDevice == 1) {
                            showSyncTipDialog(topActivity, exercises);
                        } else {
                            openPreview(topActivity, exercises);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int errorType) {
                        super.onError(errorMsg, errorCode, errorType);
                        showEmpty();
                        showMessage(errorMsg);
                    }
                });
    }

    public static void openReport(Context context, AssignmentTestInfo.Exercises exercises) {
        StringBuilder sb = new StringBuilder();
        // Unlike openPreview, this path has no home class segment and ends in the report page. For
        // example, homework 42 gives
        // .../preview.html#/42/courseware/u0/u0g-dtk/p_report?sequence=review.
        String url = sb.append("/uex/_exerciseType_")
                .append(exercises.type)
                .append("/_curriculaId_")
                .append(exercises.curriculaId).append("/_for_")
                .append("default").append("/_endTime_")
                .append(exercises.endTime).append("/_limitDay_")
                .append(exercises.limitDay)
                .append("/preview.html#/")
                .append(exercises.homeworkId)
                .append("/courseware/u0/u0g-dtk/p_report?sequence=review")
                .toString();
        forwardToStudyTask(context, url, exercises);
    }

    private static void forwardToStudyTask(Context context, String url, AssignmentTestInfo.Exercises exercises) {
        // Used by both preview and report. The built path goes in extra_data_2 and the exercise's
        // class id goes in extra_data_4, and the forward carries request code 1001.
        Router.with(context)
                .host("cors")
                .path("study_task")
                .putInt("extra_data_1", 9)
                .putString("extra_data_2", url)
                .putLong("extra_data_4", exercises.classId)
                .requestCode(1001)
                .forward();
    }

    /**
     * 加载下一页数据后，清除标题重复（比如上一页的末尾和当前页第一个是同一组的标题）
     *
     * @param exercisesList1 缓存的第一页数据集合
     * @param exercisesList2 请求到的下一页数据集合
     */
    private void clearDuplicateGroupTitle(List<AssignmentTestInfo.Exercises> exercisesList1, List<AssignmentTestInfo.Exercises> exercisesList2) {
        if (exercisesList1 == null || exercisesList1.size() == 0 || exercisesList2 == null || exercisesList2.isEmpty()) {
            return;
        }
        String title = null;
        // Scans the cached list from its end for the last non-empty header. Rows after the first
        // of a run get no title from assignGroupTitles, so the last row alone may not hold one.
        for (int i = exercisesList1.size() - 1; i >= 0; i--) {
            AssignmentTestInfo.Exercises e = exercisesList1.get(i);
            if (!TextUtils.isEmpty(e.groupTitle)) {
                title = e.groupTitle;
                break;
            }
        }

        // Only the first new row is checked. Example: the cached list's last header is the date
        // shared by its final rows, and the new page starts on that same date. That row's title is
        // then nulled, so the group continues with no second header.
        AssignmentTestInfo.Exercises exercises = exercisesList2.get(0);
        if (title != null && title.equals(exercises.groupTitle)) {
            exercises.groupTitle = null;
        }
    }

    /**
     * 标题分组
     */
    private void assignGroupTitles(int taskStatus, List<AssignmentTestInfo.Exercises> exercisesList) {
        if (exercisesList == null || exercisesList.size() <= 0) {
            return;
        }

        String lastTitle = null;
        for (int i = 0; i < exercisesList.size(); i++) {
            AssignmentTestInfo.Exercises e = exercisesList.get(i);
            String currTitle;
            // Status 0 groups rows by start time. Other statuses group by commit date, which must
            // be a decimal millisecond string or Long.valueOf throws. Rows with no commit date
            // fall under the not-submitted label.
            if (taskStatus == 0) {
                currTitle = DateUtils.formatDate(new Date(e.startTime));
            } else {
                if (!TextUtils.isEmpty(e.commitDate)) {
                    currTitle = DateUtils.formatDate(new Date(Long.valueOf(e.commitDate)));
                } else {
                    currTitle = UiUtils.getStringById(R.string.tss_assignment_test_not_submitted);
                }
            }
            // A title is written only where it differs from the previous row's title. For dates A,
            // A, B, row 0 gets A and row 2 gets B, while row 1's groupTitle is left as it was. An
            // empty title never suppresses the title of the row after it.
            if (!TextUtils.isEmpty(lastTitle) && lastTitle.equals(currTitle)) {
                continue;
            }
            lastTitle = currTitle;
            e.groupTitle = lastTitle;
        }
    }
}
