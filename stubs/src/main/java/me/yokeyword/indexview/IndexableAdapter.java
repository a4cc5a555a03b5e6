/* Stand-in for IndexableRecyclerView (served by no registry here): only what the app calls, written from its calls. */
package me.yokeyword.indexview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter that groups its entities by the first letter (A-Z, '#' for anything
 * else) of the pinyin of getFieldIndexBy(), sorts the groups (A-Z, then '#') and shows a title
 * row per group and a content row per entity through the subclass's holders. In compare mode 0
 * (the default) a group is sorted by the entities' pinyin; in any other mode it keeps the given
 * order. onBindContentViewHolder gets the view type of the next row: TYPE_TITLE
 * (Integer.MAX_VALUE - 1) when a new group follows, TYPE_CONTENT (Integer.MAX_VALUE) inside a
 * group, -1 after the last row.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_TITLE = Integer.MAX_VALUE - 1;
    static final int TYPE_CONTENT = Integer.MAX_VALUE;

    /** Gets the entities in the order shown, once the list is indexed. */
    public interface IndexCallback<T> {
        void onFinished(List<T> datas);
    }

    /** Told of a tap on a content row: its place in the given list and in the adapter. */
    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    /** One row: a group title (entity null) or an entity. */
    static final class Row<T> {
        final String letter;
        final String pinyin;
        final T entity;
        final int original;

        Row(String letter, String pinyin, T entity, int original) {
            this.letter = letter;
            this.pinyin = pinyin;
            this.entity = entity;
            this.original = original;
        }
    }

    private final List<Row<T>> rows = new ArrayList<>();
    private OnItemContentClickListener<T> clickListener;
    int compareMode;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity, int nextType);

    public void setDatas(List<T> datas) {
        setDatas(datas, null);
    }

    /**
     * Indexes the entities and shows them; the sorted list goes to the callback afterwards on the
     * main thread, as the library's indexing (on a worker thread) hands it over.
     */
    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        List<Row<T>> items = new ArrayList<>();
        for (int i = 0; datas != null && i < datas.size(); i++) {
            T entity = datas.get(i);
            if (entity == null) {
                continue;
            }
            String field = entity.getFieldIndexBy();
            String pinyin = PinyinUtil.getPingYin(field == null ? "" : field.trim());
            entity.setFieldPinyinIndexBy(pinyin);
            char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
            String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
            items.add(new Row<>(letter, pinyin.toLowerCase(), entity, i));
        }
        Collections.sort(items, (a, b) -> {
            int byLetter = letterOrder(a.letter) - letterOrder(b.letter);
            if (byLetter != 0 || compareMode != 0) {
                return byLetter;
            }
            return a.pinyin.compareTo(b.pinyin);
        });
        rows.clear();
        List<T> sorted = new ArrayList<>();
        for (Row<T> item : items) {
            if (rows.isEmpty() || !rows.get(rows.size() - 1).letter.equals(item.letter)) {
                rows.add(new Row<>(item.letter, "", null, -1));
            }
            rows.add(item);
            sorted.add(item.entity);
        }
        notifyDataSetChanged();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(sorted));
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).entity == null ? TYPE_TITLE : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_TITLE ? onCreateTitleViewHolder(parent) : onCreateContentViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row<T> row = rows.get(position);
        if (row.entity == null) {
            onBindTitleViewHolder(holder, row.letter);
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getBindingAdapterPosition();
            if (clickListener != null && current != RecyclerView.NO_POSITION) {
                Row<T> clicked = rows.get(current);
                clickListener.onItemClick(v, clicked.original, current, clicked.entity);
            }
        });
        int nextType = position + 1 < rows.size() ? getItemViewType(position + 1) : -1;
        onBindContentViewHolder(holder, row.entity, nextType);
    }

    /** The group letter of the row at position. */
    String letterAt(int position) {
        return rows.get(position).letter;
    }

    /** The group letters in the order shown. */
    List<String> letters() {
        List<String> letters = new ArrayList<>();
        for (Row<T> row : rows) {
            if (row.entity == null) {
                letters.add(row.letter);
            }
        }
        return letters;
    }

    /** The position of the title row of a letter, -1 when there is none. */
    int titlePosition(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).entity == null && rows.get(i).letter.equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private static int letterOrder(String letter) {
        return "#".equals(letter) ? 26 : letter.charAt(0) - 'A';
    }
}
