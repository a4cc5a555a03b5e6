/*
 * Fetches the evaluation page address for one student's exercise through
 * AssignmentTestEvaluationRepository and opens it in CommonWebViewActivity. A loading state is
 * shown during the request and cleared on both outcomes. Errors show the server message.
 */
package cn.alnora.test.teacher.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.test.teacher.data.repository.AssignmentTestEvaluationRepository;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestEvaluationUrl;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;

public class AssignmentTestEvaluationDetailViewModel extends BaseListLoadViewModel<AssignmentTestDetailInfo, AssignmentTestEvaluationRepository> {

    public AssignmentTestEvaluationDetailViewModel(@NonNull Application application) {
        super(application);
        model = new AssignmentTestEvaluationRepository(application);
    }

    /**
     * index is passed through to the repository call.
     */
    public void openEvaluation(AssignmentTestInfo.Exercises exercise, AssignmentTestDetailInfo.StuExam info, final int index) {
        showLoading();
        model.getEvaluationUrl(exercise, info, index).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<AssignmentTestEvaluationUrl>(disposables) {
            @Override
            protected void onSuccess(AssignmentTestEvaluationUrl data, int code) {
                showEmpty();
                // The Intent uses the application context and carries the address under
                // "webview_url". It is passed to the base class's handleIntent rather than started
                // here.
                Intent intent = new Intent(UiUtils.getAppContext(), CommonWebViewActivity.class);
                intent.putExtra("webview_url", data.url);
                handleIntent(intent);
            }

            @Override
            protected void onError(String msg, int code, int type) {
                super.onError(msg, code, type);
                showEmpty();
                showMessage(msg);
            }
        });
    }

    public void onRefreshed(final int pageId) {
    }
}
