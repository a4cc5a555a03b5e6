package cn.alnora.basicres.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 支持追加和替换数据的列表适配器
 *
 */
public abstract class ListDataAdapter<T> extends BaseAdapter
{
    /**
     * 在尾部添加数据
     */
    public abstract void appendItems(List<T> data);

    /**
     * 替换数据
     */
    public abstract void replaceItems(List<T> data);
}
