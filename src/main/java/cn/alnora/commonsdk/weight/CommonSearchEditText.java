/*
 * An EditText that reports Enter as a search action and, after losing focus while empty, draws its
 * compound drawable and hint shifted toward the centre. onFocusChange sets showDrawables, and
 * onDraw reads it to choose between the normal drawing and the centred path through
 * drawCompoundDrawable. onKey records whether the last key was Enter. That flag stops focus
 * changes from switching the mode, and it triggers hiding the keyboard and the search callback.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带搜索icon的且可以点击
 */
public class CommonSearchEditText extends AppCompatEditText implements View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = CommonSearchEditText.class.getSimpleName();
    /**
     * While null, Enter only updates enterPressed. The keyboard is not hidden and no callback
     * runs.
     */
    private SearchClickListener searchClickListener;
    /**
     * 为 true 时按原样绘制，为 false 时将图标和提示文字居中绘制，默认为 true
     */
    private boolean showDrawables = true;

    /**
     * 按下了enter 健
     */
    private boolean enterPressed = false;

    public CommonSearchEditText(Context context) {
        this(context, null);
    }

    public CommonSearchEditText(Context context, AttributeSet set) {
        // Passing the platform editTextStyle as the default style keeps the usual EditText look
        // when no style is given.
        this(context, set, android.R.attr.editTextStyle);
    }


    public CommonSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListeners();
    }

    private void registerListeners() {
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ( showDrawables ) {// 保留控件原有绘制效果
            super.onDraw(canvas);
        } else {     // 将图标和提示文字居中绘制
            // Index 0 is the left drawable and index 2 the right. Both calls translate the same
            // canvas, so when both drawables exist their shifts add up.
            Drawable leftDrawable = getCompoundDrawables()[0];
            Drawable rightDrawable = getCompoundDrawables()[2];
            drawCompoundDrawable(leftDrawable, canvas);
            drawCompoundDrawable(rightDrawable, canvas);
            super.onDraw(canvas);  // 在平移后的画布上绘制
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        com.bytedance.applog.q.a_2.a(v,hasFocus);
        // Applies only while the text is empty and the last key was not Enter. Gaining focus
        // restores normal drawing, and losing focus switches to centred drawing.
        if (!enterPressed && TextUtils.isEmpty(getText().toString())) {
            showDrawables = hasFocus;
        }
    }

    public void setOnSearchClickListener(SearchClickListener listener) {
        searchClickListener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Each key event overwrites the flag, so any later non-Enter key clears it again.
        enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
        if (enterPressed) {
            if (searchClickListener != null) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs for both the down and the up event of Enter, while the callback below fires
                // only on the up event, giving one search click per press.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    searchClickListener.onSearchClick(v);
                }
            }
        }
        // Returning false lets the EditText still process the key itself.
        return false;
    }


    /**
     * 绘制指定位置的图标
     *
     * @param drawable drawable
     * @param canvas   画布
     */
    public void drawCompoundDrawable(@Nullable Drawable drawable, Canvas canvas) {
        if (drawable != null) {
            TextPaint paint = getPaint();
            String hintText = getHint().toString();
            float textLength = paint.measureText(hintText);
            // Width of the centred group: hint width plus drawable width plus compound padding.
            // Example: a hint of 120 px, an icon of 40 px and padding 8 give 168.
            float allLength = textLength + drawable.getIntrinsicWidth() + getCompoundDrawablePadding();
            /*
             * setCompoundDrawablePadding
             * Sets the padding, in pixels, of all compound drawables.
             */
            if (drawable == getCompoundDrawables()[0]) { // 左侧
                // Left drawable: shift right by half the free content width. Example: width 500,
                // paddings 20 each and allLength 168 give (500 − 168 − 40) / 2 = 146 px.
                canvas.translate((getWidth() - allLength - getPaddingLeft() - getPaddingRight()) / 2.0F, 0);
            } else { // 右侧
                // Right drawable: the right padding is set so the content area is exactly
                // allLength wide, then the canvas shifts by half the remaining width. Example:
                // width 500, left padding 20 and allLength 168 give a right padding of 312 and a
                // shift of 156.
                setPadding(getPaddingLeft(), getPaddingTop(), (int) (getWidth() - allLength - getPaddingLeft()), getPaddingBottom());
                canvas.translate((getWidth() - allLength - getPaddingLeft()) / 2.0F, 0);
            }
        }
    }

    public interface SearchClickListener {
        /**
         * 点击时的回调
         *
         * @param view view
         */
        void onSearchClick(View view);
    }
}
