/*
 * Loads the class list of one school for a list screen. The repository call is moved from an IO
 * thread to the main thread. The outcome goes to the list-load base class's data or error path,
 * tagged with the caller's load type.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.SchoolClassViewModel;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.SchoolAllClassBean;

import java.util.Collections;
import java.util.List;

public class TotalClassesViewModel extends BaseListLoadViewModel<List<ClassInfo>, SchoolClassViewModel> {

    private static final String TAG = "TotalClassesViewModel";

    public TotalClassesViewModel(Application application) {
        super(application);
        model = new SchoolClassViewModel(application);
    }

    /**
     * type goes unchanged to showData and showError, so the base class can tell which kind of load
     * finished. Only type 102 shows the loading view first.
     */
    public void loadClasses(int type, String schoolId) {
        // the loading view is only shown for load type 102
        if (type == 102) {
            showLoading();
        }
        // BaseObserver is given the ViewModel's disposables container along with the success and
        // error handlers.
        model.getAllClassesBySchool(schoolId).compose(RxSchedulers.ioToMainThread()).subscribe(new BaseObserver<SchoolAllClassBean>(disposables) {
            @Override
            protected void onSuccess(SchoolAllClassBean classBeans, int status) {
                // The loading state is cleared before data is shown, on success and on error
                // alike.
                showEmpty();
                // A null schClassList becomes an empty list, so showData never receives null. A
                // school whose response has no class list still reaches the data path with zero
                // items rather than the error path.
                showData(classBeans.schClassList == null ? Collections.<ClassInfo>emptyList() : classBeans.schClassList, type);
            }

            @Override
            protected void onError(String errMsg, int errorCode, int status) {
                super.onError(errMsg, errorCode, status);
                showEmpty();
                showError(errMsg, errorCode, type);
                showMessage(errMsg);
            }
        });
    }
}
