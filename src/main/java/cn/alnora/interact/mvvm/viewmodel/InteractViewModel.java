/*
 * Loads the interact home screen's data. The constructor creates the repository, and loadHomeData
 * composes its request with the shared scheduler transformer. It then hands the outcome to the
 * base class's showData or showError, together with the caller's state value. The observer is
 * registered with the base class's disposables.
 */
package cn.alnora.interact.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.interact.repository.InteractRepository;
import cn.alnora.interact.mvvm.model.entity.InteractHomeData;

public class InteractViewModel extends BaseLoadViewModel<InteractHomeData, InteractRepository> {

    public InteractViewModel(Application app) {
        super(app);
        // model is assigned only here, so loadHomeData depends on this constructor having run
        // first.
        model = new InteractRepository(app);
    }

    /**
     * state is not read here; it is passed unchanged to showData and to showError, so both
     * outcomes carry the value the caller supplied.
     */
    public void loadHomeData(int state) {
        model.fetchHomeData()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<InteractHomeData>(disposables) {
                    @Override
                    protected void onSuccess(InteractHomeData res, int code) {
                        showData(res, state);
                    }

                    @Override
                    protected void onError(String msg, int code, int timeStamp) {
                        // Calling super first keeps BaseObserver's own error handling before the
                        // view model reports the error.
                        super.onError(msg, code, timeStamp);
                        showError(msg, code, state);
                    }
                });
    }
}
