/*
 * Fetches one page of messages for a chosen category and feeds the result to showList with the
 * caller's request flag. The category code picks which repository request builds the observable.
 * Scheduling, subscription and error reporting are then shared by every category.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.msg.MsgBean;
import cn.alnora.commonsdk.entity.msg.MsgResult;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.MessageViewModel;

import io.reactivex.Observable;

import java.util.List;

public class MessageListViewModel extends BaseListLoadViewModel<List<MsgBean>, MessageViewModel> {

    private static final String TAG = "MessageListViewModel";

    public MessageListViewModel(Application application) {
        super(application);
        model = new MessageViewModel(application);
    }

    /**
     * page and size go unchanged to whichever request is picked. requestFlag comes back through
     * showList or showError so the caller can tell which load finished.
     */
    public void loadMessages(int type, int page, int size, int requestFlag) {
        Observable<MsgResult> observable = null;
        // Only the codes 1 to 5 and 9 select a source: 1 teacher, 2 homework, 3 task, 4 notice, 5
        // system messages, and 9 the getMessageList request.
        switch (type) {
            case 1:
                observable = model.getTeacherMessageList(page, size);
                break;
            case 2:
                observable = model.getHomeworkMessageList(page, size);
                break;
            case 3:
                observable = model.getTaskMessageList(page, size);
                break;
            case 4:
                observable = model.getNoticeList(page, size);
                break;
            case 5:
                observable = model.getSystemMessageList(page, size);
                break;
            case 9:
                observable = model.getMessageList(page, size);
                break;
        }
        observable.compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<MsgResult>() {
            @Override
            protected void onSuccess(MsgResult data, int code) {
                // The same page list is given as both arguments of showList.
                showList(data.list, data.list, requestFlag);
            }

            @Override
            protected void onError(String errorMsg, int code, int errorType) {
                super.onError(errorMsg, code, errorType);
                showError(errorMsg, code, requestFlag);
                showMessage(errorMsg);
            }
        });
    }
}
