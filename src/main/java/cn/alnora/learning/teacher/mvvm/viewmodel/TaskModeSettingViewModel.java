/*
 * Loads a class course's study mode setting together with the course's unit structure, merges them
 * into one StudyModeSettingBean for the page, and saves edits back. loadSetting zips the two
 * requests, so buildSetting runs only once both have answered. buildSetting parses the structure
 * into units, marks each node selected when its path is among the required node paths, counts per
 * unit and overall, and clamps two option fields. saveSetting sends the bean as given and only
 * reports the outcome.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.api.CourseResourceRepository;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.jgy.StudyModeSettingBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 学习模式设定：读取班级课程的学习模式和课程目录，标出必学的小节；保存修改后的设定。
 */
public class TaskModeSettingViewModel extends BaseLoadViewModel<StudyModeSettingBean, TeacherCourseViewModel> {
    /**
     * Second data source beside model: the course structure comes from this repository, while the
     * study mode setting comes from model.
     */
    private final CourseResourceRepository courseRepository;

    public TaskModeSettingViewModel(Application application) {
        super(application);
        model = new TeacherCourseViewModel(application);
        courseRepository = new CourseResourceRepository(application);
    }

    public void loadSetting(String classCourseId, String courseId, int mode) {
        // The JSON is parsed before buildSetting runs; buildSetting also accepts a null bean and
        // starts from a new one.
        Observable.zip(model.getStudyModeDetail(classCourseId), courseRepository.fetchCourseResourceDetail(courseId),
                (json, course) -> buildSetting(JsonUtils.fromJson(json, StudyModeSettingBean.class), course))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<StudyModeSettingBean>(disposables) {
                    @Override
                    protected void onSuccess(StudyModeSettingBean data, int code) {
                        showData(data, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    public void saveSetting(StudyModeSettingBean setting) {
        showLoading();
        model.updateStudyModeSetting(setting)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        showEmpty();
                        showMessage("保存成功");
                        onRefreshFinished();
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        showMessage(msg);
                    }
                });
    }

    /**
     * 用课程目录填充 bookUnitList，并按必学小节（required 中 node 类型的地址）标记选中和计数；
     * 没有必学设定时全部小节为必学。
     */
    private static StudyModeSettingBean buildSetting(StudyModeSettingBean setting, CommonCourseBean course) {
        // The missing parts are filled in first, so required and fors are never null by the time
        // they are read below.
        if (setting == null) {
            setting = new StudyModeSettingBean();
        }
        if (setting.required == null) {
            setting.required = new StudyModeSettingBean.RequiredBean();
        }
        if (setting.required.fors == null) {
            setting.required.fors = new ArrayList<>();
        }
        // Example: required node values ["u1/n1"] with unit u1 holding nodes n1 and n2 give n1
        // selected, singleSelectTaskNum 1, totalTaskNum 2 and totalSelectTaskNum 1.
        Set<String> nodeUrls = new HashSet<>();
        for (StudyModeSettingBean.ForBean forBean : setting.required.fors) {
            // Only entries of type "node" contribute paths; entries of other types are ignored
            // here and stay unchanged in fors.
            if ("node".equals(forBean.type) && forBean.value != null) {
                nodeUrls.addAll(forBean.value);
            }
        }
        // Without a course or with an empty structureJson, bookUnitList becomes null and both
        // totals stay 0.
        List<BookUnit> units = course == null || TextUtils.isEmpty(course.structureJson) ? null : BookUnitBuilder.parseUnits(course.structureJson);
        setting.bookUnitList = units;
        // The counts are reset before counting, so any values that came with the response are
        // replaced rather than added to.
        setting.totalTaskNum = 0;
        setting.totalSelectTaskNum = 0;
        if (units != null) {
            for (BookUnit unit : units) {
                unit.singleSelectTaskNum = 0;
                if (unit.nodes == null) {
                    continue;
                }
                for (BookSection.Node node : unit.nodes) {
                    setting.totalTaskNum++;
                    // Paths are matched as unit url + "/" + node url, without any course id
                    // prefix.
                    node.isSelected = nodeUrls.isEmpty() || nodeUrls.contains(unit.url + "/" + node.url);
                    if (node.isSelected) {
                        unit.singleSelectTaskNum++;
                        setting.totalSelectTaskNum++;
                    }
                }
            }
        }
        // statisticsType and learnSeq outside the range 0 to 2 are reset to 0, so the page only
        // receives values in that range.
        if (setting.statisticsType < 0 || setting.statisticsType > 2) {
            setting.statisticsType = 0;
        }
        if (setting.learnSeq < 0 || setting.learnSeq > 2) {
            setting.learnSeq = 0;
        }
        return setting;
    }
}
