/*
 * Lists the students of an exam, each with a selection checkbox, and filters them by a keyword
 * matched against student number and name. The list arrives through setStudents, which builds the
 * adapter. filterStudents may be called before that; its keyword is then kept and applied once the
 * list arrives. The adapter rebuilds its displayed list from the full list through an Android
 * Filter, and shows the empty view when nothing matches. Checking a row writes isSelected straight
 * into that Student object, so the caller sees selections in the list it passed in.
 */
package cn.alnora.test.teacher.mvvm.view.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseAppCompatFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.commonsdk.weight.ShadowPopupWindow;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.ChooseStudentDetail;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChooseAndSearchStudentFragment extends BaseAppCompatFragment {

    public static final String TAG = ChooseAndSearchStudentFragment.class.getSimpleName();

    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private StudentAdapter adapter;
    private long examId;
    private String pendingKeyword;
    /**
     * The full, unfiltered list. Every filter pass scans it, and its Student objects are the ones
     * the checkboxes change.
     */
    private List<ChooseStudentDetail.Student> students;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setStudents and the filter use recyclerView and emptyView, so onCreateView must have run
        // before setStudents is called.
        rootView = inflater.inflate(R.layout.tst_fragment_choose_and_search_student, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.rv_student);
        emptyView = rootView.findViewById(R.id.ll_empty_container);
    }

    /**
     * keyword must not be null. Before setStudents it is only stored, lowercased. After that, an
     * empty keyword restores the full list.
     */
    public void filterStudents(String keyword){
        if (students == null) {
            pendingKeyword = keyword.toLowerCase();
        } else {
            // Filtering is asynchronous: performFiltering runs on a worker thread and
            // publishResults on the UI thread.
            adapter.getFilter().filter(keyword.toLowerCase());
        }
    }


    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }

    public void setStudents(List<ChooseStudentDetail.Student> students, long examId) {
        this.students = students;
        this.examId = examId;
        // A new adapter is built on each call, copying the current students. pendingKeyword is
        // never cleared, so a later call applies it again; without one, all students show.
        adapter = new StudentAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        if (pendingKeyword != null) {
            adapter.getFilter().filter(pendingKeyword);
        }
    }

    private class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> implements Filterable {

        /**
         * The rows actually shown. It starts as a copy of students and is replaced whole by each
         * filter result.
         */
        private List<ChooseStudentDetail.Student> displayedStudents = new ArrayList<>();
        private ShadowPopupWindow newTipPopup;

        public StudentAdapter() {
            displayedStudents.clear();
            displayedStudents.addAll(students);
            // Builds the tip popup once per adapter. It is shown only when a row's question mark
            // is tapped.
            showNewTip(getActivity());
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ChooseStudentDetail.Student> filterStudents = new ArrayList<>();
                    // The constraint arrives lowercased and both fields are lowercased here, so
                    // matching ignores case. For example, "ab" matches a name "Abby". An empty
                    // keyword matches every student, since contains("") is true.
                    for (ChooseStudentDetail.Student student : students) {
                        if (student.num.toLowerCase().contains(constraint.toString()) || student.realName.toLowerCase().contains(constraint.toString())) {
                            filterStudents.add(student);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = filterStudents.size();
                    results.values = filterStudents;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    ArrayList<ChooseStudentDetail.Student> filterStudents = (ArrayList<ChooseStudentDetail.Student>) results.values;
                    // Clearing and refilling keeps the same list object that getItemCount and
                    // onBindViewHolder read.
                    displayedStudents.clear();
                    displayedStudents.addAll(filterStudents);
                    // When there are matches, INVISIBLE rather than GONE keeps the empty view's
                    // space in the layout.
                    if (results.count == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            return displayedStudents.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
            ChooseStudentDetail.Student student = displayedStudents.get(position);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardContainer.getLayoutParams();
            // Radii reset to 0 on every bind because holders are recycled. Only the first and last
            // shown rows get 11 dp corners, so a single result gets all four. The first row also
            // gets a 10 dp top margin and the header.
            int topLeftRadius = 0;
            int topRightRadius = 0;
            int bottomLeftRadius = 0;
            int bottomRightRadius = 0;
            if (position == 0) {
                topLeftRadius = UiUtils.dpToPx(11);
                topRightRadius = UiUtils.dpToPx(11);
                params.topMargin = UiUtils.dpToPx(10);
            } else {
                params.topMargin = 0;
            }
            if (position == displayedStudents.size() - 1) {
                bottomLeftRadius = UiUtils.dpToPx(11);
                bottomRightRadius = UiUtils.dpToPx(11);
            }

            // canRedo 2 takes precedence over isNew: a student with both shows only the blue redo
            // label.
            if (student.canRedo == 2) {
                holder.recommendText.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
                holder.recommendText.setTextColor(UiUtils.getColor(R.color.base_colorPrimary));
                holder.recommendText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend_blue));
                holder.recommendText.setText(getActivity().getString(R.string.tst_assignment_test_detail_assignment_redo));
                holder.recommendText.setVisibility(View.VISIBLE);
            } else if (student.isNew) {
                holder.recommendText.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD_ITALIC);
                holder.recommendText.setTextColor(UiUtils.getColor(R.color.base_text_h3_red));
                holder.recommendText.setBackground(UiUtils.getDrawableById(R.drawable.tst_btn_recommend_red));
                holder.recommendText.setText(getActivity().getString(R.string.tst_assignment_test_detail_assignment_new));
                holder.recommendText.setVisibility(View.VISIBLE);
            } else {
                holder.recommendText.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
                holder.recommendText.setVisibility(View.GONE);
            }
            holder.cardContainer.setLayoutParams(params);
            holder.cardContainer.setRadii(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
            holder.headerLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // The header count is the number of displayed rows after filtering, not the size of
            // the full list.
            holder.numText.setText(String.format(getString(R.string.tst_choose_student_member_total), displayedStudents.size()));
            holder.nameText.setText(student.realName);
            holder.checkBox.setChecked(student.isSelected);
            holder.numberText.setText(TextUtils.isEmpty(student.num) ? "" : String.valueOf(student.num));
            // A non-empty score is parsed as a double and formatted through StringUtils; an empty
            // score shows "--".
            holder.scoreText.setText(TextUtils.isEmpty(student.score) ? "--" : StringUtils.formatDecimalValue(Double.valueOf(student.score)));
            // 加载头像
            Glide.with(getContext())
                    .load(student.img)
                    .placeholder(R.drawable.comm_icon_default_user_head)
                    .error(R.drawable.comm_icon_default_user_head)
                    .dontAnimate()
                    .into(holder.avatarImage);
            // Listeners are set on every bind, so a recycled holder writes to the student it is
            // now bound to.
            holder.checkBox.setOnClickListener(v -> student.isSelected = holder.checkBox.isChecked());
            holder.questionMarkLayout.setOnClickListener(v -> {
                // Skips the tap if no popup was built. Otherwise the popup drops below the tapped
                // icon, 4 dp down.
                if(newTipPopup == null){
                    return;
                }
                newTipPopup.showAsDropDown(v, 0,UiUtils.dpToPx(4));
            });
        }

        @NonNull
        @Override
        public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StudentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.tst_item_choose_student_content_list, parent, false));
        }

        class StudentViewHolder extends RecyclerView.ViewHolder {
            CommonRadiusCardView cardContainer;
            FrameLayout questionMarkLayout;
            RelativeLayout headerLayout;
            TextView numText;
            TextView recommendText;
            CommonCircleImageView avatarImage;
            TextView nameText;
            ImageView statusImage;
            AppCompatCheckBox checkBox;
            TextView numberText;
            View bottomLine;
            RelativeLayout containerLayout;
            LinearLayout nameContainer;
            LinearLayout scoreContainer;
            TextView scoreText;

            StudentViewHolder(@NonNull View itemView) {
                super(itemView);
                cardContainer = itemView.findViewById(R.id.crcv_container);
                questionMarkLayout = itemView.findViewById(R.id.fl_question_mark);
                headerLayout = itemView.findViewById(R.id.rl_header);
                numText = itemView.findViewById(R.id.tv_num);
                recommendText = itemView.findViewById(R.id.tv_recomm);
                avatarImage = itemView.findViewById(R.id.civ_head_portrait);
                nameText = itemView.findViewById(R.id.tv_student_name);
                statusImage = itemView.findViewById(R.id.tv_student_status);
                checkBox = itemView.findViewById(R.id.cb_student_item);
                numberText = itemView.findViewById(R.id.tv_student_number);
                bottomLine = itemView.findViewById(R.id.line_bottom);
                containerLayout = itemView.findViewById(R.id.rl_container);
                nameContainer = itemView.findViewById(R.id.ll_student_name_container);
                scoreContainer = itemView.findViewById(R.id.ll_score_container);
                scoreText = itemView.findViewById(R.id.tv_score);
            }
        }

        private void showNewTip(Context context) {
            // Inflated with a null parent, so the layout's root layout params are not applied. The
            // popup is anchored left and top with a 94 dp left margin.
            View view = LayoutInflater.from(context).inflate(R.layout.tst_pop_choose_student_new_tip, null);
            newTipPopup = new ShadowPopupWindow.Builder()
                    .setContentView(view)
                    .setGravity(Gravity.LEFT | Gravity.TOP)
                    .setMargins(UiUtils.dpToPx(94), 0, 0, 0)
                    .build();
        }
    }
}
