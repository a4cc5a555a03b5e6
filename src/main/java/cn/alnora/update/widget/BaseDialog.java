/*
 * Subclasses supply a style and a layout. Because setContentView already ran in the constructor,
 * initView can look views up, and initData runs after it, so those views exist when data is filled
 * in.
 */
package cn.alnora.update.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

/**
 * 以布局创建的对话框：构造时设置布局，首次显示时依次调用 initView、initData
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId, @LayoutRes int layoutId) {
        super(context, themeResId);
        setContentView(layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();
}
