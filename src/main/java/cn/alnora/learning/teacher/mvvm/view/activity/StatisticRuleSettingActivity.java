/*
 * Edits one part of a score statistic rule passed in under extra_data_1 and returns the changed
 * rule with RESULT_OK. statistic_rule_type picks the part: course weight, training weight, course
 * study time or interaction. Any other value picks the self-study part, whose limit field depends
 * on the rule's selfLearnType. The percent field is shown for every type, a second limit field is
 * shown or hidden per type, and the complete button is enabled only while every visible field
 * holds text. Pressing it rejects a percent over 100; otherwise it writes the parsed values into
 * the rule and finishes.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;

public class StatisticRuleSettingActivity extends BaseActivity<BaseViewModel> {
    /**
     * Type codes that ScoreStatisticRuleActivity also uses as request codes. A value that matches
     * none of the codes checked here, including the default 0, selects the self-study branch.
     */
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_TRAIN = 2;
    public static final int TYPE_STUDY_TIME = 3;
    public static final int TYPE_SETTING_5 = 5;
    public static final int TYPE_INTERACT = 6;
    private static final String TAG = StatisticRuleSettingActivity.class.getSimpleName();
    private TextView percentTypeText;
    private TextView contentTypeText;
    private RelativeLayout percentLayout;
    private RelativeLayout contentLayout;
    private EditText percentEdit;
    private EditText contentEdit;
    private TextView percentEndText;
    private TextView contentEndText;
    private TextView rulesTitleText;
    private TextView rulesContent1Text;
    private TextView rulesContent2Text;
    private TextView ruleHelpTipText;
    private LinearLayout ruleHelpTipLayout;
    /**
     * Part of the rule being edited, read once from the intent.
     */
    private int ruleType;
    /**
     * The rule object, edited in place and sent back whole.
     */
    private ScoreStatisticRule rule;

    /**
     * Each watcher updates the save state when its field changes. Saving needs every visible
     * field filled. Text made only of whitespace counts as empty.
     */
    private void initTextWatchers() {
        percentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the field that changed is tested here; updateSaveState then checks the
                // whole form.
                String str = editable.toString().trim();
                boolean enable = !TextUtils.isEmpty(str);
                updateSaveState(enable);
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString().trim();
                boolean enable = !TextUtils.isEmpty(str);
                updateSaveState(enable);
            }
        });
    }

    private void updateUiByType() {
        // Course and training need only a percent, so the limit row is hidden, and isInputComplete
        // then ignores it.
        if (ruleType == TYPE_COURSE) {
            setCenterTitleRes(R.string.leat_rule_course_title);
            percentTypeText.setText(R.string.leat_please_set_course_rule);
            // Values are prefilled as text built by string concatenation. For example, a
            // percentage of 30 shows as "30".
            percentEdit.setText("" + rule.courseAssignmentScorePercentage);
            contentTypeText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            rulesTitleText.setText(R.string.leat_rule_course_tip1);
            rulesContent1Text.setText(R.string.leat_rule_course_tip2);
            rulesContent2Text.setText(R.string.leat_rule_course_tip3);
            ruleHelpTipText.setVisibility(View.GONE);
            ruleHelpTipLayout.setVisibility(View.VISIBLE);

        } else if (ruleType == TYPE_TRAIN) {
            setCenterTitleRes(R.string.leat_rule_train_title);
            percentTypeText.setText(R.string.leat_please_set_train_rule);
            percentEdit.setText("" + rule.exciseAssignmentScorePercentage);
            contentTypeText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            rulesTitleText.setText(R.string.leat_rule_train_tip1);
            rulesContent1Text.setText(R.string.leat_rule_train_tip2);
            rulesContent2Text.setText(R.string.leat_rule_train_tip3);
            ruleHelpTipText.setVisibility(View.GONE);
            ruleHelpTipLayout.setVisibility(View.VISIBLE);

        } else if (ruleType == TYPE_STUDY_TIME) {
            // Course study time edits both the percent and the full-score hours.
            setCenterTitleRes(R.string.leat_rule_study_time_title);
            percentTypeText.setText(R.string.leat_please_set_study_time_rule);
            contentTypeText.setText(R.string.leat_please_set_full_study_time);
            percentEdit.setText("" + rule.courseAssignmentDurationPercentage);
            contentEdit.setText("" + rule.courseAssignmentDurationMaxNumber);
            contentEndText.setText(R.string.leat_hours);
            ruleHelpTipText.setVisibility(View.VISIBLE);
            ruleHelpTipLayout.setVisibility(View.GONE);
        } else if (ruleType == TYPE_INTERACT) {
            // Interaction edits the percent and the maximum join count, with neither help block
            // shown.
            setCenterTitleRes(R.string.leat_study_interact_per);
            percentTypeText.setText(R.string.leat_please_set_study_interact_rule);
            ruleHelpTipText.setVisibility(View.GONE);
            ruleHelpTipLayout.setVisibility(View.GONE);

            percentEdit.setText("" + rule.interactionPercentage);
            contentTypeText.setText(R.string.leat_study_interact_max);
            contentEndText.setText(getString(R.string.comm_double_interact_join_time));
            contentEdit.setText("" + rule.interactionMaxNumber);
        } else {
            // Self-study: the limit row follows the rule's method. It shows selfHourMaxData for
            // the hours method, selfCardMaxData for any method other than hours or score, and
            // nothing for the score method.
            setCenterTitleRes(R.string.leat_rule_study_oneself_title);
            percentTypeText.setText(R.string.leat_please_set_study_oneself_rule);
            ruleHelpTipText.setVisibility(View.GONE);
            ruleHelpTipLayout.setVisibility(View.GONE);
            percentEdit.setText("" + rule.selfLearnPercentage);
            if (rule.selfLearnType == ScoreStatisticRuleActivity.TYPE_STUDY_TIME) {
                contentTypeText.setText(R.string.leat_please_set_full_study_time);
                contentEndText.setText(getString(R.string.leat_hours));
                contentEdit.setText("" + rule.selfHourMaxData);
            } else if (rule.selfLearnType == ScoreStatisticRuleActivity.TYPE_STUDY_SCORE) {
                //考试成绩无需设置满分基数
                contentTypeText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                contentTypeText.setText(R.string.leat_please_set_full_cards);
                contentEndText.setText(getString(R.string.leat_cards));
                contentEdit.setText("" + rule.selfCardMaxData);
            }

        }
    }

    private void bindViews(View view) {
        percentTypeText = (TextView) view.findViewById(R.id.tv_percent_type);
        percentLayout = (RelativeLayout) view.findViewById(R.id.rl_percent);
        percentEdit = (EditText) view.findViewById(R.id.et_percent);
        percentEndText = (TextView) view.findViewById(R.id.tv_percent_end);
        contentTypeText = (TextView) view.findViewById(R.id.tv_content_type);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        contentEdit = (EditText) view.findViewById(R.id.et_content);
        contentEndText = (TextView) view.findViewById(R.id.tv_content_end);
        rulesTitleText = (TextView) view.findViewById(R.id.tv_rules_title);
        rulesContent1Text = (TextView) view.findViewById(R.id.tv_rules_content1);
        rulesContent2Text = (TextView) view.findViewById(R.id.tv_rules_content2);
        ruleHelpTipText = (TextView) view.findViewById(R.id.tv_rule_help_tip);
        ruleHelpTipLayout = (LinearLayout) view.findViewById(R.id.ll_rule_help_tip);
        // updateUiByType runs before the watchers are added, so prefilling the fields fires no
        // watcher. The complete button keeps the enabled state set in checkInitBundle.
        updateUiByType();
        initTextWatchers();
    }

    /**
     * true enables saving with the normal text color if every visible field is filled. Otherwise
     * saving is disabled and shows the disabled color.
     */
    private void updateSaveState(boolean z) {
        // For example, typing into the percent field while a visible limit field is blank gives
        // false. The button is then disabled and shown in the base_enable color.
        z = z && isInputComplete();
        setRightOneEnabled(z);
        setRightOneTitleColor(z ? R.color.base_text_h1_black : R.color.base_enable);

    }

    private boolean isInputComplete() {
        // The limit field counts only while its row is VISIBLE, which updateUiByType decides per
        // type.
        return !TextUtils.isEmpty(percentEdit.getText().toString().trim())
                && (contentLayout.getVisibility() != View.VISIBLE
                || !TextUtils.isEmpty(contentEdit.getText().toString().trim()));
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // The complete button starts enabled in the normal color and changes only once a watcher
        // fires.
        setRightOneTitle(getString(R.string.leat_complete));
        setRightOneTitleColor(R.color.base_text_h1_black);
        // ruleType defaults to 0 when the extra is missing, and this method returns true in every
        // case.
        ruleType = getIntent().getIntExtra("statistic_rule_type", 0);
        rule = (ScoreStatisticRule) getIntent().getSerializableExtra("extra_data_1");
        return true;
    }

    @Override
    protected void onRightOneClick(View view) {
        super.onRightOneClick(view);
        // The percent text is trimmed and parsed before anything is stored. A value above 100, say
        // 120, shows a toast and returns, leaving the rule untouched and the screen open.
        if (Integer.parseInt(percentEdit.getText().toString().trim()) > 100) {
            UiUtils.showToastOnMainThread(getString(R.string.leat_simple_percent_not_in_raw));
            return;
        }
        if (ruleType == TYPE_COURSE) {
            rule.courseAssignmentScorePercentage = Integer.parseInt(percentEdit.getText().toString().trim());
        } else if (ruleType == TYPE_TRAIN) {
            rule.exciseAssignmentScorePercentage = Integer.parseInt(percentEdit.getText().toString().trim());
        } else if (ruleType == TYPE_STUDY_TIME) {
            rule.courseAssignmentDurationPercentage = Integer.parseInt(percentEdit.getText().toString().trim());
            rule.courseAssignmentDurationMaxNumber = Integer.parseInt(contentEdit.getText().toString().trim());
        } else if (ruleType == TYPE_INTERACT) {
            rule.interactionPercentage = Integer.parseInt(percentEdit.getText().toString().trim());
            rule.interactionMaxNumber = Integer.parseInt(contentEdit.getText().toString().trim());
        } else {
            // Self-study stores the limit only for the hours or cards method; for the score method
            // only the percent is kept.
            rule.selfLearnPercentage = Integer.parseInt(percentEdit.getText().toString().trim());
            if (rule.selfLearnType == ScoreStatisticRuleActivity.TYPE_STUDY_TIME) {
                rule.selfHourMaxData = Integer.parseInt(contentEdit.getText().toString().trim());
            } else if (rule.selfLearnType == ScoreStatisticRuleActivity.TYPE_STUDY_CARDS) {
                rule.selfCardMaxData = Integer.parseInt(contentEdit.getText().toString().trim());
            }
        }
        // The rule goes back under the same extra_data_1 key it came in on, which
        // ScoreStatisticRuleActivity reads in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("extra_data_1", rule);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected View createContentView2() {
        // bindViews reads rule and ruleType, so checkInitBundle must have set them before this
        // view is built.
        View view = LayoutInflater.from(this).inflate(R.layout.leat_activity_statistic_rules_setting, null, false);
        bindViews(view);
        return view;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }
}
