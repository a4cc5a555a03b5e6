/*
 * Shows a course's training plan cards in a paged list and lets a teacher pick cards to publish.
 * Loading goes through TrainingPlanCardListViewModel by courseId, and each new result puts the
 * screen back into browse mode. The bottom bar switches between a publish button and a selection
 * bar. In selection mode each row shows a checkbox, and every toggle recounts the picks through
 * updateSelectionState, which sets the confirm label, the select-all checkbox and whether confirm
 * is enabled. Confirming passes the selected cards, together with the course id, task name and
 * teacher item, to TrainingTaskEditActivity.
 */
package cn.alnora.training.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.TaskCard;
import cn.alnora.training.mvvm.model.entity.TrainingPlanInfo;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;
import cn.alnora.training.mvvm.viewmodel.TrainingPlanCardListViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * 实训计划
 */
public class TrainingPlanActivity extends BaseRecyclerLoadActivity<TrainingPlanInfo, TrainingPlanCardListViewModel> {
    private static final String TAG = TrainingPlanActivity.class.getSimpleName();

    private ImageView emptyIcon;
    private TextView emptyTipText;

    private TextView publishText;
    private TextView cancelText;
    private Button bottomButton;
    private AppCompatCheckBox selectAllCheckBox;
    private RelativeLayout selectLayout;
    private RelativeLayout selectAllLayout;
    private RelativeLayout buttonLayout;

    /**
     * True while rows show checkboxes; convert reads it on each bind, so changing it only reaches
     * visible rows after a full notifyDataSetChanged.
     */
    private boolean selectMode;
    /**
     * Recomputed by updateSelectionState; true when no card is unselected, which includes an empty
     * list.
     */
    private boolean allSelected;

    private String courseId;
    private String taskName;
    private TeacherHomeItemBean teacherItem;

    private CommonAdapter<TaskCard> cardAdapter;

    /**
     * School management mode from AppConfig; 0 hides the publish button layout and any other value
     * shows it. Stays 1 when no config is available.
     */
    private int schMgtMode = 1;
    /**
     * 获取选择的卡片
     */
    private List<TaskCard> getSelectedCards() {
        // Filters data.convertCardList by each card's selected flag, keeping list order; the
        // result is empty when nothing is picked.
        List<TaskCard> selectedCards = new ArrayList<>();
        for (int i = 0; i < data.convertCardList.size(); i++) {
            TaskCard card = data.convertCardList.get(i);
            if (card.selected) {
                selectedCards.add(card);
            }
        }
        return selectedCards;
    }

    /**
     * 跳转至实训编辑页
     */
    private void openTaskEdit() {
        Intent intent = new Intent(this, TrainingTaskEditActivity.class);
        TaskEditIntentData taskEditIntentData = new TaskEditIntentData();
        taskEditIntentData.selectedCard = getSelectedCards();
        // Page type 1 marks a training plan; the confirm page then sums cardNum over the selected
        // cards instead of counting them.
        taskEditIntentData.commPageType = 1;
        taskEditIntentData.courseId = courseId;
        taskEditIntentData.taskName = taskName;
        intent.putExtra("extra_data_1", taskEditIntentData);
        intent.putExtra("extra_data_2", teacherItem);
        startActivityForResult(intent, 1001);
    }

    private void updateSelectionState(List<TaskCard> cardList) {
        if (cardList == null) {
            return;
        }
        // Counts selected cards and clears allSelected at the first unselected one; e.g. three
        // cards with two selected give "确定(2)" and an unchecked select-all box, while none
        // selected gives plain "确定".
        int selectedCount = 0;
        allSelected = true;
        for (int i = 0; i < cardList.size(); i++) {
            TaskCard card = cardList.get(i);
            if (card.selected) {
                ++selectedCount;
            } else {
                allSelected = false;
            }
        }
        publishText.setText(selectedCount == 0 ? "确定" : String.format("确定(%d)", selectedCount));
        selectAllCheckBox.setChecked(allSelected);
        // Confirm is enabled when at least one card is selected, or when the select-all checkbox
        // is hidden.
        publishText.setEnabled(selectAllCheckBox.getVisibility() == View.GONE || selectedCount > 0);
    }

    /**
     * 设置选择模式和可选模式
     *
     * @param selectable
     */
    private void setSelectionMode(boolean selectable) {
        // publishText and the other bottom views are assigned only in bindBottomContainer, so
        // calls made before that do nothing.
        if (publishText == null) {
            return;
        }
        // Disabled first; the branch that enters selection mode recomputes it through
        // updateSelectionState.
        publishText.setEnabled(false);
        // Passing true leaves selection mode: the selection bar hides, the publish button layout
        // shows unless schMgtMode is 0, and selectAll(false) deselects every card. Passing false
        // enters selection mode, keeps the current picks and rebinds the rows.
        if (selectable) {
            selectMode = false;
            allSelected = false;
            selectLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(schMgtMode == 0 ? View.GONE : View.VISIBLE);
            selectAll(false);
        } else {
            selectMode = true;
            selectLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            updateSelectionState(data.convertCardList);
            // Every row has to be rebound because convert reads checkbox visibility from
            // selectMode.
            getLoadMoreWrapper().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setCenterTitle("实训计划");
        courseId = getIntent().getStringExtra("extra_data_1");
        taskName = getIntent().getStringExtra("extra_data_2");
        teacherItem = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_3");
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if(appConfig!=null) {
            schMgtMode = appConfig.schMgtMode;
        }
        return super.checkInitBundle(savedInstanceState);
    }

    @Override
    protected void loadData(int value) {
        // Forwards the load value to the view model, with a fixed 0 and the course id taken from
        // the intent.
        viewModel.loadCardList(value, 0, courseId);
    }

    private void selectAll(boolean select) {
        if (publishText == null) {
            return;
        }
        // A missing or empty list leaves nothing to change, so the label and checkbox are not
        // touched either.
        if (data == null || data.convertCardList.size() == 0) {
            return;
        }
        for (int i = 0; i < data.convertCardList.size(); i++) {
            TaskCard card = data.convertCardList.get(i);
            card.selected = select;
        }
        updateSelectionState(data.convertCardList);
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected TrainingPlanCardListViewModel createViewModel() {
        return new ViewModelProvider(this).get(TrainingPlanCardListViewModel.class);
    }

    @Override
    protected void setData(TrainingPlanInfo data) {
        super.setData(data);
        // Every newly set result returns the page to browse mode and clears any selections.
        setSelectionMode(true);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(0);
        // Starts in browse mode so the first binds hide the checkboxes.
        selectMode = false;
        allSelected = false;

        // Rows bind the cards of data.convertCardList; selection is stored in each TaskCard's
        // selected flag, so it is not lost when a row is rebound.
        cardAdapter = new CommonAdapter<TaskCard>(this, R.layout.tra_item_training_list, data.convertCardList) {
            @Override
            protected void convert(ViewHolder holder, TaskCard card, int position) {
                // The last row gets 15dp of bottom padding and every other row gets 4dp.
                holder.getView(R.id.layout).setPadding(0, 0, 0, UiUtils.dpToPx(position == getData().size() - 1 ? 15 : 4));
                FlexboxLayout flexboxLayout = holder.getView(R.id.fbl_tag_container);
                // Views are recycled, so old tags are removed before the single card-count tag is
                // added.
                flexboxLayout.removeAllViews();
                TextView tv_tag = (TextView) LayoutInflater.from(TrainingPlanActivity.this).inflate(R.layout.comm_item_tag, recyclerView, false);
                tv_tag.setText(String.format(UiUtils.getStringById(R.string.tra_training_plan_card_number), card.cardNum));
                flexboxLayout.addView(tv_tag);
                CommonRadiusCardView cardContainer = holder.getView(R.id.crc_item_container);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardContainer.getLayoutParams();
                // Rows render as one rounded card: the first row gets a 15dp top margin and 11dp
                // top corners, the last row a 15dp bottom margin and 11dp bottom corners. A
                // single-row list gets both and middle rows get neither.
                lp.topMargin = position == 0 ? UiUtils.dpToPx(15) : 0;
                lp.bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(15) : 0;
                cardContainer.setLayoutParams(lp);
                int radius = position == 0 ? UiUtils.dpToPx(11) : 0;
                int bottom = position == mDatas.size() - 1 ? UiUtils.dpToPx(11) : 0;
                cardContainer.setRadii(radius, radius, bottom, bottom);
                holder.setText(R.id.tv_listening_title, card.name);
                holder.setText(R.id.tv_number, String.valueOf(card.studyNum));
                // duration is in milliseconds; 59 seconds are added before integer division by
                // 60000, e.g. 90000 gives 149000/60000 = 2 minutes while 60500 gives 119500/60000
                // = 1.
                holder.setText(R.id.tv_time, String.format(UiUtils.getStringById(R.string.tra_training_time_min), (card.duration + 59 * 1000) / 60000));
                holder.setText(R.id.tv_publish_teacher_num, String.format(UiUtils.getStringById(R.string.tra_training_plan_publish_number), card.publishedNum));
                holder.setVisible(R.id.rl_tag_filter_container, false);
                holder.setVisible(R.id.view_top_line, position==0);
                // The published count is shown only when it is positive.
                holder.setVisible(R.id.tv_publish_teacher_num, card.publishedNum > 0);

                LinearLayout llCheckbox = holder.getView(R.id.ll_checkbox);
                llCheckbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                AppCompatCheckBox checkBox = holder.getView(R.id.cb_select_task);
                checkBox.setChecked(card.selected);
                // Tapping the checkbox area flips the card's flag directly instead of waiting for
                // the checkbox's own change event, then recounts over the adapter's list.
                llCheckbox.setOnClickListener(v -> {
                    LogUtils.verboseWithTag(TAG, " setOnCheckedChangeListener " + !checkBox.isChecked());
                    card.selected = !card.selected;
                    checkBox.setChecked(card.selected);
                    updateSelectionState(mDatas);
                });
                // In selection mode a row tap toggles the card the same way as the checkbox;
                // otherwise it routes to the card detail page with a BookUnitPackBean built from
                // the card.
                holder.setOnClickListener(R.id.crc_item_container, v -> {
                    if (selectMode) {
                        card.selected = !card.selected;
                        checkBox.setChecked(card.selected);
                        updateSelectionState(mDatas);
                    } else {
                        Router.with(TrainingPlanActivity.this)
                                .host("cor").path("card_detail")
                                .putSerializable("extra_data_1",
                                        new BookUnitPackBean(card.bookUnit, 0, card.bookUnits, card.courseId, "", 6))
                                .forward();
                    }
                });
                ImageView iv_cover = holder.getView(R.id.iv_card_cover);
                //展示封面背景图和首字母 根据有无 imgUrl
                if (TextUtils.isEmpty(card.imgUrl)) {
                    iv_cover.setImageResource(R.drawable.comm_course_cover);
                    // With no image URL, the first letter of pinyin, uppercased, is shown over the
                    // default cover and hidden when pinyin is empty. With a URL the letter is
                    // hidden and Glide loads the image through RoundedCornersTransform(5), falling
                    // back to the default cover.
                    if (TextUtils.isEmpty(card.pinyin)) {
                        holder.setVisible(R.id.tv_card_group_index, false);
                    } else {
                        holder.setVisible(R.id.tv_card_group_index, true);
                        holder.setText(R.id.tv_card_group_index, card.pinyin.substring(0, 1).toUpperCase());
                    }
                } else {
                    holder.setVisible(R.id.tv_card_group_index, false);
                    ImageLoader.getInstance().load(TrainingPlanActivity.this, GlideRequestBuilder.create()
                            .load(card.imgUrl).transform(new RoundedCornersTransform(5))
                            .placeholder(R.drawable.comm_course_cover).error(R.drawable.comm_course_cover)
                            .into(iv_cover).build());
                }
            }
        };
        return cardAdapter;
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        View root = LayoutInflater.from(this).inflate(R.layout.tra_item_training_list_comm_empty, loadingPager, false);
        emptyIcon = root.findViewById(R.id.iv_empty);
        emptyTipText = root.findViewById(R.id.tv_empty_tip);
        // While the view model reports refreshing, the empty view shows the no-training-permission
        // tip and icon; otherwise it shows the generic empty-data tip and image.
        if (viewModel.isRefreshing()) {
            emptyTipText.setText(R.string.comm_no_training_module_permission);
            emptyIcon.setImageResource(R.drawable.comm_icon_no_train_permission);
        } else {
            emptyTipText.setText(R.string.base_empty_data_tip);
            emptyIcon.setImageResource(getDefaultEmptyImageRes(null));
        }
        return root;
    }

    @Override
    protected void bindBottomContainer(FrameLayout bt_container, Button btNext) {
        // The bottom bar is shown only to teachers.
        bt_container.setVisibility(UserSession.isTeacher() ? View.VISIBLE : View.GONE);
        // Cleared before inflating so repeated binds do not stack layouts.
        bt_container.removeAllViews();
        View root = LayoutInflater.from(this).inflate(R.layout.tra_item_training_list_bottom, bt_container, true);
        publishText = root.findViewById(R.id.tv_publish);
        cancelText = root.findViewById(R.id.tv_cancel);
        selectAllCheckBox = root.findViewById(R.id.iv_selected_all);
        selectLayout = root.findViewById(R.id.rl_select);
        selectAllLayout = root.findViewById(R.id.rl_selected_all);
        buttonLayout = root.findViewById(R.id.rl_btn);
        bottomButton = root.findViewById(R.id.btn);
        bottomButton.setText("发布实训计划");
        publishText.setOnClickListener(v -> {
            openTaskEdit();
        });

        // Cancel leaves selection mode and clears all picks, while the bottom button enters
        // selection mode.
        cancelText.setOnClickListener(v -> {
            setSelectionMode(true);
        });

        bottomButton.setOnClickListener(v -> {
            setSelectionMode(false);
        });

        // The checkbox is flipped first, and its new state is then applied to every card.
        selectAllLayout.setOnClickListener(v -> {
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            selectAll(selectAllCheckBox.isChecked());
        });

        // publishText has just been assigned, so this call is not skipped and the page starts in
        // browse mode.
        setSelectionMode(true);

        // Applies the same schMgtMode rule that setSelectionMode uses.
        if(schMgtMode == 0) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }
}
