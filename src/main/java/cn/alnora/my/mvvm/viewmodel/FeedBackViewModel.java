/*
 * Validates a feedback form and submits it, reporting each rejected field and the submit outcome
 * as a message.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.my.R;
import cn.alnora.my.viewmodel.FeedbackViewModel;

import java.util.List;

public class FeedBackViewModel extends BaseViewModel<FeedbackViewModel> {

    public FeedBackViewModel(@NonNull Application application) {
        super(application);

        model = new FeedbackViewModel(application);
    }

    public void submitFeedback(String content, String contact, List<String> images) {
        // The checks run in a fixed order and stop at the first failure, so only one message
        // appears. The empty check comes first, which also keeps a null content away from
        // length().
        if (TextUtils.isEmpty(content)) {
            showMessage(UiUtils.getStringById(R.string.my_feedback_error_tip1));
            return;
        }
        // Content must be 10 to 200 characters long, inclusive. 9 characters gives tip3, 201 gives
        // tip2, and both 10 and 200 pass.
        if (content.length() > 200) {
            showMessage(UiUtils.getStringById(R.string.my_feedback_error_tip2));
            return;
        }
        if (content.length() < 10) {
            showMessage(UiUtils.getStringById(R.string.my_feedback_error_tip3));
            return;
        }
        if (!RegexUtils.isLegal(content)) {
            showMessage(UiUtils.getStringById(R.string.my_feedback_content_in_law));
            return;
        }
        // Contact is optional. It is checked with RegexUtils.isLegal only when non-empty, and a
        // failure shows the same message as for the content.
        if (!TextUtils.isEmpty(contact)) {
            if (!RegexUtils.isLegal(contact)) {
                showMessage(UiUtils.getStringById(R.string.my_feedback_content_in_law));
                return;
            }
        }

        model.submitFeedback(content, contact, images).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String response, int requestCode) {
                        // On success the user sees the success string and onRefreshFinished is
                        // signalled; an error shows only the server's message.
                        FeedBackViewModel.this.showMessage(UiUtils.getStringById(R.string.comm_submit_success));
                        FeedBackViewModel.this.onRefreshFinished();
                    }

                    @Override
                    protected void onError(String message, int code, int requestCode) {
                        super.onError(message, code, requestCode);
                        FeedBackViewModel.this.showMessage(message);
                    }
                });
    }


}
