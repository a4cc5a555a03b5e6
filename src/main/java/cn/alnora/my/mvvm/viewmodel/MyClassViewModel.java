/*
 * Fetches the class list through ClassViewModel's getClassesByStudent, sorts it by joinTime with
 * the latest first, and hands it to showList together with the page it was asked for. A failed
 * request sends the message, code and the same page to showError instead. The subscription is
 * registered with the inherited disposables container.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.my.viewmodel.ClassViewModel;
import cn.alnora.my.mvvm.model.entity.GetClassesByStudentResult;

import java.util.Collections;
import java.util.List;

public class MyClassViewModel extends BaseListLoadViewModel<List<GetClassesByStudentResult.ClassListBean>,
        ClassViewModel> {

    public MyClassViewModel(@NonNull Application application) {
        super(application);
        // The inherited model field must be set here, because loadClasses sends every request
        // through it.
        model = new ClassViewModel(application);
    }

    /**
     * 加载班级列表
     */
    public void loadClasses(int page) {
        // page is not part of the request: it is only passed through to showList or showError, so
        // each page number fetches the same full list.
        model.getClassesByStudent().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetClassesByStudentResult>(disposables) {
            @Override
            protected void onSuccess(GetClassesByStudentResult result, int code) {
                //按时间排序
                List<GetClassesByStudentResult.ClassListBean> beans = result.classList;
                // A null list or a list of one item skips sorting; a null list still reaches
                // showList unchanged.
                if (beans != null && beans.size() > 1) {
                    // Sorts in place by joinTime, latest first: comparing a bean joined at 100
                    // with t1 joined at 200 returns 1, so t1 (200) is placed first.
                    Collections.sort(result.classList, (classListBean, t1) -> {
                        if (t1.joinTime > classListBean.joinTime) {
                            return 1;
                        } else if (t1.joinTime == classListBean.joinTime) {
                            return 0;
                        } else {
                            return -1;
                        }
                    });
                }
                showList(result.classList, result.classList, page);
            }

            @Override
            protected void onError(String errorMsg, int errorCode, int bizError) {
                // The base onError runs before showError, so the observer's own error handling
                // still happens.
                super.onError(errorMsg, errorCode, bizError);
                showError(errorMsg, errorCode, page);
            }
        });
    }
}
