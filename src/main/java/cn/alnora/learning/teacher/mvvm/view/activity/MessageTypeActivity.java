/*
 * Shows the message categories open to the current user, each with an icon, a name and an unread
 * red dot, and opens the message list for the one tapped. checkInitBundle reads the red-dot flags
 * from the intent, initData turns them into the category list, and initView binds that list to a
 * recycler adapter. Tapping a category clears its dot locally. Once no dot is left, it posts a
 * HomeRedDotEvent.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.msg.HomeRedDotEvent;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.entity.msg.MsgTypeBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.learning.teacher.R;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.List;

@RouterAnno(
        path = "message_type"
)
public class MessageTypeActivity extends BaseActivity<BaseViewModel> {

    /**
     * These codes go to the message list as extra_data_1; that screen compares with
     * TYPE_MY_PUBLISH to switch its publish controls and unread markers.
     */
    public static final int TYPE_SYSTEM = 1;

    public static final int TYPE_STUDY = 2;

    public static final int TYPE_CLASS = 3;

    public static final int TYPE_SCHOOL = 4;

    public static final int TYPE_MY_PUBLISH = 5;

    public static final int TYPE_9 = 9;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;

    public static final int TYPE_8 = 8;

    private static final String TAG = MessageTypeActivity.class.getSimpleName();

    /**
     * Red-dot flags from the intent, assigned in checkInitBundle, which puts a fresh bean in place
     * when the extra is missing, so initData can read its fields.
     */
    MsgRedDotBean redDotBean;
    /**
     * The adapter holds this same list, so flipping needRedDot on an element and notifying its
     * position is enough to update that row.
     */
    List<MsgTypeBean> typeList;
    RecyclerView recyclerView;

    /**
     * Teachers see three categories: system, school and their own published messages, and that
     * last one never shows a dot. Other users see four: system, school, study and class, each dot
     * taken from the matching red-dot flag.
     */
    private void initData() {
        typeList = new ArrayList<>();
        if (UserSession.isTeacher()) {
            typeList.add(new MsgTypeBean(TYPE_SYSTEM, UiUtils.getStringById(R.string.leat_system_message),
                    R.drawable.leat_icon_system_notice, redDotBean.system));
            typeList.add(new MsgTypeBean(TYPE_SCHOOL, UiUtils.getStringById(R.string.leat_school_message),
                    R.drawable.leat_icon_school_notice, redDotBean.school));
            typeList.add(new MsgTypeBean(TYPE_MY_PUBLISH, UiUtils.getStringById(R.string.leat_my_publish_message),
                    R.drawable.leat_icon_my_notice, false));
        } else {
            typeList.add(new MsgTypeBean(TYPE_SYSTEM, UiUtils.getStringById(R.string.leat_system_message),
                    R.drawable.leat_icon_system_notice, redDotBean.system));
            typeList.add(new MsgTypeBean(TYPE_SCHOOL, UiUtils.getStringById(R.string.leat_school_message),
                    R.drawable.leat_icon_school_notice, redDotBean.school));
            typeList.add(new MsgTypeBean(TYPE_STUDY, UiUtils.getStringById(R.string.leat_study_message),
                    R.drawable.leat_icon_task_notice, redDotBean.assignment));
            typeList.add(new MsgTypeBean(TYPE_CLASS, UiUtils.getStringById(R.string.leat_class_message),
                    R.drawable.leat_icon_class_notice, redDotBean.classX));
        }

    }

    @Override
    protected View createContentView2() {
        // initData must run before initView, because the adapter is built around typeList.
        recyclerView = new RecyclerView(this);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        initData();
        initView();
        return recyclerView;
    }

    private void initView() {
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_white));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<MsgTypeBean> adapter = new CommonAdapter<MsgTypeBean>(this, R.layout.leat_item_msg_type, typeList) {
            @Override
            protected void convert(ViewHolder holder, MsgTypeBean data, int position) {
                holder.setImageResource(R.id.iv_msg_type, data.imgResId)
                        .setText(R.id.tv_msg_type, data.name)
                        .setVisible(R.id.v_red_dot, data.needRedDot);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                MsgTypeBean msgTypeBean = typeList.get(position);
                // Only a category that still had a dot changes anything. For example, with dots on
                // system and school, tapping system clears it, but school still has one, so no
                // event is posted; tapping school next posts it.
                if (msgTypeBean.needRedDot) {
                    msgTypeBean.needRedDot = false;
                    adapter.notifyItemChanged(position);
                    // Clear the home red dot once no message type has unread items left
                    boolean finalDot = true;
                    for (MsgTypeBean item : typeList) {
                        if (item.needRedDot) {
                            finalDot = false;
                        }
                    }
                    if (finalDot) {
                        EventBus2.getInstance().post(new HomeRedDotEvent());
                    }
                }
                // Navigation happens whether or not a dot was cleared; the message list reads the
                // type and name as extra_data_1 and extra_data_2.
                Router.with(MessageTypeActivity.this)
                        .host("leat")
                        .path("message_list")
                        .putInt("extra_data_1", msgTypeBean.type)
                        .putString("extra_data_2", msgTypeBean.name)
                        .forward();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_notice));
        Intent intent = getIntent();
        redDotBean = (MsgRedDotBean) intent.getSerializableExtra("extra_data_1");
        if (redDotBean == null) {
            redDotBean = new MsgRedDotBean();
        }
        return super.checkInitBundle(bundle);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Returns null, since this screen builds its content from the intent extra alone.
        return null;
    }
}
