/*
 * Publishes a training task from the user's edit data and reports the outcome. publish fills a
 * bank-task or plan-task parameter object, chosen by data.commPageType, and uses buildCardIds and
 * buildClassIds to turn the selected cards and classes into id lists; buildClassIds also records
 * class names in classNames. The observer then logs analytics, closes the top activity and posts a
 * PublishTaskEvent on success, or turns specific error codes into readable messages or a warning
 * dialog.
 */
package cn.alnora.training.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.event.PublishTaskEvent;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.training.R;
import cn.alnora.training.api.PublishTaskRepository;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingBankTaskParams;
import cn.alnora.training.mvvm.model.entity.TrainingPlanTaskParams;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingConfirmViewModel extends BaseListLoadViewModel<String, PublishTaskRepository> {
    /**
     * Class names from the last non-empty selection passed to buildClassIds, in selection order.
     * onSuccess logs them through toString, or as "[]" while still null. An empty or null
     * selection leaves the previous list in place.
     */
    List<String> classNames;

    public TrainingConfirmViewModel(@NonNull Application application) {
        super(application);
        model = new PublishTaskRepository(application);
    }

    /**
     * Sends one publish request and drives the loading, empty and message states from its result.
     * The branch taken and every message depend on data.commPageType: 0 selects the bank task, and
     * any other value selects the plan task.
     */
    public void publish(int commPageType, TaskEditIntentData data) {
        // Without a logged-in user or data nothing happens, not even the loading state.
        if (UserSession.getUserInfo() == null || data == null) {
            return;
        }
        showLoading();
        TrainingBankTaskParams bankTaskParams = new TrainingBankTaskParams();
        TrainingPlanTaskParams planTaskParams = new TrainingPlanTaskParams();
        Observable<String> observable;
        if (data.commPageType == 0) {
            bankTaskParams.courseName = data.taskName;
            bankTaskParams.endTime = data.endTime;
            bankTaskParams.cardGroupStructure = buildCardIds(data.selectedCard, data.courseId);
            bankTaskParams.classIdList = buildClassIds(data.selectedClass);
            observable = model.publishBankTask(bankTaskParams);
        } else {
            planTaskParams.courseName = data.taskName;
            // Only the plan task sends the course id as resourceId, but both task types prefix
            // card ids with it in buildCardIds.
            planTaskParams.resourceId = data.courseId;
            planTaskParams.endTime = data.endTime;
            planTaskParams.cardGroupStructure = buildCardIds(data.selectedCard, data.courseId);
            planTaskParams.classIdList = buildClassIds(data.selectedClass);
            observable = model.publishPlanTask(planTaskParams);
        }
        observable
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String s, int code) {
                        List<TaskCard> cards = data.selectedCard != null ? data.selectedCard : new ArrayList<TaskCard>();
                        String classNameText = classNames != null ? classNames.toString() : "[]";
                        if (data.commPageType == 0) {
                            // Bank task: logs the names of every card in selectedCard, selected or
                            // not, while the count is the number of selected card ids, or 0 when
                            // none were built.
                            List<String> nameList = new ArrayList<>();
                            for (TaskCard card : cards) {
                                nameList.add(card.name);
                            }
                            AnalyticsTracker.trackPublishTrainingTaskClick(bankTaskParams.courseName, nameList.toString(), bankTaskParams.cardGroupStructure != null ? bankTaskParams.cardGroupStructure.size() : 0, "训练题库", classNameText);
                        } else {
                            // Plan task: only selected cards whose unit has nodes count here.
                            // cardNum sums their card.cardNum, and the JSON maps each unit name to
                            // its node names.
                            int cardNum = 0;
                            JSONObject unitNodeJsonObject = new JSONObject();
                            for (TaskCard card : cards) {
                                if (!card.selected) {
                                    continue;
                                }
                                BookUnit unit = card.bookUnit;
                                if (unit == null || unit.nodes.size() <= 0) {
                                    continue;
                                }
                                cardNum += card.cardNum;
                                List<String> nodeList = new ArrayList<>();
                                for (BookSection.Node node : unit.nodes) {
                                    nodeList.add(node.name);
                                }
                                try {
                                    // JSONObject.put replaces an existing key, so when two units
                                    // share a name only the later one's nodes are kept.
                                    unitNodeJsonObject.put(unit.name, nodeList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            AnalyticsTracker.trackPublishTrainingTaskClick(planTaskParams.courseName, unitNodeJsonObject.toString(), cardNum, "实训计划", classNameText);
                        }
                        // Success sequence: clear loading, show the type-specific message, close
                        // the top activity, notify EventBus2 subscribers of the new task, then end
                        // the refresh state.
                        showEmpty();
                        showMessage(data.commPageType == 0 ? "发布训练成功" : "发布实训计划成功");
                        ActivityTracker.getInstance().finishTopActivity();
                        EventBus2.getInstance().post(new PublishTaskEvent());
                        onRefreshFinished();
                    }

                    @Override
                    protected void onCustomError(String message, int code, int subCode, Object obj) {
                        showEmpty();
                        String typeName = (data.commPageType == 0 ? "训练" : "实训计划");
                        // The error object is used as a timestamp for DateUtils.format only when
                        // it is a Long; otherwise it becomes 0, which suppresses the bracketed
                        // date.
                        long classBeginTime = obj instanceof Long ? (Long) obj : 0;
                        // -14 and -11 replace the server message with one saying the creation time
                        // precedes, or the end time exceeds, the selected class term. The base
                        // observer then receives this rewritten message instead of the original.
                        if (code == -14) {
                            message = typeName + "的创建时间不能早于所选班级学期的开始时间" + (classBeginTime != 0 ? "(" + DateUtils.format(classBeginTime, "yyyy.MM.dd") + ")" : "");
                        } else if (code == -11) {
                            message = typeName + "的结束时间不能晚于所选班级学期的结束时间" + (classBeginTime != 0 ? "(" + DateUtils.format(classBeginTime, "yyyy.MM.dd") + ")" : "");
                        }
                        super.onCustomError(message, code, subCode, obj);
                    }

                    @Override
                    protected void onError(String message, int code, int subCode) {
                        super.onError(message, code, subCode);
                        showEmpty();
                        // -22 (end time earlier than now) is shown as a warning dialog on the
                        // current activity and returns before showMessage is called.
                        if (code == -22) {
                            String msg = (data.commPageType == 0 ? "训练" : "实训计划") + "结束时间不得早于当前时间";
                            new ImageAlertDialog(ActivityTracker.getInstance().getCurrentActivity()).setImageResource(cn.alnora.commonsdk.R.drawable.comm_ic_dialog_warning)
                                    .setContentText(msg)
                                    .setOneButton(UiUtils.getStringById(R.string.comm_i_know), cn.alnora.commonsdk.R.drawable.comm_bg_purple_line_corners, cn.alnora.commonsdk.R.color.base_colorPrimary).show();
                            return;
                        }
                        showMessage(message);
                    }
                });
    }

    /**
     * Turns the selected cards into cardGroupStructure ids. Returns null for a null or empty list,
     * but an empty list when cards exist and none is selected. With courseId "c1" and a selected
     * card id "u3", the entry is "c1" + File.separator + "u3", i.e. "c1/u3" on Android; with an
     * empty courseId it is just "u3".
     */
    private List<String> buildCardIds(List<TaskCard> selectedCard, String courseId) {
        if (selectedCard == null || selectedCard.size() == 0) {
            return null;
        }
        List<String> cardList = new ArrayList<>();
        for (TaskCard taskCard : selectedCard) {
            if (!taskCard.selected) {
                continue;
            }
            if (TextUtils.isEmpty(courseId)) {
                cardList.add(taskCard.id);
            } else {
                cardList.add(courseId.concat(File.separator).concat(taskCard.id));
            }
        }
        return cardList;
    }

    /**
     * Maps the chosen classes to their ids in order and, as a side effect, replaces classNames
     * with their names. For a null or empty list it returns null and leaves classNames unchanged.
     */
    private List<String> buildClassIds(List<PublishTargetClassItemBean> targetBeanList) {
        if (targetBeanList == null || targetBeanList.size() == 0) {
            return null;
        }
        List<String> classList = new ArrayList<>();
        classNames = new ArrayList<>();
        for (PublishTargetClassItemBean bean : targetBeanList) {
            classList.add(bean.classId);
            classNames.add(bean.className);
        }
        return classList;
    }
}
