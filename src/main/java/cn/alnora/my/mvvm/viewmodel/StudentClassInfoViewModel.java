/*
 * Works on one class identified by classCode. loadClassDetail fetches the class detail, orders its
 * students by code and its teachers by joinTime with the earliest first, and then calls showData.
 * leaveClass unbinds the user from the class. On success it removes the push tag named by
 * classCode, routes to my/my_class and shows a success message. leaveClass wraps its request in
 * showLoading and showEmpty.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.push.PushManager;
import cn.alnora.my.R;
import cn.alnora.my.viewmodel.ClassViewModel;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import com.xiaojinzi.component.impl.Router;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StudentClassInfoViewModel extends BaseLoadViewModel<GetClassDetailResult,
        ClassViewModel> {

    public StudentClassInfoViewModel(final Application application) {
        super(application);
        // Both leaveClass and loadClassDetail call this model, so it is created with the view
        // model.
        model = new ClassViewModel(application);
    }

    /**
     * 退班
     */
    public void leaveClass(final String classCode) {
        // showLoading is paired with a showEmpty call in both the success and the error branch.
        showLoading();
        model.unbindUserFromClass(classCode).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String desc, int code) {
                        showEmpty();
                        // The push tag removed is the class code itself, so it must match the
                        // string used when the tag was added; the application context is used.
                        PushManager.getInstance().removeTag(UiUtils.getAppContext(), classCode);
                        // Routes to the host "my", path "my_class" only after the push tag is
                        // removed.
                        Router.with()
                                .host("my")
                                .path("my_class")
                                .forward();
                        showMessage(UiUtils.getStringById(R.string.comm_leave_class_success));
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        // Here showEmpty runs before super.onError, the reverse of the order used
                        // in the other observers.
                        showEmpty();
                        super.onError(errorMsg, errorCode, bizError);
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * Unlike leaveClass, no loading state is shown; method is only handed on to showData or
     * showError.
     */
    public void loadClassDetail(final String classCode, final int method) {
        model.getClassDetail(classCode).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetClassDetailResult>(disposables) {
                    @Override
                    protected void onSuccess(GetClassDetailResult result, int code) {
                        // Sorting happens before showData, so the view only ever receives ordered
                        // lists.
                        sortMembers(result);
                        showData(result, method);
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        super.onError(errorMsg, errorCode, bizError);
                        showError(errorMsg, errorCode, method);
                    }
                });
    }

    /**
     * Sorts both member lists of the result in place; a null list or a list of one item is left
     * untouched.
     */
    private void sortMembers(final GetClassDetailResult result) {
        //根据学号排序
        List<GetClassDetailResult.ClassMemberBean> beans = result.studentList;
        if (beans != null && beans.size() > 1) {
            Collections.sort(result.studentList, new Comparator<GetClassDetailResult.ClassMemberBean>() {
                @Override
                public int compare(GetClassDetailResult.ClassMemberBean classMemberBean,
                                   GetClassDetailResult.ClassMemberBean t1) {
                    // Codes compare as strings, not numbers: "10" sorts before "9" because '1'
                    // comes before '9'.
                    return classMemberBean.code.compareTo(t1.code);
                }
            });
        }
        // beans is reused to hold the teacher list for the same null and size check.
        beans = result.teacherList;
        if (beans != null && beans.size() > 1) {
            Collections.sort(result.teacherList, (classMemberBean, t1) -> {
                // Orders teachers by joinTime with the earliest first, the opposite direction to
                // the class list: a bean joined at 300 compared with t1 at 200 returns 1, so the
                // 200 teacher comes first.
                if (t1.joinTime < classMemberBean.joinTime) {
                    return 1;
                } else if (t1.joinTime == classMemberBean.joinTime) {
                    return 0;
                } else {
                    return -1;
                }
            });
        }
    }
}
