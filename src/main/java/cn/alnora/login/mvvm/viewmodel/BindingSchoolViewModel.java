/*
 * Drives the school-binding screen through a LoginRepository. loadSchools fetches every school,
 * sets status to 0 on each school whose id appears in the opened-id list, and reports the list
 * through showData, or showError on failure. loadOpenedSchoolIds reports the repository's grade
 * ids the same way; both methods tag results with the caller's requestId so the view can tell them
 * apart. bindSchoolAccount validates the binding number and then the real name, submits the
 * binding, saves the returned user and routes to the app's main screen.
 */
package cn.alnora.login.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.login.R;
import cn.alnora.login.d.a.LoginRepository;
import cn.alnora.login.mvvm.model.entity.SchoolEntity;

import com.xiaojinzi.component.impl.Router;

import java.util.List;

/**
 * 绑定学校
 */
public class BindingSchoolViewModel extends BaseLoadViewModel<Object, LoginRepository> {
    private static final String LOG_TAG = "BindingSchoolViewModel";

    public BindingSchoolViewModel(@NonNull Application application) {
        super(application);
        // Every request in this class goes through this repository.
        model = new LoginRepository(application);
    }

    /**
     * 获取所以当前的学校名
     */
    public void loadSchools(int requestId) {
        // The map step changes the received SchoolEntity objects in place and returns the same
        // allSchool list object.
        model.getAllSchools()
                .map((schoolInfo) -> {

                    // Without an opened-id list, every school keeps the status it arrived with.
                    if (schoolInfo.openedIdList == null) {
                        return schoolInfo.allSchool;
                    }

                    List<Long> dataInOpenedId = schoolInfo.openedIdList;
                    List<SchoolEntity> allSchool = schoolInfo.allSchool;

                    //用第一个表的id去找第二表对应的id把status置为0
                    for (int i = 0; i < dataInOpenedId.size(); i++) {
                        Long id1 = dataInOpenedId.get(i);
                        for (int j = 0; j < allSchool.size(); j++) {
                            SchoolEntity item = allSchool.get(j);
                            // longValue unboxes the id, so the comparison is numeric rather than a
                            // comparison of Long references.
                            if (id1 != null && id1.longValue() == item.id) {
                                SchoolEntity entity = allSchool.get(j);
                                entity.status = 0;
                            }
                        }
                    }

                    return schoolInfo.allSchool;
                })
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<List<SchoolEntity>>(disposables) {
                    @Override
                    protected void onSuccess(List<SchoolEntity> schoolEntityList, int code) {
                        showData(schoolEntityList, requestId);
                    }

                    @Override
                    protected void onError(String errMsg, int code, int errorType) {
                        super.onError(errMsg, code, errorType);
                        // Reports the failure under the same requestId that a success would have
                        // used.
                        showError(errMsg, code, requestId);
                    }
                });
    }

    public void loadOpenedSchoolIds(int requestId) {
        // Despite the method name, this fetches grade ids and passes them on as a List of Integer.
        model.getGradeIds()
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<List<Integer>>() {
                    @Override
                    protected void onSuccess(List<Integer> gradeIds, int code) {
                        showData(gradeIds, requestId);
                    }

                    @Override
                    protected void onError(String errMsg, int code, int errorType) {
                        super.onError(errMsg, code, errorType);
                        showError(errMsg, code, requestId);
                    }
                });
    }


    /**
     * Checks the number and then the name. The first failing check shows its message and returns
     * before anything is sent or any loading state is shown.
     */
    public void bindSchoolAccount(String schoolName, long schId, String name, String number, int gradeId, int propId) {
        if (TextUtils.isEmpty(number)) {
            showMessage(UiUtils.getStringById(R.string.lgn_binding_num_not_empty));
            return;
        } else if (!RegexUtils.isValidBindingNumber(number)) {
            showMessage(UiUtils.getStringById(R.string.lgn_binding_num_error));
            return;
        }

        if (TextUtils.isEmpty(name)) {
            showMessage(UiUtils.getStringById(R.string.lgn_binding_real_name_not_empty));
            return;
        } else if (!RegexUtils.isValidRealName(name)) {
            showMessage(UiUtils.getStringById(R.string.lgn_binding_real_name_error));
            return;
        }

        // Each callback below calls showEmpty, which ends the loading state begun here.
        showLoading();
        ((LoginRepository) model).bindSsoUser(schId, name, number, gradeId, propId)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new BaseObserver<UserInfo>(disposables) {
                    @Override
                    protected void onSuccess(UserInfo userInfo, int requestId) {
                        showEmpty();

                        // With no user returned, nothing is saved and no navigation happens.
                        if (userInfo == null) {
                            showMessage(UiUtils.getStringById(R.string.lgn_binding_error_tip));
                            return;
                        }

                        // Falls back to the school name the caller passed in, so the saved user
                        // always carries a school name when the server omits it.
                        if (TextUtils.isEmpty(userInfo.schName)) {
                            userInfo.schName = schoolName;
                        }

                        showMessage(UiUtils.getStringById(R.string.lgn_binding_succeed));
                        // Saves the server's username, where the login flow saves the typed
                        // account.
                        PreferenceUtils.putString("save_user_name", userInfo.username);
                        UserSession.saveUserInfo(userInfo);

                        // Routes from the current activity if one is tracked, otherwise from the
                        // application context; onRefreshFinished runs once the main screen has
                        // been started.
                        Context context = ActivityTracker.getInstance().getCurrentActivity();
                        Router.with(context == null ? UiUtils.getAppContext(): context)
                                .host("app").path("main")
                                .afterStartAction(() -> onRefreshFinished())
                                .forward();

                    }

                    @Override
                    protected void onError(String errMsg, int code, int requestId) {
                        super.onError(errMsg, code, requestId);
                        showEmpty();

                        // Shows the server's error text as-is, with no local message.
                        showMessage(errMsg);
                    }
                });
    }
}
