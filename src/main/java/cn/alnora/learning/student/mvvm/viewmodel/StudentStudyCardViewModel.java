/*
 * Drives the study card screen. loadStudyCardHistory fetches the card history and shows it for a
 * page. activateStudyCard redeems a card code, writes the new expiry into the stored user info and
 * broadcasts it, then shows a confirmation dialog whose button opens the card detail page. Both
 * methods go through the StudentRepository created in the constructor.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.data.StudentRepository;
import cn.alnora.learning.student.entity.ActiveStudyCardResult;
import cn.alnora.learning.student.entity.GetStudyCardHistoryResult;
import cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

import java.text.SimpleDateFormat;

/**
 * 内容    我的学习卡viewmodel
 */
public class StudentStudyCardViewModel extends BaseLoadViewModel<GetStudyCardHistoryResult, StudentRepository> {

    public StudentStudyCardViewModel(@NonNull Application application) {
        super(application);
        model = new StudentRepository(application);
    }

    public void loadStudyCardHistory(int page) {
        model.fetchStudyCardHistory()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<GetStudyCardHistoryResult>() {
                    @Override
                    protected void onSuccess(GetStudyCardHistoryResult data, int totalCount) {
                        showData(data, page);
                    }

                    @Override
                    protected void onError(String message, int errorCode, int resultCode) {
                        super.onError(message, errorCode, resultCode);
                        showError(message, errorCode, page);
                    }
                });
    }

    public void activateStudyCard(String cardCode) {
        // The loading state set here is replaced by showEmpty on both success and failure.
        showLoading();
        model.activateStudyCard(cardCode)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ActiveStudyCardResult>() {
                    @Override
                    protected void onSuccess(ActiveStudyCardResult data, int totalCount) {
                        // The cached user info takes the returned expiry and is saved. The same
                        // object is then posted on EventBus2, so UserInfo subscribers see the new
                        // end time.
                        UserInfo userInfo = UserSession.getUserInfo();
                        userInfo.studyCardEndTime = data.expireTime;
                        UserSession.saveUserInfo(userInfo);
                        EventBus2.getDefault().post(userInfo);
                        showEmpty();
                        // The message is built from the first tip string, the expiry formatted as
                        // year-month-day, a line break and the second tip string.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String content = UiUtils.getStringById(R.string.comm_activate_success_tip1) +
                                format.format(userInfo.studyCardEndTime) + "\n" +
                                UiUtils.getStringById(R.string.comm_activate_success_tip2);
                        // The dialog is attached to the activity currently on top, because the
                        // view model holds only the application. It shows only a confirm button
                        // and cannot be cancelled.
                        new CommonAlertDialog(ActivityTracker.getInstance().getTopActivity())
                                .setTitleText(UiUtils.getStringById(R.string.comm_activate_success))
                                .setBoldContent(content)
                                .hideCancelButton()
                                .disableCancel()
                                .setConfirmListener(v ->
                                        Router.with(AppContextHolder.getContext())
                                                .addIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .host("leas")
                                                .path("student_study_card_detail")
                                                .afterStartAction(() -> {
                                                    // After the route starts, the view model ends its
                                                    // refresh state and the tracker opens
                                                    // StudentStudyCardDescActivity.
                                                    StudentStudyCardViewModel.this.onRefreshFinished();
                                                    ActivityTracker.getInstance().startActivity(StudentStudyCardDescActivity.class);
                                                })
                                                .forward())
                                .show();
                    }

                    @Override
                    protected void onError(String message, int errorCode, int resultCode) {
                        super.onError(message, errorCode, resultCode);
                        // On failure, the server message is shown as a message rather than as an
                        // error page.
                        showEmpty();
                        showMessage(message);
                    }
                });
    }
}
