/*
 * Shows a paged, refreshable list of messages of one type, with an unread marker per row. For the
 * user's own published messages it adds a publish button, and for teachers a create link in the
 * empty view. The type and its display name arrive as intent extras. The page cursor forwards load
 * requests to onLoadPage, which asks the view model for a page, and showResult or onRequestFailed
 * then commits the page to the paging helper as succeeded or not. An UpdateMessageListEvent on the
 * event bus triggers a refresh.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.paging.cache.PageCursor;
import cn.alnora.basicres.paging.cache.SequentialPageCursor;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.msg.MsgBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.event.UpdateMessageListEvent;
import cn.alnora.learning.teacher.mvvm.viewmodel.MessageListViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterAnno(
        path = "message_list"
)
public class MessageListActivity extends BaseAutoRecyclerLoadActivity<List<MsgBean>, MessageListViewModel> {

    private static final String TAG = MessageListActivity.class.getSimpleName();

    /**
     * Type code from extra_data_1, 0 when absent. It is sent with every page request and compared
     * with TYPE_MY_PUBLISH to switch the unread marker, the empty view's create link and the
     * bottom button.
     */
    private int messageType;
    /**
     * Display name from extra_data_2, used only as the screen title.
     */
    private String messageTypeName;

    @Override
    public PageCursor setupAdapter() {
        // Forwards each load request from the sequential cursor to onLoadPage, passing its three
        // values in the order received.
        return new SequentialPageCursor() {
            @Override
            public void onLoad(long startPosition, int page, int size) {
                MessageListActivity.this.onLoadPage(startPosition, page, size);
            }
        };
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        Intent intent = getIntent();
        messageType = intent.getIntExtra("extra_data_1", 0);
        messageTypeName = intent.getStringExtra("extra_data_2");
        setCenterTitle(messageTypeName);
        return super.checkInitBundle(bundle);
    }

    @Override
    public boolean isEventBusEnabled() {
        // Opts this screen into event bus delivery, which the Subscribe method below relies on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMessageList(UpdateMessageListEvent event) {
        // Runs on the main thread because it drives the loading pager directly; the whole list is
        // reloaded rather than one row being patched.
        loadingPager.refresh();
    }

    @Override
    protected MessageListViewModel createViewModel() {
        return new ViewModelProvider(this).get(MessageListViewModel.class);
    }

    @Override
    protected void onLoadPage(long start, int loadSize, int flag) {
        // The view model gets start plus one, so a start position of 0 is sent as 1 and 20 as 21,
        // after the long is narrowed to int.
        viewModel.loadMessages(messageType, (int) start + 1, loadSize, flag);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        int bottomHeight = UiUtils.dpToPx(15);
        getRecyclerView().setPadding(0, 0, 0, bottomHeight);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(2);
        return new CommonAdapter<MsgBean>(this, R.layout.leat_item_message_list, data) {
            @Override
            protected void convert(ViewHolder holder, MsgBean msg, final int position) {
                // The unread marker shows only while status is false and the list type is not
                // TYPE_MY_PUBLISH. For example, an unread message in the system list shows it, but
                // one in the my-publish list does not.
                holder.setText(R.id.tv_message_title, msg.title)
                        .setText(R.id.tv_message_content, msg.content)
                        .setVisible(R.id.iv_read_state, !msg.status && messageType != MessageTypeActivity.TYPE_MY_PUBLISH)
                        .setText(R.id.tv_message_time, DateUtils.formatDate(msg.publishTime, "yyyy-MM-dd HH:mm:ss"))
                        .setOnClickListener(R.id.tv_check_detail, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.bytedance.applog.q.a_2.a(v);
                                // The detail screen receives the status before it is changed
                                // below, so a message opened for the first time is sent as unread.
                                Router.with(MessageListActivity.this)
                                        .host("leat")
                                        .path("message_detail")
                                        .putInt("extra_data_1", Integer.parseInt(msg.id))
                                        .putBoolean("extra_data_2", msg.status)
                                        .forward();
                                // Marking the bean read locally and rebinding its row hides the
                                // unread marker at once, without waiting for a reload.
                                msg.status = true;
                                getRecyclerView().getAdapter().notifyItemChanged(position);
                            }
                        });
            }
        };
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup rootView) {
        View emptyView;
        // Teachers get a layout whose create-message link is visible only for the my-publish type.
        // Other users get a plain tip filled from leat_no_message.
        if (UserSession.isTeacher()) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.leat_activity_empty_message, getContentContainer(), false);
            emptyView.findViewById(R.id.ll_create_message).setVisibility(messageType == MessageTypeActivity.TYPE_MY_PUBLISH ? View.VISIBLE : View.GONE);
            emptyView.findViewById(R.id.tv_create_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.bytedance.applog.q.a_2.a(v);
                    DensityUtils.startActivity(MessageListActivity.this, CreateMessageActivity.class);
                }
            });
        } else {
            emptyView = LayoutInflater.from(this).inflate(R.layout.comm_layout_empty_student, getContentContainer(), false);
            TextView tv = (TextView) emptyView.findViewById(R.id.tv_tip);
            tv.setText(UiUtils.getStringById(R.string.leat_no_message));
        }
        return emptyView;
    }

    @Override
    protected void bindBottomContainer(FrameLayout bottomContainer, Button bottomButton) {
        // The bottom bar with the publish-notice button is visible only in the my-publish list;
        // both it and the empty view's link open CreateMessageActivity.
        bottomContainer.setVisibility(messageType == MessageTypeActivity.TYPE_MY_PUBLISH ? View.VISIBLE : View.GONE);
        bottomButton.setText(R.string.leat_publish_notice);
        bottomButton.setOnClickListener(v -> {
            DensityUtils.startActivity(this, CreateMessageActivity.class);
        });
    }

    @Override
    public void showResult(List<MsgBean> data, List originalData, int emptyFlag) {
        super.showResult(data, originalData, emptyFlag);
        // Committing true after a shown result and false after a failure tells the paging helper
        // whether the page just requested succeeded.
        pagingHelper.commitCurrent(true);
    }

    @Override
    public void onRequestFailed(String code, int emptyFlag, int errorFlag) {
        super.onRequestFailed(code, emptyFlag, errorFlag);
        pagingHelper.commitCurrent(false);
    }
}
