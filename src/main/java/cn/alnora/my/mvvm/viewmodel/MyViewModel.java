/*
 * Builds the profile data for display from the UserInfo held by UserSession. Teachers get the
 * session copy shown at once. Everyone else first has five fields refreshed from getUserEditInfo;
 * the copy is then saved and shown. If useMode is 0, a second request then fills studyCardEndTime,
 * saves again and shows the data a second time. Both requests mutate the one UserInfo object taken
 * from the session, so the second showData carries the changes made by the first.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.my.viewmodel.UserInfoViewModel;
import cn.alnora.my.mvvm.model.entity.GetStudyCardHistoryResult;
import cn.alnora.my.mvvm.model.entity.GetUserEditInfoResult;

public class MyViewModel extends BaseLoadViewModel<UserInfo, UserInfoViewModel> {

    public MyViewModel(Application application) {
        super(application);
        model = new UserInfoViewModel(application);
    }

    /**
     * 加载个人信息
     */
    public void loadUserInfo(final int method) {
        // This one object is captured by every callback below and changed in place, and both saves
        // write it back to the session.
        final UserInfo userInfo = UserSession.getUserInfo();
        if (UserSession.isTeacher()) {
            showData(userInfo, method);
        } else {
            model.getUserEditInfo().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetUserEditInfoResult>() {
                @Override
                protected void onSuccess(GetUserEditInfoResult result, int code) {
                    // On a null result the session copy is shown unchanged, but the study card
                    // check still runs.
                    if (result != null) {
                        userInfo.useMode = result.utalkUseMode;
                        userInfo.name = result.name;
                        userInfo.img = result.imageUrl;
                        userInfo.nickname = result.nickName;
                        userInfo.sex = result.sex;
                        UserSession.saveUserInfo(userInfo);
                    }
                    showData(userInfo, method);
                    applyStudyCardEndTime(userInfo);
                }

                @Override
                protected void onError(String message, int code, int subCode) {
                    // A failed profile refresh shows the cached data without any message and still
                    // attempts the study card lookup.
                    showData(userInfo, method);
                    applyStudyCardEndTime(userInfo);
                }
            });
        }
    }

    /**
     * 应用学习卡过期时间
     */
    private void applyStudyCardEndTime(final UserInfo userInfo) {
        // Only useMode 0 triggers the expiry request; any other mode leaves studyCardEndTime as it
        // was.
        if (userInfo.useMode == 0) {
            model.getPermissionCardExpire().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetStudyCardHistoryResult>() {
                @Override
                protected void onSuccess(GetStudyCardHistoryResult result, int code) {
                    if (result.expireTime > 0) {
                        // A positive expireTime still in the future is kept, an expired one
                        // becomes -1, and a non-positive one becomes 0: expireTime 5000 with
                        // currentTime 4000 stores 5000, while 3000 with currentTime 4000 stores
                        // -1.
                        userInfo.studyCardEndTime = result.expireTime > result.currentTime ? result.expireTime : -1;
                    } else {
                        userInfo.studyCardEndTime = 0;
                    }
                    UserSession.saveUserInfo(userInfo);
                    // Shows the data again with the fixed method value 102 rather than the
                    // caller's method.
                    showData(userInfo, 102);
                }

                // Failures are ignored, so the data shown by the earlier showData stays on screen.
                @Override
                protected void onError(String message, int code, int subCode) {

                }
            });
        }
    }
}
