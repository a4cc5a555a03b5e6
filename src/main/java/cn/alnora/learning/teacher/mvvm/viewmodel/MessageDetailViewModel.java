/*
 * Loads one message through the repository's mark-as-read request and decodes its attachment JSON
 * into a task message. It then hands the bean to showData under the caller's request flag.
 * Failures go both to showError, with the same flag, and to showMessage.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.commonsdk.entity.msg.MsgBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.teacher.repository.MessageViewModel;

public class MessageDetailViewModel extends BaseLoadViewModel<MsgBean, MessageViewModel> {

    public MessageDetailViewModel(Application application) {
        super(application);
        model = new MessageViewModel(application);
    }

    /**
     * isTeacherMsg is passed straight to markMessageRead, and the bean that call emits is the one
     * displayed, so marking and reading happen in one request.
     */
    public void loadDetail(int msgId, boolean isTeacherMsg, int requestFlag) {
        model.markMessageRead(msgId, isTeacherMsg)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<MsgBean>() {
                    @Override
                    protected void onSuccess(MsgBean data, int code) {
                        // A null or empty accessory leaves taskMessage as it arrived.
                        if (!TextUtils.isEmpty(data.accessory)) {
                            data.taskMessage = JsonUtils.fromJson(data.accessory, MsgBean.TaskMessage.class);
                        }
                        showData(data, requestFlag);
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
