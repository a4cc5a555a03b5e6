/*
 * Saves a score statistic rule for a term and applies it to the terms listed in syncTermIdList, in
 * one request through TeacherApi.useRulesToClass. The body holds termId, the sync list and the
 * nine ScoreStatisticRule fields, each under the RequestParamKeys key of the same name.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.constants.RequestParamKeys;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;

import io.reactivex.Observable;

import java.util.List;

/**
 * 成绩规则仓库
 */
public class ScoreRuleRepository extends BaseModel {

    public ScoreRuleRepository(Application application) {
        super(application);
    }

    /**
     * scoreStatisticRule must not be null: its fields are read directly while the body is built,
     * so null throws NullPointerException before any request exists; termId and syncTermIdList are
     * not checked.
     */
    public Observable<String> saveScoreRule(String termId, List<String> syncTermIdList, ScoreStatisticRule scoreStatisticRule) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).useRulesToClass(JsonRequestBody.builder()
                .put(RequestParamKeys.TERM_ID, termId)
                .put(RequestParamKeys.SYNC_TERM_ID_LIST, syncTermIdList)
                .put(RequestParamKeys.COURSE_ASSIGNMENT_SCORE_PERCENTAGE, scoreStatisticRule.courseAssignmentScorePercentage)
                .put(RequestParamKeys.EXCISE_ASSIGNMENT_SCORE_PERCENTAGE, scoreStatisticRule.exciseAssignmentScorePercentage)
                .put(RequestParamKeys.COURSE_ASSIGNMENT_DURATION_PERCENTAGE, scoreStatisticRule.courseAssignmentDurationPercentage)
                .put(RequestParamKeys.COURSE_ASSIGNMENT_DURATION_MAX_NUMBER, scoreStatisticRule.courseAssignmentDurationMaxNumber)
                .put(RequestParamKeys.SELF_LEARN_PERCENTAGE, scoreStatisticRule.selfLearnPercentage)
                .put(RequestParamKeys.SELF_LEARN_TYPE, scoreStatisticRule.selfLearnType)
                .put(RequestParamKeys.SELF_LEARN_MAX_DATA, scoreStatisticRule.selfLearnMaxData)
                .put(RequestParamKeys.INTERACTION_PERCENTAGE, scoreStatisticRule.interactionPercentage)
                .put(RequestParamKeys.INTERACTION_MAX_NUMBER, scoreStatisticRule.interactionMaxNumber)
                .build());
    }
}
