/*
 * Handles looking up a class and joining it. joinByCode and loadClassDetail fetch a
 * GetClassDetailResult, sort its students by code and report through showData or showError, keyed
 * by requestCode. joinClass adds the user to the class; on success it binds the push alias, posts
 * a class-list refresh event and routes away. Dialogs and routing use the top activity from
 * ActivityTracker, and routing falls back to the application context when there is none.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.entity.event.UpdateMyClassListEvent;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.push.PushManager;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.my.R;
import cn.alnora.my.viewmodel.ClassViewModel;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JoinClassViewModel extends BaseLoadViewModel<GetClassDetailResult, ClassViewModel> {

    public JoinClassViewModel(@NonNull Application application) {
        super(application);

        model = new ClassViewModel(application);
    }

    /**
     * Modal dialog with only a confirm button. Confirming finishes the activity that was on top
     * when the dialog was built.
     */
    private void showClassCodeError() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        new CommonAlertDialog(activity)
                .setBoldContent(UiUtils.getStringById(R.string.my_class_code_error))
                .disableCancel()
                .hideCancelButton()
                .setConfirmListener(view -> activity.finish())
                .show();
    }

    public void joinByCode(int requestCode, String code) {
        model.getClassDetailByCode(code)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetClassDetailResult>(disposables) {
                    @Override
                    protected void onSuccess(GetClassDetailResult response, int resultCode) {
                        sortMembers(response);
                        JoinClassViewModel.this.showData(response, requestCode);
                    }

                    @Override
                    protected void onError(String message, int code, int errorType) {
                        super.onError(message, code, errorType);
                        // Server code 4001 shows the class-code dialog and skips both the error
                        // state and the toast; any other code takes the normal error path.
                        if (code == 4001) {
                            showClassCodeError();
                        } else {
                            JoinClassViewModel.this.showError(message, code, requestCode);
                            JoinClassViewModel.this.showMessage(message);
                        }
                    }
                });
    }


    public void loadClassDetail(int requestCode, String classId) {
        model.getClassDetail(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetClassDetailResult>(disposables) {
                    @Override
                    protected void onSuccess(GetClassDetailResult response, int resultCode) {
                        sortMembers(response);
                        JoinClassViewModel.this.showData(response, requestCode);
                    }

                    @Override
                    protected void onError(String message, int code, int errorType) {
                        super.onError(message, code, errorType);
                        JoinClassViewModel.this.showError(message, code, requestCode);
                        JoinClassViewModel.this.showMessage(message);
                    }
                });
    }

    /**
     * Only the student list is sorted, in place and by code as strings; teachers stay in server
     * order.
     */
    private void sortMembers(GetClassDetailResult response) {
        if (response.studentList != null && response.studentList.size() > 1) {
            Collections.sort(response.studentList, new Comparator<GetClassDetailResult.ClassMemberBean>() {
                @Override
                public int compare(GetClassDetailResult.ClassMemberBean o1, GetClassDetailResult.ClassMemberBean o2) {
                    return o1.code.compareTo(o2.code);
                }
            });
        }
    }

    /**
     * Only courseId is sent to the server. jumpMyClass picks where to go after success: true opens
     * the my-class list and false opens the main screen.
     */
    public void joinClass(String courseId, String code, String callFrom, boolean jumpMyClass) {
        showLoading();
        model.addUserToClass(courseId).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {

                    @Override
                    protected void onSuccess(String response, int requestCode) {
                        showEmpty();
                        showMessage(UiUtils.getStringById(R.string.comm_join_class_success));
                        ClassInfoDetail classInfoDetail = new ClassInfoDetail();
                        classInfoDetail.id = courseId;
                        List<ClassInfoDetail> list = new ArrayList<>();
                        list.add(classInfoDetail);
                        // Binds the push alias for the joined class and posts
                        // UpdateMyClassListEvent so class lists elsewhere refresh.
                        PushManager.getInstance().bindClassAlias(UiUtils.getAppContext(), courseId);
                        EventBus2.getDefault().post(new UpdateMyClassListEvent());
                        Context context = ActivityTracker.getInstance().getTopActivity();

                        if (jumpMyClass) {
                            Router.with(context == null ? UiUtils.getAppContext() : context)
                                    .host("my")
                                    .path("my_class").forward();
                        } else {
                            Router.with(context == null ? UiUtils.getAppContext() : context)
                                    .host("app")
                                    .path("main").forward();
                        }
                    }

                    @Override
                    protected void onError(String message, int code, int requestCode) {
                        super.onError(message, code, requestCode);
                        showEmpty();
                        showMessage(message);
                        // Error code 2035 still routes to the main screen after the message is
                        // shown; any other code leaves the user on this screen.
                        if (code == 2035) {
                            Context context = ActivityTracker.getInstance().getTopActivity();
                            Router.with(context == null ? UiUtils.getAppContext() : context)
                                    .host("app")
                                    .path("main").forward();
                        }
                    }
                });
    }
}
