/*
 * Shows a term's class performance list, with a header giving the member count and a sort control,
 * and lets the teacher export the list as an Excel file. checkInitBundle reads termId and termName
 * from the intent and subscribes to the view model's export result. loadData asks the view model
 * for the report, and createAdapter builds the header and rows over the shared data list after
 * sorting it by score, highest first. The sort popup reorders that same list in place and
 * refreshes the load-more wrapper. The export button requests storage permissions and asks the
 * view model to write the sheet, and the observed result opens the file in a viewer.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.FileUriUtils;
import cn.alnora.commonsdk.utils.IntentUtils;
import cn.alnora.commonsdk.utils.MediaStoreUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.TextListPopupWindow;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;
import cn.alnora.learning.teacher.mvvm.viewmodel.SchoolReportViewModel;

import com.xiaojinzi.component.impl.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 学校成绩单
 */
public class SchoolReportActivity extends BaseRecyclerLoadActivity<List<ClassPerformanceItemBean>, SchoolReportViewModel> {
    private static final String logTag = SchoolReportActivity.class.getSimpleName();

    /**
     * Required term key: checkInitBundle returns false when it is null or empty, and it is passed
     * both to loading and to the student report route.
     */
    private String termId;
    /**
     * Term name handed to the view model together with the list when exporting.
     */
    private String termName;
    private TextView memberCountView;
    private TextView memberTurnView;
    private CommonAdapter adapter4;
    /**
     * Storage permissions requested before an export is started.
     */
    private String[] permissions2 = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Index of the selected sort option: 0 sorts by student code, 1 by score descending and 2 by
     * score ascending. It starts at 1 to match the descending sort that createAdapter applies.
     */
    private int sortType = 1;

    /**
     * Requests the storage permissions under request code 1001. When they are granted, it hands
     * the current list and term name to the view model for export; when they are denied, it only
     * shows a toast.
     */
    private void setupAdapter(){
        requestPermissionsWith(1001, permissions2, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... perms) {
                viewModel.exportExcel(data,termName);
            }
            @Override
            public void onPermissionsDenied(int requestCode, String... perms) {
                showToast(UiUtils.getStringById(R.string.comm_permission_denied));
            }
        });
    }

    private TextListPopupWindow sortPicker;
    /**
     * Builds the popup once, on first use, with three options whose positions match the sortType
     * values, then shows it with the current index.
     */
    private void showSortPicker(){
        if(sortPicker == null){
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.leat_turn_by_code));
            options.add(getString(R.string.leat_turn_down_by_score));
            options.add(getString(R.string.leat_turn_up_by_score));
            sortPicker = new TextListPopupWindow<String>(memberTurnView,options) {
                @Override
                public String getItemText(List<String> list, int position) {
                    return list.get(position);
                }

                @Override
                public void onItemSelected(String data, int position) {
                    sortType = position;
                    // Lists with zero or one item need no reordering, but the refresh below still
                    // runs.
                    if(SchoolReportActivity.this.data != null && SchoolReportActivity.this.data.size() > 1){
                        if(sortType == 0){
                            sortByCode();
                        }else if(sortType == 1){
                            sortByScoreDesc();
                        }else if(sortType == 2){
                            sortByScoreAsc();
                        }
                    }
                    // Sorting mutates data in place, so the wrapper, which also holds the header,
                    // must be told to redraw.
                    SchoolReportActivity.this.getLoadMoreWrapper().notifyDataSetChanged();
                }

                @Override
                public void onVisibilityChanged(boolean toggle) {

                }
            };
        }
        sortPicker.show(sortType);
    }

    /**
     * Orders data by score, highest first. The comparator reads the second argument's score as
     * score1, so it returns 1 when the second item scores higher, placing the first item after it.
     * A null score counts as -1 and sinks to the bottom: scores 80, null, 95 become 95, 80, null.
     */
    private void sortByScoreDesc(){
        Collections.sort(data, (studentScoreInfo, studentScoreInfo1) -> {
            double score1 = studentScoreInfo1.score == null ? -1 : studentScoreInfo1.score;
            double score2 = studentScoreInfo.score == null ? -1 : studentScoreInfo.score;
            if(score1 > score2){
                return 1;
            }else if(score1 == score2){
                return 0;
            }else{
                return -1;
            }
        });
    }

    /**
     * Mirror of sortByScoreDesc: it returns 1 when the second item scores lower, so scores rise.
     * Null scores, counted as -1, come first: 80, null, 95 become null, 80, 95.
     */
    private void sortByScoreAsc(){
        Collections.sort(data, (studentScoreInfo, studentScoreInfo1) -> {
            double score1 = studentScoreInfo1.score == null ? -1 : studentScoreInfo1.score;
            double score2 = studentScoreInfo.score == null ? -1 : studentScoreInfo.score;
            if(score1 < score2){
                return 1;
            }else if(score1 == score2){
                return 0;
            }else{
                return -1;
            }
        });
    }

    /**
     * Compares student codes as strings, so the order is lexical and "10" sorts before "9".
     */
    private void sortByCode(){
        Collections.sort(data, (studentScoreInfo, studentScoreInfo1) -> studentScoreInfo.studentInfo.code.compareTo(studentScoreInfo1.studentInfo.code));
    }

    /**
     * Sets the header's member count once from the current data size; sorting does not rewrite
     * this text. Tapping the sort label opens the picker.
     */
    private void initHeadView(View headView){
        memberCountView = headView.findViewById(R.id.tv_member_count);
        memberCountView.setText(String.format(getString(R.string.leat_report_member_counts),data.size()));
        memberTurnView = headView.findViewById(R.id.tv_member_turn);
        memberTurnView.setOnClickListener(v -> showSortPicker());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the popup on teardown and drops the reference so it is not shown again.
        if(sortPicker != null){
            sortPicker.release();
            sortPicker = null;
        }
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadSchoolReport(mode,termId);
    }

    private void openExcelFile(String path){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        File excelFile = new File(path);
        // On Android 11 and later, the file is copied into a MediaStore entry and that content Uri
        // is handed to the viewer. If the copy fails, the method shows the failure toast and
        // returns without launching anything.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Uri excelUri = MediaStoreUtils.insertFileUri(this, excelFile.getName(), "application/vnd.ms-excel", null);
            boolean success = FileUriUtils.copyFileToUri(this, excelFile, excelUri);
            if(!success){
                showToast(UiUtils.getStringById( R.string.leat_export_excel_fail));
                return;
            }
            IntentUtils.setIntentData(this, intent, "application/vnd.ms-excel", excelUri, false);
        }else{
            // Before Android 11, the file itself is shared: a Uri from IntentUtils.getUriForFile
            // goes into EXTRA_STREAM, and the file is set as the intent data.
            intent.putExtra(Intent.EXTRA_STREAM, IntentUtils.getUriForFile(this, excelFile));
            IntentUtils.setIntentData(this, intent, "application/vnd.ms-excel", excelFile, true);
        }
        startActivity(intent);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.leat_school_report);
        setTitleBarFlags(true,true);
        termId = getIntent().getStringExtra("termId");
        termName = getIntent().getStringExtra("termName");
        // Export results arrive through this observer, which is tied to the activity lifecycle.
        // Type 2 carries the written file path in data; any other type is reported as a failure.
        viewModel.getExportResult().observe(this, event -> {
            if(event.type == 2){
                openExcelFile((String) event.data);
            }else{
                showToast(UiUtils.getStringById( R.string.leat_export_excel_fail));
            }
        });

        return !TextUtils.isEmpty(termId);
    }

    @Override
    protected SchoolReportViewModel createViewModel() {
        return new ViewModelProvider(this).get(SchoolReportViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        View headView = LayoutInflater.from(this).inflate(R.layout.leat_item_school_report_head, recyclerView, false);
        initHeadView(headView);
        setHeaderView(headView);
        // Applies the default descending order before the adapter wraps the list, matching the
        // initial sortType of 1.
        sortByScoreDesc();
        adapter4 = new CommonAdapter<ClassPerformanceItemBean>(this, R.layout.leat_item_school_report, data) {
            @Override
            protected void convert(ViewHolder holder, ClassPerformanceItemBean item, int position) {
                holder.setText(R.id.tv_member_name, item.studentInfo.name);
                holder.setText(R.id.tv_member_no, item.studentInfo.code);
                // A missing score is shown as "0", while the sorts treat it as -1.
                holder.setText(R.id.tv_member_score, item.score == null ? "0" : StringUtils.formatDecimalValue(item.score));
                holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
                // The first row gets the top-rounded background, the last row the bottom one, and
                // the others plain white. A single row takes the top background because position 0
                // is checked first.
                holder.setBackgroundRes(R.id.rl_class_member, position == 0 ?
                        R.drawable.leat_bg_total_classes_top :
                        (position == mDatas.size() - 1 ?
                        R.drawable.leat_bg_total_classes_bottom : R.color.base_white));
                holder.setOnClickListener(R.id.rl_class_member, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.q.a_2.a(v);
                        // Opens the student's report screen with the student's ssoId and id, the
                        // current termId, and the name.
                        Router.with(SchoolReportActivity.this)
                                .host("leas")
                                .path("student_report")
                                .putString("extra_data_1", item.studentInfo.ssoId)
                                .putString("extra_data_2", item.studentInfo.id)
                                .putString("extra_data_3", termId)
                                .putString("name", item.studentInfo.name)
                                .forward();
                    }
                });
            }
        };
        return adapter4;
    }

    @Override
    protected void bindBottomContainer(FrameLayout containerLayout, Button exportBt) {
        // Makes the bottom bar and export button visible; a click starts the permission request
        // that leads to the export.
        containerLayout.setVisibility(View.VISIBLE);
        exportBt.setVisibility(View.VISIBLE);
        exportBt.setEnabled(true);
        exportBt.setText(getString(R.string.leat_export_school_report));
        exportBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                setupAdapter();
            }
        });
    }
}
