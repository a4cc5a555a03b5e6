/*
 * Shows a page-level error screen inflated from a layout and kept hidden until show is called. The
 * tip text styles everything from its sixth character onward with a separate text appearance. Taps
 * on the error area are forwarded to a single retry listener.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.R;

import com.bytedance.applog.q.a_2;

/**
 * description描述：页面加载异常视图
 */
public class LoadingFailView extends FrameLayout {

    private RelativeLayout errorLayout;
    private TextView tipText;
    private Button retryButton;

    public LoadingFailView(Context context) {
        this(context, null);
    }

    public LoadingFailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's views as children, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.base_page_error, this);

        errorLayout = (RelativeLayout) findViewById(R.id.rl_pager_error);
        tipText = (TextView) findViewById(R.id.tv_error_tip);
        String text = getContext().getString(R.string.base_load_loading_error);
        SpannableString spannable = new SpannableString(text);
        // The span runs from index 5 to the end, so only the tail of the message is restyled; a
        // message shorter than 5 characters makes setSpan throw.
        spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.error_click_text_color), 5,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannable, TextView.BufferType.SPANNABLE);
        // Starts hidden, so the owner must call show or set the visibility itself.
        setVisibility(GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setReloadOperate(final OnReloadListener listener) {
        // Each call replaces the previous click listener, and the listener is only used when a tap
        // happens.
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                listener.onRetry();
            }
        });
    }

    public interface OnReloadListener {
        public void onRetry();
    }


}
