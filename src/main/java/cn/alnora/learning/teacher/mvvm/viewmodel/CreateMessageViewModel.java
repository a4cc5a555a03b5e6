/*
 * Publishes a notice with a title and content to a list of classes through
 * NoticePublishRepository. Once the input passes the legality check, it shows a loading state for
 * the request. On success it clears that state, shows a success message, posts
 * UpdateMessageListEvent so listening message lists can reload, and calls onRefreshFinished. On
 * failure the base handler runs, the loading state is cleared and the server's message is shown.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.NoticePublishRepository;
import cn.alnora.learning.teacher.mvvm.model.entity.event.UpdateMessageListEvent;

import java.util.List;

public class CreateMessageViewModel extends BaseViewModel<NoticePublishRepository> {

    public CreateMessageViewModel(@NonNull Application application) {
        super(application);
        model = new NoticePublishRepository(application);
    }

    /**
     * Title and content must both pass RegexUtils.isLegal. Otherwise only the comm_content_in_law
     * message is shown, and no request or loading state follows.
     */
    public void publishMessage(String title, String content, List<String> classIds) {
        if (!RegexUtils.isLegal(title) || !RegexUtils.isLegal(content)) {
            showMessage(UiUtils.getString(R.string.comm_content_in_law));
            return;
        }

        // Loading starts only after validation passes, so rejected input changes nothing in the
        // view except the message.
        showLoading();
        model.publishNotice(title, content, classIds)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        showEmpty();
                        showMessage(UiUtils.getString(R.string.leat_message_publish_success));
                        // The event carries no data; subscribers only learn that the list has
                        // changed.
                        EventBus2.getDefault().post(new UpdateMessageListEvent());
                        onRefreshFinished();
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        showMessage(msg);
                    }

                });
    }
}
