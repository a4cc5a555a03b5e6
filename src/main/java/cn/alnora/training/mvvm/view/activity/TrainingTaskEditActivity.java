/*
 * Edits a batch of task cards handed over by the calling screen, then forwards the result to a
 * confirmation screen. The user ticks cards, names the task, picks an end time and chooses target
 * classes. Every handler reads and mutates the single taskEditIntentData, which goes out in each
 * outgoing intent. The header builds the name, time and class rows, and the bottom bar holds the
 * count and publish button. refreshTaskNameUI recounts selections and re-enables publish after
 * each change. isChangeExternal together with clickSystemInputName keeps a name filled in by code
 * apart from one the user typed.
 */
package cn.alnora.training.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.KeyboardUtils;
import cn.alnora.commonsdk.utils.RegexUtils;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainingTaskEditActivity extends BaseRecyclerLoadActivity<List<TaskCard>, BaseListLoadViewModel>
        implements View.OnClickListener, KeyboardUtils.KeyboardListener {

    private static final String TAG = TrainingTaskEditActivity.class.getSimpleName();
    /**
     * Mutable editing state shared by the list, header, picker and bottom bar; the same object is
     * serialized into the result or confirm intent.
     */
    private TaskEditIntentData taskEditIntentData;
    private TextView tvPublish;
    private TextView tvSelectTaskNum;
    private CommonSettingItemView itemTaskName;

    private CommonSettingItemView itemEndTime;
    private CommonSettingItemView itemObject;
    private TextView etClassName;
    /**
     * Last date accepted by the time picker, used to reopen the picker on that date;
     * taskEditIntentData.endTime holds the same moment in milliseconds.
     */
    private Date endTime;

    private TeacherHomeItemBean teacherHomeItemBean;
    private CommonAdapter<TaskCard> adapter;

    /**
     * Set just before code writes the name field, so the next change callback stores the text in
     * clickSystemInputName instead of overwriting taskEditIntentData.taskName.
     */
    private boolean isChangeExternal = false;

    /**
     * Name written by code rather than typed by the user; publish treats it as a fallback when
     * taskEditIntentData.taskName is empty.
     */
    private String clickSystemInputName;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Extra 1 carries the cards and edit state; extra 2 optionally carries the class or home
        // item that limits the end-time range and supplies the class label.
        taskEditIntentData = (TaskEditIntentData) getIntent().getSerializableExtra("extra_data_1");
        teacherHomeItemBean = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_2");
        if (taskEditIntentData.commPageType == 1) {
            setCenterTitle("编辑实训计划");
        } else {
            setCenterTitle("编辑训练");
        }
        // Setup continues only with at least one selected card, since the list is filled solely
        // from selectedCard.
        return taskEditIntentData != null &&
                taskEditIntentData.selectedCard != null &&
                taskEditIntentData.selectedCard.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Result of SelectClassActivity, started with request code 1001 from the target-class
            // row.
            TaskEditIntentData intentData = (TaskEditIntentData) data.getSerializableExtra("extra_data_1");
            if (intentData == null || intentData.selectedClass == null) {
                return;
            }
            if (taskEditIntentData.selectedClass == null) {
                taskEditIntentData.selectedClass = new ArrayList<>();
            }
            // Contents are replaced in place, so the list object already held by
            // taskEditIntentData keeps its identity.
            taskEditIntentData.selectedClass.clear();
            taskEditIntentData.selectedClass.addAll(intentData.selectedClass);
            refreshBottomUI();
            // Recomputes the count and publish state with the new classes, then rewrites the name
            // field.
            setTaskName(refreshTaskNameUI());
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with no intent, so the caller receives none of this screen's
        // edits.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);
        if (v.getId() == R.id.bt_add_more) {
            // Cards are copied into resultSelectedCard before selectedCard is cleared, so the
            // caller gets them back through the RESULT_OK intent.
            taskEditIntentData.resultSelectedCard = new ArrayList<>(taskEditIntentData.selectedCard);
            taskEditIntentData.selectedCard.clear();
            Intent intent = new Intent();
            intent.putExtra("extra_data_1", taskEditIntentData);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the window listener does not outlive the
        // activity.
        KeyboardUtils.registerSoftInputChangedListener(getWindow(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    @Override
    protected void loadData(int mode) {
        // There is no remote load; every mode just hands the cards passed in to onSuccess.
        onSuccess(taskEditIntentData.selectedCard, mode);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The header has to exist before any name refresh, because setTaskName writes into
        // itemTaskName.
        addHeaderView(recyclerView);

        int tempBottom = UiUtils.dp2px(15);
        getRecyclerView().setPadding(0, 0, 0, tempBottom);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(0);
        // Binds over the base class's data list, the same list that refreshTaskNameUI walks to
        // count selections.
        adapter = new CommonAdapter<TaskCard>(this, R.layout.tra_item_training_list, data) {

            @Override
            protected void convert(ViewHolder holder, TaskCard taskCard, int position) {
                FlexboxLayout fbl_tag_container = holder.getView(R.id.fbl_tag_container);
                // For type-0 cards, the tagType of the last tag with a positive type picks the
                // fallback cover; with tags [0, 2, 3] it ends as 3, and with no such tag it stays
                // 0.
                int coverType = 0;
                if (taskEditIntentData.commPageType == 0) {
                    if (taskCard.visibleTagList != null) {
                        fbl_tag_container.removeAllViews();
                        for (int i = 0, len = taskCard.visibleTagList.size(); i < len; i++) {
                            Tag tag = taskCard.visibleTagList.get(i);
                            if (tag.tagType > 0) {
                                coverType = tag.tagType;
                            }
                            TextView tv_tag = (TextView) LayoutInflater.from(TrainingTaskEditActivity.this).inflate(R.layout.comm_item_tag, recyclerView, false);
                            tv_tag.setText(tag.name);
                            fbl_tag_container.addView(tv_tag);
                        }
                    }
                } else {
                    // For type-1 cards, one tag shows the card count instead of the visible tags.
                    fbl_tag_container.removeAllViews();
                    TextView tv_tag = (TextView) LayoutInflater.from(TrainingTaskEditActivity.this).inflate(R.layout.comm_item_tag, recyclerView, false);
                    tv_tag.setText(String.format(UiUtils.getString(R.string.tra_training_plan_card_number), taskCard.cardNum));
                    fbl_tag_container.addView(tv_tag);
                }
                CommonRadiusCardView crc_item_container = holder.getView(R.id.crc_item_container);
                RelativeLayout layout = holder.getView(R.id.layout);
                // Only the last row gets the larger 20dp bottom gap, with 4dp for the rest, so the
                // rounded group stands apart from the footer.
                layout.setPadding(0, 0, 0, UiUtils.dp2px(position == mDatas.size() - 1 ? 20 : 4));
                // Rows together form one rounded card. With three rows, row 0 gets 11dp top
                // corners, row 2 gets 11dp bottom corners, and row 1 stays square. A single row
                // gets all four.
                int radius = position == 0 ? UiUtils.dp2px(11) : 0;
                int bottomRadius = position == mDatas.size() - 1 ? UiUtils.dp2px(11) : 0;
                crc_item_container.setRadii(radius, radius, bottomRadius, bottomRadius);
                holder.setText(R.id.tv_listening_title, taskCard.name);
                holder.setVisible(R.id.tv_number, false);
                holder.setVisible(R.id.tv_time, false);
                holder.setVisible(R.id.rl_tag_filter_container, false);

                holder.setVisible(R.id.view_top_line, false);
                holder.setVisible(R.id.ll_checkbox, true);
                final AppCompatCheckBox cb_select_task = holder.getView(R.id.cb_select_task);
                cb_select_task.setVisibility(View.VISIBLE);
                // A tap anywhere on the card flips the checkbox, copies the state to
                // taskCard.selected, and refreshes the count and the name.
                holder.setOnClickListener(R.id.crc_item_container, v -> {
                    cb_select_task.setChecked(!cb_select_task.isChecked());
                    taskCard.selected = cb_select_task.isChecked();
                    setTaskName(refreshTaskNameUI());
                });
                // Applied after the listener is set so recycled holders show the bound card's own
                // state.
                cb_select_task.setChecked(taskCard.selected);
                ImageView iv_card_cover = holder.getView(R.id.iv_card_cover);
                if (taskEditIntentData.commPageType == 1) {
                    if (TextUtils.isEmpty(taskCard.imgUrl)) {
                        // With no image, a plan shows the default cover, with the uppercased first
                        // letter of its pinyin over it when it has one. pinyin is non-empty there,
                        // so substring(0, 1) stays in range.
                        iv_card_cover.setImageResource(R.drawable.comm_course_cover);
                        if (!TextUtils.isEmpty(taskCard.pinyin)) {
                            holder.setVisible(R.id.tv_card_group_index, true);
                            String indexContent = taskCard.pinyin.substring(0, 1).toUpperCase();
                            holder.setText(R.id.tv_card_group_index, indexContent);
                        } else {
                            holder.setVisible(R.id.tv_card_group_index, false);
                        }
                    } else {
                        holder.setVisible(R.id.tv_card_group_index, false);
                        ImageLoader.getInstance().loadImage(TrainingTaskEditActivity.this, GlideRequestBuilder.builder()
                                .url(taskCard.imgUrl)
                                .transformation(new RoundedCornersTransform(5))
                                .placeholder(R.drawable.comm_course_cover)
                                .errorPic(R.drawable.comm_course_cover)
                                .imageView(iv_card_cover)
                                .build());
                    }
                } else {
                    if (TextUtils.isEmpty(taskCard.imgUrl)) {
                        // Without an image URL, a type-0 card takes its cover from
                        // CourseCoverManager using the coverType found in the tags loop.
                        iv_card_cover.setImageResource(CourseCoverManager.getInstance().getCoverRes(coverType));
                    } else {
                        ImageLoader.getInstance().loadImage(TrainingTaskEditActivity.this, GlideRequestBuilder.builder()
                                .url(taskCard.imgUrl)
                                .transformation(new RoundedCornersTransform(5))
                                .placeholder(R.drawable.comm_course_cover)
                                .errorPic(R.drawable.comm_course_cover)
                                .imageView(iv_card_cover)
                                .build());
                    }
                }
            }
        };
        return adapter;
    }

    private void addHeaderView(RecyclerView recyclerView) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.tra_item_training_edit_head, recyclerView, false);
        // Caps the task name at 60 characters.
        InputFilter[] inputFilters = new InputFilter[]{
                new InputFilter.LengthFilter(60)
        };
        itemTaskName = headerView.findViewById(R.id.csiv_task_name);
        if (taskEditIntentData.commPageType == 0) {
            itemTaskName.setItemName("训练名称");
        } else {
            itemTaskName.setItemName("实训计划名称");
        }
        etClassName = headerView.findViewById(R.id.tv_class_name);
        if (teacherHomeItemBean != null) {
            etClassName.setVisibility(View.VISIBLE);
            etClassName.setText(teacherHomeItemBean.name);
        }

        itemEndTime = headerView.findViewById(R.id.csiv_task_end_time);
        itemObject = headerView.findViewById(R.id.csiv_task_object);

        // IME_ACTION_NONE keeps the keyboard from showing an action key on these fields.
        itemTaskName.getRightEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
        itemTaskName.getRightEditText().setFilters(inputFilters);
        itemEndTime.getRightEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);
        itemObject.getRightEditText().setImeOptions(EditorInfo.IME_ACTION_NONE);

        if (taskEditIntentData.commPageType == 0) {
            itemTaskName.getRightEditText().setHint("请输入训练名称");
        } else {
            itemTaskName.getRightEditText().setHint("请输入实训计划名称");
        }
        itemObject.setOnClickListener(v -> {
            // Focus is dropped before leaving so the result round trip does not come back to an
            // active name editor.
            itemTaskName.getRightEditText().clearFocus();
            Intent intent = new Intent(this, SelectClassActivity.class);
            intent.putExtra("extra_data_1", taskEditIntentData);
            intent.putExtra("extra_data_2", teacherHomeItemBean);
            // Request code 1001 matches the check in onActivityResult.
            startActivityForResult(intent, 1001);
        });


        itemEndTime.setOnClickListener(v -> {
            // Opens the end-time picker.
            setupAdapter();
        });

        itemTaskName.setOnEditTextChangListener(taskName -> {
            // A change made through setTaskName is stored as the code-filled name and clears the
            // flag. Any other change is the user's own name, kept in taskEditIntentData.taskName.
            // Both paths then re-evaluate publish.
            if (isChangeExternal) {
                clickSystemInputName = taskName;
                isChangeExternal = false;
            } else {
                taskEditIntentData.taskName = taskName;
            }
            refreshTaskNameUI();
        });
        setHeaderView(headerView);
    }

    private void refreshBottomUI() {
        // Name priority: an explicit taskName first; otherwise the name of the only card when
        // exactly one card was passed in; otherwise null.
        String taskName = null;
        if (TextUtils.isEmpty(taskEditIntentData.taskName)) {
            if (taskEditIntentData.selectedCard != null && taskEditIntentData.selectedCard.size() == 1) {
                taskName = taskEditIntentData.selectedCard.get(0).name;
            }
        } else {
            taskName = taskEditIntentData.taskName;
        }
        String endDate = null;
        // An end time of 0 or less counts as unset and leaves the row blank.
        if (taskEditIntentData.endTime > 0) {
            endDate = DateUtils.formatDate(new Date(taskEditIntentData.endTime), DateUtils.getDateFormat("yyyy年MM月dd日 HH:mm"));
        }

        String objectText = null;
        if (taskEditIntentData.selectedClass != null) {
            // The class count is shown once selectedClass exists, even if it is empty.
            objectText = String.format(UiUtils.getString(R.string.tra_training_task_select_class_number), taskEditIntentData.selectedClass.size());
        }
        setTaskName(taskName);
        itemEndTime.setRightText(endDate);
        itemObject.setRightText(objectText);

    }

    /**
     * 设置task的名称
     */
    private void setTaskName(String taskName) {
        // Raising the flag first makes the change callback treat this write as code-filled. A name
        // the user already typed always wins over the suggested one.
        isChangeExternal = true;
        itemTaskName.setRightEditText(!TextUtils.isEmpty(taskEditIntentData.taskName) ? taskEditIntentData.taskName : taskName);
    }

    /**
     * 刷新taskname的数据或UI
     */
    private String refreshTaskNameUI() {
        String taskName = null;
        // Needs bindBottomContainer to have run, since it writes into tvSelectTaskNum and
        // tvPublish.
        if (data == null) return null;

        //当选中的个数
        int count = 0;
        for (TaskCard card : data) {
            if (card.selected) {
                if (data.size() == 1) {
                    taskName = card.name;
                }
                if (taskEditIntentData.commPageType == 1) {
                    // Plans count the cards inside each selected group, and trainings count
                    // selected rows. Plans of 3 and 5 cards, both ticked, give 8; two ticked
                    // training rows give 2.
                    count += card.cardNum;
                } else {
                    count++;
                }
            }
        }

        tvSelectTaskNum.setText(String.format(UiUtils.getString(R.string.tra_training_select_card_sheet_number), count));

        boolean isEnable = count > 0;
        // Publish is enabled only if all four hold: a count above zero, a typed or code-filled
        // name, a positive end time, and a non-empty class list.
        isEnable = !TextUtils.isEmpty(taskEditIntentData.taskName) || !TextUtils.isEmpty(clickSystemInputName) ? isEnable : false;
        isEnable = taskEditIntentData.endTime > 0 ? isEnable : false;
        isEnable = taskEditIntentData.selectedClass != null && taskEditIntentData.selectedClass.size() != 0 ? isEnable : false;
        tvPublish.setEnabled(isEnable);

        // A name is suggested only for a single-card training list whose card is ticked; in every
        // other case null goes back to setTaskName.
        if (taskEditIntentData.commPageType == 1 || data.size() > 1) {
            taskName = null;
        }
        return taskName;
    }

    private void addFooterView(RecyclerView recyclerView) {
        View footView = LayoutInflater.from(this).inflate(R.layout.tra_item_training_edit_foot, recyclerView, false);
        // Label depends on the page type; a tap goes to onClick, which returns the cards to the
        // caller.
        Button btn = footView.findViewById(R.id.bt_add_more);
        btn.setText(UiUtils.getString(taskEditIntentData.commPageType == 0 ? R.string.tra_training_select_card_add_more
                : R.string.tra_training_select_card_group_add_more));
        btn.setOnClickListener(this);
        setFooterView(footView);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected BaseListLoadViewModel createViewModel() {
        return null;
    }

    @Override
    public void onSoftInputChanged(int state) {
        // When the listener reports state 0, focus leaves the name field so its editor stops being
        // active.
        if (state == 0) {
            if (itemTaskName != null) {
                itemTaskName.getRightEditText().clearFocus();
            }
        }
    }

    private void setupAdapter() {
        // The keyboard is hidden first so it does not cover the picker.
        hideSoftInput();

        // Server time rather than device time sets the picker floor.
        long currentTime = AppConfigManager.getInstance().getServerTime();
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(currentTime);

        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(currentTime);
        Calendar declareTime = Calendar.getInstance();
        declareTime.setTimeInMillis(currentTime);
        // Default upper bound is ten years after now. A home item with both a positive startTime
        // and a positive endTime replaces that bound with its endTime.
        declareTime.set(Calendar.YEAR, endTime.get(Calendar.YEAR) + 10);
        if (teacherHomeItemBean != null) {
            if (teacherHomeItemBean.startTime > 0 && teacherHomeItemBean.endTime > 0) {
                declareTime.setTimeInMillis(teacherHomeItemBean.endTime);
            }
        }
        // Reopening the picker starts on the last accepted date instead of now.
        if (this.endTime != null) {
            startTime.setTime(this.endTime);
        }
        TimePickerBuilder pvTimeAddDate = new TimePickerBuilder(this,
                (date, v) -> {
                    // Server time is checked again at confirm time, so a date that has passed
                    // while the picker was open is rejected with a toast and nothing is stored.
                    if (date.getTime() >= AppConfigManager.getInstance().getServerTime()) {

                        taskEditIntentData.endTime = date.getTime();
                        TrainingTaskEditActivity.this.endTime = date;
                        String endTime1 = DateUtils.formatDate(date, DateUtils.getDateFormat("yyyy年MM月dd日 HH:mm"));

                        itemEndTime.setRightText(endTime1);
                        // A valid end time may unlock publish, so the count and name are
                        // refreshed.
                        setTaskName(refreshTaskNameUI());
                    } else {

                        showToast(UiUtils.getString(R.string.tra_training_task_publish_end_time_limit));
                    }
                });


        // The range runs from now to declareTime. The type array selects year, month, day, hour
        // and minute, with no seconds.
        pvTimeAddDate.i(15)
                .setLineSpacingMultiplier(2.0F).c(getResources().getColor(R.color.color_333333)).j(getResources().getColor(R.color.base_colorPrimary))
                .setRangDate(endTime, declareTime)
                .setDate(startTime).setType(new boolean[]{true, true, true, true, true, false}).build()
                .l();
    }

    @Override
    protected void bindBottomContainer(FrameLayout rl_bottom_container, Button bt_bottom) {
        rl_bottom_container.setVisibility(View.VISIBLE);
        // The base bottom container is emptied and replaced with this screen's count and publish
        // bar.
        rl_bottom_container.removeAllViews();
        View bottomView = LayoutInflater.from(this).inflate(R.layout.tra_item_training_edit_bottom, rl_bottom_container, false);
        tvPublish = bottomView.findViewById(R.id.tv_publish);
        tvSelectTaskNum = bottomView.findViewById(R.id.tv_select_num);

        tvPublish.setOnClickListener(v -> {
            itemTaskName.getRightEditText().clearFocus();
            // The name currently in the field must pass RegexUtils.isLegal before anything leaves
            // this screen.
            if(!RegexUtils.isLegal(itemTaskName.getRightInput())) {
                showToast(UiUtils.getString(R.string.comm_content_in_law));
                return;
            }
            Intent intent = new Intent(this, TrainingTaskConfirmActivity.class);
            // When the user typed nothing, the code-filled name is the one sent on to
            // confirmation.
            if (TextUtils.isEmpty(taskEditIntentData.taskName)) {
                taskEditIntentData.taskName = clickSystemInputName;
            }
            intent.putExtra("extra_data_1", taskEditIntentData);

            DensityUtils.startActivity(intent);
        });

        rl_bottom_container.addView(bottomView);
        // The first fill of the name, time, class and count rows happens here, once tvPublish and
        // tvSelectTaskNum exist.
        refreshBottomUI();
    }
}
