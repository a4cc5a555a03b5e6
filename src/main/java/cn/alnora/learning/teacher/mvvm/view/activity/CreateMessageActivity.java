/*
 * Lets a teacher write a message with a title and a body and send it to chosen classes. Both text
 * fields and the class picker result feed canPublish, which gates the publish button. The body
 * also updates a live character count that turns red above 1000. Publishing passes the title, the
 * body and the selected class ids to the view model, either from the button or from the dialog
 * shown when leaving with a publishable draft.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.CreateMessageViewModel;

import com.bytedance.applog.q.a_2;

import java.util.ArrayList;

public class CreateMessageActivity extends BaseActivity<CreateMessageViewModel> implements View.OnClickListener {
    private static final String TAG = CreateMessageActivity.class.getSimpleName();
    private Button publishButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private CommonSettingItemView chooseTargetItem;
    private TextView limitCountText;
    private TextView inputCountText; // 输入字数
    /**
     * Rebuilt from targetClasses after each picker result. canPublish checks this list and
     * publishMessage receives it.
     */
    private ArrayList<String> selectedClassIds = new ArrayList<>(); // 班级id
    /**
     * Passed back to the picker on the next launch with its selection flags included. It is null
     * until the first result.
     */
    private ArrayList<PublishTargetClassItemBean> targetClasses; // 已选班级

    @Override
    protected CreateMessageViewModel createViewModel() {
        return new ViewModelProvider(this).get(CreateMessageViewModel.class);
    }

    @Override
    protected View createContentView2() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_create_message, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        publishButton = rootView.findViewById(R.id.bt_publish);
        titleEdit = rootView.findViewById(R.id.et_title);
        contentEdit = rootView.findViewById(R.id.et_content);
        chooseTargetItem = rootView.findViewById(R.id.csiv_choose_target);
        limitCountText = rootView.findViewById(R.id.tv_limit_count);
        inputCountText = rootView.findViewById(R.id.tv_input_count);
        chooseTargetItem.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A title edit only rechecks the publish state, since the title has no character
                // counter.
                publishButton.setEnabled(canPublish());
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the untrimmed body, so spaces count toward the limit: at 1001
                // characters the count turns red and publishing is disabled.
                int count = s.length();
                inputCountText.setText(String.valueOf(count));
                inputCountText.setTextColor(count > 1000 ? getResources().getColor(R.color.base_text_h3_red) :
                        getResources().getColor(R.color.base_text_h3_black));
                publishButton.setEnabled(canPublish());
            }
        });
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_message_publish));
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Any request code is accepted. When the list is null or empty, the previous ids,
                // row text and button state stay as they were.
                targetClasses = (ArrayList<PublishTargetClassItemBean>) data.getSerializableExtra("target_list");
                if (targetClasses != null && targetClasses.size() > 0) {
                    updateSelectedClassIds();
                    chooseTargetItem.setRightText(String.format(getString(R.string.leat_have_selected_class), selectedClassIds.size()));
                    publishButton.setEnabled(canPublish());
                }
            }
        }
    }

    private void updateSelectedClassIds() {
        // The list is cleared first so that picking again does not add ids twice. Only entries
        // with isSelected set contribute their id.
        selectedClassIds.clear();
        for (int i = 0; i < targetClasses.size(); i++) {
            if (targetClasses.get(i).isSelected) {
                selectedClassIds.add(targetClasses.get(i).id);
            }
        }
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        int id = v.getId();
        if (id == R.id.csiv_choose_target) {
            Intent i = new Intent(this, ChooseTargetClassesActivity.class);
            i.putExtra("target_list", targetClasses);
            i.putExtra("target_type", 1);
            startActivityForResult(i, 0);
        } else if (id == R.id.bt_publish) {
            viewModel.publishMessage(titleEdit.getText().toString(), contentEdit.getText().toString(), selectedClassIds);
        }
    }

    private boolean canPublish() {
        // All three conditions must hold: at least one class id, a title that is not blank after
        // trimming, and a body that is not blank after trimming and has at most 1000 characters
        // untrimmed. Example: one class, title "a" and a body of 1000 spaces plus one letter fails
        // on length.
        if (selectedClassIds == null || selectedClassIds.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            return false;
        }

        return !TextUtils.isEmpty(contentEdit.getText().toString().trim()) && contentEdit.getText().toString().length() <= 1000;
    }

    @Override
    public void onBackPressed() {
        // With nothing publishable, the screen closes through the normal back handling. Otherwise
        // a dialog offers to publish or to leave without publishing.
        if (!canPublish()) {
            super.onBackPressed();
            return;
        }
        // CreateMessageActivity.super.onBackPressed runs the base back handling and skips this
        // override, so the dialog does not reappear. The positive choice only calls publishMessage
        // here.
        new CommonAlertDialog(this)
                .setMessage(getString(R.string.leat_message_publish_back_confirm))
                .showNegativeButton()
                .setPositiveText(getString(R.string.leat_message_publish_and_exit))
                .setPositiveListener(v -> viewModel.publishMessage(titleEdit.getText().toString(), contentEdit.getText().toString(), selectedClassIds))
                .setNegativeText(getString(R.string.leat_message_not_publish))
                .setNegativeListener(v -> CreateMessageActivity.super.onBackPressed())
                .show();
    }
}
