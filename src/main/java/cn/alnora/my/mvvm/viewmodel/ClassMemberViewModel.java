/*
 * Loads the member list of one class through ClassViewModel.getClassMembers on the shared Rx
 * schedulers and reports the outcome through the list-load helpers. Each result carries the
 * caller's requestCode so the view can tell requests apart. The subscription is registered with
 * the inherited disposables container.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.my.viewmodel.ClassViewModel;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import java.util.List;

public class ClassMemberViewModel extends BaseListLoadViewModel<List<GetClassDetailResult.ClassMemberBean>, ClassViewModel> {
    public ClassMemberViewModel(@NonNull Application application) {
        super(application);
        model = new ClassViewModel(application);
    }

    public void loadMembers(String classId, int requestCode) {
        model.getClassMembers(classId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<GetClassDetailResult.ClassMemberBean>>(disposables) {
                    @Override
                    protected void onSuccess(List<GetClassDetailResult.ClassMemberBean> response, int resultCode) {
                        // Success first clears the loading state, then passes the same list to
                        // showList as both of its first two arguments.
                        showEmpty();
                        showList(response, response, requestCode);
                    }

                    @Override
                    protected void onError(String message, int code, int errorType) {
                        super.onError(message, code, errorType);
                        showEmpty();
                        showError(message, code, requestCode);
                    }
                });
    }
}
