/*
 * Sends the sections a teacher selected in a course, either as a new task for the chosen classes
 * or as the new card list of an existing task. Both entry points build the card list with
 * selectedCards and pass the request to submit. submit shows loading, then shows a tip on success
 * or the error message on failure. On success it also posts a PublishTaskEvent and calls
 * onRefreshFinished. Only nodes flagged isSelected are sent, so the course's selection flags must
 * be set before either call.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.event.PublishTaskEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.CourseTaskRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务发布确认：把课程中选中的卡片发布到所选班级，或修改已发布任务的卡片。
 */
public class TaskEditConfirmViewModel extends BaseViewModel<CourseTaskRepository> {

    public TaskEditConfirmViewModel(Application application) {
        super(application);
        model = new CourseTaskRepository(application);
    }

    public void editTask(String assignmentId, CommonCourseBean course) {
        submit(model.editAssignmentCards(assignmentId, selectedCards(course), course.id), "修改成功");
    }

    public void publishTask(CommonCourseBean course, List<String> classIds, String lessonName, List<String> classNames) {
        UserInfo user = UserSession.getUserInfo();
        // A null or empty lessonName falls back to the course name.
        String name = TextUtils.isEmpty(lessonName) ? course.name : lessonName;
        // With no logged-in user the school id is sent as null.
        submit(model.createCourseTask(name, selectedCards(course), classIds, course.id, user == null ? null : user.schId), "发布成功");
    }

    private void submit(Observable<String> observable, String successTip) {
        showLoading();
        observable.compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        showEmpty();
                        showMessage(successTip);
                        // The event is posted only after a successful request; a failure shows the
                        // message and posts nothing.
                        EventBus2.getDefault().post(new PublishTaskEvent());
                        onRefreshFinished();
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
     * 选中小节的地址：课程id/单元地址/小节地址。
     */
    private static List<String> selectedCards(CommonCourseBean course) {
        // Builds one path per selected node, in unit order and then node order. Example: course id
        // "c1", unit url "u2" and node url "n3" give "c1/u2/n3"; when the course id is empty the
        // prefix is dropped, giving "u2/n3". A null unit list gives an empty list, and units
        // without nodes are skipped.
        List<String> list = new ArrayList<>();
        if (course.bookUnitList == null) {
            return list;
        }
        for (BookUnit unit : course.bookUnitList) {
            if (unit.nodes == null) {
                continue;
            }
            for (BookSection.Node node : unit.nodes) {
                if (node.isSelected) {
                    list.add((TextUtils.isEmpty(course.id) ? "" : course.id + "/") + unit.url + "/" + node.url);
                }
            }
        }
        return list;
    }
}
