/*
 * Lists a teacher's history classes and shows a join-code dialog for a class. loadHistoryClasses
 * fetches the list, sorts it by archiveTime inside the stream, and passes it to showList with the
 * caller's state. showJoinCodeDialog fetches the class's join code, renders it as a QR bitmap and
 * shows it, with the class and course names, in a dialog on the top activity.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.ClassCodeBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHistoryClassItemBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.weight.ClassCodeDialog;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;
import cn.alnora.learning.teacher.export.QrCodeGenerator;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

public class HistoryClassViewModel extends BaseListLoadViewModel<List<TeacherHistoryClassItemBean>, TeacherCourseViewModel> {

    public HistoryClassViewModel(Application application) {
        super(application);
        model = new TeacherCourseViewModel(application);
    }

    public void loadHistoryClasses(int page, int type, int state) {
        model.getUnableTermList()
                .flatMap(list -> {
                    if (list != null) {
                        // The comparator compares the second item's archiveTime with the first's,
                        // which gives descending order; for example, archive times 100, 300, 200
                        // become 300, 200, 100. The list is sorted in place.
                        Collections.sort(list, (thisClass, nextClass) -> Long.valueOf(nextClass.archiveTime).compareTo(thisClass.archiveTime));
                    }
                    // The sorted list is wrapped in a one-item Observable, so the rest of the
                    // chain receives it in the new order.
                    return Observable.just(list);
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<TeacherHistoryClassItemBean>>(disposables) {
                    @Override
                    protected void onSuccess(List<TeacherHistoryClassItemBean> data, int code) {
                        // The same list serves both as the screen's data and as its item list.
                        showList(data, data, state);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showMessage(msg);
                        // Here the message is raised before the error state is set for this load.
                        showError(msg, code, state);
                    }
                });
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
                        // The dialog is attached to the activity ActivityTracker reports on top
                        // when the response arrives, cast to BaseActivity.
                        BaseActivity activity = (BaseActivity) ActivityTracker.getInstance().getTopActivity();
                        new ClassCodeDialog(activity, bitmap, className, courseName).show();
                    }

                    @Override
                    protected void onError(String error, int code, int errorCode) {
                        super.onError(error, code, errorCode);
                        // On failure the loading state is cleared and only a message appears; no
                        // dialog is shown.
                        showEmpty();
                        showMessage(error);
                    }
                });
    }
}
