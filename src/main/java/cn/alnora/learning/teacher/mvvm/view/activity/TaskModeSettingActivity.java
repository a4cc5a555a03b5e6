/*
 * Edits the study-mode settings of one class course and saves them as a single
 * StudyModeSettingBean. checkInitBundle reads the intent extras and the school management mode,
 * and loadData asks the view model for the setting. createSuccessView then binds the loaded `data`
 * to the widgets. Every later action writes straight into that same `data` object: the unit
 * dialog, the two pickers, the pass-rate field and switch, and the result from the date screen.
 * The save button sends it through viewModel.saveSetting. Both schMgtMode 0 and readOnly lock
 * editing, but they lock different controls.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.jgy.StudyModeSettingBean;
import cn.alnora.commonsdk.entity.jgy.TaskUnitDateBean;
import cn.alnora.commonsdk.entity.jgy.TaskUnitDatePackBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.KeyboardUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.commonsdk.weight.CommonSwitchButtonNew;
import cn.alnora.commonsdk.weight.SimpleTextWatcher;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.UnitNodeSelectData;
import cn.alnora.learning.teacher.mvvm.view.weight.TutorialSelectDialog;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskModeSettingViewModel;

import com.bigkoo.pickerview.g.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TaskModeSettingActivity extends BaseLoadActivity<StudyModeSettingBean, TaskModeSettingViewModel> implements View.OnClickListener, KeyboardUtils.KeyboardListener {

    private RelativeLayout conditionLayout;
    private TextView conditionText;
    private CommonSwitchButtonNew conditionSwitch;
    private EditText passRateEdit;

    private Button saveButton;

    /**
     * Required extra: checkInitBundle returns false when it is empty, and it is copied into `data`
     * before the view is built.
     */
    private String classCourseId;

    public String courseId;
    private String taskName;

    /**
     * Set from extra_data_2. It hides save, disables the switch and the pass-rate field, blocks
     * both pickers, opens the unit dialog frozen, and is forwarded to the date screen.
     */
    private boolean readOnly;

    /**
     * Read from the launching intent and forwarded unchanged as extra_data_1 and extra_data_3 of
     * the date screen.
     */
    public long startTime;
    public long endTime;

    private CommonSettingItemView contentItem;
    private CommonSettingItemView dateItem;

    /**
     * Both heights are set once after the first layout: collapsed is 55dp and expanded is twice
     * that plus the condition text height. For example, at 3x density collapsed is 165px, and with
     * a 60px text expanded is 390px.
     */
    private int collapsedHeight;
    private int expandedHeight;

    /**
     * Built in createSuccessView; the onClick handlers read them, so they depend on the view
     * having been created.
     */
    private b_2<String> scoreModePicker;
    private b_2<String> orderPicker;

    @Override
    protected View createSuccessView() {
        // Copies the ids into the bean so that saveSetting sends them with the edited values.
        data.courseId = courseId;
        data.classCourseId = classCourseId;

        View view = LayoutInflater.from(this).inflate(R.layout.leat_activity_task_mode_setting, null);
        CommonSettingItemView nameItem = view.findViewById(R.id.rl_name);

        contentItem = view.findViewById(R.id.rl_content);

        CommonSettingItemView scoreModeItem = view.findViewById(R.id.rl_score_mode);
        CommonSettingItemView orderItem = view.findViewById(R.id.rl_order);

        dateItem = view.findViewById(R.id.rl_date);

        conditionLayout = view.findViewById(R.id.rl_condition);
        conditionText = view.findViewById(R.id.tv_condition);
        conditionSwitch = view.findViewById(R.id.btn_condition);
        passRateEdit = view.findViewById(R.id.et);

        saveButton = view.findViewById(R.id.btn_save);

        nameItem.setRightText(taskName);

        contentItem.setRightText(data.totalSelectTaskNum + "个训练");
        contentItem.setOnClickListener(this);

        scoreModeItem.setOnClickListener(this);
        orderItem.setOnClickListener(this);

        // A null or empty semester list shows the not-set label; any entry counts as set, even one
        // whose dates are zero.
        if (data.semester == null || data.semester.size() == 0) {
            dateItem.setRightText("未设置");
        } else {
            dateItem.setRightText("已设置");
        }
        dateItem.setOnClickListener(this);

        saveButton.setOnClickListener(this);

        Log.e("-------", schMgtMode + " ");
        // schMgtMode 0 is the view-only mode: a view title and no arrows on the picker rows; the
        // pickers themselves are blocked in onClick.
        if (schMgtMode == 0) {
            setCenterTitle("查看学习模式");
            scoreModeItem.setShowRightImage(false);
            orderItem.setShowRightImage(false);
        } else {
            setCenterTitle("学习模式设定");
            scoreModeItem.setShowRightImage(true);
            orderItem.setShowRightImage(true);
        }

        // 输入框监听
        KeyboardUtils.registerSoftInputChangedListener(getWindow(), this);

        passRateEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The text is rewritten when it is non-empty and not an integer from 0 to 100, or
                // when it is exactly "0". Examples: "150" becomes "100", "0" becomes "1" and "07"
                // becomes "7".
                if (!Pattern.compile("^(100|[1-9]\\d|\\d)$").matcher(content).find() && !"".equals(content) || "0".equals(content)) {
                    try {
                        // clear and append fire this watcher again; the rewritten text passes the
                        // check, so that nested pass does not rewrite it.
                        s.clear();
                        int number = Integer.parseInt(content);
                        if (number > 100) {
                            s.append("100");
                        } else if (number == 0) {
                            s.append("1");
                        } else {
                            content = String.valueOf(number);
                            s.append(content);
                        }
                    } catch (NumberFormatException e) {
                        // Input that still fails to parse, such as digits beyond the int range,
                        // leaves the field empty.
                        e.printStackTrace();
                    }
                }
                // passRate is stored only when editable, and empty text keeps the previous value.
                if (!readOnly) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        data.passRate = Integer.parseInt(s.toString());
                    }
                }
            }
        });

        // 子视图（通过条件）展示
        conditionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the heights and initial state are set only once.
                conditionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                collapsedHeight = UiUtils.dpToPx(55);
                expandedHeight = collapsedHeight * 2 + conditionText.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) conditionLayout.getLayoutParams();
                // A positive passRate means the condition is on, so the layout starts expanded.
                layoutParams.height = data.passRate > 0 ? expandedHeight : collapsedHeight;
                conditionLayout.setLayoutParams(layoutParams);

                conditionSwitch.setCheckedImmediately(data.passRate > 0);
                // With the condition off the field still shows 60; the bean keeps passRate 0 here
                // unless the watcher stores the text.
                passRateEdit.setText(data.passRate > 0 ? String.valueOf(data.passRate) : "60");

                if (schMgtMode == 0) {
                    conditionSwitch.setClickable(false);
                } else {
                    conditionSwitch.setClickable(true);
                }

                // Attached after setCheckedImmediately, so the initial state does not trigger the
                // animation or the reset.
                conditionSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                    ValueAnimator valueAnimator = null;
                    if (isChecked) {
                        valueAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
                    } else {
                        valueAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
                        // Collapsing hides the keyboard so it does not stay open over a hidden
                        // field.
                        hideSoftInput();
                    }
                    valueAnimator.addUpdateListener(animation -> {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) conditionLayout.getLayoutParams();
                        params.height = (int) animation.getAnimatedValue();
                        conditionLayout.setLayoutParams(params);
                        // When either animation finishes the text is reset to 60, which the
                        // watcher also stores as passRate when editable.
                        if (animation.getAnimatedFraction() == 1) {
                            passRateEdit.setText("60");
                        }
                    });
                    valueAnimator.setDuration(200);
                    valueAnimator.start();
                });
            }
        });

        // 选择成绩模式
        List<String> choices1 = new ArrayList<>();
        choices1.add("统计最高一次成绩");
        choices1.add("统计最近一次成绩");
        choices1.add("仅统计第一次成绩");

        // The callback stores the picked index as statisticsType, so the index follows the order
        // of choices1.
        scoreModePicker = new com.bigkoo.pickerview.c.a_2(this, (options1, option2, options3, v) -> {
            data.statisticsType = options1;
            scoreModeItem.setRightText(choices1.get(data.statisticsType));
        }).i(15).a(2.0f).c(getResources().getColor(R.color.color_333333))
                .j(getResources().getColor(R.color.base_colorPrimary)).a();
        scoreModePicker.a(R.id.rv_topbar).setBackground(getResources().getDrawable(R.drawable.comm_shape_white_corner_top_11));
        scoreModePicker.a(choices1);
        // statisticsType must be 0 to 2 here, otherwise choices1.get on the next line throws.
        scoreModePicker.b(data.statisticsType);
        scoreModeItem.setRightText(choices1.get(data.statisticsType));

        // 学习顺序
        List<String> choices2 = new ArrayList<>();
        choices2.add("自由选择任何一个单元板块学习，无顺序要求");
        choices2.add("按单元和单元内板块的顺序依次学习");
        choices2.add("按单元顺序，但在各个单元内可自由选择板块");

        // Same scheme as the score picker: learnSeq is the index into choices2 and must be 0 to 2.
        orderPicker = new com.bigkoo.pickerview.c.a_2(this, (options1, option2, options3, v) -> {
            data.learnSeq = options1;
            orderItem.setRightText(choices2.get(data.learnSeq));
        }).i(15).a(2.0f).c(getResources().getColor(R.color.color_333333))
                .j(getResources().getColor(R.color.base_colorPrimary)).a();
        orderPicker.a(R.id.rv_topbar).setBackground(getResources().getDrawable(R.drawable.comm_shape_white_corner_top_11));
        orderPicker.a(choices2);
        orderPicker.b(data.learnSeq);
        orderItem.setRightText(choices2.get(data.learnSeq));
        // In view-only mode save is always hidden; otherwise readOnly decides.
        if (schMgtMode == 0) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
        conditionSwitch.setEnabled(!readOnly);
        passRateEdit.setEnabled(!readOnly);
        return view;
    }

    private static final int REQUEST_DATE_SETTING = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an intent leave the semester list untouched.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_DATE_SETTING) {
                    TaskUnitDatePackBean pack = (TaskUnitDatePackBean) data.getSerializableExtra("extra_data_1");
                    List<StudyModeSettingBean.SemesterBean> list = new ArrayList<>();
                    // Each returned unit date becomes its own semester entry: value holds [start,
                    // end] and one "unit" ForBean holds that unit's url.
                    for (TaskUnitDateBean bean : pack.list) {
                        StudyModeSettingBean.SemesterBean item = new StudyModeSettingBean.SemesterBean();
                        item.value = new long[2];
                        item.value[0] = bean.startTime;
                        item.value[1] = bean.endTime;
                        item.fors = new ArrayList<>();
                        StudyModeSettingBean.ForBean item2 = new StudyModeSettingBean.ForBean();
                        item2.type = "unit";
                        item2.value = new ArrayList<>();
                        item2.value.add(bean.url);
                        item.fors.add(item2);
                        list.add(item);
                    }
                    // No semester is kept when no unit has a start or end time set
                    boolean empty = true;
                    for (StudyModeSettingBean.SemesterBean bean : list) {
                        if (bean.value[0] != 0 || bean.value[1] != 0) {
                            empty = false;
                            break;
                        }
                    }
                    // If all dates are zero, the built list is discarded and the semester becomes
                    // empty.
                    this.data.semester = empty ? (List) Collections.emptyList() : list;

                    dateItem.setRightText(empty ? "未设置" : "已设置");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        com.bytedance.applog.q.a_2.a(view);
        int id = view.getId();
        // The content dialog opens even when readOnly, but frozen.
        if (id == R.id.rl_content) {
            showUnitSelectDialog(readOnly);
        } else if (id == R.id.rl_score_mode) {
            if (readOnly) {
                return;
            }
            if (schMgtMode == 0) {
                return;
            }
            scoreModePicker.l();
        } else if (id == R.id.rl_order) {
            if (readOnly) {
                return;
            }
            if (schMgtMode == 0) {
                return;
            }
            orderPicker.l();
        } else if (id == R.id.rl_date) {
            // Dates can only be set once units are loaded and at least one task is selected.
            if (data.bookUnitList == null || data.totalSelectTaskNum == 0) {
                return;
            }

            Intent intent = new Intent(this, TaskUnitDateSettingActivity.class);
            TaskUnitDatePackBean pack = new TaskUnitDatePackBean();

            pack.list = new ArrayList<>();
            // A null semester is replaced by an empty list and no units are packed, so the date
            // screen gets an empty list.
            if (data.semester == null) {
                data.semester = Collections.emptyList();
            } else {
                // Maps each unit url to its semester entry. Only entries with fors and a
                // two-element value are used, and a later entry overrides an earlier one for the
                // same url.
                Map<String, StudyModeSettingBean.SemesterBean> map = new HashMap<>();

                for (StudyModeSettingBean.SemesterBean bean : data.semester) {
                    if (bean.fors != null && bean.value != null && bean.value.length == 2) {
                        for (StudyModeSettingBean.ForBean item : bean.fors) {
                            if ("unit".equals(item.type)) {
                                for (String url : item.value) {
                                    map.put(url, bean);
                                }
                            }
                        }
                    }
                }

                // Packs only units with selected tasks, in bookUnitList order. Times are copied
                // only when the unit has a matching semester entry.
                for (BookUnit bookUnit : data.bookUnitList) {
                    if (bookUnit.singleSelectTaskNum > 0) {
                        TaskUnitDateBean dateBean = new TaskUnitDateBean();
                        dateBean.url = bookUnit.url;
                        dateBean.name = bookUnit.name;

                        StudyModeSettingBean.SemesterBean item = map.get(dateBean.url);
                        if (item != null) {
                            dateBean.startTime = item.value[0];
                            dateBean.endTime = item.value[1];
                        }

                        pack.list.add(dateBean);
                    }
                }
            }

            intent.putExtra("extra_data_1", startTime);
            intent.putExtra("extra_data_2", pack);
            intent.putExtra("extra_data_3", endTime);
            intent.putExtra("extra_data_4", readOnly);
            startActivityForResult(intent, REQUEST_DATE_SETTING);
        } else if (id == R.id.btn_save) {
            // Switching the condition off saves passRate as 0, which is how a disabled condition
            // is recognised when the view is built again.
            if (!conditionSwitch.isChecked()) {
                data.passRate = 0;
            }
            viewModel.saveSetting(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the listener registered in createSuccessView.
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    @Override
    protected void loadData(int mode) {
        // The load mode from the base class is passed through unchanged.
        viewModel.loadSetting(classCourseId, courseId, mode);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Values are read from the launching intent, not from the bundle argument.
        classCourseId = getIntent().getStringExtra("extra_data_1");
        readOnly = getIntent().getBooleanExtra("extra_data_2", false);
        startTime = getIntent().getLongExtra("extra_data_3", 0);
        courseId = getIntent().getStringExtra("extra_data_4");
        taskName = getIntent().getStringExtra("extra_data_5");
        endTime = getIntent().getLongExtra("extra_data_6", 0);

        // Without a config, schMgtMode keeps its default of 1, the editable mode.
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (null != appConfig) {
            schMgtMode = appConfig.schMgtMode;
        }
        // Only classCourseId is required; a missing course id or name is accepted.
        return !TextUtils.isEmpty(classCourseId);
    }

    @Override
    protected TaskModeSettingViewModel createViewModel() {
        return new ViewModelProvider(this).get(TaskModeSettingViewModel.class);
    }

    // An empty pass rate falls back to the minimum when the keyboard changes
    @Override
    public void onSoftInputChanged(int height) {
        if (passRateEdit.getText().toString().equals("")) {
            passRateEdit.setText("1");
        }
    }

    /**
     * Declared after use but initialised with the object, so checkInitBundle can overwrite it.
     */
    private int schMgtMode = 1;

    /**
     * Any open dialog is dismissed before a new one is built, so only one exists at a time.
     */
    private TutorialSelectDialog unitSelectDialog;
    private void showUnitSelectDialog(boolean isFreeze) {
        // Returns when units or required are missing.
        if (data.bookUnitList == null || data.required == null) {
            return;
        }

        UnitNodeSelectData unitNodeSelectData = new UnitNodeSelectData();
        unitNodeSelectData.totalTaskNum = data.totalTaskNum;
        unitNodeSelectData.totalSelectTaskNum = data.totalSelectTaskNum;
        unitNodeSelectData.bookUnitList = data.bookUnitList;

        // Replacing the dialog each time keeps it in step with the current bookUnitList.
        if (null != unitSelectDialog) {
            unitSelectDialog.dismiss();
            unitSelectDialog = null;
        }
        unitSelectDialog = new TutorialSelectDialog(this, unitNodeSelectData, isFreeze, schMgtMode);

        // The lambda parameter shadows the field, so the activity's bean is reached as this.data.
        unitSelectDialog.setOnSelectConfirmListener(data -> {
            this.data.totalTaskNum = data.totalTaskNum;
            this.data.totalSelectTaskNum = data.totalSelectTaskNum;
            this.data.bookUnitList = data.bookUnitList;

            contentItem.setRightText(this.data.totalSelectTaskNum + "个训练");

            // required.fors is rebuilt as exactly three entries: unit, node and task, in that
            // order. For example, unit "u1" with node "n2" selected gives unit ["u1"] and node
            // ["u1/n2"], and task gets the joinUrl of every group in n2.
            if (this.data.required.fors != null) {
                this.data.required.fors.clear();

                StudyModeSettingBean.ForBean item1 = new StudyModeSettingBean.ForBean();
                item1.type = "unit";
                item1.value = new ArrayList<>();

                StudyModeSettingBean.ForBean item2 = new StudyModeSettingBean.ForBean();
                item2.type = "node";
                item2.value = new ArrayList<>();

                StudyModeSettingBean.ForBean item3 = new StudyModeSettingBean.ForBean();
                item3.type = "task";
                item3.value = new ArrayList<>();

                for (BookUnit bookUnit : this.data.bookUnitList) {
                    if (bookUnit.singleSelectTaskNum > 0) {
                        item1.value.add(bookUnit.url);
                        if (bookUnit.nodes != null) {
                            for (BookSection.Node node : bookUnit.nodes) {
                                if (node.isSelected) {
                                    item2.value.add(bookUnit.url + "/" + node.url);
                                    if (node.groups != null) {
                                        for (BookSection.Group group : node.groups) {
                                            item3.value.add(group.joinUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                this.data.required.fors.add(item1);
                this.data.required.fors.add(item2);
                this.data.required.fors.add(item3);
            }

            // The semester list is synced only when it already has entries. Newly selected units
            // without a date join a zero-dated entry, and deselected units leave their entry.
            if (this.data.semester != null && this.data.semester.size() > 0) {
                StudyModeSettingBean.SemesterBean item4 = null;
                Map<String, StudyModeSettingBean.SemesterBean> map = new HashMap<>();

                for (StudyModeSettingBean.SemesterBean bean : this.data.semester) {
                    // An entry dated [0, 0] is reused as the shared bucket for undated units; if
                    // several exist, the last one wins.
                    if (bean.value != null && bean.value[0] == 0 && bean.value[1] == 0) {
                        item4 = bean;
                    }
                    if (bean.fors != null) {
                        for (StudyModeSettingBean.ForBean item : bean.fors) {
                            if ("unit".equals(item.type)) {
                                for (String url : item.value) {
                                    map.put(url, bean);
                                }
                            }
                        }
                    }
                }

                for (BookUnit bookUnit : this.data.bookUnitList) {
                    StudyModeSettingBean.SemesterBean item5 = map.get(bookUnit.url);
                    if (bookUnit.singleSelectTaskNum > 0) {
                        if (item5 == null) {
                            // The zero-dated bucket is created at most once per confirm and
                            // appended to semester.
                            if (item4 == null) {
                                item4 = new StudyModeSettingBean.SemesterBean();
                                item4.value = new long[]{0, 0};
                                item4.fors = new ArrayList<>();
                                StudyModeSettingBean.ForBean item6 = new StudyModeSettingBean.ForBean();
                                item6.type = "unit";
                                item6.value = new ArrayList<>();
                                item4.fors.add(item6);
                                this.data.semester.add(item4);
                            }
                            item4.fors.get(0).value.add(bookUnit.url);
                        }
                    } else {
                        if (item5 != null) {
                            // A deselected unit is removed only from the first ForBean of its
                            // entry, which is the one this code and onActivityResult create.
                            item5.fors.get(0).value.remove(bookUnit.url);
                        }
                    }
                }
            }
        });

        unitSelectDialog.show();
    }

}
