/*
 * A vertical column with a channel icon above a centred label, used for each tag slot in the
 * training bank's tag row. Whichever constructor runs, control reaches initView once, which builds
 * both child views and adds the image before the text. Callers then set the label with
 * setChannelName and swap the icon either by resource id or by loading an image into the view
 * returned from getChannelImageView.
 */
package cn.alnora.training.mvvm.view.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.training.R;

/**
 * 标签内容展示
 * <p>
 * 广泛试听、口语考试
 */

public class ItemChannelTag extends LinearLayout {
    /**
     * Created in initView and handed out by getChannelImageView so outside image loaders can fill
     * it.
     */
    private ImageView channelImage;
    private TextView channelNameView;

    public ItemChannelTag(@NonNull Context context) {
        // Chains to the three-argument constructor with null attributes and style 0, so initView
        // always runs.
        this(context, null);
    }

    /**
     * 初始化view
     *
     * @param context 页面的context
     */
    private void initView(Context context) {
        // Vertical orientation stacks the children in add order, which puts the icon above the
        // label.
        setOrientation(LinearLayout.VERTICAL);
        channelImage = new ImageView(context);
        channelNameView = new TextView(context);

        // The float overload of setTextSize reads the value as scaled pixels (sp).
        channelNameView.setTextSize(12);
        channelNameView.setTextColor(UiUtils.getColor(R.color.base_text_h1_black));
        // Default icon, shown until a caller sets another resource or loads a remote image over
        // it.
        channelImage.setImageResource(R.drawable.tra_icon_listening);

        //标签文字格式设置
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 9 dp gap between icon and label, converted to pixels for this screen.
        textParam.topMargin = UiUtils.dpToPx(9);
        textParam.gravity = Gravity.CENTER_HORIZONTAL;

        //标签图片大小设置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(30), UiUtils.dpToPx(27));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        channelImage.setLayoutParams(params);
        channelNameView.setLayoutParams(textParam);

        addView(channelImage);
        addView(channelNameView);
    }

    /**
     * Returns the same ImageView that initView added, so anything loaded into it shows in place.
     */
    public ImageView getChannelImageView() {
        return channelImage;
    }

    /**
     * 设置加载的图片
     *
     * @param resId tag对应的图片资源id
     */
    public void setChannelImageView(int resId) {
        channelImage.setImageResource(resId);
    }

    /**
     * 标签文字赋值
     *
     * @param channelName 标签文字
     */
    public void setChannelName(String channelName) {
        channelNameView.setText(channelName);
    }

    public ItemChannelTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemChannelTag(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after super so the LinearLayout exists before addView is called on it.
        initView(context);
    }
}
