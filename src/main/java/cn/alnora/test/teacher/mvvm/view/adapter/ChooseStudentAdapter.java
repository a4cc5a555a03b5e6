/*
 * Binds students in an indexed selection list built on IndexableAdapter. Each content row shows an
 * avatar, name, number, a redo or new badge, an optional score and a checkbox tied to the entity's
 * isSelected. The first content row bound, or any entity already marked isHeader, gets rounded top
 * corners and a visible header with the total count. The headerShown flag is adapter state shared
 * across all binds. Checkbox taps write back to the entity and notify the registered listener, and
 * the question mark opens a tip popup built once in the constructor.
 */
package cn.alnora.test.teacher.mvvm.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.commonsdk.weight.ShadowPopupWindow;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.ChooseStudentDetail;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import me.yokeyword.indexview.IndexableAdapter;

public class ChooseStudentAdapter extends IndexableAdapter<ChooseStudentDetail.Student> {

    private static final String TAG = "k";

    private Context context;
    /**
     * Zero hides the score column; any other value shows it.
     */
    private int selectMode;
    private ArrayList<ChooseStudentDetail.Student> students = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private ShadowPopupWindow tipPopup;
    /**
     * Shown in every row's header text, though only the header row makes it visible. The
     * two-argument constructor leaves it at 0.
     */
    private int totalCount;
    /**
     * Set by the first content bind and never cleared in this class. After that, only entities
     * already flagged isHeader show the header.
     */
    private boolean headerShown;

    public ChooseStudentAdapter(Context context, int selectMode) {
        this(context, selectMode, 0);
    }

    public ChooseStudentAdapter(Context context, int selectMode, int totalCount) {
        this.context = context;
        this.selectMode = selectMode;
        this.totalCount = totalCount;
        // The popup is built once per adapter, so every question-mark tap reuses the same window.
        initTipPopup(context);
    }

    private void initTipPopup(Context context) {
        View tipContentView = LayoutInflater.from(context).inflate(
                R.layout.tst_pop_choose_student_new_tip, null);
        tipPopup = new ShadowPopupWindow.Builder()
                .setContentView(tipContentView)
                .setGravity(Gravity.LEFT | Gravity.TOP).build();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ChooseStudentDetail.Student entity,
                                        int nextType) {
        LogUtils.v(TAG, " num " + entity + " name " + entity.realName + " nextType " + nextType);
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        ViewGroup.MarginLayoutParams layoutParams =
                (RecyclerView.LayoutParams) contentViewHolder.cardContainer.getLayoutParams();

        int topLeftRadius = 0;
        int bottomLeftRadius = 0;
        int topRightRadius = 0;
        int bottomRightRadius = 0;

        // The first entity bound sets headerShown and is marked isHeader, so it keeps the header
        // on later rebinds. For example, if A binds first, then B, then A again, A shows the
        // header both times and B never does.
        if (headerShown && !entity.isHeader) {
            layoutParams.topMargin = 0;
            contentViewHolder.headerLayout.setVisibility(View.GONE);
        } else {
            headerShown = true;
            entity.isHeader = true;
            topLeftRadius = UiUtils.dpToPx(11);
            topRightRadius = UiUtils.dpToPx(11);
            layoutParams.topMargin = UiUtils.dpToPx(10);
            contentViewHolder.headerLayout.setVisibility(View.VISIBLE);
        }

        // Bottom corners are rounded only when nextType is -1; every other row keeps square bottom
        // corners.
        if (nextType == -1) {
            bottomLeftRadius = UiUtils.dpToPx(11);
            bottomRightRadius = UiUtils.dpToPx(11);
        }

        // canRedo 2 takes precedence over isNew. The else branch resets the typeface because a
        // recycled view may still be bold italic from a new badge, and GONE collapses the badge's
        // space.
        if (entity.canRedo == 2) {
            contentViewHolder.recommText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            contentViewHolder.recommText.setTextColor(UiUtils.getColor(R.color.base_colorPrimary));
            contentViewHolder.recommText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend_blue));
            contentViewHolder.recommText.setText(context.getString(R.string.tst_assignment_test_detail_assignment_redo));
            contentViewHolder.recommText.setVisibility(View.VISIBLE);
        } else if (entity.isNew) {
            contentViewHolder.recommText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
            contentViewHolder.recommText.setTextColor(UiUtils.getColor(R.color.base_text_h3_red));
            contentViewHolder.recommText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend_red));
            contentViewHolder.recommText.setText(context.getString(R.string.tst_assignment_test_detail_assignment_new));
            contentViewHolder.recommText.setVisibility(View.VISIBLE);
        } else {
            contentViewHolder.recommText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            contentViewHolder.recommText.setVisibility(View.GONE);
        }


        contentViewHolder.cardContainer.setLayoutParams(layoutParams);
        contentViewHolder.cardContainer.setRadii(topLeftRadius,
                topRightRadius, bottomLeftRadius, bottomRightRadius);

        contentViewHolder.numText.setText(String.format(context.getString(R.string.tst_choose_student_member_total), totalCount));
        contentViewHolder.nameText.setText(entity.realName);
        contentViewHolder.scoreContainer.setVisibility(selectMode != 0 ? View.VISIBLE : View.GONE);
        contentViewHolder.checkBox.setChecked(entity.isSelected);
        // An empty num becomes empty text.
        String number = TextUtils.isEmpty(entity.num) ? "" : String.valueOf(entity.num);
        contentViewHolder.numberText.setText(number);
        // An empty score shows "--". A non-empty score is parsed as a double, so non-numeric text
        // throws NumberFormatException.
        contentViewHolder.scoreText.setText(TextUtils.isEmpty(entity.score) ? "--"
                : StringUtils.formatDecimalValue(Double.valueOf(entity.score)));

        // The default head image is used both while loading and on failure, and dontAnimate skips
        // Glide's transition so recycled rows don't flash.
        Glide.with(context).load(entity.img).
                placeholder(R.drawable.comm_icon_default_user_head).
                error(R.drawable.comm_icon_default_user_head).
                dontAnimate().into(contentViewHolder.headPortrait);

        // 单击选中处理
        contentViewHolder.checkBox.setOnClickListener((v) -> {
            // Runs after the click has toggled the box, so the entity stores the new checked state
            // before the listener is told.
            entity.isSelected = ((ContentViewHolder) holder).checkBox.isChecked();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v);
            }
        });

        contentViewHolder.questionMarkContainer.setOnClickListener(view -> {
            // Guards the tap if no tip popup exists.
            if (tipPopup == null) {
                return;
            }

            // The tip opens 4dp below the question-mark view.
            tipPopup.showAsDropDown(view, 0, UiUtils.dpToPx(4));
        });
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        titleViewHolder.titleText.setText(indexTitle);
        // Index titles get their text but stay hidden, so letter groups add no visible row.
        titleViewHolder.titleText.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new ContentViewHolder(LayoutInflater.from(context).
                inflate(R.layout.tst_item_choose_student_content_list, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return new TitleViewHolder(LayoutInflater.from(context).
                inflate(R.layout.tst_item_choose_student_list_gray_default, parent, false));
    }

    /**
     * Looks up the content row's views once per holder so binds only assign values.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        CommonRadiusCardView cardContainer;
        FrameLayout questionMarkContainer;
        RelativeLayout headerLayout;
        TextView numText;
        TextView recommText;
        View lineTop;
        CommonCircleImageView headPortrait;
        TextView nameText;
        ImageView statusImage;
        AppCompatCheckBox checkBox;
        TextView numberText;
        RelativeLayout containerLayout;
        LinearLayout nameContainer;
        LinearLayout scoreContainer;
        TextView scoreText;

        ContentViewHolder(View itemView) {
            super(itemView);
            this.cardContainer = (CommonRadiusCardView) itemView.findViewById(R.id.crcv_container);
            this.questionMarkContainer = (FrameLayout) itemView.findViewById(R.id.fl_question_mark);
            this.headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            this.numText = (TextView) itemView.findViewById(R.id.tv_num);
            this.recommText = (TextView) itemView.findViewById(R.id.tv_recomm);
            this.lineTop = itemView.findViewById(R.id.line_top);
            this.headPortrait = (CommonCircleImageView) itemView.findViewById(R.id.civ_head_portrait);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_student_name);
            this.statusImage = (ImageView) itemView.findViewById(R.id.tv_student_status);
            this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb_student_item);
            this.numberText = (TextView) itemView.findViewById(R.id.tv_student_number);
            this.containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            this.nameContainer = (LinearLayout) itemView.findViewById(R.id.ll_student_name_container);
            this.scoreContainer = (LinearLayout) itemView.findViewById(R.id.ll_score_container);
            this.scoreText = (TextView) itemView.findViewById(R.id.tv_score);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.id_item_list_title);
        }
    }

    /**
     * Receives only the clicked checkbox. The selection itself is read from the entities'
     * isSelected fields.
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void clearStudents() {
        students.clear();
    }
}
