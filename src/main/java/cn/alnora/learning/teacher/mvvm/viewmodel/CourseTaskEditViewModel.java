/*
 * Publishes a course to chosen classes and prepares a course's unit and section tree for
 * selection. parseCourseStructure builds bookUnitList from the bean's structureJson, marks every
 * section selected and fills the total and selected counters before showing the bean.
 * markSelectedNodes and collectSelectedUrls work over the same tree, matching or producing
 * slash-joined paths built from the unit and node url values. publishCourseTask sends one course
 * id with the ids of the chosen classes; on success it shows a dialog that returns to the home
 * screen and posts PublishTaskEvent.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.event.PublishTaskEvent;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.weight.ImageAlertDialog;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.repository.TeacherCourseViewModel;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CourseTaskEditViewModel extends BaseLoadViewModel<CommonCourseBean, TeacherCourseViewModel> {

    public CourseTaskEditViewModel(@NonNull Application application) {
        super(application);
        model = new TeacherCourseViewModel(application);
    }

    /**
     * The course id is sent twice: as the only entry of the course id list and as its own
     * argument. Class ids keep the order of list, and a repeated classId is sent twice.
     */
    public void publishCourseTask(String id, String courseTitleName, List<PublishTargetClassItemBean> list) {
        showLoading();
        List<String> courseIds = new ArrayList<>();
        courseIds.add(id);
        List<String> classIds = new ArrayList<>();
        for (PublishTargetClassItemBean bean : list) {
            classIds.add(bean.classId);
        }

        model.publishCourse(courseIds, id, courseTitleName, classIds)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        showEmpty();
                        // The dialog is built on whichever activity ActivityTracker reports on top
                        // when the response arrives, cast to BaseActivity.
                        BaseActivity activity = (BaseActivity) ActivityTracker.getInstance().getTopActivity();
                        // The dialog cannot be dismissed except through its single button.
                        new ImageAlertDialog(activity).setImageResource(R.drawable.comm_ic_dialog_success).setTitle("发布成功")
                                .setTip("已为您设置了默认的学习模式，\n可前往学习模式设定查看和修改")
                                .showOneButton("返回首页").setNotCancelable().setOneListener(v -> {
                            // The app returns to the home screen before the event is posted, and
                            // onRefreshFinished then marks the end of the flow.
                            ActivityTracker.getInstance().finishToHome();
                            EventBus2.getDefault().post(new PublishTaskEvent());
                            onRefreshFinished();
                        }).show();
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        showMessage(msg);
                    }
                });
    }

    /**
     * Builds each node's full path as unit url + "/" + node url, prefixed with data.id + "/" when
     * the id is not empty. For example, id "c1", unit "u1" and node "n2" give "c1/u1/n2". Nodes
     * whose path is in set get isSelected and raise both the unit's and the course's selected
     * counters, and totalTaskNum rises once per node. All counters are added to the values already
     * in the beans, not reset.
     */
    private void markSelectedNodes(CommonCourseBean data, Set<String> set) {
        for (int k = 0; k < data.bookUnitList.size(); k++) {
            BookUnit bookUnit = data.bookUnitList.get(k);
            for (int i = 0; i < bookUnit.nodes.size(); i++) {
                data.totalTaskNum++;
                //处理完整URL（从courseID开始）
                String totalUrl = bookUnit.url + "/" + bookUnit.nodes.get(i).url;
                if (!TextUtils.isEmpty(data.id)) {
                    totalUrl = data.id + "/" + totalUrl;
                }

                if (set.contains(totalUrl)) {
                    //标记选中
                    bookUnit.nodes.get(i).isSelected = true;

                    bookUnit.singleSelectTaskNum++;
                    data.totalSelectTaskNum ++;
                }
            }
        }
    }

    public void parseCourseStructure(int state, CommonCourseBean data) {
        String structure = data.structureJson;
        // A missing or empty structure is reported as a parse error with code 404, and the bean is
        // not shown.
        if (TextUtils.isEmpty(structure)) {
            showError(UiUtils.getString(R.string.comm_network_parse_data_error), 404, state);
        } else {
            data.bookUnitList = BookUnitBuilder.parseUnits(structure);
            //将所有小节默认为选中状态并统计任务数目
            for (BookUnit unit : data.bookUnitList) {
                // Units without a nodes list are skipped and add nothing to any count.
                if (unit.nodes == null) {
                    continue;
                }
                data.totalTaskNum += unit.nodes.size();
                // Because every section starts selected, the selected total follows the running
                // total after each unit. For example, units with 3 and 2 nodes leave both totals
                // at 5 when they start at 0, and each unit's singleSelectTaskNum equals its own
                // node count.
                data.totalSelectTaskNum = data.totalTaskNum;

                unit.singleSelectTaskNum = unit.nodes.size();
                for (BookSection.Node node : unit.nodes) {
                    node.isSelected = true;
                }
            }
            showData(data, state);
        }

    }

    /**
     * 收集选中的节点
     */
    private List<String> collectSelectedUrls(List<BookUnit> bookUnits, String rootUrl) {
        // Returns null, not an empty list, when there are no units. Units with nothing selected
        // give an empty list instead.
        if (bookUnits == null || bookUnits.size() == 0){
            return null;
        }
        List<String> list = new ArrayList<>();
        //按照url+选中的节点
        for (BookUnit unit : bookUnits) {
            for (int i = 0; i < unit.nodes.size(); i++) {
                if (unit.nodes.get(i).isSelected) {
                    // For example, rootUrl "c1", unit "u1" and node "n2" give "c1/u1/n2"; with an
                    // empty rootUrl the same node gives "u1/n2".
                    if (TextUtils.isEmpty(rootUrl)) {
                        //单元url-节点url
                        list.add(unit.url + "/" + unit.nodes.get(i).url);
                    } else {
                        //根url-单元url-节点url
                        list.add(rootUrl + "/" + unit.url + "/" + unit.nodes.get(i).url);
                    }

                }
            }
        }
        return list;
    }
}
