/*
 * Loads a class's teachers through ClassMemberManageViewModel and shows them as a read-only card
 * list. checkInitBundle reads the class id and stops loading when it is empty; loadData passes
 * each mode with that id. The adapter shows name, phone and avatar and hides the selection
 * checkbox. Each row's background and divider depend on its position, so the rows together look
 * like one rounded card.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.weight.CommonCircleImageView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassMemberManageViewModel;

import com.bumptech.glide.Glide;
import com.xiaojinzi.component.anno.RouterAnno;

import java.util.List;

/**
 * 班级的老师列表（route leat/class_teacher_list，extra_data_1 为班级id）。
 */
@RouterAnno(
        path = "class_teacher_list"
)
public class ClassTeacherListActivity extends BaseRecyclerLoadActivity<List<ClassInfoDetail.Member>, ClassMemberManageViewModel> {

    private String classId;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.leat_class_teacher);
        // An empty or missing id makes the method return false, so nothing is loaded.
        classId = getIntent().getStringExtra("extra_data_1");
        return !TextUtils.isEmpty(classId);
    }

    @Override
    protected ClassMemberManageViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassMemberManageViewModel.class);
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadTeachers(mode, classId);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // Adds 15dp of vertical padding without clipping, so rows scroll through the padded area
        // instead of being cut off at it.
        getRecyclerView().setPadding(0, UiUtils.dpToPx(15), 0, UiUtils.dpToPx(15));
        getRecyclerView().setClipToPadding(false);
        return new CommonAdapter<ClassInfoDetail.Member>(this, R.layout.leat_item_member_manage, data) {
            @Override
            protected void convert(ViewHolder holder, ClassInfoDetail.Member member, int position) {
                holder.setText(R.id.tv_member_name, member.name);
                holder.setText(R.id.tv_member_no, member.phone);
                // The shared row layout has a checkbox; this list never selects, so it is hidden.
                holder.setVisible(R.id.ll_checkbox, false);
                // The default head image is used both while the avatar loads and when it fails.
                CommonCircleImageView headImage = holder.getView(R.id.civ_head_portrait);
                Glide.with(ClassTeacherListActivity.this)
                        .load(member.imageUrl)
                        .placeholder(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                        .error(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                        .into(headImage);
                // The divider is hidden under the last row so the card's bottom edge has no line.
                holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
                // One teacher gets a fully rounded card; otherwise the first row is rounded on
                // top, the last on the bottom, and the rest are plain white.
                holder.setBackgroundRes(R.id.rl_class_member, mDatas.size() == 1 ? R.drawable.comm_shape_white_corner_11
                        : position == 0 ? R.drawable.leat_bg_total_classes_top
                        : position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);
            }
        };
    }
}
