/*
 * Compound view that inflates its layout into itself as a vertical LinearLayout, finds its parts,
 * and sizes the status bar spacer to the system status bar height. Callers then swap the side or
 * center content, show or hide parts, switch colour styles, or overlay the bar on its siblings in
 * a RelativeLayout parent. The colour passed to setBackgroundColor is remembered so a temporary
 * colour can be undone. The left and right custom view fields track the current side content,
 * which the style methods search by id.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.alnora.basicres.R;
import cn.alnora.basicres.utils.StatusBarUtils;
import cn.alnora.basicres.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用标题栏：从上到下为状态栏占位、标题栏（左侧返回区、居中标题和副标题、右侧两个按钮区）和底部分割线。
 * 左、中、右三块都可以换成自定义视图。
 */
public class CommonTitleBar extends LinearLayout {
    private View statusBarView;
    private RelativeLayout barLayout;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private LinearLayout centerLayout;
    private TextView centerTextView;
    private TextView centerSubTextView;
    /**
     * Starts as the default content of the left container and is replaced by setLeftView;
     * applyContentColor looks for the back text inside it.
     */
    private View leftCustomView;
    private View rightCustomView;
    private View bottomLine;
    /**
     * Last colour given to setBackgroundColor, or the XML colour background; resetBackgroundColor
     * returns to it.
     */
    private int backgroundColor;
    /**
     * 叠加模式下去掉了"位于标题栏之下"规则的兄弟视图，取消叠加时恢复
     */
    private final List<View> overlaidViews = new ArrayList<>();

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.base_view_common_title_bar, this);
        statusBarView = findViewById(R.id.base_view_status_bar);
        barLayout = findViewById(R.id.base_rl_title_bar);
        leftContainer = findViewById(R.id.base_fl_title_bar_left);
        rightContainer = findViewById(R.id.base_fl_title_bar_right);
        centerLayout = findViewById(R.id.base_ll_title_bar_center);
        centerTextView = findViewById(R.id.base_tv_title_bar_center);
        centerSubTextView = findViewById(R.id.base_tv_title_bar_sub);
        // Index 0 is the default content the layout puts in each side container; getRightTextView
        // and the style methods search inside it.
        leftCustomView = leftContainer.getChildAt(0);
        rightCustomView = rightContainer.getChildAt(0);
        bottomLine = findViewById(R.id.base_view_title_bar_line);

        ViewGroup.LayoutParams statusBarParams = statusBarView.getLayoutParams();
        // The height comes from the system dimension and is 0 when the platform has none, so the
        // bar's own content starts just below the status bar.
        statusBarParams.height = StatusBarUtils.getStatusBarHeight(context);
        statusBarView.setLayoutParams(statusBarParams);
        // An XML colour background is kept as the colour to restore. With no background, white is
        // set, which the override below also records. Any other drawable leaves backgroundColor at
        // 0.
        if (getBackground() instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) getBackground()).getColor();
        } else if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.base_white));
        }
    }

    public View getLeftCustomView() {
        return leftCustomView;
    }

    public View getRightCustomView() {
        return rightCustomView;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getCenterSubTextView() {
        return centerSubTextView;
    }

    /**
     * 默认右侧区域中第一个按钮的文字控件
     */
    public TextView getRightTextView() {
        // Finds the button only while the right content has a view with that id; after
        // setRightView with other content, findViewById returns null.
        return rightCustomView.findViewById(R.id.base_tv_custom_title_right_one);
    }

    public LinearLayout getCenterLayout() {
        return centerLayout;
    }

    /**
     * 标题栏本身的高度，不含状态栏
     */
    public int getTitleBarHeight() {
        // Read from the dimension resource rather than measured, so the value holds before layout
        // and while the bar is hidden.
        return getResources().getDimensionPixelSize(R.dimen.base_title_bar_height);
    }

    public void setLeftView(View view) {
        leftCustomView = replaceChild(leftContainer, view);
    }

    public void setRightView(View view) {
        rightCustomView = replaceChild(rightContainer, view);
    }

    public void setCenterView(View view) {
        replaceChild(centerLayout, view);
    }

    /**
     * Clears the container so it holds only the new view, and detaches the view from any old
     * parent, because addView refuses a view that already has one.
     */
    private View replaceChild(ViewGroup container, View view) {
        container.removeAllViews();
        UiUtils.removeFromParent(view);
        container.addView(view);
        return view;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recording the colour here is what lets resetBackgroundColor undo setBackgroundColorTemp,
        // which calls super and so leaves the stored colour alone.
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    /**
     * 临时改变背景色，{@link #resetBackgroundColor()} 恢复为 setBackgroundColor 设置的颜色
     */
    public void setBackgroundColorTemp(int color) {
        super.setBackgroundColor(color);
    }

    public void resetBackgroundColor() {
        super.setBackgroundColor(backgroundColor);
    }

    public void setStatusBarColor(int color) {
        statusBarView.setBackgroundColor(color);
    }

    public void setStatusBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden spacer takes no space and the whole view
        // shrinks by its height.
        statusBarView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void toggleStatusBar(boolean visible) {
        setStatusBarVisible(visible);
    }

    public void setTitleBarVisible(boolean visible) {
        barLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void toggleTitleBar(boolean visible) {
        setTitleBarVisible(visible);
    }

    public void showBar() {
        setTitleBarVisible(true);
    }

    public void hideBar() {
        setTitleBarVisible(false);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the whole view, status bar spacer included, unlike hideBar, which hides only the bar
     * row.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDividerVisible(boolean visible) {
        setBottomLineVisible(visible);
    }

    public void setLineVisible(boolean visible) {
        setBottomLineVisible(visible);
    }

    public void hideDivider() {
        setBottomLineVisible(false);
    }

    public void setLeftVisible(boolean visible) {
        leftContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackVisible(boolean visible) {
        setLeftVisible(visible);
    }

    public void setRightVisible(boolean visible) {
        rightContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 标题过长时是否跑马灯滚动显示，否则末尾省略
     */
    public void setTextMarquee(boolean marquee) {
        // Both ellipsize modes need a single line. -1 repeats the marquee without end, and the
        // selected state is what makes it scroll.
        centerTextView.setSingleLine(true);
        centerTextView.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        centerTextView.setMarqueeRepeatLimit(-1);
        centerTextView.setSelected(marquee);
    }

    /**
     * 叠加模式：父布局为 RelativeLayout 时，原本位于标题栏之下的兄弟视图改为从顶部开始，被标题栏覆盖
     */
    public void setOverlay(boolean overlay) {
        // Only a RelativeLayout parent has BELOW rules to change; in any other parent the call
        // does nothing.
        if (!(getParent() instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout parent = (RelativeLayout) getParent();
        if (overlay) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                // Only siblings anchored below this bar by its id are changed. A second call with
                // true finds no such rules left, so the list does not grow.
                if (child != this && params.getRule(RelativeLayout.BELOW) == getId()) {
                    params.removeRule(RelativeLayout.BELOW);
                    // Setting the params again makes the parent lay the child out with the rule
                    // removed.
                    child.setLayoutParams(params);
                    overlaidViews.add(child);
                }
            }
            // Moves the bar to the end of the parent's child order, so it is drawn over the
            // siblings that now start at the top.
            bringToFront();
        } else {
            // Turning overlay off without having turned it on finds an empty list and changes
            // nothing.
            for (View child : overlaidViews) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, getId());
                child.setLayoutParams(params);
            }
            // Cleared so the next overlay records only the siblings it changes itself.
            overlaidViews.clear();
        }
    }

    /**
     * 白底深色文字
     */
    public void applyNormalStyle() {
        // Goes through the overriding setBackgroundColor, so white also becomes the colour
        // resetBackgroundColor restores.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_white));
        applyContentColor(ContextCompat.getColor(getContext(), R.color.base_text_h1_black));
    }

    /**
     * 透明背景浅色文字，用于叠在头图上的下拉样式
     */
    public void applyPullDownStyle() {
        // Transparent is likewise recorded as the colour to restore.
        setBackgroundColor(Color.TRANSPARENT);
        applyContentColor(ContextCompat.getColor(getContext(), R.color.base_white));
    }

    /**
     * 深色背景上的浅色文字和图标，背景色由调用方设置
     */
    public void applyDarkStyle() {
        // Leaves both the background and the stored colour untouched.
        applyContentColor(ContextCompat.getColor(getContext(), R.color.base_white));
    }

    public void applyTheme() {
        applyDarkStyle();
    }

    private void applyContentColor(int color) {
        centerTextView.setTextColor(color);
        centerSubTextView.setTextColor(color);
        // Searches the current left content by id, so a custom left view without that id is left
        // uncoloured.
        TextView leftText = leftCustomView.findViewById(R.id.base_tv_custom_title_left);
        if (leftText != null) {
            leftText.setTextColor(color);
            for (Drawable drawable : leftText.getCompoundDrawables()) {
                if (drawable != null) {
                    // mutate gives this view its own drawable state, so the tint does not reach
                    // other views that share the same drawable resource.
                    drawable.mutate().setTint(color);
                }
            }
        }
        TextView rightOne = rightCustomView.findViewById(R.id.base_tv_custom_title_right_one);
        TextView rightTwo = rightCustomView.findViewById(R.id.base_tv_custom_title_right_two);
        if (rightOne != null) {
            rightOne.setTextColor(color);
        }
        if (rightTwo != null) {
            rightTwo.setTextColor(color);
        }
    }
}
