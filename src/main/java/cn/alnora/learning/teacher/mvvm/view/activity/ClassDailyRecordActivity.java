/*
 * Shows a class's daily operation records as a paged list that can be filtered by operation type
 * (header popup) and by month (title-bar popup). The SequentialPageCursor from setupAdapter sends
 * every page request to onLoadPage. onLoadPage fills the shared queryParams with page, size and
 * class id, plus whatever type and time filters the popups have set. Picking a new filter changes
 * queryParams and reloads with type 101. showResult and onRequestFailed commit the pager's current
 * page as success or failure. Each row's background comes from the record's topRadius and
 * bottomRadius flags.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.paging.cache.PageCursor;
import cn.alnora.basicres.paging.cache.SequentialPageCursor;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.TextListPopupWindow;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.DailyInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.GetClassDailyParams;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassDailyRecordViewModel;

import com.xiaojinzi.component.anno.RouterAnno;

import java.util.ArrayList;
import java.util.List;

@RouterAnno(path = "class_daily")
public class ClassDailyRecordActivity extends BaseAutoRecyclerLoadActivity<List<DailyInfo>, ClassDailyRecordViewModel> {

    private static final String TAG = ClassDailyRecordActivity.class.getSimpleName();

    private TextView recordTypeView;

    private TextListPopupWindow typePopup;

    private TextListPopupWindow datePopup;

    /**
     * Index into typeNames and operationTypes; 0 is the "all" entry.
     */
    private int typeIndex = 0;

    private View anchorView;

    private String classId;

    /**
     * Stays -1 until a month is picked, so the first month selection always differs and triggers a
     * reload.
     */
    private int dateIndex = -1;

    /**
     * Shared by every page request, so filters set by either popup persist across paging and
     * refreshes.
     */
    private GetClassDailyParams queryParams = new GetClassDailyParams();

    /**
     * Aligned with typeNames by index; the null at index 0 means no type filter, and positions 1
     * to 7 send codes 1 to 7.
     */
    private Integer[] operationTypes = {null, 1, 2, 3, 4, 5, 6, 7};

    private List<String> typeNames = new ArrayList<>();

    /**
     * Twelve month labels, newest first, built by buildDateNames.
     */
    private List<String> dateNames = new ArrayList<>();

    @Override
    protected ClassDailyRecordViewModel createViewModel() {
        return new ViewModelProvider(this).get(ClassDailyRecordViewModel.class);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_daily_record));
        setRightOneTitle(getString(R.string.leat_date));
        setRightOneTitleColor(R.color.base_text_h1_black);
        classId = getIntent().getStringExtra("classId");
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void onLoadPage(long pageIndex, int pageSize, int loadType) {

        // Converts the cursor's page index to the request's page number, so index 0 asks for page
        // 1.
        queryParams.page = (int) pageIndex + 1;
        queryParams.pageSize = pageSize;
        queryParams.classId = classId;
        // Stays null for refreshes and first loads; only a load-more with existing rows passes the
        // last record.
        DailyInfo dailyInfo = null;
        // when loading more, the last loaded record is passed on
        if (loadType == 103 && data != null && data.size() > 0) {
            dailyInfo = data.get(data.size() - 1);
        }
        viewModel.loadDailyRecords(queryParams, loadType, dailyInfo);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        View head = LayoutInflater.from(this).inflate(R.layout.leat_item_daily_record_head, recyclerView, false);
        initHeader(head);
        addTitleBarCommFixedHeader(head);
        // Padding the bottom with clipToPadding off lets the last row scroll clear of the 15dp gap
        // without being clipped.
        getRecyclerView().setPadding(0, 0, 0, UiUtils.dpToPx(15));
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(0);
        return  new CommonAdapter<DailyInfo>(this, R.layout.leat_item_daily_record_content, data) {
            @Override
            protected void convert(ViewHolder holder, DailyInfo dailyInfo, int position) {
                holder.setVisible(R.id.tv_daily_record_title, !TextUtils.isEmpty(dailyInfo.currentDate));
                holder.setText(R.id.tv_daily_record_title, dailyInfo.currentDate);
                holder.setText(R.id.tv_record_content, dailyInfo.message);
                holder.setText(R.id.tv_record_time,DateUtils.format(dailyInfo.createTime,""));
                holder.setBackgroundRes(R.id.ll_daily_content, position == 0 ? R.drawable.leat_bg_total_classes_top
                        : position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);

                // These flags decide the final background: top only gives a top-rounded row, both
                // give a fully rounded card, bottom only gives a bottom-rounded row, and neither
                // gives plain white.
                if (dailyInfo.topRadius && !dailyInfo.bottomRadius) {
                    holder.setBackgroundRes(R.id.ll_daily_content, R.drawable.leat_bg_total_classes_top);
                } else if (dailyInfo.topRadius && dailyInfo.bottomRadius) {
                    holder.setBackgroundRes(R.id.ll_daily_content, R.drawable.comm_shape_white_corner_11);
                } else if (!dailyInfo.topRadius && dailyInfo.bottomRadius) {
                    holder.setBackgroundRes(R.id.ll_daily_content, R.drawable.leat_bg_total_classes_bottom);
                } else {
                    holder.setBackgroundRes(R.id.ll_daily_content, R.color.base_white);
                }
            }
        };
    }

    /**
     * Builds twelve labels going back from the current month, wrapping into the previous year. If
     * the current month is February of year Y, the list runs Y. 02, Y. 01, Y-1. 12 and so on down
     * to Y-1. 03.
     */
    private void buildDateNames() {
        dateNames.clear();
        String curTime = DateUtils.format(System.currentTimeMillis(),"yyyyMM");
        int year = Integer.parseInt(curTime.substring(0,4));
        int month = Integer.parseInt(curTime.substring(4,6));
        for (int i = 0; i < 12; i++) {
            // Zero-pads the month. These labels are later joined with ".01 00:00:00" and parsed in
            // onRightOneClick, so their format must stay in step with that parse pattern.
            if (month < 10) {
                dateNames.add(year + ". 0" + month);
            } else {
                dateNames.add(year + ". " + month);
            }
            month--;
            if (month == 0) {
                year--;
                month = 12;
            }
        }
    }

    private void showTypePopup() {

        // The popup is built once; later taps reuse it and highlight the current type.
        if (typePopup != null) {
            typePopup.show(typeIndex);
            return;
        }

        typePopup = new TextListPopupWindow<String>(recordTypeView, typeNames) {
            @Override
            public String getItemText(List<String> data, int position) {
                return data.get(position);
            }

            @Override
            public void onItemSelected(String data, int position) {
                // Choosing the type that is already active returns early, so no redundant reload
                // happens.
                if (typeIndex == position) {
                    return;
                }
                typeIndex = position;
                recordTypeView.setText(typeNames.get(typeIndex));
                // Maps the list position into operationTypes; the "all" entry leaves the type
                // filter null.
                if (typeIndex > 0) {
                    queryParams.operationType = operationTypes[typeIndex];
                } else {
                    queryParams.operationType = null;
                }
                loadData(101);
            }

            @Override
            public void onVisibilityChanged(boolean isOpenedClassPopupBackground) {

                // setCompoundDrawables draws with the drawable's own bounds, so bounds are set
                // first or the arrow would not appear.
                Drawable drawable = getResources().getDrawable(isOpenedClassPopupBackground ? R.drawable.comm_icon_arrow_up : R.drawable.comm_icon_arrow_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recordTypeView.setCompoundDrawables(null, null, drawable, null);
            }
        };
        typePopup.show(typeIndex);

    }

    private void initHeader(View head) {
        buildDateNames();
        // The order of these entries must match operationTypes, because selection indexes both
        // arrays with the same position.
        typeNames.clear();
        typeNames.add(getString(R.string.leat_all));
        typeNames.add(getString(R.string.leat_daily_publish_course));
        typeNames.add("发布训练题库");
        typeNames.add("发布实训计划");
        typeNames.add(getString(R.string.leat_daily_score_manage));
        typeNames.add(getString(R.string.leat_daily_member_manage));
        typeNames.add(getString(R.string.leat_daily_teacher_change));
        typeNames.add(getString(R.string.leat_daily_class_activity));

        recordTypeView = head.findViewById(R.id.tv_record_type);

        // Restores the label for the current type each time the header is built.
        if (typeIndex >= 0) {
            recordTypeView.setText(typeNames.get(typeIndex));
        }
        recordTypeView.setOnClickListener(v -> showTypePopup());
    }

    @Override
    public PageCursor setupAdapter() {
        return new SequentialPageCursor() {
            @Override
            public void onLoad(long pageIndex, int pageSize, int loadType) {
                onLoadPage(pageIndex, pageSize, loadType);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any popup still showing so its window does not outlive the activity.
        if (typePopup != null) {
            typePopup.dismiss();
            typePopup = null;
        }

        if (datePopup != null) {
            datePopup.dismiss();
            datePopup = null;
        }
    }

    @Override
    protected void onRightOneClick(View v) {
        if (datePopup == null) {

            // Built lazily and anchored to the title bar's right view; dateNames is filled in
            // initHeader, before the user can tap this.
            datePopup = new TextListPopupWindow<String>(getTitleBar().getRightCustomView(), dateNames) {
                @Override
                public String getItemText(List<String> data, int position) {
                    return data.get(position);
                }

                @Override
                public void onItemSelected(String data, int position) {

                    if (dateIndex == position) {
                        return;
                    }
                    dateIndex = position;
                    // The start is midnight on the first day of the chosen month.
                    String date = data + ".01 00:00:00";
                    queryParams.startTime = DateUtils.parse(date, "yyyy.MM.dd HH:mm:ss");
                    // The newest month ends now. Any older month ends at the start of the next
                    // newer month, which is the entry just before it because the list runs newest
                    // first. For example, position 3 ends where position 2 begins.
                    if (position == 0) {
                        queryParams.endTime = System.currentTimeMillis();
                    } else {
                        String endDate = dateNames.get(position - 1) + ".01 00:00:00";
                        queryParams.endTime = DateUtils.parse(endDate, "yyyy.MM.dd HH:mm:ss");
                    }
                    loadData(101);
                }

                @Override
                public void onVisibilityChanged(boolean isOpenedClassPopupBackground) {

                }
            };

        }
        datePopup.show(dateIndex);
    }

    @Override
    public void showResult(List<DailyInfo> remoteData, List list, int loadType) {
        super.showResult(remoteData, list, loadType);
        // Commits after the base class has processed the results, marking the current page as
        // loaded successfully; onRequestFailed commits it as failed.
        pagingHelper.commitCurrent(true);
    }

    @Override
    public void onRequestFailed(String message, int requestResult, int loadType) {
        super.onRequestFailed(message, requestResult, loadType);
        pagingHelper.commitCurrent(false);
    }
}
