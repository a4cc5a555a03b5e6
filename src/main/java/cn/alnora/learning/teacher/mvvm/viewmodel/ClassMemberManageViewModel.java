/*
 * Loads a class's student or teacher list into the shared list state, and removes chosen students
 * from the class. loadMembers and loadTeachers each pull one list out of the class detail the
 * repository returns and replace a missing list with an empty one. Both then hand it to load,
 * which reports success or error with the caller's mode. moveOutStudents shows loading, clears it
 * when the request ends, and publishes its outcome on moveOutResult, which the screen observes
 * apart from the list state.
 */
package cn.alnora.learning.teacher.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.teacher.repository.ClassMemberRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级成员：学生列表、老师列表，移出学生。
 */
public class ClassMemberManageViewModel extends BaseListLoadViewModel<List<ClassInfoDetail.Member>, ClassMemberRepository> {
    /**
     * 移出结果：type 2 成功，1 失败（data 为错误信息）
     */
    private final MutableLiveData<LoadEvent> moveOutResult = new MutableLiveData<>();

    public ClassMemberManageViewModel(Application application) {
        super(application);
        // The base class keeps the repository in model and every request below goes through it, so
        // it is set here before any load call can run.
        model = new ClassMemberRepository(application);
    }

    public MutableLiveData<LoadEvent> getMoveOutResult() {
        return moveOutResult;
    }

    public void loadMembers(int mode, String classId) {
        // The map step runs before load, so a detail whose studentList is null yields an empty
        // list instead of passing null on.
        load(model.getStudentList(classId).map(detail -> orEmpty(detail.studentList)), mode);
    }

    public void loadTeachers(int mode, String classId) {
        load(model.getTeacherList(classId).map(detail -> orEmpty(detail.teacherList)), mode);
    }

    /**
     * Returns the given list itself when present, or a new empty list, so the map steps above
     * never emit a null member list.
     */
    private static List<ClassInfoDetail.Member> orEmpty(List<ClassInfoDetail.Member> list) {
        return list == null ? new ArrayList<>() : list;
    }

    private void load(Observable<List<ClassInfoDetail.Member>> observable, int mode) {
        observable.compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<List<ClassInfoDetail.Member>>(disposables) {
                    @Override
                    protected void onSuccess(List<ClassInfoDetail.Member> list, int code) {
                        // Guards again at delivery so showList is never handed null; the same list
                        // serves as both the page data and its items.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        showList(list, list, mode);
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        super.onError(msg, code, errorCode);
                        showError(msg, code, mode);
                    }
                });
    }

    public void moveOutStudents(String classId, List<String> studentIds) {
        showLoading();
        model.kickOutStudents(classId, studentIds)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String data, int code) {
                        // showEmpty ends the loading state started before the request on both
                        // branches, so the screen is not left showing loading.
                        showEmpty();
                        moveOutResult.setValue(new LoadEvent<>(LoadEvent.TYPE_DATA, data));
                    }

                    @Override
                    protected void onError(String msg, int code, int errorCode) {
                        // The base observer handles the error first; then loading is cleared and
                        // the message is forwarded as the data of an error event.
                        super.onError(msg, code, errorCode);
                        showEmpty();
                        moveOutResult.setValue(new LoadEvent<>(LoadEvent.TYPE_ERROR, msg));
                    }
                });
    }
}
