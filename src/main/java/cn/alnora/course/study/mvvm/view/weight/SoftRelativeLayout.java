/*
 * A RelativeLayout that adds its own bottom input bar, made of an edit field and a confirm button,
 * and moves that bar with the soft keyboard. The keyboard counts as open when the bottom of the
 * visible window frame is more than 100 px above the display height. Callers start input with
 * setInputState or toggleSoft, which show the bar and request the keyboard. Each later onLayout
 * pass then lifts the bar and shows the mask when the keyboard opens, and drops and hides the bar
 * when it closes. The state these steps share is softShown, confirmed, autoEditText and
 * firstVisibleHeight, and the XML must contain a child with id view_mask.
 */
package cn.alnora.course.study.mvvm.view.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.utils.KeyboardUtils;
import cn.alnora.course.study.R;

import com.bytedance.applog.q.a_2;

/**
 * 用于监听键盘弹出或收起的状态，作出相应的自动调整布局位置
 */
public class SoftRelativeLayout extends RelativeLayout {

    private static final String TAG = SoftRelativeLayout.class.getSimpleName();

    /**
     * initAttributes passes its own literal defaults of 50 and 200, which equal these constants,
     * through the clamping setters.
     */
    private static final long DEFAULT_SHOW_DURATION = 50;

    private static final long DEFAULT_TOGGLE_DURATION = 200;

    // EditText显示时间，输入法调出时间
    private long showSoftDuration = DEFAULT_SHOW_DURATION;

    //键盘收缩过程，编辑框自适应键盘过程，尽量和输入法调出时间一致
    private long toggleDuration = DEFAULT_TOGGLE_DURATION;

    private View bottomLayout;

    //遮罩层
    private View maskView;

    // 是否自动调出页面弹出输入框
    private boolean autoEditText;

    private EditText etInput;

    private TextView tvConfirm;

    //保存首次可见高度
    private int firstVisibleHeight;

    private boolean hasStatusBar;

    private Context context;

    private TextChangeListener textChangeListener;

    private ToggleListener toggleListener;

    //软键盘状态
    private boolean softShown;

    //软件盘确认
    private boolean confirmed;

    public SoftRelativeLayout(Context context) {
        this(context, null);
    }

    public SoftRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the bottom bar is inflated however the view is created.
     */
    public SoftRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // The bar is inflated without a parent and added to this layout only in onFinishInflate.
        bottomLayout = LayoutInflater.from(context).inflate(R.layout.cors_soft_bottom_input_layout, null);
        etInput = bottomLayout.findViewById(R.id.et_input);
        tvConfirm = bottomLayout.findViewById(R.id.tv_confirm);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CorsSoftRelativeLayout);
        int showSoftDuration = typedArray.getInteger(R.styleable.CorsSoftRelativeLayout_cors_showSoftDuration, 50);
        int toggleDuration = typedArray.getInteger(R.styleable.CorsSoftRelativeLayout_cors_toggleDuration, 200);
        boolean hasStatusBar = typedArray.getBoolean(R.styleable.CorsSoftRelativeLayout_cors_hasStatusBar, false);
        setShowSoftDuration(showSoftDuration);
        setToggleDuration(toggleDuration);
        setHasStatusBar(hasStatusBar);
        // The values are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        typedArray.recycle();
    }

    public EditText getEtInput() {
        return etInput;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the XML has no view_mask child, findViewById returns null and the setOnClickListener
        // call below throws.
        maskView = findViewById(R.id.view_mask);
        // Adding the bar after the XML children draws it above them. addView without params gives
        // it default RelativeLayout params, so the cast below succeeds.
        addView(bottomLayout);
        LayoutParams layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                // confirmed is set before the keyboard is hidden, so the hide pass in onLayout
                // sees it and does not report a cancel.
                confirmed = true;
                if (textChangeListener != null) {
                    textChangeListener.confirmText(etInput.getText());
                }
                hideKeyboard(etInput);
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only for non-blank text; for example, "  "
                // disables it.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    tvConfirm.setEnabled(false);
                } else {
                    tvConfirm.setEnabled(true);
                }
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                a_2.a(v, hasFocus);
                LogUtils.verboseWithTag(TAG, " onFocusChange : " + hasFocus);
                if (textChangeListener != null) {
                    textChangeListener.onFocusChange(hasFocus);
                }
            }
        });
        // Tapping the mask hides the keyboard without setting confirmed, so the next hide pass
        // calls cancelText.
        maskView.setOnClickListener((v -> {
            hideKeyboard(etInput);
        }));
    }


    /**
     * The bar only follows the keyboard while autoEditText is set or the bar is still lifted. The
     * first layout that sees the keyboard open lifts the bar. The first layout that sees it closed
     * drops and hides the bar, and cancels unconfirmed input. Example: first bottom 2000, keyboard
     * bottom 1200 gives bottomMargin 800, and the bar ends at y=1200.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int visibility = getVisibility();
        int scrollHeight = bottomLayout.getHeight();
        int visibleHeight = getVisibleHeight();
        // Only the first pass sets this, because the field is non-zero afterwards.
        if (firstVisibleHeight == 0) {
            firstVisibleHeight = visibleHeight;
        }
        int totalHeight = getTotalHeight();
        LogUtils.verboseWithTag(TAG, " scrollState : " + softShown + " autoEditText : " + autoEditText
                + " scrollHeight : " + scrollHeight + " visibleHeight : " + visibleHeight + " totalHeight : " + totalHeight + " firstVisibleHeight : " + firstVisibleHeight);
        if (visibility == View.VISIBLE) {
            // When input was not started through setInputState and the bar is not lifted, keyboard
            // changes are ignored; this covers the keyboard of any other field.
            if (autoEditText == false && !softShown) {
                return;
            }
            // The height the keyboard removed from the visible area, which becomes the bar's
            // bottom margin.
            int delVisibleHeight = firstVisibleHeight - visibleHeight;
            LayoutParams layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
            if (isSoftKeyboardShown()) {
                if (softShown == false) {
                    LogUtils.verboseWithTag(TAG, " show soft : ");
                    maskView.setVisibility(VISIBLE);
                    setTransition(showSoftDuration);
                    // Places the bar at once for this pass; the margin below keeps it there on
                    // later layout passes.
                    bottomLayout.layout(l, visibleHeight - scrollHeight, r, visibleHeight);
                    //设置占位高度
                    layoutParams.bottomMargin = delVisibleHeight;
                    bottomLayout.setLayoutParams(layoutParams);
                    softShown = true;
                }
            } else if (softShown) {
                LogUtils.verboseWithTag(TAG, " hide soft : " + confirmed);
                maskView.setVisibility(GONE);
                setTransition(toggleDuration);
                bottomLayout.layout(l, visibleHeight - scrollHeight, r, visibleHeight);
                layoutParams.bottomMargin = 0;
                bottomLayout.setLayoutParams(layoutParams);
                // The bar is hidden after it is dropped, and the flags are cleared, so a new
                // setInputState is needed to follow the keyboard again.
                bottomLayout.setVisibility(GONE);
                //如果没点击确认，需要取消输入
                if (textChangeListener != null && !confirmed) {
                    textChangeListener.cancelText(etInput.getText());
                }
                autoEditText = false;
                softShown = false;
                confirmed = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Height in pixels of the default display, or -1 if the window manager is missing. With -1,
     * isSoftKeyboardShown always returns false.
     */
    private int getTotalHeight() {
        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        return dm.heightPixels;
    }

    /**
     * 获取窗口可见区域的底部位置
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // Bottom of the visible frame; it shrinks by about the keyboard's height while the
        // keyboard covers the window.
        return r.bottom;
    }

    /**
     * 以指定时长开始布局边界变化的过渡动画
     */
    private void setTransition(long duration) {
        ChangeBounds changeBounds = new ChangeBounds();   //通过改变属性来实现动画，比如开头与结尾的大小
        changeBounds.setDuration(duration);
        // Animates the bounds changes made during the current layout pass over the given duration.
        TransitionManager.beginDelayedTransition(this, changeBounds);
    }

    public void setOnTextChangedListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setOnToggleChangedListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }


    private void showKeyboard(EditText editText) {
        maskView.setVisibility(View.VISIBLE);
        KeyboardUtils.showSoftInput(editText);
    }

    private void hideKeyboard(EditText editText) {
        maskView.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(editText);
    }

    /**
     * Toggles from softShown, which onLayout updates, rather than from a direct check of the
     * keyboard.
     */
    public void toggleSoft() {
        setSoftVisible(!softShown);
    }

    public void setSoftVisible(boolean visible) {
        // A null text leaves the edit field's content unchanged.
        setInputState(visible, null);
    }

    public boolean isSoftShown() {
        return softShown;
    }


    /**
     * Clamps to [0, 500] ms; for example, 800 becomes 500 and -5 becomes 0.
     */
    public SoftRelativeLayout setToggleDuration(long duration) {
        if (duration < 0) {
            duration = 0;
        } else if (duration > 500) {
            duration = 500;
        }
        this.toggleDuration = duration;
        return this;
    }

    public boolean isSoftKeyboardShown() {
        //总高度与可见高度相差超过100时视为软键盘已弹出
        return getTotalHeight() - getVisibleHeight() > 100;
    }

    public void setInputState(boolean autoEdit, String text) {
        setInputState(autoEdit, text, null);
    }

    public void setInputState(boolean autoEdit, String text, String hint) {
        setInputState(autoEdit, text, hint, 0);
    }

    /**
     * A null text, blank hint or zero inputType leaves that property unchanged, and new text puts
     * the cursor at its end. autoEdit=true shows the bar and requests the keyboard only if it is
     * not already up; false hides the bar and hides the keyboard only if it is up. The bar is
     * lifted later, by onLayout.
     */
    public void setInputState(boolean autoEdit, String text, String hint, int inputType) {
        autoEditText = autoEdit;
        if (text != null) {
            etInput.setText(text);
            etInput.setSelection(text.length());
        }
        if (!TextUtils.isEmpty(hint)) {
            etInput.setHint(hint);
        }
        if (inputType != 0) {
            etInput.setInputType(inputType);
        }
        if (autoEdit) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (isSoftKeyboardShown()) {
                return;
            }
            showKeyboard(etInput);
        } else {
            bottomLayout.setVisibility(View.GONE);
            if (!isSoftKeyboardShown()) {
                return;
            }
            hideKeyboard(etInput);
        }
    }

    public SoftRelativeLayout setHasStatusBar(boolean hasStatusBar) {
        this.hasStatusBar = hasStatusBar;
        return this;
    }

    /**
     * Clamps to [0, 200] ms; for example, 300 becomes 200.
     */
    public SoftRelativeLayout setShowSoftDuration(long duration) {
        if (duration < 0) {
            duration = 0;
        } else if (duration > 200) {
            duration = 200;
        }
        this.showSoftDuration = duration;
        return this;
    }

    public interface ToggleListener {
        void onToggleChanged(boolean isTransitionEnd);
    }

    /**
     * confirmText comes from the confirm button and cancelText from onLayout's hide branch when
     * confirm was not tapped. afterTextChanged fires on every edit and onFocusChange on every
     * focus change of the edit field.
     */
    public interface TextChangeListener {
        void afterTextChanged(Editable s);

        //聚焦状态改变
        void onFocusChange(boolean isFocus);

        void cancelText(Editable s);

        void confirmText(Editable s);
    }
}
