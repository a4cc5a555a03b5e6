/*
 * Backs the exercise data detail screen with two unrelated jobs that share no state.
 * applyStructureAndScores reshapes a report result in place, parsing its book structure and
 * pruning it to stage-test nodes that have progress data. loadPerformance fetches a study record
 * through the StudentRepository built in the constructor, flattens each unit's children and hands
 * the list to the base list loader for the requested page.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.BigDataRecourseProBean;
import cn.alnora.commonsdk.entity.TutorialsPerformance;
import cn.alnora.commonsdk.entity.UnitPerformance;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.learning.student.data.StudentRepository;
import cn.alnora.learning.student.entity.GetReportByAssignmentResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

/**
 * 内容    练习数据详情
 */
public class StudentReportDetailViewModel extends BaseListLoadViewModel<TutorialsPerformance, StudentRepository> {


    /**
     * 是否有阶段性检测
     */
    private boolean hasSemester;

    public StudentReportDetailViewModel(@NonNull Application application) {
        super(application);
        model = new StudentRepository(application);
    }


    /**
     * Works in place on reportResult and returns nothing: bookUnits is replaced by the parsed
     * structure, then each unit and node is kept or dropped according to the progress map decoded
     * from scoreJson.
     */
    public void applyStructureAndScores(GetReportByAssignmentResult reportResult) {
        reportResult.bookUnits = BookUnitBuilder.parseUnits(reportResult.structureJson);
        // The anonymous TypeToken subclass keeps the generic map type, so Gson builds ProgressBean
        // values instead of plain maps.
        Type scoreType = new TypeToken<HashMap<String, BigDataRecourseProBean.ProgressBean>>() {
        }.getType();
        HashMap<String, BigDataRecourseProBean.ProgressBean> progressMap = JsonUtils.fromJson(reportResult.scoreJson, scoreType);
        // Units and nodes are walked from the end, so removing the current index does not shift
        // entries still to be visited.
        for (int i = reportResult.bookUnits.size() - 1; i >= 0; i--) {
            BookUnit bookUnit = reportResult.bookUnits.get(i);
            for (int j = bookUnit.nodes.size() - 1; j >= 0; j--) {
                BookSection.Node node = bookUnit.nodes.get(j);
                // Progress entries are keyed by unit url and node url joined with a slash; for
                // example, unit "u1" with node "n2" looks up "u1/n2".
                String key = bookUnit.url + "/" + node.url;
                // A node survives only when the map has its key and the entry marks it as a stage
                // test. A null map therefore removes every node and, through the empty-unit check
                // below, every unit.
                if (progressMap != null && progressMap.containsKey(key)) {
                    BigDataRecourseProBean.ProgressBean progressBean = progressMap.get(key);
                    node.isSemester = progressBean.isSemester;
                    if (node.isSemester) {
                        HashMap<String, BigDataRecourseProBean.ScoreBean> scores = progressBean.taskProgress;
                        if (scores != null && node.groups.size() > 0) {
                            for (BookSection.Group group : node.groups) {
                                if (scores.containsKey(group.joinUrl)) {
                                    BigDataRecourseProBean.ScoreBean scoreBean = scores.get(group.joinUrl);
                                    group.score = scoreBean.score;
                                    group.scoreSum = scoreBean.scoreSum;
                                    // Completion arrives as an int flag, and only 1 counts as
                                    // complete.
                                    group.isComplate = scoreBean.isComplate == 1;
                                    // A score of 0 on an unfinished group is shown as no score
                                    // rather than zero, while a finished group keeps its 0.
                                    if (group.score != null && group.score == 0 && !group.isComplate) {
                                        group.score = null;
                                    }
                                    // A total of 0 also blanks the score whatever the completion
                                    // flag; for example, 0 out of 0 becomes null.
                                    if (group.scoreSum != null && group.scoreSum == 0) {
                                        group.score = null;
                                    }
                                }
                            }
                        }
                    } else {
                        bookUnit.nodes.remove(j);
                    }
                } else {
                    bookUnit.nodes.remove(j);
                }
            }
            if (bookUnit.nodes.size() == 0) {
                reportResult.bookUnits.remove(i);
            }
        }
    }

    //获取学习详情
    public void loadPerformance(String classId, String courseId, String reportId, int page) {
        // reportId goes to fetchStudyRecord, while page only tells showList and showError which
        // page this load is for.
        model.fetchStudyRecord(classId, courseId, reportId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<TutorialsPerformance>(disposables) {
                    @Override
                    protected void onSuccess(TutorialsPerformance data, int totalCount) {
                        if (data != null && data.unitPerformances != null) {
                            for (UnitPerformance unitPerformance : data.unitPerformances) {
                                ArrayList<UnitPerformance> performances = new ArrayList<>();
                                // Each unit's children tree is collected into a new flat list by
                                // collectPerformances, and that list replaces the original
                                // children.
                                BookUnitBuilder.collectPerformances(unitPerformance.children, performances, null, null);
                                unitPerformance.children = performances;
                            }
                        }
                        // A null response still reaches showList, with a null list.
                        showList(data, data != null ? data.unitPerformances : null, page);
                    }

                    @Override
                    protected void onError(String message, int errorCode, int resultCode) {
                        super.onError(message, errorCode, resultCode);
                        showError(message, errorCode, page);
                    }
                });
    }

    public boolean getHasSemester() {
        return hasSemester;
    }

    public void onLoadStart(String classId, String paperId, String reportId, int page) {
    }
}
