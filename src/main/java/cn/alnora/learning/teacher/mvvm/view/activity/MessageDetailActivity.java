/*
 * Shows one message's title, sender, publish date, body and an optional attachment row, loaded by
 * the view model from an id. checkInitBundle reads the id and read state from intent extras, and
 * loadData hands them to the view model. createSuccessView inflates the layout, and bindViews
 * fills it from data. Tapping the attachment name routes to the app's main screen.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.entity.msg.MsgBean;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.MessageDetailViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

@RouterAnno(
        path = "message_detail"
)
public class MessageDetailActivity extends BaseLoadActivity<MsgBean, MessageDetailViewModel> {

    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    private TextView titleView, fromView, timeView, contentView, tutorialNameView;
    private RelativeLayout tutorialLayout;

    /**
     * Set from extra_data_1, 0 when absent; the message list puts the message id, parsed to int,
     * here.
     */
    int messageId;
    /**
     * Set from extra_data_2, false when absent; the message list sends the message's status as it
     * was before that list marks it read.
     */
    boolean isRead;
    /**
     * Compared with data.taskMessage.type in bindViews; it stays fixed at 1 within this class.
     */
    private int expectedTaskType = 1;

    @Override
    protected View createSuccessView() {
        // Inflated with no parent, so layout params on the root of the layout file are not
        // resolved against a container here.
        View view = LayoutInflater.from(this).inflate(R.layout.leat_activity_message_detail, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_detail_title);
        fromView = (TextView) view.findViewById(R.id.tv_detail_from);
        timeView = (TextView) view.findViewById(R.id.tv_detail_time);
        contentView = (TextView) view.findViewById(R.id.tv_detail_content);
        tutorialNameView = (TextView) view.findViewById(R.id.tv_tutorial_name);
        tutorialLayout = (RelativeLayout) view.findViewById(R.id.rl_tutorial);

        // The tutorial row is only shown for task messages of the expected type
        tutorialLayout.setVisibility(data.taskMessage != null
                && data.taskMessage.type == expectedTaskType ?
                View.VISIBLE : View.GONE);

        titleView.setText(data.title);
        // The sender and date lines are built by prefixing localized labels, and the date keeps
        // only year, month and day.
        fromView.setText(getString(R.string.leat_message_from) + data.publisher);
        timeView.setText(getString(R.string.leat_message_publish_time) +
                DateUtils.formatDate(data.publishTime, "yyyy-MM-dd"));
        contentView.setText(data.content);
        // With no attachment name the text is cleared. Otherwise the whole name, from 0 to its
        // length, is underlined so it reads as a link.
        if (TextUtils.isEmpty(data.accessoryName)) {
            tutorialNameView.setText("");
        } else {
            SpannableString spannableString = new SpannableString(data.accessoryName);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tutorialNameView.setText(spannableString);
        }
        // The listener is set even when the name is empty, and it routes to host app, path main
        // whatever the message is.
        tutorialNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                Router.with(MessageDetailActivity.this)
                        .host("app")
                        .path("main")
                        .forward();

            }
        });
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_message_detail));
        Intent intent = getIntent();
        messageId = intent.getIntExtra("extra_data_1", 0);
        isRead = intent.getBooleanExtra("extra_data_2", false);
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void loadData(int mode) {
        // The load is started from here, and mode is passed through as the view model's third
        // argument.
        viewModel.loadDetail(messageId, isRead, mode);
    }

    @Override
    protected MessageDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(MessageDetailViewModel.class);
    }
}
