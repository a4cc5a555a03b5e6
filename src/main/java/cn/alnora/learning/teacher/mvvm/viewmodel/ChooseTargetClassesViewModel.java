/*
 * Loads classes a teacher can publish to from PublishTargetRepository and orders them before
 * display. Both public loads share load, which maps the response through sortClasses and then
 * reports the list or the error for the given mode. Without a current class every item gets
 * customOrder 0 and keeps the server's order. With one, the matching class goes first and is
 * selected, then classes in progress, then the rest. Each group keeps its original order.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.PublishTargetRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发布对象班级：全部可发布班级（发布通知）或可发布某课程的班级（发布课程）。
 */
public class ChooseTargetClassesViewModel extends BaseListLoadViewModel<List<PublishTargetClassItemBean>, PublishTargetRepository> {

    public ChooseTargetClassesViewModel(Application application) {
        super(application);
        model = new PublishTargetRepository(application);
    }

    /**
     * 老师全部可发布的班级，均可勾选（customOrder 0）。
     */
    public void loadAllClasses(int mode) {
        // A null course id asks for every publishable class, and the null current class makes
        // every item orderable alike.
        load(model.getPublishTargetClass(null), null, mode);
    }

    /**
     * 可发布该课程的班级：当前班级置顶并选中（-1），进行中的班级 0，其余 1。
     */
    public void loadCourseClasses(int mode, String courseId, TeacherHomeItemBean currentClass) {
        // A null course id is sent as an empty string, so this request never uses the null that
        // loadAllClasses passes.
        load(model.getPublishTargetClass(courseId == null ? "" : courseId), currentClass, mode);
    }

    private void load(Observable<PublishTargetClassBean> observable, TeacherHomeItemBean currentClass, int mode) {
        // Sorting runs inside map, so it changes the items' customOrder and isSelected before any
        // observer receives them.
        observable.map(bean -> sortClasses(bean.classCourseList, currentClass))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<PublishTargetClassItemBean>>(disposables) {
                    @Override
                    protected void onSuccess(List<PublishTargetClassItemBean> list, int code) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // The same list is passed as both arguments to showList.
                        showList(list, list, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    private List<PublishTargetClassItemBean> sortClasses(List<PublishTargetClassItemBean> list, TeacherHomeItemBean currentClass) {
        List<PublishTargetClassItemBean> result = new ArrayList<>();
        // A missing list gives an empty result rather than null.
        if (list == null) {
            return result;
        }
        if (currentClass == null) {
            for (PublishTargetClassItemBean item : list) {
                item.customOrder = 0;
            }
            result.addAll(list);
            return result;
        }
        // Server time is used, not the device clock, to decide which classes are in progress.
        long now = AppConfigManager.getInstance().getServerTime();
        List<PublishTargetClassItemBean> others = new ArrayList<>();
        for (PublishTargetClassItemBean item : list) {
            // The matching class is inserted at the front; if several items share its id, each
            // later match goes ahead of the earlier ones.
            if (!TextUtils.isEmpty(currentClass.classId) && currentClass.classId.equals(item.classId)) {
                item.customOrder = -1;
                item.isSelected = true;
                result.add(0, item);
            } else if (now > item.startTime && now < item.endTime) {
                item.customOrder = 0;
                result.add(item);
            } else {
                item.customOrder = 1;
                others.add(item);
            }
        }
        // Classes not in progress are appended after all in-progress ones, whatever their order in
        // the response.
        result.addAll(others);
        return result;
    }
}
