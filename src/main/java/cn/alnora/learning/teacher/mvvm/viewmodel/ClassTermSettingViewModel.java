/*
 * Loads and saves a class's term dates, using TeacherCourseViewModel as the model. loadTermSetting
 * fetches the score template detail and passes it to the view with the caller's state.
 * saveTermTime sends a new start and end time and shows a loading state until the request ends. On
 * success it broadcasts ChangeTermTimeEvent, so other screens get the new range without asking the
 * server again. Server rejections with codes 4018 and 4019 are rewritten into specific messages
 * before the base handler gets them, and every subscription is registered with the shared
 * disposables container.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.entity.event.ChangeTermTimeEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermSettingBean;

public class ClassTermSettingViewModel extends BaseLoadViewModel<ClassTermSettingBean, TeacherCourseViewModel> {

    public ClassTermSettingViewModel(Application application) {
        super(application);
        model = new TeacherCourseViewModel(application);
    }

    /**
     * No loading state is opened here. The result or the error is reported with the same state
     * value the caller passed, so the view can tell which kind of load it belongs to.
     */
    public void loadTermSetting(String classId, final int state){
        ((TeacherCourseViewModel)model).getScoreTemplateDetail(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ClassTermSettingBean>(disposables) {
                    @Override
                    protected void onSuccess(ClassTermSettingBean data, int code) {
                        showData(data,state);
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        // The base handler runs first, then the failure is shown as the screen's
                        // error for this state.
                        super.onError(error, code, errorCode);
                        showError(error,code,state);
                    }
                });
    }

    public void saveTermTime(String classId, final long startTime, final long endTime) {
        showLoading();

        ((TeacherCourseViewModel)model).updateScoreCycle(classId, startTime, endTime)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        // The loading state opened by saveTermTime is cleared on every outcome:
                        // here, in onCustomError and in onError.
                        showEmpty();
                        // The event carries the saved times and classId, so subscribers can update
                        // without another request.
                        EventBus2.getDefault().post(new ChangeTermTimeEvent(startTime, endTime, classId));

                        showMessage("保存成功");
                    }

                    @Override
                    protected void onCustomError(String error, int code, int errorCode, Object data) {
                        showEmpty();

                        // The server may attach a conflicting time in data. Only a Long counts;
                        // anything else becomes 0, which means no date is appended to the message.
                        long time;
                        if (data instanceof Long){
                            time = (long) data;
                        }else {
                            time = 0;
                        }
                        // For example, code 4019 with null data gives the plain end-time message,
                        // while a positive Long appends that time formatted as yyyy-MM-dd. Codes
                        // other than 4018 and 4019 keep the server's text.
                        if (code==4018){
                            error = "您所设置的学期开始时间不能晚于训练题库、单元、实训计划开始时间";
                            if (time>0){
                                error = "您所设置的学期开始时间不能晚于训练题库、单元、实训计划开始时间，开始时间为"
                                        + DateUtils.format(time, "yyyy-MM-dd");
                            }
                        }else if (code==4019){
                            error = "您所设置的学期结束时间不能早于训练题库、单元、实训计划结束时间";
                            if (time>0){
                                error = "您所设置的学期结束时间不能早于训练题库、单元、实训计划结束时间，结束时间为"
                                        + DateUtils.format(time, "yyyy-MM-dd");
                            }
                        }
                        // The rewritten text, not the server's, goes to the base handler, which
                        // decides how it is displayed; this method shows no message itself.
                        super.onCustomError(error, code, errorCode, data);
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        showEmpty();
                        showMessage(error);
                    }
                });
    }

}
