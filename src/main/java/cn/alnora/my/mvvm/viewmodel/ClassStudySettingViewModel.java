/*
 * Drives a class's settings screen: loading class detail, saving settings, and letting a
 * self-joined student leave the class. AutonomyClassViewModel handles the save, update and unbind
 * requests, while ClassViewModel handles the detail reads. Every request runs on the shared Rx
 * schedulers and is registered with the inherited disposables. The save, update and exit calls
 * wrap the request in showLoading and showEmpty.
 */
package cn.alnora.my.mvvm.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.event.UpdateMyClassListEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.lifecycle.delegate.ActivityTracker;
import cn.alnora.my.viewmodel.AutonomyClassViewModel;
import cn.alnora.my.viewmodel.ClassViewModel;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;

import com.xiaojinzi.component.impl.Router;

import java.util.Collections;

/**
 * Class settings screen. Setting saves report through classDetailLiveData (self-join) and
 * exitLiveData (self-quit) with LoadEvent type 2 on success or 1 with the message on failure.
 * The detail load goes through showData/showError instead.
 */
public class ClassStudySettingViewModel extends BaseLoadViewModel<GetClassDetailResult, AutonomyClassViewModel> {

    private static final String TAG = "ClassStudySettingViewModel";

    private MutableLiveData<LoadEvent> classDetailLiveData = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> exitLiveData = new MutableLiveData<>();


    /**
     * Repository for the detail reads; loadClassDetail picks the endpoint by role.
     */
    private ClassViewModel classDetailRepository;

    public ClassStudySettingViewModel(Application application) {
        super(application);
        model = new AutonomyClassViewModel(application);
        classDetailRepository = new ClassViewModel(application);
    }


    public MutableLiveData<LoadEvent> getClassDetailLiveData() {
        return classDetailLiveData;
    }

    public MutableLiveData<LoadEvent> getExitLiveData() {
        return exitLiveData;
    }

    /**
     * 保存班级配置
     */
    public void saveClassSetting(String classId, String classCode, boolean needCheckHomeWork, long signInUploadDdl) {
        showLoading();
        model.setAutonomyJoin(classId, classCode, needCheckHomeWork, signInUploadDdl)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetClassDetailResult>(disposables) {

            @Override
            protected void onSuccess(GetClassDetailResult response, int requestCode) {
                showEmpty();
                // A null body is replaced by an empty GetClassDetailResult, so observers of a type
                // 2 event always get a non-null payload.
                classDetailLiveData.setValue(new LoadEvent<>(2, response == null ? new GetClassDetailResult() : response));
            }

            @Override
            protected void onError(String message, int code, int requestCode) {
                super.onError(message, code, requestCode);
                showEmpty();
                classDetailLiveData.setValue(new LoadEvent<>(1, message));

            }
        });
    }


    /**
     * Teachers read the editable class info and others read the plain detail. Both results share
     * the same sorting and reporting path.
     */
    public void loadClassDetail(int requestCode, String classId) {
        (UserSession.isTeacher()
                ? classDetailRepository.getClassEditInfo(classId)
                : classDetailRepository.getClassDetail(classId))
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetClassDetailResult>(disposables) {
            @Override
            protected void onSuccess(GetClassDetailResult response, int resultCode) {
                sortMembers(response);
                showData(response, requestCode);
            }

            @Override
            protected void onError(String message, int code, int errorType) {
                super.onError(message, code, errorType);
                showEmpty();
                // On failure the view gets the error state and also a toast with the same message.
                showError(message, code, requestCode);
                ClassStudySettingViewModel.this.showMessage(message);
            }
        });
    }

    /**
     * Sorts the lists in place before showData runs. For non-teachers, teacherNumber is replaced
     * by the size of teacherList; for teachers it stays as the server sent it.
     */
    private void sortMembers(GetClassDetailResult response) {
        if (!UserSession.isTeacher()) {
            if (response.teacherList != null) {
                response.teacherNumber = response.teacherList.size();
            }
        }

        if (response.studentList != null && response.studentList.size() > 1) {
            // Students are sorted by code as strings, so "10" comes before "9". Lists with zero or
            // one entry are skipped.
            Collections.sort(response.studentList, (o1, o2) -> o1.code.compareTo(o2.code));
        }

        if (response.teacherList != null && response.teacherList.size() > 1) {
            // Teachers are sorted by joinTime in ascending order: join times 300 and 100 end up as
            // 100 then 300. Equal times keep their order because Collections.sort is stable.
            Collections.sort(response.teacherList, (o1, o2) -> {
                if (o2.joinTime < o1.joinTime) {
                    return 1;
                } else if (o2.joinTime == o1.joinTime) {
                    return 0;
                } else {
                    return -1;
                }
            });
        }
    }


    /**
     * 更新班级配置
     */
    public void updateClassSetting(String classId, String classCode, boolean needCheckHomeWork, long signInUploadDdl) {
        showLoading();
        model.setAutonomyQuit(classId, classCode, needCheckHomeWork, signInUploadDdl)
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<GetClassDetailResult>(disposables) {
            @Override
            protected void onSuccess(GetClassDetailResult response, int requestCode) {
                showEmpty();
                // Uses the same null-body substitution as saveClassSetting, but reports on
                // exitLiveData.
                exitLiveData.setValue(new LoadEvent<>(2, response == null ? new GetClassDetailResult() : response));
            }

            @Override
            protected void onError(String message, int code, int requestCode) {
                super.onError(message, code, requestCode);
                showEmpty();
                exitLiveData.setValue(new LoadEvent<>(1, message));
            }
        });
    }

    /**
     * 自主学生点击退班
     *
     * @param classId
     */
    public void exitClass(String classId) {
        showLoading();
        model.unbindClass(classId).compose(RxSchedulers.applySchedulers()).subscribe(
                new BaseObserver<String>(disposables) {
                    @Override
                    protected void onSuccess(String response, int requestCode) {
                        showEmpty();
                        showMessage("退班成功");
                        // Tells other screens to refresh their class lists, then routes to the
                        // main screen. It uses the top tracked activity, or the application
                        // context when none is tracked.
                        EventBus2.getDefault().post(new UpdateMyClassListEvent());
                        Context topActivity = ActivityTracker.getInstance().getTopActivity();
                        Context context = topActivity == null ? UiUtils.getAppContext() : topActivity;
                        Router.with(context)
                                .host("app")
                                .path("main").forward();
                    }

                    @Override
                    protected void onError(String message, int code, int requestCode) {
                        super.onError(message, code, requestCode);
                        showEmpty();
                        showMessage(message);
                    }
                }
        );
    }
}
