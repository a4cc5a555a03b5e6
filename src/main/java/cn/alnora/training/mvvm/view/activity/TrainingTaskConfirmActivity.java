/*
 * Confirmation page for publishing training. It reads a TaskEditIntentData from the intent, shows
 * its task name, end time, class count and card count, and on publish sends the same data to
 * TrainingConfirmViewModel.publish. checkInitBundle has to set intentData before
 * createContentView2 binds the views, because bindViews dereferences it. The labels and the card
 * count depend on commPageType: 0 means a training and any other value a training plan.
 */
package cn.alnora.training.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;
import cn.alnora.training.mvvm.viewmodel.TrainingConfirmViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * desc: 实训发布确认页面
 */
public class TrainingTaskConfirmActivity extends BaseActivity<TrainingConfirmViewModel> {
    private static final String TAG = TrainingTaskConfirmActivity.class.getSimpleName();
    /**
     * Set in checkInitBundle; carries the selected cards, selected classes, end time, task name
     * and page type.
     */
    private TaskEditIntentData intentData;
    private CommonSettingItemView objectItem;
    private CommonSettingItemView endTimeItem;
    private CommonSettingItemView cardNumItem;
    private CommonSettingItemView taskNameItem;
    private TextView tipText;
    private Button publishButton;
    /**
     * Created on first use by countSelectedCards and refilled on each call.
     */
    private List<TaskCard> selectedCards;

    /**
     * 构造班级名称
     */
    private String buildClassNames() {
        // Joins class names with newline separators and no trailing newline; an empty class list
        // yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intentData.selectedClass.size(); i++) {
            sb.append(intentData.selectedClass.get(i).className);
            if (i != intentData.selectedClass.size() - 1) {
                sb.append("\n");
            }
        }
        LogUtils.verboseWithTag(TAG, " sb : " + sb.toString());
        return sb.toString();
    }

    /**
     * 统计选择的卡片数量
     */
    private int countSelectedCards() {
        if (selectedCards == null) {
            selectedCards = new ArrayList<>();
        }
        // Cleared first so repeated calls do not accumulate duplicates.
        selectedCards.clear();
        for (int i = 0; i < intentData.selectedCard.size(); i++) {
            TaskCard card = intentData.selectedCard.get(i);
            if (card.selected) {
                selectedCards.add(card);
            }
        }
        // Type 0 counts the selected cards, and other types sum their cardNum; e.g. two selected
        // cards with cardNum 3 and 5 give 2 for type 0 and 8 otherwise.
        if (intentData.commPageType == 0) {
            return selectedCards.size();
        } else {
            int number = 0;
            for (TaskCard card : selectedCards) {
                number += card.cardNum;
            }
            return number;
        }
    }

    /**
     * 发布实训
     */
    private void onPublishClick() {
        // Taps that come within the fast-click window, keyed on the publish button id, are
        // dropped.
        if (ClickUtils.isFastClick(R.id.bt_publish)) {
            return;
        }
        // Passes 101 as the request value, together with the whole intent data.
        viewModel.publish(101, intentData);
    }

    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.tra_activity_training_task_confirm, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        taskNameItem = view.findViewById(R.id.csiv_task_name);
        endTimeItem = view.findViewById(R.id.csiv_task_end_time);
        objectItem = view.findViewById(R.id.csiv_task_object);
        cardNumItem = view.findViewById(R.id.csiv_card_num);
        publishButton = view.findViewById(R.id.bt_publish);
        tipText = view.findViewById(R.id.tv_tip);

        taskNameItem.setRightText(intentData.taskName);
        if (intentData.commPageType == 0) {
            taskNameItem.setItemName("训练名称");
            tipText.setText("训练说明");
        } else {
            taskNameItem.setItemName("实训计划名称");
            tipText.setText("实训计划说明");
        }
        endTimeItem.setRightText(DateUtils.format(new Date(intentData.endTime), DateUtils.createFormatter("yyyy年MM月dd日 HH:mm")));
        // Shows how many classes were selected.
        objectItem.setRightText(String.format(UiUtils.getStringById(R.string.tra_training_task_select_class_number), intentData.selectedClass.size()));
        cardNumItem.setRightText(String.format(UiUtils.getStringById(R.string.tra_training_plan_card_number), countSelectedCards()));

        publishButton.setOnClickListener(v -> {
            onPublishClick();
        });
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setCenterTitle(UiUtils.getStringById(R.string.tra_training_task_publish_confirm));
        intentData = (TaskEditIntentData) getIntent().getSerializableExtra("extra_data_1");
        // True only when the intent carries data with at least one card; a missing extra or an
        // empty card list gives false.
        boolean result = intentData != null && intentData.selectedCard != null && intentData.selectedCard.size() > 0;
        return result;
    }

    @Override
    protected TrainingConfirmViewModel createViewModel() {
        return new ViewModelProvider(this).get(TrainingConfirmViewModel.class);
    }
}
