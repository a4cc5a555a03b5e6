/*
 * Holds an inflated row view and caches its child views by id, for RecyclerView and for list
 * widgets that recycle a convertView. The setters look the child up through getView and return
 * this, so calls can be chained, and each call casts the child to the view class it needs. Holders
 * come from createViewHolder or, for ListView-style adapters, from get, which keeps the holder in
 * the view's tag.
 */
package cn.alnora.basicres.adapter.baserecycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用条目 ViewHolder：缓存按 id 找到的子控件，并提供链式的常用设置方法。
 * 既用于 RecyclerView，也可通过 {@link #get} 复用 ListView / ExpandableListView 的 convertView。
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child views keyed by id. An entry stays valid as long as the row's view tree stays the same.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
        this.convertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent supplies the layout params, and attachToRoot false leaves adding the view to
        // the RecyclerView or list.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * 列表控件取条目视图：convertView 为空时按 layoutId 创建并把 holder 存进 tag，否则取回 tag 中的 holder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            ViewHolder holder = createViewHolder(context, parent, layoutId);
            holder.convertView.setTag(holder);
            return holder;
        }
        // A non-null convertView must come from an earlier call here, since only then does its tag
        // hold a ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id caches null, so the next lookup searches the tree again.
            views.put(viewId, view);
        }
        // The cast is unchecked here, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Returns the same view as getConvertView.
     */
    public View getRootView() {
        return convertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, e.g. a CheckBox or Switch.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
