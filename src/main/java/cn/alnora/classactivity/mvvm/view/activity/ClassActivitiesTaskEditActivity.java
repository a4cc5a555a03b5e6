/*
 * Publishes a class activity from a draft handed in by the caller. checkInitBundle reads the draft
 * and teacher from the intent and rejects a draft without a first card. createContentView2 then
 * inflates the layout and passes it to initViews, which fills the fields from that first card. The
 * publish button turns on only when the name field has text and a class selection has come back
 * from SelectAllClassActivity under request code 1001; that result replaces the draft's class
 * list. Publishing writes the edited name into the first card and passes the draft with targetType
 * to the view model.
 */
package cn.alnora.classactivity.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.data.model.task.PublishDraft;
import cn.alnora.classactivity.mvvm.viewmodel.ClassActivityConfirmViewModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.utils.KeyboardUtils;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonSettingItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发布一个课堂活动
 */
public class ClassActivitiesTaskEditActivity extends BaseActivity<ClassActivityConfirmViewModel> implements KeyboardUtils.KeyboardListener {
    private static final String TAG = ClassActivitiesTaskEditActivity.class.getSimpleName();
    private CommonSettingItemView activityTypeItem;
    private CommonSettingItemView activityNameItem;
    private CommonSettingItemView activityClassItem;
    private Button publishButton;
    private ImageView coverImage;
    private TextView listeningTitleView;
    private TextView listeningDescriptionView;
    /**
     * Draft read from extra_data_1. It is sent to the class picker, updated from the picker's
     * result and finally published. checkInitBundle makes sure selectedCard has at least one
     * entry, which every get(0) below relies on.
     */
    private PublishDraft publishParams;
    private RadioButton oneRadio;
    private RadioButton twoRadio;
    /**
     * Count text shown on the class row. It stays null until a class selection returns, and while
     * it is null the publish button cannot be enabled.
     */
    private String selectedClassText = null;
    //发布类型：第一个单选按钮选中时为1，第二个选中时为0
    private int targetType = 1;
    private TeacherHomeItemBean teacherBean;//老师信息

    /**
     * Reads publishParams, so it must run after checkInitBundle has filled it. It is called from
     * createContentView2.
     */
    protected void initViews(View v) {
        activityTypeItem = v.findViewById(R.id.tv_activity_type);
        activityNameItem = v.findViewById(R.id.tv_activity_name);
        activityClassItem = v.findViewById(R.id.tv_activity_class);
        coverImage = v.findViewById(R.id.iv_card_cover);
        listeningTitleView = v.findViewById(R.id.tv_listening_title);
        listeningDescriptionView = v.findViewById(R.id.tv_listening_description);
        publishButton = v.findViewById(R.id.bt_publish);
        oneRadio = v.findViewById(R.id.rd_bt_one);
        twoRadio = v.findViewById(R.id.rd_bt_two);

        // 设置数据
        //通用页面类型：0=跟读，1=视频配音，2=听力理解
        int commPageType = publishParams.commPageType;
        if (commPageType == 0) {
            activityTypeItem.setRightText("跟读");
        } else if (commPageType == 1) {
            activityTypeItem.setRightText("视频配音");
        } else if (commPageType == 2) {
            activityTypeItem.setRightText("听力理解");
        }

        activityNameItem.getRightEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        activityNameItem.getRightEditText().setHint("请输入课堂活动名称");
        // setFilters replaces the whole filter array, so the rules in effect are the three in
        // inputFilters.
        activityNameItem.getRightEditText().setFilters(inputFilters);
        // The default name joins the first card's taskName and name with a hyphen. For example,
        // "Unit 3" and "Dialogue" give "Unit 3-Dialogue".
        activityNameItem.getRightEditText().setText(publishParams.selectedCard.get(0).taskName + "-" + publishParams.selectedCard.get(0).name);
        listeningTitleView.setText(publishParams.selectedCard.get(0).taskName);
        listeningDescriptionView.setText(publishParams.selectedCard.get(0).name);
        // The first button is checked before the listener below is attached, so this does not fire
        // it. targetType is set to 1 to match that default button.
        oneRadio.setChecked(true);
        targetType = 1;
        // Only the second button is listened to. Checking it gives 0, and unchecking it, when the
        // first is picked, gives 1.
        twoRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            com.bytedance.applog.q.a_2.a(buttonView, isChecked);
            if (isChecked) {
                targetType = 0;
            } else {
                targetType = 1;
            }
        });
        // 默认禁用
        publishButton.setEnabled(false);
        // 班级选择事件
        activityClassItem.setOnClickListener(v1 -> {
            activityNameItem.getRightEditText().clearFocus();
            // The picker receives the current draft and teacher under the same keys. Its result is
            // read in onActivityResult as a PublishDraft under extra_data_1.
            Intent mIntent = new Intent(ClassActivitiesTaskEditActivity.this, SelectAllClassActivity.class);
            mIntent.putExtra("extra_data_1", publishParams);
            mIntent.putExtra("extra_data_2", teacherBean);
            startActivityForResult(mIntent, 1001);
        });
        // Loads the cover only when the first card has an image URL. The same drawable serves as
        // both placeholder and error image.
        if (!TextUtils.isEmpty(publishParams.selectedCard.get(0).imgUrl)) {
            ImageLoader.get().load(this, GlideRequestBuilder.builder().load(publishParams.selectedCard.get(0).imgUrl)
                    .transform(new RoundedCornersTransform(5)).placeholder(R.drawable.comm_course_cover).error(R.drawable.comm_course_cover).into(coverImage)
                    .build());
        }
        // 课堂活动名称输入
        activityNameItem.getRightEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled only when the text is non-empty and the class text is non-empty, so
                // clearing the name disables publishing again.
                if (TextUtils.isEmpty(editable)) {
                    publishButton.setEnabled(false);
                } else {
                    if (TextUtils.isEmpty(selectedClassText)) {
                        publishButton.setEnabled(false);
                    } else {
                        publishButton.setEnabled(true);
                    }
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                // Ignores a tap that ClickUtils judges too close to the previous one for this
                // button id.
                if(ClickUtils.isFastClick(R.id.bt_publish)){
                    return;
                }
                // The edited name overwrites the first card's name field in the draft before the
                // draft is sent.
                publishParams.selectedCard.get(0).name = activityNameItem.getRightEditText().getText().toString();
                viewModel.publishActivity(targetType, publishParams);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Only the class list is taken from the returned draft; the rest of this page's draft
            // is kept.
            PublishDraft publishParams1 = (PublishDraft) data.getSerializableExtra("extra_data_1");
            //班级相关
            if (publishParams1 != null && publishParams1.selectedClass != null) {
                // Copies into this draft's own list, creating the list if it is missing, rather
                // than keeping the returned object.
                if (publishParams.selectedClass == null) {
                    publishParams.selectedClass = new ArrayList<>();
                }
                publishParams.selectedClass.clear();
                publishParams.selectedClass.addAll(publishParams1.selectedClass);
                updateClassSelection(publishParams.selectedClass);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to the page that started this one for a result.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with the unregister in onDestroy so the window listener does not outlive
        // the page.
        KeyboardUtils.registerSoftInputChangedListener(getWindow(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected View createContentView2() {
        View v = LayoutInflater.from(this).inflate(R.layout.activities_activity_task_confirm, null);
        initViews(v);
        return v;
    }

    @Override
    public void onSoftInputChanged(int height) {
        // A height of 0 is taken as the keyboard closing, so the name field gives up focus. The
        // null check covers a callback that arrives before initViews has run.
        if (height == 0) {
            if (activityNameItem != null) {
                activityNameItem.getRightEditText().clearFocus();
            }
        }
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        publishParams = (PublishDraft) getIntent().getSerializableExtra("extra_data_1");
        teacherBean = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_2");
        setCenterTitle("发布课堂活动");
        // Returns false when the draft, its card list or its first card is missing. Every later
        // get(0) depends on this check.
        return publishParams != null && publishParams.selectedCard != null && publishParams.selectedCard.size() > 0;
    }

    @Override
    protected ClassActivityConfirmViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassActivityConfirmViewModel.class);
    }

    private void updateClassSelection(List<PublishTargetClassItemBean> classSelection) {
        if (classSelection != null) {
            // The format string receives the number of selected classes; for example, three
            // classes fill its placeholder with 3. When classSelection is null, the previous text
            // is kept.
            selectedClassText = String.format(UiUtils.getStringById(R.string.class_activity_task_select_class_number), classSelection.size());
        }
        activityClassItem.setRightText(selectedClassText);
        // Same rule as afterTextChanged, except the class text is tested for null rather than
        // emptiness.
        if (!TextUtils.isEmpty(activityNameItem.getRightEditText().getText()) && selectedClassText != null) {
            publishButton.setEnabled(true);
        } else {
            publishButton.setEnabled(false);
        }
    }

    /**
     * Field initializer, so the array exists before initViews applies it. Android runs these
     * filters in order on each insertion: returning "" discards the whole inserted text, and
     * returning null keeps it unchanged.
     */
    private InputFilter[] inputFilters = new InputFilter[]{
            //表情符号
            new InputFilter() {
                Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                @Override
                public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                    // Scans the inserted text, and one match anywhere rejects the whole insertion.
                    // For example, a pasted sentence that contains a single such character is
                    // dropped entirely.
                    Matcher matcher = pattern.matcher(charSequence);
                    if (matcher.find()) {
                        return "";
                    } else {
                        return null;
                    }
                }
            },
            //代理字符及其他符号
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                    // Checks only the inserted range from i up to i1. Any UTF-16 unit that is a
                    // surrogate half or of type OTHER_SYMBOL rejects the whole insertion, so every
                    // character outside the Basic Multilingual Plane is blocked.
                    for (int n = i; n < i1; n++) {
                        int type = Character.getType(charSequence.charAt(n));
                        if (type == Character.SURROGATE
                                || type == Character.OTHER_SYMBOL) {
                            return "";
                        }
                    }
                    return null;
                }
            },
            //长度过滤
            new InputFilter.LengthFilter(50),
    };
}
