/*
 * Fetches a class's join code from the repository and turns it into a QR code bitmap. The bitmap
 * is built in map before delivery, so the view gets it ready to show or gets an error for the
 * given load mode.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.ClassCodeBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.export.QrCodeGenerator;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;

/**
 * 班级码分享：取班级的加入码并生成二维码图片。
 */
public class ClassCodeShareViewModel extends BaseLoadViewModel<Bitmap, TeacherCourseViewModel> {

    public ClassCodeShareViewModel(Application application) {
        super(application);
        model = new TeacherCourseViewModel(application);
    }

    public void loadClassCode(int mode, String classId) {
        model.getClassQrCode(classId)
                .map(bean -> QrCodeGenerator.createQrCode(bean.joinClassCode, UiUtils.dpToPx(180)))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<Bitmap>(disposables) {
                    @Override
                    protected void onSuccess(Bitmap bitmap, int code) {
                        showData(bitmap, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        // The base observer handles the error first; showError then reports it for
                        // this load mode.
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }
}
