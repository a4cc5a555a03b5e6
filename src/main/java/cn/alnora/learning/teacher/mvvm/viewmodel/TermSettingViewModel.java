/*
 * Loads the term information used when creating a term, and saves either a new term for a class or
 * new start and end times for an existing term. saveTerm picks the request by comparing type with
 * TermSettingActivity.TYPE_EDIT. Edit mode updates by termId, otherwise by classId, and both
 * requests send the year and term number taken from info. On success it shows a tip, posts the
 * matching EditTermEvent or CreateTermEvent, and calls onRefreshFinished.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.event.CreateTermEvent;
import cn.alnora.learning.teacher.mvvm.model.entity.event.EditTermEvent;
import cn.alnora.learning.teacher.mvvm.view.activity.TermSettingActivity;
import cn.alnora.learning.teacher.repository.TermSettingViewModel2;

import io.reactivex.Observable;

/**
 * 学期设置：新建学期（取下一个学期号）或修改当前学期的起止时间。
 */
public class TermSettingViewModel extends BaseLoadViewModel<CurrentTermInfo, TermSettingViewModel2> {

    public TermSettingViewModel(Application application) {
        super(application);
        model = new TermSettingViewModel2(application);
    }

    /**
     * 新建学期时的学期信息：学年、学期号以及时间限制。
     */
    public void loadCurrentTerm(int mode, String classId) {
        model.getCurrentTermInfo(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<CurrentTermInfo>(disposables) {
                    @Override
                    protected void onSuccess(CurrentTermInfo data, int code) {
                        showData(data, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    /**
     * 保存后发出 CreateTermEvent 或 EditTermEvent 并关闭页面。
     */
    public void saveTerm(String type, String classId, String termId, long startTime, long endTime, CurrentTermInfo info) {
        boolean edit = TermSettingActivity.TYPE_EDIT.equals(type);
        // A missing term sends year and termNo as 0.
        int year = info.term == null ? 0 : info.term.year;
        int termNo = info.term == null ? 0 : info.term.termNo;
        Observable<String> observable = edit
                ? model.updateTermSetting(termId, startTime, endTime, year, termNo)
                : model.updateClassTermSetting(classId, startTime, endTime, year, termNo);
        showLoading();
        observable.compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        showEmpty();
                        showMessage("保存成功");
                        // The event type follows the same edit flag that chose the request, so
                        // listeners learn whether a term was created or edited.
                        EventBus2.getDefault().post(edit ? new EditTermEvent() : new CreateTermEvent());
                        onRefreshFinished();
                    }

                    @Override
                    protected void onCustomError(String msg, int code, int errorCode, Object value) {
                        // Loading is cleared before the base handling runs; onError below also
                        // clears it, so both error paths end the loading state.
                        showEmpty();
                        super.onCustomError(msg, code, errorCode, value);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        showMessage(msg);
                    }
                });
    }
}
