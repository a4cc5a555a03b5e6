/*
 * Checks that MultiItemTypeAdapter picks a row type for each item and binds the row with that
 * type. The type helper builds an ItemType that accepts items by class, inflates the given layout
 * and writes its prefix plus the item into text1. With an Integer between two strings, the two
 * strings must share one view type that differs from the Integer's, and each created holder must
 * bind with its own prefix.
 */
package cn.alnora.basicres.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.basicres.adapter.baserecycler.ItemType;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiItemTypeAdapterTest {

    /** A row type for the items its test accepts, shown in the given layout. */
    static ItemType<Object> type(Class<?> accepts, int layout, String prefix) {
        return new ItemType<Object>() {
            @Override
            public int getItemLayoutId() {
                return layout;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Matching is by runtime class, so a null item matches neither type.
                return accepts.isInstance(item);
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                // Both layouts used below contain text1, which lets one convert serve both of
                // them.
                holder.setText(android.R.id.text1, prefix + item);
            }
        };
    }

    @Test
    public void bindsEachItemWithItsType() {
        // A mutable copy, since List.of returns an unmodifiable list.
        List<Object> items = new ArrayList<>(List.of("单元一", 3, "单元二"));
        MultiItemTypeAdapter<Object> adapter = new MultiItemTypeAdapter<>(ApplicationProvider.getApplicationContext(), items)
                .addItemType(type(String.class, android.R.layout.simple_list_item_1, "标题："))
                .addItemType(type(Integer.class, android.R.layout.simple_list_item_2, "卡片数："));

        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));

        FrameLayout parent = new FrameLayout(ApplicationProvider.getApplicationContext());
        // Position 1 holds 3, so this creates the simple_list_item_2 holder and binds it to "卡片数："
        // + 3.
        ViewHolder card = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(card, 1);
        assertEquals("卡片数：3", ((TextView) card.getView(android.R.id.text1)).getText().toString());
        ViewHolder title = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        adapter.onBindViewHolder(title, 2);
        assertEquals("标题：单元二", ((TextView) title.getView(android.R.id.text1)).getText().toString());
    }
}
