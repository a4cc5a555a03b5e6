/*
 * Loads the teacher's home screen. Home statistics and the class course list are requested
 * together and combined into one TeacherHomeInfoBean, while the red-dot data is fetched separately
 * and forwarded as HomeRedDotEvent. showJoinCodeDialog fetches a class's join code and shows it as
 * a QR code in a dialog on the top activity. The two requests in loadHomeInfo do not depend on
 * each other, so the home data and the red dot can arrive in either order.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.ClassCodeBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeInfoBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.entity.msg.HomeRedDotEvent;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.weight.ClassCodeDialog;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;
import cn.alnora.learning.teacher.export.QrCodeGenerator;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import io.reactivex.Observable;

import java.util.Collections;

public class LearningTeacherViewModel extends BaseLoadViewModel<TeacherHomeInfoBean, TeacherCourseViewModel> {
    private static final String tag = LearningTeacherViewModel.class.getSimpleName();

    public LearningTeacherViewModel(Application application) {
        super(application);
        model = new TeacherCourseViewModel(application);
    }

    /**
     * zip emits only after both requests have emitted, pairing their results through
     * HomeInfoMerger.INSTANCE. A failure in either request sends the whole load to onError, so the
     * view never gets partial home data.
     */
    public void loadHomeInfo(final int state) {
        // 合并首页统计与班级课程列表，班级课程按加入时间倒序
        Observable.zip(model.getHomeStatistics(), model.getAllSimpleClassCourse(), HomeInfoMerger.INSTANCE)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TeacherHomeInfoBean>(disposables) {
                    @Override
                    protected void onSuccess(TeacherHomeInfoBean data, int code) {
                        showData(data, state);
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        showError(error, code, state);
                    }
                });

        // This request runs independently of the zip above. Its result goes out only as an event,
        // not as the view's data.
        model.getRedDotMessage()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<MsgRedDotBean>(disposables) {
                    @Override
                    protected void onSuccess(MsgRedDotBean data, int code) {
                        EventBus2.getDefault().post(new HomeRedDotEvent(data));
                    }

                    // Failures are ignored: the base handler is not called and nothing is shown,
                    // so a red-dot error leaves the home screen as it is.
                    @Override
                    protected void onError(String error, int code, int errorCode) {
                    }
                });
    }

    /**
     * Puts the class course list of classCourseInfo, newest joined first, into homeInfo. A null
     * course list is carried over as null.
     */
    static void mergeHomeInfo(TeacherHomeInfoBean homeInfo, TeacherHomeInfoBean classCourseInfo) {
        // The sort changes classCourseInfo's list in place, and homeInfo then shares that same
        // list, replacing any course list homeInfo had. Larger joinTime comes first; for example,
        // join times 10, 30, 20 become 30, 20, 10.
        if (classCourseInfo.classCourseVoList != null) {
            Collections.sort(classCourseInfo.classCourseVoList,
                    (TeacherHomeItemBean item, TeacherHomeItemBean nextItem) -> Long.valueOf(nextItem.joinTime).compareTo(Long.valueOf(item.joinTime)));
        }
        homeInfo.classCourseVoList = classCourseInfo.classCourseVoList;
    }

    public void showJoinCodeDialog(String classId, String className, String courseName) {
        showLoading();
        model.getClassQrCode(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ClassCodeBean>(disposables) {
                    @Override
                    protected void onSuccess(ClassCodeBean data, int code) {
                        showEmpty();
                        // The QR code's side is 115 dp, converted to pixels for the device's
                        // screen density.
                        int px = UiUtils.dpToPx(115);
                        Bitmap bitmap = QrCodeGenerator.createQrCode(data.joinClassCode, px);
                        BaseActivity activity = (BaseActivity) ActivityTracker.getInstance().getTopActivity();
                        new ClassCodeDialog(activity, bitmap, className, courseName).show();
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        // On failure the loading state is cleared and only the message is shown;
                        // no dialog opens.
                        showEmpty();
                        showMessage(error);
                    }
                });
    }
}
