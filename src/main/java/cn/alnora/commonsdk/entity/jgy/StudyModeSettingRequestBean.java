/*
 * Builds the save request from a loaded StudyModeSettingBean by taking only its five setting
 * fields.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.util.List;

/**
 * 保存学习模式设置时提交的内容：只带设置本身，不带页面用的单元和任务数。
 */
public class StudyModeSettingRequestBean {
    public int passRate;
    public int statisticsType;
    public int learnSeq;
    public StudyModeSettingBean.RequiredBean required;
    public List<StudyModeSettingBean.SemesterBean> semester;

    public StudyModeSettingRequestBean(StudyModeSettingBean setting) {
        passRate = setting.passRate;
        statisticsType = setting.statisticsType;
        learnSeq = setting.learnSeq;
        // required and semester are shared with the source rather than copied, so edits to either
        // object afterwards show in both. A null setting throws at the first field read.
        required = setting.required;
        semester = setting.semester;
    }
}
