/*
 * Shows a searchable list of schools inside a fragment and hands the tapped school to the hosting
 * BindingSchoolChooseActivity. onCreateView must run first, because showSchools ignores any list
 * that arrives before the views are bound. showSchools keeps the full list, builds a fresh adapter
 * and applies the latest query. filterSchools can be called before or after a list arrives: it
 * always records the query, and it filters at once only when a list is present. The adapter's
 * filter scans the full list, then replaces the displayed rows and toggles the no-result text.
 */
package cn.alnora.login.mvvm.view.fragmrnt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseAppCompatFragment;
import cn.alnora.login.R;
import cn.alnora.login.mvvm.model.entity.SchoolEntity;
import cn.alnora.login.mvvm.view.activity.BindingSchoolChooseActivity;

import java.util.ArrayList;
import java.util.List;

public class BindingSchoolSearchFragment extends BaseAppCompatFragment<BaseViewModel> {

    /**
     * Inflated layout; bindViews looks up its children, so this must be set before bindViews runs.
     */
    private View rootView;
    private RecyclerView schoolList;
    /**
     * Full list from the latest showSchools call; the filter always scans this rather than the
     * displayed subset, and null means no list has arrived yet.
     */
    private List<SchoolEntity> schools;
    private TextView noResultView;
    private SchoolAdapter adapter;
    /**
     * Latest query, already lowercased, kept so that a list arriving later can be filtered by it.
     */
    private String pendingQuery;

    private void bindViews() {
        schoolList = rootView.findViewById(R.id.rv_school);
        noResultView = rootView.findViewById(R.id.tv_no_result);
    }

    /**
     * The lowercased query is stored and applied again by showSchools, also when no list has
     * arrived yet. Once a list exists, an empty query is ignored and the last results stay on
     * screen. The query must not be null.
     */
    public void filterSchools(String query) {
        // Stored before the null check so that a query typed while the list is still loading is
        // not lost.
        pendingQuery = query.toLowerCase();
        if (schools == null) {
            return;
        }

        if (!TextUtils.isEmpty(query)) {
            adapter.getFilter().filter(query.toLowerCase());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.lgn_fragment_binding_search_school, container, false);
        bindViews();

        return rootView;
    }

    public void showSchools(List<SchoolEntity> schools) {
        // Before onCreateView has bound the views, the list is dropped rather than kept for later.
        if (schoolList == null) return;

        this.schools = schools;

        // A new adapter per call starts from a copy of the whole list, so rows from the previous
        // filter disappear until pendingQuery is applied again.
        adapter = new SchoolAdapter();
        schoolList.setLayoutManager(new LinearLayoutManager(getActivity()));
        schoolList.setHasFixedSize(true);
        schoolList.setAdapter(adapter);

        // pendingQuery holds the latest query, so a new list is filtered by the current search.
        if (pendingQuery != null) {
            // An empty pending query matches every school, because any pinyin starts with and
            // contains the empty string.
            adapter.getFilter().filter(pendingQuery);
        }
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    private class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolViewHolder> implements Filterable {

        private List<SchoolEntity> displayedSchools;

        /**
         * Copies the outer schools list at construction, so showSchools must have set a non-null
         * list first.
         */
        public SchoolAdapter() {
            displayedSchools = new ArrayList<>();
            displayedSchools.clear();
            displayedSchools.addAll(schools);
        }

        @Override
        public Filter getFilter() {
            // Android's Filter runs performFiltering on a worker thread and publishResults on the
            // UI thread, so displayedSchools and the views change only in the second step.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<SchoolEntity> filtered = new ArrayList<>();

                    // A school matches when its pinyin contains the query or its name contains it;
                    // for example, query "an" keeps a school whose pinyin is "xian".
                    for (SchoolEntity s : schools) {
                        if (s.pinyin.startsWith(constraint.toString())
                                || s.pinyin.contains(constraint)
                                || s.name.contains(constraint.toString())) {
                            filtered.add(s);
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.count = filtered.size();
                    results.values = filtered;

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The cast holds because performFiltering always stores an ArrayList in
                    // values.
                    ArrayList<SchoolEntity> filter = (ArrayList<SchoolEntity>) results.values;
                    displayedSchools.clear();
                    displayedSchools.addAll(filter);

                    // INVISIBLE hides the text but keeps its layout space.
                    if (results.count == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.INVISIBLE);
                    }

                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            return displayedSchools.size();
        }

        @Override
        public SchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SchoolViewHolder viewHolder = new SchoolViewHolder(LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.lgn_item_choose_school_content_list, parent, false));
            viewHolder.itemView.setOnClickListener(v -> {
                int position = viewHolder.getAdapterPosition();
                // A holder can have no adapter position while the list is being updated, and that
                // click is dropped.
                if (position == RecyclerView.NO_POSITION) return;
                SchoolEntity item = displayedSchools.get(position);

                // Any other host activity gets no callback, so the tap does nothing.
                if (getActivity() instanceof BindingSchoolChooseActivity) {
                    ((BindingSchoolChooseActivity) getActivity()).onItemClick(v, 0, 0, item);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SchoolViewHolder holder, int position) {
            holder.nameView.setText(displayedSchools.get(position).name);
        }

        class SchoolViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;

            public SchoolViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_school_name);
            }
        }
    }
}
