/*
 * Shows a term's score statistic rule, which the view model loads for the termId passed in the
 * intent, and lets the user change it before saving. Each weight row opens
 * StatisticRuleSettingActivity with the current rule and a request code. A confirmed result
 * replaces the rule, and the row texts are redrawn from it. A dialog picks the self-study method:
 * the choice is held in selfLearnType until it is confirmed, then copied into the rule. On save,
 * the hours or cards limit for the chosen method is folded into selfLearnMaxData, and the rule is
 * sent with termId to the view model.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.commonsdk.weight.TwoButtonDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;
import cn.alnora.learning.teacher.mvvm.viewmodel.ScoreStatisticRuleViewModel;

public class ScoreStatisticRuleActivity extends BaseLoadActivity<ScoreStatisticRule, ScoreStatisticRuleViewModel> implements View.OnClickListener {
    /**
     * Self-study method codes stored in the rule's selfLearnType. StatisticRuleSettingActivity
     * compares against these same constants, and the rl_study_myself row uses the chosen code as
     * its request code.
     */
    public static final int TYPE_STUDY_TIME = 25;
    public static final int TYPE_STUDY_CARDS = 26;
    public static final int TYPE_STUDY_SCORE = 27;
    public static final int TYPE_STUDY_OTHER = 28;
    private String termId;
    /**
     * Method picked in the dialog but not yet confirmed. It starts from the rule in bindViews, is
     * written to the rule on confirm, and is reset from the rule on cancel.
     */
    private int selfLearnType;
    /**
     * Limits used when the rule holds no selfLearnMaxData, or holds one that belongs to the other
     * method. initData applies them.
     */
    public static final int DEFAULT_HOURS = 18;
    public static final int DEFAULT_CARDS = 36;
    private static final String TAG = ScoreStatisticRuleActivity.class.getSimpleName();
    private CommonSettingItemView coursePercentItem;
    private CommonSettingItemView trainPercentItem;
    private RelativeLayout taskStudyTimeLayout;
    private RelativeLayout studyMyselfLayout;
    private RelativeLayout studyInteractLayout;
    private TextView studyTimeTitle;
    private TextView studyTimeContent;
    private TextView studyMyselfTitle;
    private TextView studyMyselfContent;
    private TextView studyInteractTitle;
    private TextView studyInteractContent;
    private ImageView studyTimeNext;
    private ImageView studyMyselfNext;
    private ImageView studyInteractNext;
    /**
     * Row whose right text names the current self-study method. Tapping it opens the method
     * dialog.
     */
    private CommonSettingItemView chooseScoreItem;
    private Button saveButton;
    private TwoButtonDialog selfLearnDialog;
    //自学弹窗 学习时长、考试成绩、学习卡片
    private RelativeLayout studyTimeLayout;
    private RelativeLayout studyScoreLayout;
    private RelativeLayout studyCardsLayout;
    private AppCompatCheckBox studyTimeCheck;
    private AppCompatCheckBox studyScoreCheck;
    private AppCompatCheckBox studyCardsCheck;

    /**
     * 设置学习方法：
     * TYPE_STUDY_TIME 学习时间
     * TYPE_STUDY_CARDS 学习卡片
     * TYPE_STUDY_SCORE 考试成绩
     *
     * @param type 学习方法
     */
    private void selectSelfLearnType(int type) {
        selfLearnType = type;
        // For a known code exactly one box ends up checked, so the three boxes act like a radio
        // group. For example, selecting 27 checks only the score box. An unknown code leaves all
        // three unchecked.
        studyTimeCheck.setChecked(type == TYPE_STUDY_TIME);
        studyScoreCheck.setChecked(type == TYPE_STUDY_SCORE);
        studyCardsCheck.setChecked(type == TYPE_STUDY_CARDS);
    }

    private void showSelfLearnDialog() {
        // A new view is inflated each time the dialog is shown, and bindCheckViews repoints the
        // checkbox fields at it. selectSelfLearnType therefore acts on the boxes of the latest
        // dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.leat_dialog_study_oneself, null);
        bindCheckViews(view);
        // The first listener confirms. The pending method is written to the rule only when it
        // differs, and only then are the row texts redrawn.
        selfLearnDialog = new TwoButtonDialog(this, dialog -> {
            selfLearnDialog.dismiss();
            if (data.selfLearnType != selfLearnType) {
                data.selfLearnType = selfLearnType;
                refreshSelfLearnText();
            }
        }, dialog -> {
            selfLearnDialog.dismiss();
            // Cancelling drops the pending choice, so the next dialog opens on the rule's method.
            selfLearnType = data.selfLearnType;
        });
        selfLearnDialog.setCustomView(view);
        selfLearnDialog.setDialogTitle(getString(R.string.leat_study_oneself_dialog_title));
        // Outside taps do not close the dialog, which leaves its two buttons to keep selfLearnType
        // and the rule in step.
        selfLearnDialog.setCanceledOnTouchOutside(false);
        selfLearnDialog.show();
    }

    private void refreshSelfLearnText() {
        // Fills the method row and the self-study title and tip from the rule. Each percent text
        // is the formatted template followed by a literal percent sign. For the hours and cards
        // methods the tip shows selfHourMaxData or selfCardMaxData, so initData must have run
        // first; the score tip takes no number. A code that matches none of the three leaves these
        // texts as they were.
        if (data.selfLearnType == TYPE_STUDY_TIME) {
            chooseScoreItem.setRightText(getString(R.string.leat_study_total_hours));
            studyMyselfTitle.setText(String.format(getString(R.string.leat_study_oneself_percent), data.selfLearnPercentage) + "%");
            studyMyselfContent.setText(String.format(getString(R.string.leat_study_time_tip), data.selfHourMaxData));
        } else if (data.selfLearnType == TYPE_STUDY_SCORE) {
            chooseScoreItem.setRightText(getString(R.string.leat_study_oneself_score));
            studyMyselfTitle.setText(String.format(getString(R.string.leat_task_study_myself_percent), data.selfLearnPercentage) + "%");
            studyMyselfContent.setText(getString(R.string.leat_study_myself_tip));
        } else if (data.selfLearnType == TYPE_STUDY_CARDS) {
            chooseScoreItem.setRightText(getString(R.string.leat_study_cards));
            studyMyselfTitle.setText(String.format(getString(R.string.leat_task_study_cards_percent), data.selfLearnPercentage) + "%");
            studyMyselfContent.setText(String.format(getString(R.string.leat_study_cards_tip), data.selfCardMaxData));
        }
    }


    private void refreshCoursePercentText() {
        // Redraws the course, training, course study time and interaction rows from the rule. It
        // runs at bind time and after each returned edit, so the screen matches the current data.
        coursePercentItem.setItemName(String.format(getString(R.string.leat_course_percent), data.courseAssignmentScorePercentage) + "%");
        trainPercentItem.setItemName(String.format(getString(R.string.leat_train_percent), data.exciseAssignmentScorePercentage) + "%");

        studyTimeTitle.setText(String.format(getString(R.string.leat_task_study_time_percent), data.courseAssignmentDurationPercentage) + "%");
        studyTimeContent.setText(String.format(getString(R.string.leat_study_time_tip), (data.courseAssignmentDurationMaxNumber)));

        studyInteractTitle.setText(String.format(getString(R.string.leat_interaction_join_percent), data.interactionPercentage) + "%");
        studyInteractContent.setText(String.format(getString(R.string.leat_interaction_join_tip), data.interactionMaxNumber));
    }

    private void bindCheckViews(View view) {
        studyTimeCheck = view.findViewById(R.id.cb_study_time);
        studyTimeLayout = view.findViewById(R.id.rl_study_time);
        studyScoreCheck = view.findViewById(R.id.cb_study_score);
        studyScoreLayout = view.findViewById(R.id.rl_study_score);
        studyCardsCheck = view.findViewById(R.id.cb_study_cards);
        studyCardsLayout = view.findViewById(R.id.rl_study_cards);
        // The boxes start from the pending selfLearnType, not the rule. The two agree whenever a
        // dialog opens, because a cancel resets the field.
        studyTimeCheck.setChecked(selfLearnType == TYPE_STUDY_TIME);
        studyScoreCheck.setChecked(selfLearnType == TYPE_STUDY_SCORE);
        studyCardsCheck.setChecked(selfLearnType == TYPE_STUDY_CARDS);
        // Tapping a whole row, not only its box, selects that method through onClick.
        studyTimeLayout.setOnClickListener(this);
        studyScoreLayout.setOnClickListener(this);
        studyCardsLayout.setOnClickListener(this);
    }

    private void bindViews(View view) {
        // The pending choice starts equal to the rule's method.
        selfLearnType = data.selfLearnType;
        saveButton = (Button) view.findViewById(R.id.bt_bottom_save);
        coursePercentItem = (CommonSettingItemView) view.findViewById(R.id.csiv_course_percent);
        trainPercentItem = (CommonSettingItemView) view.findViewById(R.id.csiv_train_percent);
        taskStudyTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_task_study_time);
        studyMyselfLayout = (RelativeLayout) view.findViewById(R.id.rl_study_myself);
        studyInteractLayout = (RelativeLayout) view.findViewById(R.id.rl_study_interact);

        studyInteractTitle = (TextView) view.findViewById(R.id.tv_study_interact_title);
        studyInteractContent = (TextView) view.findViewById(R.id.tv_study_interact_content);
        studyInteractNext = view.findViewById(R.id.iv_study_interact_next);

        studyTimeTitle = (TextView) view.findViewById(R.id.tv_study_time_title);
        studyTimeContent = (TextView) view.findViewById(R.id.tv_study_time_content);
        studyMyselfTitle = (TextView) view.findViewById(R.id.tv_study_myself_title);
        studyMyselfContent = (TextView) view.findViewById(R.id.tv_study_myself_content);
        studyTimeNext = view.findViewById(R.id.iv_study_time_next);
        studyMyselfNext = view.findViewById(R.id.iv_study_myself_next);

        chooseScoreItem = (CommonSettingItemView) view.findViewById(R.id.csiv_choose_score_content);
        // initData must come before the refresh calls, because refreshSelfLearnText shows the
        // split hours and cards values that it sets.
        initData();
        refreshCoursePercentText();
        refreshSelfLearnText();
        // Only when the rule is neither archived nor modeEnd does this code make the arrows and
        // the save button visible and attach the click listeners. Otherwise this activity attaches
        // no listeners to these rows.
        if (!data.archived && !data.modeEnd) {
            //如果是已关闭 则不可以操作
            coursePercentItem.setArrowVisible(true);
            trainPercentItem.setArrowVisible(true);
            chooseScoreItem.setArrowVisible(true);
            saveButton.setVisibility(View.VISIBLE);
            studyMyselfNext.setVisibility(View.VISIBLE);
            studyTimeNext.setVisibility(View.VISIBLE);
            studyInteractNext.setVisibility(View.VISIBLE);
            studyInteractLayout.setOnClickListener(this);
            coursePercentItem.setOnClickListener(this);
            trainPercentItem.setOnClickListener(this);
            chooseScoreItem.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            taskStudyTimeLayout.setOnClickListener(this);
            studyMyselfLayout.setOnClickListener(this);

        }
    }

    /**
     * The rule holds one selfLearnMaxData for the active type. It is split into an hours value and
     * a cards value so that switching type shows a value for each. For example, with type time and
     * selfLearnMaxData 20, hours become 20 and cards 36. For any other type, both take the
     * defaults.
     */
    private void initData() {
        // A null limit means none was stored, so both values fall back to the defaults, 18 hours
        // and 36 cards.
        if (data.selfLearnMaxData == null) {
            //default
            data.selfHourMaxData = DEFAULT_HOURS;
            data.selfCardMaxData = DEFAULT_CARDS;
        } else {
            if (data.selfLearnType == TYPE_STUDY_TIME) {
                data.selfHourMaxData = data.selfLearnMaxData;
                data.selfCardMaxData = DEFAULT_CARDS;
            } else if (data.selfLearnType == TYPE_STUDY_CARDS) {
                data.selfHourMaxData = DEFAULT_HOURS;
                data.selfCardMaxData = data.selfLearnMaxData;
            } else {
                data.selfHourMaxData = DEFAULT_HOURS;
                data.selfCardMaxData = DEFAULT_CARDS;
            }
        }
    }

    @Override
    protected View createSuccessView() {
        // bindViews reads data immediately, so this view can be built only once data holds the
        // rule.
        View view = LayoutInflater.from(this).inflate(R.layout.leat_activity_statistic_rule, null);
        bindViews(view);
        return view;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // termId comes from the launching intent and is used for both loading and saving. An
        // absent or empty value makes this return false.
        termId = getIntent().getStringExtra("termId");
        setTitleBarFlags(true, true);
        setCenterTitle(getString(R.string.leat_result_statistic_rule_setting));
        return !TextUtils.isEmpty(termId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK return, such as a cancel, leaves the rule and the texts unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The settings screen sends back the whole rule under extra_data_1. It replaces data
        // instead of being merged field by field, and both refreshes then redraw every row from
        // it.
        this.data = (ScoreStatisticRule) data.getSerializableExtra("extra_data_1");
        refreshCoursePercentText();
        refreshSelfLearnText();
    }

    @Override
    public void onClick(View view) {
        com.bytedance.applog.q.a_2.a(view);
        int i = view.getId();
        if (i == R.id.bt_bottom_save) {
            // Save first folds the split value for the chosen method back into selfLearnMaxData.
            // For example, with the cards method and selfCardMaxData 40, selfLearnMaxData becomes
            // 40. For the score method the stored value is left as it is.
            if (data.selfLearnType == TYPE_STUDY_TIME) {
                data.selfLearnMaxData = data.selfHourMaxData;
            } else if (data.selfLearnType == TYPE_STUDY_CARDS) {
                data.selfLearnMaxData = data.selfCardMaxData;
            }
            viewModel.saveStatisticRule(termId, data);
        } else if (i == R.id.csiv_course_percent) {
            // Each edit row sends the current rule with a type code that also serves as the
            // request code. The result comes back through onActivityResult.
            Intent intent = new Intent();
            intent.setClass(this, StatisticRuleSettingActivity.class);
            intent.putExtra("statistic_rule_type", StatisticRuleSettingActivity.TYPE_COURSE);
            intent.putExtra("extra_data_1", data);
            startActivityForResult(intent, StatisticRuleSettingActivity.TYPE_COURSE);
        } else if (i == R.id.csiv_train_percent) {
            Intent intent = new Intent();
            intent.setClass(this, StatisticRuleSettingActivity.class);
            intent.putExtra("statistic_rule_type", StatisticRuleSettingActivity.TYPE_TRAIN);
            intent.putExtra("extra_data_1", data);
            startActivityForResult(intent, StatisticRuleSettingActivity.TYPE_TRAIN);
        } else if (i == R.id.rl_task_study_time) {
            Intent intent = new Intent();
            intent.setClass(this, StatisticRuleSettingActivity.class);
            intent.putExtra("statistic_rule_type", StatisticRuleSettingActivity.TYPE_STUDY_TIME);
            intent.putExtra("extra_data_1", data);
            startActivityForResult(intent, StatisticRuleSettingActivity.TYPE_STUDY_TIME);
        } else if (i == R.id.csiv_choose_score_content) {
            showSelfLearnDialog();
        } else if (i == R.id.rl_study_myself) {
            // No statistic_rule_type is put here, so the settings screen reads its default 0 and
            // takes its self-study branch. That branch reads selfLearnType from the passed rule.
            Intent intent = new Intent();
            intent.setClass(this, StatisticRuleSettingActivity.class);
            intent.putExtra("extra_data_1", data);
            startActivityForResult(intent, data.selfLearnType);

        } else if (i == R.id.rl_study_time) {
            // The three method rows exist only inside the dialog, and they update only the pending
            // choice.
            selectSelfLearnType(TYPE_STUDY_TIME);

        } else if (i == R.id.rl_study_score) {
            selectSelfLearnType(TYPE_STUDY_SCORE);

        } else if (i == R.id.rl_study_cards) {
            selectSelfLearnType(TYPE_STUDY_CARDS);

        } else if (i == R.id.rl_study_interact) {
            Intent intent = new Intent();
            intent.setClass(this, StatisticRuleSettingActivity.class);
            intent.putExtra("statistic_rule_type", StatisticRuleSettingActivity.TYPE_INTERACT);
            intent.putExtra("extra_data_1", data);
            startActivityForResult(intent, StatisticRuleSettingActivity.TYPE_INTERACT);

        }
    }

    @Override
    protected void loadData(int mode) {
        // Passes the load mode through unchanged, together with the termId checked in
        // checkInitBundle.
        viewModel.loadStatisticRule(mode, termId);
    }

    @Override
    protected ScoreStatisticRuleViewModel createViewModel() {
        // Obtained through ViewModelProvider, so the instance is scoped to this activity and kept
        // across configuration changes.
        return new ViewModelProvider(this).get(ScoreStatisticRuleViewModel.class);
    }
}
