/*
 * Wraps a caller-supplied content view in a card with an arrow image above or below it, and shows
 * the result as a drop-down next to another view. Builder collects the content view, arrow gravity
 * and arrow margins, and build() hands them to the private constructor. The constructor inflates
 * the layout, puts the content into the card and lays out the arrow as if the popup opens
 * downward. Every showAsDropDown overload ends in the four-argument one. That method measures the
 * content against the screen, fixes the window size, and checks whether the popup fits below the
 * anchor. It then writes the arrow's left or right margin back into the shared Builder and lays
 * out the arrow again.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import com.bytedance.applog.q.a_2;

/**
 * 带阴影的popwindow
 */
public class ShadowPopupWindow extends PopupWindow {
    /**
     * Kept after construction because updatePosition reads gravity from it and writes marginLeft
     * or marginRight into it on every show.
     */
    private Builder builder;
    private Context context;
    private CardView cardView;
    private ImageView ivTop;
    private View unusedView;
    private ImageView ivDown;

    private void initPopup(Builder builder) {
        // The context comes from the content view set with Builder.anchor, so build() throws
        // NullPointerException if no content view was given.
        this.context = builder.anchor.getContext();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background leaves only the card and the arrow visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(context).inflate(R.layout.comm_shadow_pop_window, null);
        cardView= contentView.findViewById(R.id.cardview);
        ivTop = contentView.findViewById(R.id.iv_top);
        ivDown = contentView.findViewById(R.id.iv_down);
        // ViewGroup.addView throws if the content view already has a parent, so one content view
        // can be placed in only one window.
        cardView.addView(builder.anchor);
        setContentView(contentView);
        // By default the popup takes focus and a touch outside it dismisses it.
        setOutsideTouchableAndFocusable(true);
        // Must follow setContentView, because setClickToDismiss puts its listener on
        // getContentView().
        setClickToDismiss(true);
    }

    /**
     * 设置点击外部是否可消失以及是否获取焦点
     *
     * @param touchable 是否可触摸外部及获取焦点
     */
    public void setOutsideTouchableAndFocusable(boolean touchable) {
        setOutsideTouchable(touchable);
        setFocusable(touchable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Runs before the superclass call so that the exact size and the arrow layout are in place
        // before the window is positioned.
        updatePosition(anchor);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }


    /**
     * 显示在View下方
     *
     * @param anchor view
     */
    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        // Gravity.BOTTOM here is the PopupWindow's own alignment against the anchor and is
        // separate from Builder.gravity, which only places the arrow.
        showAsDropDown(anchor, xOffset, yOffset, Gravity.BOTTOM);
    }

    /**
     * 显示在anchor下方
     *
     * @param anchor 对准的View
     */
    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    /**
     * 点击弹窗内容是否消失
     *
     * @param dismiss true 可消失 false 不可消失
     */
    public void setClickToDismiss(boolean dismiss) {
        View contentView = getContentView();
        // Passing null removes any click listener, so taps on the content no longer dismiss the
        // popup.
        contentView.setOnClickListener(dismiss ? v -> {
            a_2.a(v);
            dismiss();
        } : null);
    }


    /**
     * 更新位置
     */
    private void updatePosition( View anchor) {
        int screenWidth = UiUtils.getScreenWidth();
        int screenHeight = UiUtils.getScreenHeight();
        // AT_MOST caps the measured size at the screen size while still letting the content wrap.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        getContentView().measure(widthMeasureSpec, heightMeasureSpec);
        int popwidth = getContentView().getMeasuredWidth();
        int popHeight = getContentView().getMeasuredHeight();
        // Replaces the WRAP_CONTENT values from initPopup with the measured pixel size.
        setWidth(popwidth);
        setHeight(popHeight);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorW = anchor.getMeasuredWidth();
        int anchorH = anchor.getMeasuredHeight();
        //判断下方空间能否显示整个弹框控件，不能的话往上显示
        boolean isTopOrDown = screenHeight - (location[1] + anchorH) > getContentView().getMeasuredHeight();//true 向下弹出/false向上弹出
        if (builder.gravity == (Gravity.TOP | Gravity.LEFT) || builder.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            // Left gravities: the arrow's left margin is the anchor's screen x minus 3dp. For
            // example, x 100 with dpToPx(3) returning 9 gives 91.
            builder.marginLeft = location[0] - UiUtils.dpToPx(3);
        } else if (builder.gravity == (Gravity.TOP | Gravity.RIGHT) || builder.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            // Right gravities: the distance from the anchor's centre to the screen's right edge,
            // minus 20dp. For example, screen 1080, anchor x 800 and width 200 give
            // 1080-800-100=180, and with dpToPx(20) returning 60 the margin is 120. Other
            // gravities leave both margins as they were.
            builder.marginRight = screenWidth - location[0] - anchorW / 2 - UiUtils.dpToPx(20);
        }
        layoutArrow(builder,isTopOrDown);
    }

    /**
     * 布局箭头和背景
     *
     * @param builder  builder
     * @param isTopOrDown  true 向下弹出/false向上弹出
     */
    private void layoutArrow(Builder builder, boolean isTopOrDown) {
        RelativeLayout.LayoutParams topIvParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
        RelativeLayout.LayoutParams downIvParams = (RelativeLayout.LayoutParams) ivDown.getLayoutParams();
        RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // Both arrows get the same margins; only the one made visible below is drawn.
        topIvParams.setMargins(builder.marginLeft, builder.marginTop, builder.marginRight, builder.marginBottom);
        downIvParams.setMargins(builder.marginLeft, builder.marginTop, builder.marginRight, builder.marginBottom);

        int gravity = builder.gravity;
        // When there is no room below, top gravities are turned into their bottom counterparts,
        // which moves the arrow under the card. Bottom gravities stay as they are.
        if (!isTopOrDown) {
            if (builder.gravity == (Gravity.TOP | Gravity.LEFT)) {
                gravity = (Gravity.BOTTOM | Gravity.LEFT);
            } else if (builder.gravity == (Gravity.TOP | Gravity.RIGHT)) {
                gravity = (Gravity.BOTTOM | Gravity.RIGHT);
            }
        }
        //cardview左右间距
        int dp = 15;
        //cardview到箭头的距离
        int dp2 = 5;
        int dp3 = 2;
        // Only these four exact gravity combinations change the layout. Any other value leaves
        // visibility, rules and the card margins as they were before.
        if (gravity == (Gravity.TOP | Gravity.LEFT)) {
            //箭头在指定View的左侧
            topIvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            //cardview水平向左对齐
            cardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            //cardview设置边距
            cardParams.setMargins(UiUtils.dpToPx(dp), -UiUtils.dpToPx(dp3), UiUtils.dpToPx(dp), UiUtils.dpToPx(dp2));
            //箭头在上面
            ivTop.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
        } else if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
            //箭头在指定View的右侧
            topIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //cardview水平向右对齐
            cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //cardview设置边距
            cardParams.setMargins(UiUtils.dpToPx(dp), -UiUtils.dpToPx(dp3), UiUtils.dpToPx(dp), UiUtils.dpToPx(dp2));
            //箭头在上面
            ivTop.setVisibility(View.VISIBLE);
            ivDown.setVisibility(View.GONE);
        } else if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            //箭头在指定View的左侧
            downIvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            //箭头在cardview的下面
            downIvParams.addRule(RelativeLayout.BELOW, cardView.getId());
            //cardview水平向左对齐
            cardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Mirror of the top case: 5dp above, and the card overlaps the arrow below it by 2dp.
            cardParams.setMargins(UiUtils.dpToPx(dp), UiUtils.dpToPx(dp2), UiUtils.dpToPx(dp), -UiUtils.dpToPx(dp3));
            //箭头在下面
            ivTop.setVisibility(View.GONE);
            ivDown.setVisibility(View.VISIBLE);
        } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            //箭头在指定View的右面
            downIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            //箭头在cardview的下面
            downIvParams.addRule(RelativeLayout.BELOW, cardView.getId());
            cardParams.setMargins(UiUtils.dpToPx(dp), UiUtils.dpToPx(dp2), UiUtils.dpToPx(dp), -UiUtils.dpToPx(dp3));
            //箭头在下面
            ivTop.setVisibility(View.GONE);
            ivDown.setVisibility(View.VISIBLE);
        }
        // Setting the params again makes the views re-layout with the new margins, rules and
        // visibility.
        ivTop.setLayoutParams(topIvParams);
        ivDown.setLayoutParams(downIvParams);
        cardView.setLayoutParams(cardParams);
    }


    private ShadowPopupWindow(Builder builder) {
        this.builder = builder;
        initPopup(builder);
        // Gives the popup a downward-opening arrow layout from the start; updatePosition redoes it
        // at show time.
        layoutArrow(builder,true);
    }


    /**
     * Fluent builder. Each setter returns the same instance, and the set-prefixed methods are
     * aliases of the short ones.
     */
    public static class Builder {
        private View anchor;
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        /**
         * Margins start at 0. updatePosition overwrites marginLeft or marginRight at show time for
         * the matching gravities, so only the other values keep what the caller set.
         */
        private int marginBottom;

        /**
         * 设置显示在卡片中的内容View
         *
         * @param anchor view
         * @return Builder
         */
        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /**
         * Default gravity puts the arrow at the top right.
         */
        private int gravity = Gravity.RIGHT | Gravity.TOP;

        /**
         * @param gravity Gravity.LEFT | Gravity.TOP
         *                Gravity.BOTTOM | Gravity.LEFT
         *                Gravity.RIGHT | Gravity.TOP
         *                Gravity.BOTTOM | Gravity.RIGHT
         * @return Builder
         */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 设置边距
         *
         * @param marginLeft   左
         * @param marginTop    上
         * @param marginRight  右
         * @param marginBottom 下
         * @return Builder
         */
        public Builder margin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            this.marginRight = marginRight;
            this.marginBottom = marginBottom;
            return this;
        }

        public Builder setContentView(View contentView) {
            return anchor(contentView);
        }

        public Builder setGravity(int gravity) {
            return gravity(gravity);
        }

        public Builder setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
            return margin(marginLeft, marginTop, marginRight, marginBottom);
        }

        public ShadowPopupWindow build() {
            // Each call makes a new window around the same content view, so a second build() with
            // that view fails in addView.
            return new ShadowPopupWindow(this);
        }


    }
}
