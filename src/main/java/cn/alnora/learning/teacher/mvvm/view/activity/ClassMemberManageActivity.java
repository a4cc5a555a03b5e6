/*
 * Lists a class's members and, for teachers without the read-only flag, lets them select members
 * and move them out of the class. checkInitBundle wires the move-out observer and reads the class
 * id and read-only flag. Toggling manageMode shows the row checkboxes and the bottom button. Each
 * checkbox flip updates the member's isSelected flag and selectedCount, which enables the button.
 * Confirming sends the selected ids to the view model; on success those ids are removed from the
 * inherited data list, a DeleteStudentEvent is posted, and the count is refreshed. Sorting
 * reorders data in place by code or by name.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.entity.event.DeleteStudentEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.commonsdk.weight.TextListPopupWindow;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassMemberManageViewModel;

import com.bumptech.glide.Glide;
import com.xiaojinzi.component.anno.RouterAnno;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RouterAnno(path = "class_member_manage")
public class ClassMemberManageActivity extends BaseRecyclerLoadActivity<List<ClassInfoDetail.Member>, ClassMemberManageViewModel> {

    private static final String TAG = ClassMemberManageActivity.class.getSimpleName();

    private String classId;

    private boolean manageMode;

    private Button manageButton;

    /**
     * -1：未选择  0：按学号 1：按姓名
     */
    private int sortType = -1;

    private CommonAdapter memberAdapter;

    private TextListPopupWindow sortPopup;

    /**
     * Kept up to date by checkbox clicks instead of being recounted from data, and reset to 0 in
     * removeSelected.
     */
    private int selectedCount;

    private View headView;

    private TextView sortView;

    private TextView memberCountView;

    private boolean readOnly;

    /**
     * Reused buffer: getSelectedIds fills it when the removal is confirmed, and removeSelected
     * reads it and then clears it.
     */
    private List<String> selectedIds = new ArrayList<>();

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Uses viewModel here, so it must already exist when the base class calls checkInitBundle.
        // A state of type 2 counts as success; any other state carries a message string in data.
        viewModel.getMoveOutResult().observe(this, state -> {
            if (state.type == 2) {
                onMoveOutSuccess();
            } else {
                showToast((String) state.data);
            }
        });

        classId = getIntent().getStringExtra("classId");
        // When true, createAdapter sets no manage title, so members can only be viewed.
        readOnly = getIntent().getBooleanExtra("extra_data_2", false);

        setCenterTitleRes(R.string.leat_class_member);
        setTitleBarFlags(true, true);
        setRightOneTitleColor(R.color.base_text_h1_black);
        return !TextUtils.isEmpty(classId);
    }

    private void onMoveOutSuccess() {

        // The event must be posted before removeSelected, because removeSelected resets
        // selectedCount to 0.
        DeleteStudentEvent deleteStudentEvent = new DeleteStudentEvent();
        deleteStudentEvent.classId = classId;
        deleteStudentEvent.deleteNum = selectedCount;
        EventBus2.getDefault().post(deleteStudentEvent);

        showToast(getString(R.string.leat_move_out_student_success));
        removeSelected();
        refreshManageUi();
        if (memberCountView != null) {
            memberCountView.setText(String.format(getString(R.string.leat_member_count), data.size()));
        }
        // When no members remain, the action is hidden and disabled, and an empty successful load
        // is reported with type 101.
        if (data != null && data.size() == 0) {
            setRightOneTitle("");
            setRightOneEnabled(false);
            onSuccess(new ArrayList(), 101);
        }

    }

    private List<String> getSelectedIds() {
        selectedIds.clear();
        for (ClassInfoDetail.Member member : data) {
            if (member.isSelected) {
                selectedIds.add(member.id);
            }
        }
        return selectedIds;
    }

    @Override
    protected void onRightOneClick(View v) {
        // Toggling rebinds every row through the load-more wrapper so the checkbox column appears
        // or disappears.
        manageMode = !manageMode;
        refreshManageUi();
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    @Override
    protected void loadData(int loadType) {
        viewModel.loadMembers(loadType, classId);
    }

    @Override
    protected ClassMemberManageViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassMemberManageViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // The manage action is offered only to teacher sessions that are not read-only.
        if (!readOnly && UserSession.isTeacher()) {
            setRightOneTitle(getString(R.string.leat_manage));
        }

        headView = LayoutInflater.from(this).inflate(R.layout.leat_item_member_manage_head, recyclerView, false);
        bindHeadViews();

        setHeaderView(headView);

        setRecyclerOverScrollType(0);

        getRecyclerView().setPadding(0, 0, 0, UiUtils.dpToPx(15));
        getRecyclerView().setClipToPadding(false);

        memberAdapter = new CommonAdapter<ClassInfoDetail.Member>(this, R.layout.leat_item_member_manage, data) {
            @Override
            protected void convert(final ViewHolder holder, final ClassInfoDetail.Member scoreBean, int position) {
                holder.setText(R.id.tv_member_name, scoreBean.name);
                holder.setText(R.id.tv_member_no, scoreBean.code);
                holder.setChecked(R.id.cb_member_manage, scoreBean.isSelected);
                CommonCircleImageView headImage = holder.getView(R.id.civ_head_portrait);
                Glide.with(ClassMemberManageActivity.this)
                        .load(scoreBean.imageUrl)
                        .placeholder(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                        .error(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                        .into(headImage);
                // The checkbox column is shown only in manageMode; the divider is hidden on the
                // last row.
                holder.setVisible(R.id.ll_checkbox, manageMode);
                holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
                // Rounded backgrounds by position: the first row gets the top drawable and the
                // last row the bottom drawable. With a single row, position 0 wins and it gets the
                // top drawable.
                holder.setBackgroundRes(R.id.rl_class_member, position == 0 ? R.drawable.leat_bg_total_classes_top
                        : position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);
                holder.setOnClickListener(R.id.ll_checkbox, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.q.a_2.a(v);
                        // Flips the model's flag, not only the view, so the selection survives
                        // rebinding and getSelectedIds can read it.
                        scoreBean.isSelected = !scoreBean.isSelected;
                        holder.setChecked(R.id.cb_member_manage, scoreBean.isSelected);
                        if (scoreBean.isSelected) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        refreshManageUi();
                    }
                });
            }
        };

        return memberAdapter;
    }

    private void bindHeadViews() {
        memberCountView = headView.findViewById(R.id.tv_member_count);
        // Shows the size of data when the header is built; it is updated again only in
        // onMoveOutSuccess.
        memberCountView.setText(String.format(getString(R.string.leat_member_count), data.size()));
        sortView = headView.findViewById(R.id.tv_member_turn);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                showSortPopup();
            }
        });
    }

    private void confirmRemove() {
        new CommonAlertDialog(this)
                .setBoldContent(getString(R.string.leat_move_out_student_confirm))
                .setConfirmListener(v -> viewModel.moveOutStudents(classId, getSelectedIds()))
                .show();
    }

    private void showSortPopup() {
        if (sortPopup == null) {
            List<String> sorts = new ArrayList<>();
            sorts.add(getString(R.string.leat_turn_by_number));
            sorts.add(getString(R.string.leat_turn_by_name));
            // Positions 0 (by number) and 1 (by name) become sortType directly.
            sortPopup = new TextListPopupWindow<String>(sortView, sorts) {
                @Override
                public String getItemText(List<String> data, int position) {
                    return data.get(position);
                }

                @Override
                public void onItemSelected(String data, int position) {
                    sortType = position;
                    // Lists with zero or one member are left unsorted.
                    if (ClassMemberManageActivity.this.data != null && ClassMemberManageActivity.this.data.size() > 1) {
                        sortMembers();
                    }
                }

                @Override
                public void onVisibilityChanged(boolean isOpenedClassPopupBackground) {

                }
            };
        }

        sortPopup.show(sortType);
    }

    private void sortMembers() {
        Collections.sort(ClassMemberManageActivity.this.data, new Comparator<ClassInfoDetail.Member>() {
            @Override
            public int compare(ClassInfoDetail.Member o1, ClassInfoDetail.Member o2) {
                if (sortType == 0) {
                    // Compares the codes as strings, so the order is lexicographic: "10" comes
                    // before "9".
                    return o1.code.compareTo(o2.code);
                } else if (sortType == 1) {
                    return o1.name.compareTo(o2.name);
                }
                return o1.code.compareTo(o2.code);
            }
        });

        getLoadMoreWrapper().notifyDataSetChanged();
    }

    private void removeSelected() {
        selectedCount = 0;
        // Iterates backwards so that removing an element does not shift rows that have not been
        // checked yet. For example, with selected ids at indexes 1 and 3, index 3 is removed first
        // and index 1 stays valid.
        for (int i = data.size() - 1; i >= 0; i--) {
            ClassInfoDetail.Member member = data.get(i);
            if (selectedIds.contains(member.id)) {
                data.remove(i);
            }
        }
        getLoadMoreWrapper().notifyDataSetChanged();
        selectedIds.clear();
    }

    private void refreshManageUi() {
        setRightOneTitle(getString(manageMode ? R.string.comm_cancel : R.string.leat_manage));
        // Needs manageButton from bindBottomContainer. The button is enabled only while at least
        // one member is selected and is visible only in manageMode.
        manageButton.setEnabled(selectedCount > 0);
        manageButton.setVisibility(manageMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindBottomContainer(FrameLayout bottomContainer, Button button) {
        manageButton = button;
        // The bottom container stays visible, but the button starts hidden and disabled until
        // manageMode and a selection turn it on.
        bottomContainer.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        button.setEnabled(false);
        button.setText(getString(R.string.leat_move_out));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                confirmRemove();
            }
        });
    }
}
