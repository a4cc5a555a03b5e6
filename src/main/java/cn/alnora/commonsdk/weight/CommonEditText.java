/*
 * A composite text input that inflates a layout holding an EditText, a left icon, a right image
 * button, an optional right text label with a separator, and a bottom line. init reads the XML
 * attributes, and then initViews configures the views from them and wires the listeners. The
 * widget listens to its own EditText: each change is filtered, either to the allowed digits or by
 * stripping Chinese characters, then updates the right button's visibility and is forwarded to the
 * optional EditTextWatcher and EditTextChangeListener. The right button either toggles password
 * visibility when showEye is set or clears the text.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.utils.StringUtils;

import com.bytedance.applog.q.a_2;

public class CommonEditText extends FrameLayout implements TextWatcher, OnClickListener,
        OnFocusChangeListener {
    /**
     * Matches one character in the CJK ideograph range U+4E00 to U+9FA5. It is used to strip those
     * characters when inputType is "unChinese".
     */
    public static final String CHINESE_REGEX = "[\\u4e00-\\u9fa5]";
    private OnRightTextClickListener rightTextListener;
    private View line;
    private View rightLine;
    private EditText editText;
    private ImageView leftIcon;
    private ImageButton deleteButton;
    private TextView rightTextView;
    private EditTextWatcher textWatcher;
    private EditTextChangeListener editTextChangeListener;
    /**
     * When true, clicking the right button toggles password visibility instead of clearing the
     * text, and the button's selected state tracks whether the password is shown.
     */
    private boolean showEye;
    private boolean showLine;
    /**
     * -1 means the attribute was not given; both resource ids use this value to skip setting an
     * icon.
     */
    private int leftDrawableResId;
    private int rightDrawableResId;
    private RelativeLayout customerLayout;
    private String rightTextContent;
    /**
     * Raw comm_input_type string. applyInputType maps four known values, and "unChinese" is read
     * only by filterInput.
     */
    private String inputType;
    /**
     * Characters accepted by filterInput. When non-empty, this filter takes precedence over the
     * "unChinese" filter.
     */
    private String digits;
    private String hint;

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this widget as the root attaches the layout, so the findViewById calls in
        // initViews resolve against it.
        LayoutInflater.from(context).inflate(R.layout.comm_edittext_custom_layout, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonEditText, defStyleAttr, 0);
        hint = typedArray.getString(R.styleable.CommonEditText_comm_hint);
        digits = typedArray.getString(R.styleable.CommonEditText_comm_digits);
        rightTextContent = typedArray.getString(R.styleable.CommonEditText_comm_right_text);
        inputType = typedArray.getString(R.styleable.CommonEditText_comm_input_type);
        showLine = typedArray.getBoolean(R.styleable.CommonEditText_comm_is_show_line, true);
        showEye = typedArray.getBoolean(R.styleable.CommonEditText_comm_is_show_eye, false);
        leftDrawableResId = typedArray.getResourceId(R.styleable.CommonEditText_comm_left_drawable, -1);
        rightDrawableResId = typedArray.getResourceId(R.styleable.CommonEditText_comm_right_drawable, -1);
        // All attributes have to be read before recycle releases the array.
        typedArray.recycle();
        // initViews depends on the fields just read, so it must run after them.
        initViews();
    }

    private void initViews() {
        editText = findViewById(R.id.et_text);
        leftIcon = findViewById(R.id.iv_left_icon);
        deleteButton = findViewById(R.id.iv_delete);
        rightTextView = findViewById(R.id.tv_right);
        rightLine = findViewById(R.id.view_line);
        line = findViewById(R.id.line);
        customerLayout = findViewById(R.id.rl_customer_layout);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        if (!TextUtils.isEmpty(rightTextContent)) {
            rightTextView.setVisibility(VISIBLE);
            rightLine.setVisibility(VISIBLE);
            rightTextView.setText(rightTextContent);
        } else {
            // Without right text, the delete button is pinned to the parent's right edge so it
            // takes the freed space.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deleteButton.setLayoutParams(layoutParams);
            rightTextView.setVisibility(GONE);
            rightLine.setVisibility(GONE);
        }
        if (!showLine) {
            line.setVisibility(GONE);
        }
        //左图标
        if (leftDrawableResId != -1) {
            setLeftDrawable(leftDrawableResId);
        }
        //右图标
        if (rightDrawableResId != -1) {
            deleteButton.setImageResource(rightDrawableResId);
            deleteButton.setVisibility(VISIBLE);
        }
        //显示眼睛
        if (showEye && rightDrawableResId == -1) {
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{-android.R.attr.state_selected},
                    getResources().getDrawable(R.drawable.comm_icon_password_hide));
            sld.addState(new int[]{android.R.attr.state_selected},
                    getResources().getDrawable(R.drawable.comm_icon_password_display));
            deleteButton.setImageDrawable(sld);
            deleteButton.setVisibility(VISIBLE);
        }
        rightTextView.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        deleteButton.setOnClickListener(this);
        applyInputType();
    }

    private void applyInputType() {
        // Any other value, including null and "unChinese", leaves the EditText's own input type
        // unchanged.
        if ("textPassword".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if ("number".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("text".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if ("phone".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }


    @Override
    public void afterTextChanged(Editable editable) {
        // Both listeners receive the final text as a String, and either may be null.
        if (textWatcher != null) {
            textWatcher.onAfterTextChanged(editable.toString());
        }
        if (editTextChangeListener != null) {
            editTextChangeListener.onEditTextChanged(editable.toString());
        }
    }

    /**
     * requestEditFocus restores focusability.
     */
    public void disableInput() {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (textWatcher != null) {
            textWatcher.beforeTextChanged(charSequence, i, i1, i2);
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        // The right label and the right button both route clicks here and are told apart by view
        // id.
        if (v.getId() == R.id.tv_right) {
            if (rightTextListener != null) {
                rightTextListener.onTextRightListener(v);
            }
        } else if (v.getId() == R.id.iv_delete) {
            if (showEye) {
                // An unselected button means the password is hidden. This branch switches to the
                // visible-password variation and selects the button, and the next branch reverses
                // both.
                if (!deleteButton.isSelected()) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    deleteButton.setSelected(!deleteButton.isSelected());
                } else if (deleteButton.isSelected()) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    deleteButton.setSelected(!deleteButton.isSelected());
                }
                // Puts the cursor back at the end of the text after the input type change.
                Selection.setSelection(editText.getText(), editText.getText().length());
            } else {
                // Clearing the text fires onTextChanged again, which hides the plain delete
                // button.
                editText.setText("");
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        a_2.a(view, hasFocus);
        // Visibility is refreshed only when focus is gained; losing focus leaves the button as it
        // is.
        if (hasFocus) {
            setDeleteDrawableState(editText.getText().toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // filterInput may call setText on the EditText, which re-enters this method with the
        // filtered text. The visibility decision always uses the filtered string.
        setDeleteDrawableState(filterInput(s, start));
        if (textWatcher != null) {
            textWatcher.onTextChanged(s, start, before, count);
        }
    }

    public void setDeleteDrawableState(String s) {
        // Visibility is managed only for the plain delete button; a custom right icon or the eye
        // keeps the button visible. Whitespace-only text counts as empty, so "  " hides it. s must
        // not be null.
        if (rightDrawableResId == -1) {
            if (!showEye) {
                if (!TextUtils.isEmpty(s.trim())) {
                    deleteButton.setVisibility(VISIBLE);
                } else {
                    deleteButton.setVisibility(GONE);
                }
            }
        }
    }

    public interface EditTextWatcher {
        void beforeTextChanged(CharSequence s, int start, int before, int count);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void onAfterTextChanged(String text);
    }

    public interface EditTextChangeListener {
        void onEditTextChanged(String text);
    }

    public void setError(String str) {
        editText.setError(str);
    }

    public void setHeight(int height) {
        // Replaces the inner layout's params with match-parent width and the given height, where
        // height is in dp and converted to pixels.
        FrameLayout.LayoutParams layPa = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layPa.height = UiUtils.dpToPx(height);
        customerLayout.setLayoutParams(layPa);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintColor(int color) {
        // color is a color resource id, not an ARGB value.
        editText.setHintTextColor(getResources().getColor(color));
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setLeftDrawable(int resid) {
        Drawable drawable = getResources().getDrawable(resid);
        // setCompoundDrawables requires explicit bounds, so the drawable's minimum size is used.
        // This also clears any top, right or bottom compound drawables.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editText.setCompoundDrawables(drawable, null, null, null);
    }

    public void setMaxLength(int maxLength) {
        // Replaces all existing input filters with a single length filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
    }

    public void setOnEditTextChangListener(EditTextChangeListener listener) {
        this.editTextChangeListener = listener;
    }

    public void setOnRightTextClickListener(OnRightTextClickListener listener) {
        this.rightTextListener = listener;
    }

    public void setRightTextEnabled(boolean enabled) {
        rightTextView.setEnabled(enabled);
        // Colour comes from resources: the black text colour when enabled and the disabled
        // background colour otherwise.
        if (enabled) {
            rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text_h1_black));
        } else {
            rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.base_bg_disable));
        }
        invalidate();
    }

    public interface OnRightTextClickListener {
        void onTextRightListener(View view);
    }

    /**
     * Unlike initViews, this ignores any custom right drawable. Turning the eye off swaps the icon
     * back to the delete image, but leaves visibility to setDeleteDrawableState on the next change
     * or focus.
     */
    public void setShowEye(boolean isShow) {
        showEye = isShow;
        if (showEye) {//显示眼睛
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{-android.R.attr.state_selected},
                    getResources().getDrawable(R.drawable.comm_icon_password_hide));
            sld.addState(new int[]{android.R.attr.state_selected},
                    getResources().getDrawable(R.drawable.comm_icon_password_display));
            deleteButton.setImageDrawable(sld);
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setImageResource(R.drawable.comm_icon_login_delete);
        }
    }

    public void setText(String str) {
        editText.setText(str);
    }

    /**
     * Returns the text after filtering. When filtering changes it, the result is written back and
     * the cursor is set to start, where the edit began. For example, if "12a" with start 2 filters
     * to "12", the EditText becomes "12" with the cursor at 2, and the nested onTextChanged finds
     * nothing to remove.
     */
    private String filterInput(CharSequence s, int start) {
        String str = s.toString();
        String result = str;
        if (!TextUtils.isEmpty(digits)) {
            result = StringUtils.removeCharsExcept(digits, str);
            if (str.equals(result)) {
                return str;
            } else {
                editText.setText(result);
                editText.setSelection(start);
            }
        } else if ("unChinese".equals(inputType)) {
            result = StringUtils.removeRegex(CHINESE_REGEX, str);
            if (str.equals(result)) {
                return str;
            } else {
                editText.setText(result);
                editText.setSelection(start);
            }
        }
        return result;
    }

    public void setTextWatcher(EditTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setRightTextVisible(boolean visible) {
        if (visible) {//显示右侧的字体，删除的图片会偏移一下
            rightTextView.setVisibility(VISIBLE);
            rightLine.setVisibility(VISIBLE);
        } else {
            // This is the same layout change initViews makes when no right text is configured.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deleteButton.setLayoutParams(layoutParams);
            rightTextView.setVisibility(GONE);
            rightLine.setVisibility(GONE);
        }
    }

    public void setRightText(String str, boolean isEnabled) {
        if (rightTextView != null) {
            rightTextView.setText(str);
        }
        // Always reapplies the enabled state and its colour, even if the text is unchanged.
        setRightTextEnabled(isEnabled);
    }

    /**
     * 手动聚焦输入框
     */
    public void requestEditFocus() {
        // Reverses disableInput. Focusability is restored first because requestFocus does nothing
        // on a view that cannot take focus.
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }
}
