/*
 * Tests paging through BaseRecyclerLoadFragment's LoadMoreWrapper. LessonModel acts as a paged
 * endpoint of 25 lessons at 20 per page and posts each page to the main looper. LessonFragment
 * starts at page 1 on every full load and asks for the following page on load-more. The test
 * expects 20 rows after the first load and 25 after the footer is scrolled into view and bound.
 */
package cn.alnora.basicres.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.LoadMoreWrapper;
import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerLoadFragmentTest {

    /** 25 lessons in pages of 20, as a paged endpoint returns them. */
    public static class LessonModel extends BaseListLoadViewModel<List<String>, BaseModel> {
        /**
         * Records every page number asked for, in order.
         */
        final List<Integer> pagesAsked = new ArrayList<>();

        public LessonModel(Application application) {
            super(application);
        }

        void loadPage(int page, int mode) {
            pagesAsked.add(page);
            List<String> items = new ArrayList<>();
            // Page 1 covers i = 0..19, 第1课 to 第20课. Page 2 covers i = 20..24, since min(40, 25) =
            // 25, which gives five lessons. Page 3 would start at 40 and be empty.
            for (int i = (page - 1) * 20; i < Math.min(page * 20, 25); i++) {
                items.add("第" + (i + 1) + "课");
            }
            // answered later, as from the network
            new Handler(Looper.getMainLooper()).post(() -> showList(items, items, mode));
        }
    }

    public static class LessonFragment extends BaseRecyclerLoadFragment<List<String>, LessonModel> {
        private int page = 1;

        @Override
        protected LessonModel createViewModel() {
            return new ViewModelProvider(this).get(LessonModel.class);
        }

        @Override
        protected void loadData(int refreshMode) {
            // Resets the counter, so a full reload starts over from page 1.
            page = 1;
            viewModel.loadPage(page, refreshMode);
        }

        @Override
        protected boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        protected void onLoadMoreRequested() {
            // Pre-increment, so the first load-more asks for page 2; the mode value is passed as
            // given.
            viewModel.loadPage(++page, 103);
        }

        @Override
        protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
            // The adapter gets a copy of data as it stands when createAdapter runs.
            return new CommonAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(data)) {
                @Override
                protected void convert(ViewHolder holder, String item, int position) {
                    holder.setText(android.R.id.text1, item);
                }
            };
        }
    }

    public static class Host extends AppCompatActivity {
        LessonFragment fragment = new LessonFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.setArguments(new Bundle());
            // commitNow attaches the fragment before onCreate returns, so setup().get().fragment
            // is ready at once.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    private static int rows(LoadMoreWrapper wrapper) {
        // Counts only data rows: for example, 20 lessons with no header and one footer give 21 − 0
        // − 1 = 20.
        return wrapper.getItemCount() - wrapper.getHeadersCount() - wrapper.getFootersCount();
    }

    @Test
    public void pagesInWithLoadMore() {
        LessonFragment fragment = Robolectric.buildActivity(Host.class).setup().get().fragment;
        // Runs the posted first page.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getRecyclerView();
        LoadMoreWrapper wrapper = fragment.getLoadMoreWrapper();
        assertEquals(20, rows(wrapper));

        // reaching the end of the first page binds the loading footer, which asks for the next page
        list.scrollToPosition(wrapper.getItemCount() - 1);
        // An exact layout 20000 px tall lets every row and the footer be laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two requests: page 1 is not repeated and page 3 has not been asked for yet.
        assertEquals(List.of(1, 2), fragment.viewModel.pagesAsked);
        assertEquals(25, rows(wrapper));
    }
}
