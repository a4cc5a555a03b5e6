/*
 * Frame that inflates a default image-and-tip block and can swap it for one custom view at a time.
 * setView hides the default block and adds the custom view, while setImg, setTip and setTipRes
 * remove any custom view and show the default again. Each setView removes the previous custom view
 * first, so at most one is ever attached.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alnora.basicres.R;
import cn.alnora.basicres.utils.UiUtils;

/**
 * 空数据视图：默认显示一张图和一行提示，也可换成调用方提供的视图。
 */
public class EmptyView extends FrameLayout {
    private View defaultContent;
    private ImageView imageView;
    private TextView tipView;
    private View customView;

    /**
     * Only the attribute-set constructor exists, so the view is created by inflating a layout that
     * contains it.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_view_empty, this);
        defaultContent = findViewById(R.id.base_ll_empty_content);
        imageView = findViewById(R.id.base_iv_empty);
        tipView = findViewById(R.id.base_tv_empty_tip);
    }

    public void setImg(int imageRes) {
        showDefault();
        imageView.setImageResource(imageRes);
    }

    public void setTip(String tip) {
        showDefault();
        tipView.setText(tip);
    }

    public void setTipRes(int tipRes) {
        setTip(getContext().getString(tipRes));
    }

    /**
     * 用 view 代替默认的图片和提示
     */
    public void setView(View view) {
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        defaultContent.setVisibility(GONE);
        // Detached first, because addView rejects a view that still has a parent.
        UiUtils.removeFromParent(view);
        addView(view);
    }

    /**
     * Called by every default setter, so changing the image or tip always brings the default block
     * back into view.
     */
    private void showDefault() {
        if (customView != null) {
            removeView(customView);
            customView = null;
        }
        defaultContent.setVisibility(VISIBLE);
    }
}
