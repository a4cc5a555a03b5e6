/*
 * Loads and saves a term's score statistic rule, which splits the total over five weighted
 * percentages. Loading hands the rule to showData. Saving first checks that the weights add up to
 * 100 and then sends the rule. If the response lists more than one class term, a dialog offers to
 * open the class sync screen with that list, the rule and the term.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.ScoreStatisticViewModel;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermOfStatisticRule;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;
import cn.alnora.learning.teacher.mvvm.view.activity.ChooseSyncClassActivity;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import java.io.Serializable;
import java.util.List;

public class ScoreStatisticRuleViewModel extends BaseLoadViewModel<ScoreStatisticRule, ScoreStatisticViewModel> {

    public ScoreStatisticRuleViewModel(@NonNull Application application) {
        super(application);
        model = new ScoreStatisticViewModel(application);
    }

    /**
     * On failure the view is set empty before the error and the message are shown.
     */
    public void loadStatisticRule(int requestFlag, String termId) {
        model.getScoreStatisticRule(termId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ScoreStatisticRule>(disposables) {
                    @Override
                    protected void onSuccess(ScoreStatisticRule data, int code) {
                        showData(data, requestFlag);
                    }

                    @Override
                    protected void onError(String errorMsg, int code, int errorType) {
                        super.onError(errorMsg, code, errorType);
                        showEmpty();
                        showError(errorMsg, code, requestFlag);
                        showMessage(errorMsg);
                    }
                });
    }


    public void saveStatisticRule(String termId, ScoreStatisticRule rule) {
        // The five percentages must total exactly 100. For example, 30, 20, 20, 15 and 15 pass,
        // while 30, 20, 20, 15 and 10 sum to 95, so a message is shown and no request is made.
        if (rule.courseAssignmentDurationPercentage + rule.exciseAssignmentScorePercentage + rule.courseAssignmentScorePercentage +
                rule.selfLearnPercentage + rule.interactionPercentage != 100) {
            showMessage(UiUtils.getStringById(R.string.leat_total_percent_not_in_raw));
            return;
        }
        showLoading();
        // This request carries the rule with the term id and answers with a list of
        // ClassTermOfStatisticRule entries that decides the next step.
        model.getClassTermStatisticRules(termId, rule)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<List<ClassTermOfStatisticRule>>() {
            @Override
            protected void onSuccess(List<ClassTermOfStatisticRule> data, int code) {
                showEmpty();
                // A null, empty or single-entry list ends with the success message and
                // onRefreshFinished; two or more entries open the sync dialog.
                if (data != null && data.size() > 1) {
                    showSyncDialog(termId, data, rule);
                } else {
                    showMessage(UiUtils.getStringById(R.string.leat_statistic_rule_modify_success1));
                    onRefreshFinished();
                }
            }

            @Override
            protected void onError(String errorMsg, int code, int errorType) {
                super.onError(errorMsg, code, errorType);
                showEmpty();
                showMessage(errorMsg);
            }
        });
    }

    /**
     * The activity on top when the dialog opens is used for the dialog, for the intent and for the
     * finish calls. Both buttons close that activity; only the confirm button also starts the sync
     * screen first.
     */
    private void showSyncDialog(String termId, List<ClassTermOfStatisticRule> data, ScoreStatisticRule rule) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        new CommonAlertDialog(activity)
                .setBoldContent(UiUtils.getStringById(R.string.leat_statistic_rule_modify_success))
                .disableCancel()
                .setConfirmText(UiUtils.getStringById(R.string.leat_sync_rule))
                .setConfirmListener((view) -> {
                   Intent intent = new Intent(activity, ChooseSyncClassActivity.class);
                   // The list is cast to Serializable for the extra, so its runtime type must
                   // implement that interface. The rule is put as is, and termId goes under its
                   // own key.
                   intent.putExtra("extra_data_1", (Serializable) data);
                   intent.putExtra("extra_data_2", rule);
                   intent.putExtra("termId", termId);
                   DensityUtils.startActivityWithFallback(intent);
                   activity.finish();
                }).setCancelText(UiUtils.getStringById(R.string.leat_not_need))
                .setCancelListener(view -> {
                    activity.finish();
                })
                .show();
    }
}
