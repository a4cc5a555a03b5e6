/*
 * A reusable settings row that inflates a fixed layout into itself. The constructor reads styled
 * attributes into fields, then initViews looks up the child views and applies those fields to
 * them. The row holds a title with an optional description, top and bottom divider lines, left
 * icons, and on the right an arrow icon, a text label, an edit box, a round image and a switch.
 * Public setters change those children directly afterwards, and edit-box changes reach the
 * registered EditTextChangeListener as trimmed text.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

/**
 * 通用的设置项控件
 */

public class CommonSettingItemView extends RelativeLayout {
    private View topLine;
    private View bottomLine;
    private TextView descriptionView;
    private TextView itemNameView;
    private LinearLayout leftTitleContainer;
    private LinearLayout leftIconContainer;
    private ImageView leftIcon;
    private ImageView leftMiniIcon;
    private EditText rightEditText;
    /**
     * Right-hand label, shown by a non-empty rightHint and by every right-text setter.
     */
    private TextView msgCountView;
    private ImageView rightIcon;
    private TextView badgeView;
    private CommonCircleImageView rightImage;
    private CommonSwitchButtonNew switchButton;

    /**
     * Kept for inflating the layout and for loading drawables in setItemTextDrawableRight.
     */
    private Context context;

    private String title;
    private int titleSize;
    private boolean titleBold;
    private boolean showTopLine;
    private boolean showBottomLine;
    private int leftIconRes;
    private int leftMiniIconRes;
    private boolean showRightImage;
    private boolean rightInputEnabled;
    private int rightInputColor;
    private String rightHint;
    private boolean showSwitchButton;
    /**
     * Receives trimmed edit-box text after each change. While null, changes are not reported.
     */
    private EditTextChangeListener listener;  //编辑框变化文本

    public CommonSettingItemView(Context context) {
        this(context, null);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItem, defStyleAttr, 0);
        title = a.getString(R.styleable.CommonSettingItem_comm_title);
        showTopLine = a.getBoolean(R.styleable.CommonSettingItem_comm_is_show_top, true);
        showBottomLine = a.getBoolean(R.styleable.CommonSettingItem_comm_is_show_bottom, false);
        showRightImage = a.getBoolean(R.styleable.CommonSettingItem_comm_is_show_right_img, true);
        // -1 marks a missing resource. initViews tests for it to hide the left icon container or
        // leave the mini icon as the layout sets it.
        leftIconRes = a.getResourceId(R.styleable.CommonSettingItem_comm_src, -1);
        leftMiniIconRes = a.getResourceId(R.styleable.CommonSettingItem_comm_left_mini_src, -1);
        // Read in pixels and applied with COMPLEX_UNIT_PX. -1 keeps the layout's text size.
        titleSize = a.getDimensionPixelSize(R.styleable.CommonSettingItem_comm_title_size, -1);
        titleBold = a.getBoolean(R.styleable.CommonSettingItem_comm_is_bold, false);
        rightInputEnabled = a.getBoolean(R.styleable.CommonSettingItem_comm_is_right_input, false);
        // Read as a colour resource id, not a colour value, so initViews resolves it through
        // getColor.
        rightInputColor = a.getResourceId(R.styleable.CommonSettingItem_comm_is_right_input_color, -1);
        rightHint = a.getString(R.styleable.CommonSettingItem_comm_is_right_hint);
        showSwitchButton = a.getBoolean(R.styleable.CommonSettingItem_comm_is_show_switch_button, false);
        this.context = context;
        // Every needed value is already copied into fields, so the array can be recycled before
        // initViews uses them.
        a.recycle();
        initViews();
    }

    public void setToggleListner(CommonSwitchButtonNew.SwitchToggleListener toggleListner) {
        // 空实现
    }

    private void initViews() {
        // With this view as root, inflate attaches the layout's views to the row and returns the
        // row itself, so every lookup below searches this row.
        View rootView = inflate(context, R.layout.comm_item_common_setting, this);
        leftTitleContainer = rootView.findViewById(R.id.ll_left_title_container);
        itemNameView = rootView.findViewById(R.id.tv_left_name);
        descriptionView = rootView.findViewById(R.id.tv_left_name_drc);
        topLine = rootView.findViewById(R.id.view_line_top);
        bottomLine = rootView.findViewById(R.id.view_line_bottom);
        leftIconContainer = rootView.findViewById(R.id.ll_left_icon);
        leftIcon = rootView.findViewById(R.id.iv_left_icon);
        leftMiniIcon = rootView.findViewById(R.id.iv_left_mini);
        rightIcon = rootView.findViewById(R.id.iv_right);
        rightEditText=rootView.findViewById(R.id.et_right);
        rightImage=rootView.findViewById(R.id.civ_right_image);
        msgCountView = rootView.findViewById(R.id.tv_msg_count);
        badgeView = rootView.findViewById(R.id.tv_msg_badge);

        switchButton = rootView.findViewById(R.id.switchButton);

        rightEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText also triggers the watcher, so setRightEditText and
                // setRightEditTextStyled report their text to the listener as well.
                if (listener != null){
                    listener.onTextEdited(s.toString().trim());
                }
            }
        });

        if (!TextUtils.isEmpty(title)) {
            itemNameView.setText(title);
        }
        if (titleSize != -1) {
            itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        if (titleBold) {
            itemNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (showTopLine) {
            topLine.setVisibility(VISIBLE);
        } else {
            // A hidden line uses INVISIBLE here and keeps its space, while setTopLineVisible and
            // setBottomLineVisible hide with GONE.
            topLine.setVisibility(INVISIBLE);
        }

        if (showBottomLine) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(INVISIBLE);
        }

        if (leftIconRes != -1) {
            leftIcon.setImageResource(leftIconRes);
            leftIconContainer.setVisibility(VISIBLE);
        } else {
            leftIcon.setVisibility(INVISIBLE);
            // Without a left icon the whole container is removed from layout, so the title moves
            // left.
            leftIconContainer.setVisibility(GONE);
        }

        if (leftMiniIconRes != -1) {
            leftMiniIcon.setImageResource(leftMiniIconRes);
        }

        if (showRightImage) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.GONE);
        }

        if (rightInputEnabled){
            rightEditText.setVisibility(VISIBLE);
        }else {
            rightEditText.setVisibility(GONE);
        }

        if (rightInputColor != -1){
            rightEditText.setTextColor(getResources().getColor(rightInputColor));
        }

        // A non-empty hint shows the label from the start. Otherwise the label keeps the layout's
        // own visibility.
        if (!TextUtils.isEmpty(rightHint)){
            msgCountView.setText(rightHint);
            msgCountView.setVisibility(VISIBLE);
        }

        if (showSwitchButton){
            switchButton.setVisibility(VISIBLE);
        }else {
            switchButton.setVisibility(GONE);
        }

    }

    /**
     * 中间区域下方添加描述部分
     */
    public void setDescription(String des) {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(des);
    }

    /**
     * 中间区域下方添加描述部分，实现带padding调整
     */
    public void setDescriptionWithPadding(String des,int l, int t, int r, int b) {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(des);
        // Padding goes on the title container, not on the description, so the title and
        // description move together.
        leftTitleContainer.setPadding(l,t,r,b);
    }

    /**
     * 设置左侧图标
     */
    public void setLeftImage(int res) {
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setImageResource(res);
    }

    /**
     * 设置右侧显示数字
     */
    public void setRightText(String right) {
        // Passes 0 for colour and size, so only the text changes, and an empty string falls back
        // to rightHint.
        setRightTextDefault(right,0);
    }

    /**
     * title右边的图标
     * @param resId 图标资源
     */
    public void setItemTextDrawableRight(int resId){
        Drawable drawable = context.getDrawable(resId);
        // Bounds must be set by hand because setCompoundDrawables draws with the bounds it is
        // given. Here that is the drawable's minimum size. The padding of 3 is in pixels.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        itemNameView.setCompoundDrawables(null,null,drawable,null);
        itemNameView.setCompoundDrawablePadding(3);
    }

    /**
     * 设置右侧显示的编辑框内容
     */
    public void setRightEditText(String right) {
        // Shows the edit box with only its text replaced and a transparent background. Colour and
        // size are left as they are.
        setRightEditTextDefault(right,0);
    }

    public EditText getRightEditText(){
        return rightEditText;
    }

    public boolean isSwitchChecked(){
        // Guarded because the layout lookup may return null. An absent switch reads as unchecked.
        if (switchButton != null){
            return switchButton.isChecked();
        }
        return false;
    }

    public void setChecked(boolean checked){
        if (switchButton != null){
            switchButton.setChecked(checked);
        }
    }

    public void setItemName(String name) {
        itemNameView.setText(name);
    }

    public void setShowRightImage(boolean showRightImage) {
        // The stored flag decides the label's right margin in setRightTextAndMargin.
        this.showRightImage = showRightImage;
        if (showRightImage) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }

    public void setArrowVisible(boolean visible) {
        setShowRightImage(visible);
    }

    /**
     * 设置右侧图标是否可见
     */
    public void setRightIconVisible(boolean isVisible) {
        // INVISIBLE keeps the arrow's space, unlike setShowRightImage. This also leaves
        // showRightImage unchanged.
        if(isVisible) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.INVISIBLE);
        }
    }


    public void setTopLineVisible(boolean isVisible) {
        if (topLine == null) {
            return;
        }
        showTopLine = isVisible;
        // Hides with GONE, so the line's space is removed, unlike the INVISIBLE used in initViews.
        topLine.setVisibility(showTopLine ? VISIBLE : View.GONE);
    }

    public void setBottomLineVisible(boolean isVisible) {
        if (bottomLine == null) {
            return;
        }
        showBottomLine = isVisible;
        bottomLine.setVisibility(showBottomLine ? VISIBLE : View.GONE);
    }

    public interface EditTextChangeListener{
        void onTextEdited(String content);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        if (switchButton != null){
            switchButton.setOnCheckedChangeListener(listener);
        }
    }

    public void setOnEditTextChangListener(EditTextChangeListener listener){
        this.listener = listener;
    }

    public void setRightTextAndMargin(String text, boolean marginRight){
        if (!TextUtils.isEmpty(text)){
            msgCountView.setVisibility(VISIBLE);
            msgCountView.setText(text);
            // The label's layout params are cast to LinearLayout params, so its parent in the
            // inflated layout must be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msgCountView.getLayoutParams();
            // With the arrow shown the label keeps a 15 dp right margin, converted to pixels.
            // Without it the margin is 0.
            if (!showRightImage){
                lp.rightMargin = 0;
            }else {
                lp.rightMargin = UiUtils.dpToPx(15);
            }
            msgCountView.setLayoutParams(lp);
        }else {
            // Empty text hides the label but keeps its space.
            msgCountView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 获取输入框内容
     */
    public String getRightInput (){
        String content = rightEditText.getText().toString().trim();
        return content;
    }

    /**
     * 设置编辑框文案、设置编辑框文案颜色、字号
     * @param color 颜色值用getColor验证
     * @param size 字号
     */
    public void setRightEditTextStyled(String str, @ColorRes int color, int size) {
        rightEditText.setVisibility(View.VISIBLE);//设置可见
        rightEditText.setText(str);
        // Values of 0 or less skip the change, which lets the default variants keep the current
        // styling. The size goes to setTextSize(float), which is in sp.
        if(color > 0) {
            rightEditText.setTextColor(ContextCompat.getColor(getContext(), color));//设置字体颜色
        }
        if (size > 0) {
            rightEditText.setTextSize(size);   //设置字体大小
        }
        // The background is made transparent on every call, whatever colour is passed.
        rightEditText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_transparent));//设置透明
    }

    /**
     * 设置编辑框文案（color 参数未使用）
     */
    public void setRightEditTextDefault(String str,@ColorRes int color) {
        setRightEditTextStyled(str, 0,0);
    }

    /**
     * 设置右侧label，为空时显示提示文案
     */
    public void setRightTextStyled(String str, @ColorRes int color, int size) {
        if (!TextUtils.isEmpty(str)){
            msgCountView.setVisibility(VISIBLE);
            msgCountView.setText(str);
            if(color > 0){
                msgCountView.setTextColor(ContextCompat.getColor(getContext(), color));//设置字体颜色
            }
            if (size > 0) {
                msgCountView.setTextSize(size);
            }
            msgCountView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_transparent));//设置透明
        }else {
            // Empty input shows rightHint but leaves visibility untouched, so a hidden label stays
            // hidden.
            msgCountView.setText(rightHint);
        }
    }

    /**
     * 设置右侧label，为空时显示提示文案（color 参数未使用）
     */
    public void setRightTextDefault(String str,@ColorRes int color) {
        setRightTextStyled(str,0,0);
    }
    /**
     * 设置右侧头像
     */
    public void setRightImage(int res) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(res);
    }

    /**
     * 显示并返回右侧头像
     */
    public ImageView getRightImageView() {
        // Making the image visible before returning it lets callers load into it directly.
        rightImage.setVisibility(View.VISIBLE);
        return rightImage;
    }

    public TextView getRightTextView() {
        return msgCountView;
    }

}
