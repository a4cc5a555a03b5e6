/*
 * Loads a class's school years and terms, picks a default term, fetches that term's result status,
 * and lets the user switch to another term afterwards. loadTermResult chains two requests. The
 * year list is wrapped in a new TermResultStatus, selectCurrentTerm records the year and term
 * indices on it and returns the chosen term, and the second request copies that term's id, time
 * range and status into the same object. switchTerm fetches one term's status and publishes it on
 * termResultLiveData rather than through the page state, tagged with the id and index the caller
 * passed.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassYearTerm;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.TermResultStatus;
import cn.alnora.learning.teacher.repository.TermRepository;

import io.reactivex.Observable;

import java.util.List;

/**
 * 班级学习成绩：班级的学年学期和所选学期的成绩统计状态。
 */
public class ClassStudyResultViewModel extends BaseLoadViewModel<TermResultStatus, TermRepository> {
    /**
     * 切换学期的结果：type 2 成功（data 为 TermResultStatus），否则 data 为错误信息
     */
    private final MutableLiveData<LoadEvent> termResultLiveData = new MutableLiveData<>();

    public ClassStudyResultViewModel(Application application) {
        super(application);
        model = new TermRepository(application);
    }

    public MutableLiveData<LoadEvent> getTermResultLiveData() {
        return termResultLiveData;
    }

    /**
     * 取班级全部学期，默认选中进行中的学期（没有则取最近的一个），再取其成绩状态。
     */
    public void loadTermResult(int mode, String classId) {
        model.getClassYearTerms(classId)
                .flatMap(years -> {
                    TermResultStatus status = new TermResultStatus();
                    status.classYearTermList = years;
                    CurrentTermInfo.Term term = selectCurrentTerm(status);
                    // With no years or no terms there is nothing to query, so the status carries
                    // only the year list and no term id.
                    if (term == null) {
                        return Observable.just(status);
                    }
                    // Only the id, times and status come from this response; the year list and
                    // indices set by selectCurrentTerm stay on the outer object.
                    return model.getTermResultStatus(term.id).map(result -> {
                        status.id = term.id;
                        status.startTime = result.startTime;
                        status.endTime = result.endTime;
                        status.status = result.status;
                        return status;
                    });
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TermResultStatus>(disposables) {
                    @Override
                    protected void onSuccess(TermResultStatus data, int code) {
                        // A null delivery is replaced by an empty status so showData is never
                        // given null.
                        showData(data == null ? new TermResultStatus() : data, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    /**
     * 切换到当前学年的第 termIndex 个学期。
     */
    public void switchTerm(int termIndex, String termId) {
        showLoading();
        model.getTermResultStatus(termId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TermResultStatus>(disposables) {
                    @Override
                    protected void onSuccess(TermResultStatus result, int code) {
                        // Loading is cleared on both branches, because the result goes to
                        // termResultLiveData and not through showData.
                        showEmpty();
                        // These two values come from the caller and are written onto the response
                        // before it is published; currentYearIndex is left as the response has it.
                        result.id = termId;
                        result.currentTermIndex = termIndex;
                        termResultLiveData.setValue(new LoadEvent<>(LoadEvent.TYPE_DATA, result));
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        termResultLiveData.setValue(new LoadEvent<>(LoadEvent.TYPE_ERROR, msg));
                    }
                });
    }

    /**
     * Chooses the term whose start-to-end range contains the time from
     * AppConfigManager.getServerTime(), stopping at the first match in year order and then term
     * order, and records its positions on status. Without a match it returns the term with the
     * greatest startTime; on a tie the first one seen is kept, and the recorded indices point at
     * that term. Example: terms spanning 100 to 200 and 300 to 400 with now at 250 match neither,
     * so the term starting at 300 is returned. Returns null when there are no years or when every
     * termList is null or empty.
     */
    private static CurrentTermInfo.Term selectCurrentTerm(TermResultStatus status) {
        List<ClassYearTerm> years = status.classYearTermList;
        if (years == null) {
            return null;
        }
        long now = AppConfigManager.getInstance().getServerTime();
        CurrentTermInfo.Term latest = null;
        for (int y = 0; y < years.size(); y++) {
            List<CurrentTermInfo.Term> terms = years.get(y).termList;
            if (terms == null) {
                continue;
            }
            for (int t = 0; t < terms.size(); t++) {
                CurrentTermInfo.Term term = terms.get(t);
                // Both bounds are inclusive, so a time equal to startTime or endTime counts as
                // inside the term.
                if (now >= term.startTime && now <= term.endTime) {
                    status.currentYearIndex = y;
                    status.currentTermIndex = t;
                    return term;
                }
                // The indices are updated together with latest, so after the loop they always name
                // the fallback term.
                if (latest == null || term.startTime > latest.startTime) {
                    latest = term;
                    status.currentYearIndex = y;
                    status.currentTermIndex = t;
                }
            }
        }
        return latest;
    }
}
