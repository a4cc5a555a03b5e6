/*
 * Supplies a user token to observers of this view model, tagged with the caller's requestCode. A
 * token already held in UserSession is reused without a network call; otherwise one is fetched
 * through UtalkTokenRepository. Either way the token is written into the saved UserInfo before
 * showData publishes it, and fetch failures reach showError with the same requestCode.
 */
package cn.alnora.commonsdk.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.api.UtalkTokenRepository;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;

public class TokenViewModel extends BaseLoadViewModel<UserInfo, UtalkTokenRepository> {
    public TokenViewModel(Application application) {
        super(application);
        model = new UtalkTokenRepository(application);
    }

    public void requestToken(int requestCode){
              // The cached token is still copied into UserInfo and saved, so the stored user
              // carries it just as after a fetch.
              if (UserSession.userToken != null) {
            UserInfo userInfo = UserSession.getUserInfo();
            userInfo.userToken = UserSession.userToken;
            UserSession.saveUserInfo(userInfo);
            showData(userInfo, requestCode);
            return;
        }
        // applySchedulers sets the threads for the request and its callbacks; the anonymous
        // observer captures requestCode so the reply is tagged like the request.
        model.fetchUtalkToken().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>() {
            @Override
            protected void onSuccess(String token, int retCode) {
                UserInfo userInfo = UserSession.getUserInfo();
                userInfo.userToken = token;
                UserSession.saveUserInfo(userInfo);
                showData(userInfo, requestCode);
            }
            @Override
            protected void onError(String msg, int code, int retCode) {
                // The base observer's own error handling runs before the error is published to
                // observers.
                super.onError(msg, code, retCode);
                showError(msg, code, requestCode);
            }
        });
    }

}
