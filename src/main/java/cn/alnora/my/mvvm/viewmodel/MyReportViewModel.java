/*
 * Fetches every term with its scores through ClassViewModel's getAllScores, orders the terms by
 * endTime with the latest first, and hands the list to showList with the requested page. Failures
 * go to showError with the same page. The subscription is tied to the inherited disposables
 * container.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.my.viewmodel.ClassViewModel;
import cn.alnora.my.mvvm.model.entity.GetAllScoreByStudentResult;

import java.util.Collections;
import java.util.List;

public class MyReportViewModel extends
        BaseListLoadViewModel<List<GetAllScoreByStudentResult.TermWithScoreListBean>,
                ClassViewModel> {

    public MyReportViewModel(@NonNull final Application application) {
        super(application);
        // loadReport depends on this model being set before any request is made.
        model = new ClassViewModel(application);
    }

    /**
     * 加载我的成绩
     */
    public void loadReport(final int page) {
        // The page is not sent to getAllScores; it only travels to showList or showError, so every
        // page requests the same data.
        model.getAllScores().compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetAllScoreByStudentResult>(disposables) {
                    @Override
                    protected void onSuccess(GetAllScoreByStudentResult result, int desc) {
                        //按时间排序
                        Collections.sort(result.termWithScoreList,
                                (termWithScoreListBean, t1) -> {
                                    // Sorts result.termWithScoreList in place by endTime, latest
                                    // first: for terms ending at 200 and t1 at 300 this returns 1,
                                    // so the term ending at 300 comes first.
                                    if (t1.endTime > termWithScoreListBean.endTime) {
                                        return 1;
                                    } else if (t1.endTime == termWithScoreListBean.endTime) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                });
                        // The list handed on is the same object that was just sorted in place,
                        // passed as both arguments.
                        showList(result.termWithScoreList, result.termWithScoreList, page);
                    }

                    @Override
                    protected void onError(String errorMsg, int errorCode, int bizError) {
                        super.onError(errorMsg, errorCode, bizError);
                        // The page is passed on so the failed load is reported against the page
                        // that was requested.
                        showError(errorMsg, errorCode, page);
                    }
                });
    }
}
