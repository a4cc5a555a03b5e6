/*
 * Backs the student task completion screen. It loads a task's completion detail and splits
 * students into a finished list and an unfinished list, each with its own sort. It sends reminder
 * notices to chosen students and opens the card screen for the task's book. Loading the book
 * parses its unit structure; in mode 2 it also trims units and nodes to those the teacher's study
 * mode requires. Parsed units are kept in bookUnits, and once they are set, later loadCourse calls
 * skip the fetch.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.entity.jgy.StudyModeSettingBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.api.CourseResourceRepository;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;
import cn.alnora.learning.teacher.repository.ClassTaskViewModel;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTaskCompleteDetail;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StuTaskCompleteViewModel extends BaseListLoadViewModel<ClassTaskCompleteDetail, ClassTaskViewModel> {

    private static final String TAG = "StuTaskCompleteViewModel";
    /**
     * courseRepository supplies the study mode settings and bookRepository the book resource,
     * while model serves completion details and notices.
     */
    TeacherCourseViewModel courseRepository;
    /**
     * Null until a loadCourse fetch yields at least one unit; after that it is reused for every
     * card request.
     */
    List<BookUnit> bookUnits;
    CourseResourceRepository bookRepository;

    public StuTaskCompleteViewModel(Application application) {
        super(application);
        model = new ClassTaskViewModel(application);
        courseRepository = new TeacherCourseViewModel(application);
        bookRepository = new CourseResourceRepository(application);
    }

    public void loadTaskComplete(int requestFlag, int mode, String taskId, String studyModeId) {
        loadTaskCompleteByMode(requestFlag, mode, taskId, studyModeId, false);
    }

    public void loadTaskCompleteByMode(int requestFlag, int mode, String taskId, String studyModeId, boolean isTeacher) {
        // The school id comes from the current user session and is sent with every completion
        // request.
        String schId = UserSession.getUserInfo().schId;
        model.getClassTaskCompleteDetail(taskId, studyModeId, schId, isTeacher)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ClassTaskCompleteDetail>(disposables) {
            @Override
            protected void onSuccess(ClassTaskCompleteDetail data, int code) {
                // Java evaluates arguments left to right, so filterStudents has already rebuilt
                // data.dataList when the second argument reads it. showList therefore gets the
                // filtered list.
                showList(filterStudents(data, mode), data == null ? null : data.dataList, requestFlag);
            }

            @Override
            protected void onError(String errorMsg, int code, int errorType) {
                super.onError(errorMsg, code, errorType);
                showEmpty();
                showMessage(errorMsg);
                showError(errorMsg, code, requestFlag);
            }
        });
    }

    /**
     * bookUnits must hold at least one unit because get(0) is read here, and loadCourse only calls
     * this after checking that. The pack also carries the whole unit list and the given ids and
     * mode to the card detail route.
     */
    public void openCardDetail(String resourceId, String studyModeId, int mode, String taskId, String courseId, String scheduleId) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        Router.with(activity)
                .host("cor")
                .path("card_detail")
                .putSerializable(
                        "extra_data_1",
                        new BookUnitPackBean(
                                bookUnits.get(0), 0, bookUnits, resourceId, studyModeId, mode, taskId, courseId, scheduleId)
                )
                .forward();
    }

    /**
     * Rebuilds data.dataList from studentCourseOverviewVoList and returns the same object; when
     * either is null, data comes back unchanged. Mode 1 keeps students whose truncated
     * finishedPercent is exactly 100 and sorts them by score, highest first. Any other mode keeps
     * those under 100 and sorts them by finishedPercent, highest first.
     */
    private ClassTaskCompleteDetail filterStudents(ClassTaskCompleteDetail data, int mode) {
        if (data != null && data.studentCourseOverviewVoList != null) {
            data.dataList = new ArrayList<>();
            if (mode == 1) {
                for (ClassTaskCompleteDetail.StudentAssignmentOverviewVo vo : data.studentCourseOverviewVoList) {
                    // If finishedPercent holds a fraction, the cast drops it, so 99.9 becomes 99
                    // and is not kept in this list.
                    if ((int) vo.finishedPercent == 100) {
                        data.dataList.add(vo);
                    }
                }
                if (data.dataList != null && data.dataList.size() > 1)
                    Collections.sort(data.dataList, (o2, o1) -> {
                        double s1 = o1.score == null ? -1 : o1.score;
                        double s2 = o2.score == null ? -1 : o2.score;
                        if (s1 > s2)
                            return 1;
                        else if (s1 == s2)
                            return 0;
                        else
                            return -1;
                    });
            } else {
                for (ClassTaskCompleteDetail.StudentAssignmentOverviewVo vo : data.studentCourseOverviewVoList) {
                    if (vo.finishedPercent < 100) {
                        data.dataList.add(vo);
                    }
                }
                if (data.dataList != null && data.dataList.size() > 1)
                    Collections.sort(data.dataList, (o2, o1) -> {
                        if (o1.finishedPercent > o2.finishedPercent)
                            return 1;
                        else if (o1.finishedPercent == o2.finishedPercent)
                            return 0;
                        else
                            return -1;
                    });
            }
        }
        return data;
    }

    /**
     * When bookUnits is already set, the call goes straight to openCardDetail with no request,
     * whatever bookId or mode is passed. Otherwise it fetches the book, parses its structureJson
     * into units, and opens the card screen only if at least one unit results.
     */
    public void loadCourse(String bookId, String studyModeId, int mode, String taskId, String courseId, String scheduleId) {
        if (bookUnits == null) {
            showLoading();
            Observable<CommonCourseBean> observable = bookRepository.fetchCourseResourceDetail(bookId).flatMap(b -> {
                if (!TextUtils.isEmpty(b.structureJson)) {
                    b.bookUnitList = BookUnitBuilder.parseUnits(b.structureJson);
                }
                return Observable.just(b);
            });
            // Mode 2 replaces the default observable. The book and the study mode JSON are fetched
            // together with zip, and filterBookUnits does both the parsing and the trimming, so
            // the flatMap above is not part of this path.
            if (mode == 2) {
                Observable<CommonCourseBean> observableBook = bookRepository.fetchCourseResourceDetail(bookId);
                Observable<String> observableClass = courseRepository.getStudyModeDetail(studyModeId);
                observable = Observable.zip(observableBook, observableClass, (commonCourseBean, s) -> {
                    StudyModeSettingBean teacherStudyMode = JsonUtils.fromJson(s, StudyModeSettingBean.class);
                    filterBookUnits(commonCourseBean, teacherStudyMode);
                    return commonCourseBean;
                });
            }
            observable.compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<CommonCourseBean>() {
                @Override
                protected void onSuccess(CommonCourseBean data, int code) {
                    showEmpty();
                    // A null book or an empty unit list clears loading, shows a message and leaves
                    // bookUnits null, so the next call fetches again.
                    if (data == null || data.bookUnitList == null || data.bookUnitList.size() <= 0) {
                        showMessage("");
                        return;
                    }
                    bookUnits = data.bookUnitList;
                    openCardDetail(bookId, studyModeId, mode, taskId, courseId, scheduleId);
                }

                @Override
                protected void onError(String errorMsg, int code, int errorType) {
                    showEmpty();
                    super.onError(errorMsg, code, errorType);
                    showMessage(errorMsg);
                }
            });
        } else {
            openCardDetail(bookId, studyModeId, mode, taskId, courseId, scheduleId);
        }
    }

    /**
     * Collects the required node urls from the first "node" entry of the study mode's required
     * fors. It then drops every node whose unit url plus "/" plus node url is not among them. With
     * no study mode, no such entry or no values, the set stays empty and the parsed units are kept
     * whole.
     */
    private void filterBookUnits(CommonCourseBean commonCourseBean, StudyModeSettingBean teacherStudyMode) {
        Set<String> nodeUrls = new HashSet<>();
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(commonCourseBean.structureJson)) {
            commonCourseBean.bookUnitList = BookUnitBuilder.parseUnits(commonCourseBean.structureJson);
        }
        if (teacherStudyMode != null) {
            StudyModeSettingBean.RequiredBean required = teacherStudyMode.required;
            if (required != null && required.fors != null) {
                StudyModeSettingBean.ForBean nodeRange = null;
                for (StudyModeSettingBean.ForBean forBean : required.fors) {
                    if ("node".equals(forBean.type)) {
                        nodeRange = forBean;
                        break;
                    }
                }
                if (nodeRange != null && nodeRange.value != null) {
                    for (String url : nodeRange.value) {
                        nodeUrls.add(url);
                    }
                }
            }
        }

        if (commonCourseBean.bookUnitList != null && nodeUrls.size() > 0) {
            // Both loops walk from the end, so remove(j) and remove(i) never shift an index still
            // to be visited. For example, if only "u1/n2" is required, unit "u1" with nodes "n1"
            // and "n2" keeps only "n2", and a unit "u2" loses all its nodes and is removed.
            for (int i = commonCourseBean.bookUnitList.size() - 1; i >= 0; i--) {
                BookUnit bookUnit = commonCourseBean.bookUnitList.get(i);
                for (int j = bookUnit.nodes.size() - 1; j >= 0; j--) {
                    BookSection.Node node = bookUnit.nodes.get(j);
                    stringBuilder.setLength(0);
                    stringBuilder.append(bookUnit.url).append("/").append(node.url);
                    if (!nodeUrls.contains(stringBuilder.toString())) {
                        bookUnit.nodes.remove(j);
                    }
                }
                if (bookUnit.nodes.size() == 0) {//下面没有章节，整章删掉
                    commonCourseBean.bookUnitList.remove(i);
                }
            }
        }
    }

    /**
     * A null or empty list returns before any loading or request. Every student id is sent in list
     * order, duplicates included, under a notice type derived from mode.
     */
    public void remindStudents(String taskId, int mode, List<ClassTaskCompleteDetail.StudentAssignmentOverviewVo> dataList) {
        if (dataList == null || dataList.size() == 0) return;
        showLoading();
        List<String> ids = new ArrayList<>();
        for (ClassTaskCompleteDetail.StudentAssignmentOverviewVo vo : dataList) {
            ids.add(vo.studentId);
        }
        // notice type for the given list mode; other modes send 0
        int type = 0;
        switch (mode) {
            case 2:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            case 8:
                type = 3;
                break;
        }
        model.sendAssignmentNotice(taskId, type, ids)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onError(String errorMsg, int code, int errorType) {
                showEmpty();
                super.onError(errorMsg, code, errorType);
                showMessage(errorMsg);
            }

            @Override
            protected void onSuccess(Object data, int code) {
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.leat_remind_success));
            }
        });
    }
}
