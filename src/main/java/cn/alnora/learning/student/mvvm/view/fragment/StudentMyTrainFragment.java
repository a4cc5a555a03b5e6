/*
 * Shows the student's self-study training cards as a paged, pull-to-refresh list backed by
 * StudentMyTrainViewModel. The paging cursor sends each page request to onLoadPage, which asks the
 * view model for the matching one-based page. The base class then calls showResult or
 * onRequestFailed, and each reports the outcome to pagingHelper. Tapping a card checks the user's
 * training permission against the card's tags, fills the card's single book node with the card's
 * image, tags and description where missing, and routes to the card detail screen.
 */
package cn.alnora.learning.student.mvvm.view.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.paging.cache.PageCursor;
import cn.alnora.basicres.paging.cache.SequentialPageCursor;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.study.adapter.TrainCardItem;
import cn.alnora.learning.student.entity.GetMyselfLearningExciseResult;
import cn.alnora.learning.student.mvvm.view.adapter.StudentCommonAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.StudentMyTrainViewModel;

import com.xiaojinzi.component.impl.Router;

import java.util.List;

public class StudentMyTrainFragment extends BaseAutoRecyclerLoadFragment<List<GetMyselfLearningExciseResult.ExciseCardBean>, StudentMyTrainViewModel> {

    @Override
    protected StudentMyTrainViewModel createViewModel() {
        // ViewModelProvider(this) stores the view model with this fragment, so a configuration
        // change gets the same instance back.
        return new ViewModelProvider(this).get(StudentMyTrainViewModel.class);
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public PageCursor setupAdapter() {
        return new SequentialPageCursor() {
            @Override
            public void onLoad(long pageIndex, int pageSize, int mode) {
                onLoadPage(pageIndex, pageSize, mode);
            }
        };
    }

    @Override
    protected void initContentView(View view) {
        super.initContentView(view);
        setBarsEnabled(false, false);
    }

    @Override
    protected void onLoadPage(long pageIndex, int pageSize, int mode) {
        // The cursor counts pages from zero and the request counts from one, so pageIndex 0 asks
        // for page 1 and pageIndex 2 asks for page 3.
        viewModel.loadExercises((int) pageIndex + 1, pageSize, mode);
    }

    @Override
    public void showResult(List<GetMyselfLearningExciseResult.ExciseCardBean> result, List allData, int mode) {
        super.showResult(result, allData, mode);
        // Runs after the base class has handled the page; onRequestFailed sets the same flag to
        // false.
        pagingHelper.setLoadSucceeded(true);
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        // Replaces the base empty view with the student empty layout, with its tip set to the
        // no-self-study text.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.comm_layout_empty_student, null);
        TextView textTip = emptyView.findViewById(R.id.tv_tip);
        textTip.setText(getString(R.string.comm_no_self_study));
        return emptyView;
    }

    @Override
    public void onRequestFailed(String message, int errCode, int mode) {
        super.onRequestFailed(message, errCode, mode);
        pagingHelper.setLoadSucceeded(false);
    }

    @Override
    protected MultiItemTypeAdapter
    createAdapter(RecyclerView recyclerView) {
        // Adds 15 dp of padding on every side; with clipping off, cards scroll through the padding
        // instead of being cut at its edge.
        int recyclerPadding = UiUtils.dpToPx(15);
        getRecyclerView().setPadding(recyclerPadding, recyclerPadding, recyclerPadding, recyclerPadding);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(View.OVER_SCROLL_NEVER);

        // The adapter gets the base class's data list itself, which the click handler below
        // indexes by position.
        StudentCommonAdapter adapter = new StudentCommonAdapter(getContext(), data);
        adapter.addItemDelegate(new TrainCardItem());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A card whose task list parsed to no book units cannot be opened and shows the
                // parse-error toast instead.
                if (data.get(position).bookUnits != null && data.get(position).bookUnits.size() > 0) {
                    GetMyselfLearningExciseResult.ExciseCardBean card = data.get(position);
                    // Type 0 blocks every card, types 1 and 2 need a matching tag, and any other
                    // value opens the card unchecked.
                    if (UserTagPermission.permissionType == 0) {
                        showToast(getString(R.string.comm_self_study_no_training_permission));
                        return;
                    } else if (UserTagPermission.permissionType == 1 || UserTagPermission.permissionType == 2) {
                        // The card is only opened when one of its tags matches the user's tag for the permission type
                        if (card.tagList != null) {
                            // Walks the tags from last to first and stops at the first match;
                            // reaching index 0 without one blocks the card. For example, with type
                            // 1 and tags [5, 9], a listening root of 9 matches at index 1 and the
                            // card opens, while a root of 7 matches neither tag and the toast
                            // shows. A null or empty tag list skips the check, so the card opens.
                            for (int i = card.tagList.size() - 1; i >= 0; i--) {
                                Integer tag = card.tagList.get(i);
                                if (UserTagPermission.permissionType == 1 && CourseCoverManager.getInstance().getListeningRootTagId() == tag) {
                                    break;
                                } else if (UserTagPermission.permissionType == 2 && CourseCoverManager.getInstance().getSpeakingRootTagId() == tag) {
                                    break;
                                }
                                if (i == 0) {
                                    showToast(getString(R.string.comm_self_study_no_training_permission));
                                    return;
                                }
                            }
                        }
                    }
                    BookUnit unit = card.bookUnits.get(0);
                    // Only a unit with exactly one node is filled in; this writes into the card's
                    // own objects, so the values stay for later taps.
                    if (unit != null && unit.nodes != null && unit.nodes.size() == 1) {
                        BookSection.Node node = unit.nodes.get(0);
                        node.image = card.imgUrl;
                        if (node.tagList == null || node.tagList.size() == 0) {
                            node.tagList = card.tagList;
                        }
                        if (TextUtils.isEmpty(node.desc)) {
                            node.desc = card.description;
                        }
                    }
                    // Routes to the card detail screen, passing the packed unit with the card id,
                    // a fixed label and the card title as extras.
                    Router.with(getActivity()).host("cor")
                            .path("card_detail")
                            .putSerializable("extra_data_1", new BookUnitPackBean(unit, -1, null, card.id, "", 6))
                            .putString("extra_data_2", "我的自学")
                            .putString("extra_data_3", card.title).forward();
                } else {
                    showToast(getString(R.string.comm_network_parse_data_error));
                }
            }
        });
        return adapter;
    }
}
