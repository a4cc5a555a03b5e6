/*
 * Reads and saves the score-statistic rule of a term through TeacherApi. The rule fetched by
 * getScoreStatisticRule is the same type that getClassTermStatisticRules takes, so a caller can
 * load it, edit its fields and send it back.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermOfStatisticRule;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;

import io.reactivex.Observable;

import java.util.List;

public class ScoreStatisticViewModel extends BaseModel {

    public ScoreStatisticViewModel(Application application) {
        super(application);
    }

    /**
     * Fetches the current rule for a term by its id.
     */
    public Observable<ScoreStatisticRule> getScoreStatisticRule(String termId) {
        return repositoryManager.obtainService(TeacherApi.class).getScoreRuleByTerm(termId);
    }

    /**
     * Saves the rule through saveScoreRuleByTerm and returns the resulting list of per-class
     * rules. The body has ten keys, termId plus nine public fields read directly from rule, so a
     * null rule throws NullPointerException before any request is built.
     */
    public Observable<List<ClassTermOfStatisticRule>> getClassTermStatisticRules(String termId, ScoreStatisticRule rule) {
        return repositoryManager.obtainService(TeacherApi.class).saveScoreRuleByTerm(
                JsonRequestBody.builder()
                        .put("termId", termId)
                        .put("courseAssignmentScorePercentage", rule.courseAssignmentScorePercentage)
                        .put("exciseAssignmentScorePercentage", rule.exciseAssignmentScorePercentage)
                        .put("courseAssignmentDurationPercentage", rule.courseAssignmentDurationPercentage)
                        .put("courseAssignmentDurationMaxNumber", rule.courseAssignmentDurationMaxNumber)
                        .put("selfLearnPercentage", rule.selfLearnPercentage)
                        .put("selfLearnType", rule.selfLearnType)
                        .put("selfLearnMaxData", rule.selfLearnMaxData)
                        .put("interactionPercentage", rule.interactionPercentage)
                        .put("interactionMaxNumber", rule.interactionMaxNumber)
                        .build());
    }
}
