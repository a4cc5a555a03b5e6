/*
 * Publishes a drafted class activity. publishActivity builds a PublishRequest from the draft's
 * first selected card, its page type and its selected classes, then sends it through PublishModel.
 * On success it shows a message, returns to the home screen, broadcasts PublishTaskEvent and ends
 * the refresh state. Failures are turned into messages or a warning dialog depending on the event
 * code.
 */
package cn.alnora.classactivity.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.model.PublishModel;
import cn.alnora.classactivity.data.model.PublishRequest;
import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.classactivity.data.model.task.PublishDraft;
import cn.alnora.commonsdk.entity.event.PublishTaskEvent;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassActivityConfirmViewModel extends BaseListLoadViewModel<String, PublishModel> {

    /**
     * Filled as a side effect of collectClassIds, in the same order as the class ids. Each call
     * replaces it with a new list.
     */
    List<String> classNames;

    public ClassActivityConfirmViewModel(@NonNull Application application) {
        super(application);
        model = new PublishModel(application);
    }

    /**
     * Returns without any UI change when there is no user info or no draft. draft.selectedCard
     * must hold at least one item, because get(0) supplies both the id and the name. status is
     * passed on unchanged as publishStatus.
     */
    public void publishActivity(int status, PublishDraft draft) {
        if (UserSession.getUserInfo() == null || draft == null) return;
        showLoading();
        PublishRequest publishRequest = new PublishRequest();
        publishRequest.id = draft.selectedCard.get(0).id;
        int type = 0;
        // Same mapping as the list screen: page type 0 becomes 22, 1 becomes 24, 2 becomes 21, and
        // anything else becomes 0.
        if (draft.commPageType == 0) type = 22;
        else if (draft.commPageType == 1) type = 24;
        else if (draft.commPageType == 2) type = 21;
        publishRequest.type = type;
        publishRequest.publishStatus = status;
        publishRequest.name = draft.selectedCard.get(0).name;
        // An empty or null class selection yields null here, so the request then carries no class
        // list.
        publishRequest.classIdList = collectClassIds(draft.selectedClass);
        model.publish(publishRequest).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>(disposables) {
            @Override
            protected void onSuccess(String data, int rspCode) {
                List<String> taskIds = new ArrayList<>();
                for (ResourceListResponse.ResourceItem item : draft.selectedCard) {
                    taskIds.add(String.valueOf(item.id));
                }
                showEmpty();
                showMessage("发布成功");
                // The publish flow closes back to the home screen before PublishTaskEvent is
                // posted, as the course publish does.
                ActivityTracker.getInstance().finishToHome();
                EventBus2.getInstance().post(new PublishTaskEvent());
                // Called last, after the screens are closed and the event is posted.
                onRefreshFinished();
            }

            @Override
            protected void onCustomError(String errorContent, int eventCode, int rspCode, Object extraData) {
                showEmpty();
                // time stays 0 unless extraData is a Long. With 0, the messages below get no date
                // suffix; otherwise the date is appended in yyyy.MM.dd form inside parentheses.
                long time = 0;
                if (extraData instanceof Long) {
                    time = (long) extraData;
                }
                // Only codes -14 and -11 replace the server's text with a fixed message. Every
                // other code passes the server's text on unchanged to the base handler.
                if (eventCode == -14) {
                    errorContent = "课堂活动".concat("的创建时间不能早于所选班级学期的开始时间")
                            + (time == 0 ? "" : "(" + DateUtils.formatDate(time, "yyyy.MM.dd") + ")");

                } else if (eventCode == -11) {
                    errorContent = "课堂活动".concat("的结束时间不能晚于所选班级学期的结束时间")
                            + (time == 0 ? "" : "(" + DateUtils.formatDate(time, "yyyy.MM.dd") + ")");

                }
                super.onCustomError(errorContent, eventCode, rspCode, extraData);
            }

            @Override
            protected void onError(String errorContent, int eventCode, int rspCode) {
                super.onError(errorContent, eventCode, rspCode);
                showEmpty();
                // Code -22 shows a one-button warning dialog on the current activity instead of a
                // short message. All other codes show the error text.
                if (eventCode == -22) {
                    new ImageAlertDialog(ActivityTracker.getInstance().getCurrentActivity())
                            .setImageResource(cn.alnora.commonsdk.R.drawable.comm_ic_dialog_warning)
                            .setContentText("课堂活动结束时间不得早于当前时间")
                            .setOneButton(UiUtils.getStringById(R.string.comm_i_know),
                                    cn.alnora.commonsdk.R.drawable.comm_bg_purple_line_corners,
                                    cn.alnora.commonsdk.R.color.base_colorPrimary).show();
                } else
                    showMessage(errorContent);
            }
        });
    }

    /**
     * Skips unselected cards. With a non-empty groupId, each id is prefixed with the group and
     * File.separator; for example, groupId "g1" and taskId "t9" give "g1/t9" on Android. Returns
     * null for a null or empty list, and an empty list when no card is selected.
     */
    private List<String> collectTaskIds(List<ResourceListResponse.ResourceItem> selectedCard, String groupId) {
        if (selectedCard == null || selectedCard.size() == 0)
            return null;
        List<String> idList = new ArrayList<>();
        String id;
        for (ResourceListResponse.ResourceItem item : selectedCard) {
            if (!item.selected) continue;
            if (TextUtils.isEmpty(groupId)) {
                id = item.taskId;
            } else {
                id = groupId.concat(File.separator).concat(item.taskId);
            }
            idList.add(id);
        }
        return idList;
    }

    /**
     * Returns null for a null or empty selection and leaves classNames unchanged in that case.
     * Otherwise it collects one class id per item, keeping duplicates.
     */
    private List<String> collectClassIds(List<PublishTargetClassItemBean> selectedClass) {
        if (selectedClass == null || selectedClass.size() == 0)
            return null;
        List<String> idList = new ArrayList<>();
        classNames = new ArrayList<>();
        for (PublishTargetClassItemBean item : selectedClass) {
            idList.add(item.classId);
            classNames.add(item.className);
        }
        return idList;
    }
}
