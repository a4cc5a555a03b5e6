/*
 * Base for expandable list adapters in which each element of the data list is one group. Group and
 * child views are inflated or reused through ViewHolder with the stored layout ids, then passed to
 * the convertGroup and convertChild hooks to be filled. Subclasses must still supply each group's
 * child count and child object, because those abstract methods are not implemented here. The list
 * is held by reference and changed in place by appendData and replaceData.
 */
package cn.alnora.basicres.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;

import java.util.List;

/**
 * 拓展的万能适配器
 *
 */
public abstract class ExpandableBaseAdapter<T> extends BaseExpandableListAdapter
{
    protected Context context;
    protected List<T> data;
    /**
     * 父布局ID
     */
    protected int groupLayoutId;
    /**
     * 子布局ID
     */
    protected int childLayoutId;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public ExpandableBaseAdapter(Context context, List<T> data)
    {
        // With this constructor both layout ids stay 0, so a subclass must set groupLayoutId and
        // childLayoutId before any view is requested.
        this.context = context;
        this.data = data;
    }

    /**
     * 构造
     *
     * @param context        上下文
     * @param groupLayoutId  ListItem布局ID
     * @param childLayoutId ListItem布局ID
     */
    public ExpandableBaseAdapter(Context context, List<T> data, int groupLayoutId,int childLayoutId)
    {
        this.context = context;
        this.data = data;
        this.groupLayoutId = groupLayoutId;
        this.childLayoutId = childLayoutId;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group, and hasStableIds returns false so the list
        // does not rely on them across data changes.
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child view is created or reused through ViewHolder with childLayoutId;
        // subclasses fill it in convertChild.
        ViewHolder holder = ViewHolder.get(context,convertView,parent,childLayoutId,childPosition);
        convertChild(holder,groupPosition,childPosition,isLastChild);
        return holder.getRootView();
    }
    @Override
    public Object getGroup(int groupPosition) {
        return data == null ? null : data.get(groupPosition);
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 添加数据(若list为空,则不添加)
     *
     * @param list 待添加的集合
     */
    public void appendData(List<T> list)
    {
        // Nothing happens if either list is null; otherwise the items are added to the held list
        // and the view is told to refresh.
        if (this.data != null && list != null)
        {
            this.data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 替换掉原来的数据(若list为空,则只清空)
     *
     * @param datas 待替换的集合
     */
    public void replaceData(List<T> datas)
    {
        // Unlike appendData, this does not call notifyDataSetChanged, so the caller must do so for
        // the change to show. A null held list leaves everything unchanged.
        if (data != null)
        {
            this.data.clear();
            if (datas != null)
            {
                this.data.addAll(datas);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder holder = ViewHolder.get(context,convertView,parent,groupLayoutId,groupPosition);
        convertGroup(holder,groupPosition,isExpanded);
        return holder.getRootView();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }
    /**
     * 重写这个方法，设置父布局的内容
     *
     */
    public void convertGroup(ViewHolder holder, int groupPosition, boolean isExpanded){

    }
    /**
     * 重写这个方法，设置子布局的内容
     *
     */
    public void convertChild(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild){

    }
}
