/*
 * Lists the classes a score statistic rule can be copied to, and saves the rule to the chosen
 * classes through ScoreRuleRepository. removeTermAndShow drops one term's entry from a given list,
 * sorts the rest by class name and shows them. syncRules saves the rule for a term and a set of
 * class ids, then reports success or failure as a message.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.ScoreRuleRepository;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermOfStatisticRule;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseSyncClassViewModel extends BaseListLoadViewModel<List<ClassTermOfStatisticRule>, ScoreRuleRepository> {
    private static final String TAG = TotalClassesViewModel.class.getSimpleName();

    public ChooseSyncClassViewModel(Application application) {
        super(application);
        model = new ScoreRuleRepository(application);
    }

    /**
     * Changes the caller's list in place and removes at most the first entry whose termId matches;
     * if none matches, nothing is removed. Sorting is skipped for lists of 0 or 1 entries.
     */
    public void removeTermAndShow(int pageType, String termId, List<ClassTermOfStatisticRule> list) {
        for (int i = 0; i < list.size(); i++) {
            ClassTermOfStatisticRule classTerm = list.get(i);
            if (termId.equals(classTerm.termId)) {
                list.remove(i);
                break;
            }
        }

        if (list.size() > 1) {
            Collections.sort(list, new Comparator<ClassTermOfStatisticRule>() {
                @Override
                public int compare(ClassTermOfStatisticRule o1, ClassTermOfStatisticRule o2) {
                    // String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because
                    // uppercase letters come first.
                    return o1.className.compareTo(o2.className);
                }
            });
        }

        showData(list, pageType);
    }

    /**
     * On success it shows the confirmation text and then calls onRefreshFinished; on failure it
     * shows the server's error message instead.
     */
    public void syncRules(String termId, List<String> classIds, ScoreStatisticRule statisticRule) {
        showLoading();
        model.saveScoreRule(termId, classIds, statisticRule)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<String>() {
            @Override
            protected void onSuccess(String result, int code) {
                showEmpty();
                showMessage(UiUtils.getStringById(R.string.leat_sync_rule_success));
                onRefreshFinished();
            }

            @Override
            protected void onError(String errorMsg, int errorCode, int type) {
                super.onError(errorMsg, errorCode, type);
                showEmpty();
                showMessage(errorMsg);
            }
        });
    }
}
