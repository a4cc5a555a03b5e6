/*
 * Loads the student's home data. loadIndexInfo fetches the index info together with either the
 * assignment list or the class activities, merges the second into the first in place, and shows
 * the index info with its task list through the base list-load calls. Alongside that, the message
 * red dots are fetched and posted as a HomeRedDotEvent on EventBus2, and their failures are
 * ignored. loadAssignmentDetail works separately: it requests one activity's detail and delivers
 * it through the state LiveData instead of the list calls.
 */
package cn.alnora.learning.student.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.commonsdk.entity.msg.HomeRedDotEvent;
import cn.alnora.commonsdk.entity.msg.MsgRedDotBean;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.learning.student.data.StudentRepository;
import cn.alnora.learning.student.entity.ActivityDetailBean;
import cn.alnora.learning.student.entity.AssignmentBean;
import cn.alnora.learning.student.entity.GetAssignmentByStudentAndOptionResult;
import cn.alnora.learning.student.entity.GetMyClassActivitiesResult;
import cn.alnora.learning.student.entity.GetStudentIndexInfoResult;

import com.m7.imkfsdk.utils.ToastUtils;

import io.reactivex.Observable;

public class LearningStudentViewModel extends BaseListLoadViewModel<GetStudentIndexInfoResult, StudentRepository> {

    /**
     * Written only inside this class; views observe the read-only state alias.
     */
    private MutableLiveData<LoadEvent> stateData = new MutableLiveData<>();
    public LiveData<LoadEvent> state = stateData;

    public LearningStudentViewModel(@NonNull Application application) {
        super(application);
        // The base class holds the repository as model, so each call below casts it back to
        // StudentRepository.
        model = new StudentRepository(application);
    }

    public void loadAssignmentDetail(AssignmentBean assignmentBean) {
        ((StudentRepository) model).enrollClassActivity(assignmentBean.id.toString())
                .compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<ActivityDetailBean>() {

            protected void onSuccess(ActivityDetailBean resp, int code) {
                // Both outcomes call showEmpty before delivering their result or toast.
                showEmpty();
                // The detail's name is overwritten with the name of the assignment it was
                // requested for.
                resp.name = assignmentBean.name;
                stateData.setValue(new LoadEvent<>(2, resp));
            }

            @Override
            protected void onError(String result, int code, int subCode) {
                super.onError(result, code, subCode);
                showEmpty();
                ToastUtils.showShort(result);
            }
        });
    }

    /**
     * Merges the assignments into the index info, in place.
     */
    static void mergeAssignments(int status, GetStudentIndexInfoResult indexInfo, GetAssignmentByStudentAndOptionResult assignmentResult) {
        // The assignment lists replace the index info's own top and main course lists before the
        // tasks are converted.
        indexInfo.topCourseList = assignmentResult.topCourseList;
        indexInfo.courseList = assignmentResult.courseList;
        // The second argument is 0 for assignment data; the class-activity merge passes 1.
        indexInfo.convertTasks(status, 0);
        indexInfo.convertWorkDays();
    }

    /**
     * Merges the class activities into the index info, in place.
     */
    static void mergeClassActivities(int status, GetStudentIndexInfoResult indexInfo, GetMyClassActivitiesResult activitiesResult) {
        // In-progress activities become the top list and all other activities become the main
        // list.
        indexInfo.topCourseList = activitiesResult.inProgressActivityList;
        indexInfo.courseList = activitiesResult.otherActivityList;
        indexInfo.convertTasks(status, 1);
        indexInfo.convertWorkDays();
    }

    /**
     * platformOrigin 0 takes the assignment branch; any other value, such as 1, takes the
     * class-activity branch.
     */
    public void loadIndexInfo(int platformOrigin, int pageIndex, int loadMode) {
        if (platformOrigin == 0) {
            // zip emits only when both requests have produced a value; a failure in either one
            // goes to onError and then to showError with the same load mode.
            Observable.zip(((StudentRepository) model).fetchStudentIndexInfo(),
                    ((StudentRepository) model).fetchAssignmentsByOption(pageIndex, 0, 10000),
                    (indexInfo, assignmentResult) -> {
                        // The page index is passed through as the status argument of the merge.
                        mergeAssignments(pageIndex, indexInfo, assignmentResult);
                        return indexInfo;
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new BaseObserver<GetStudentIndexInfoResult>(disposables) {
                        protected void onSuccess(GetStudentIndexInfoResult indexInfoResult, int code) {
                            // A null result is reported as error code 404 with an empty message.
                            if (indexInfoResult != null) {
                                // The whole index info is the result and its task list is the list
                                // data.
                                showList(indexInfoResult, indexInfoResult.taskList, loadMode);
                            } else {
                                showError("", 404, loadMode);
                            }
                        }

                        @Override
                        protected void onError(String result, int code, int subCode) {
                            super.onError(result, code, subCode);
                            showError(result, code, loadMode);
                        }
                    });
            ((StudentRepository) model).fetchRedDots().compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<MsgRedDotBean>(disposables) {

                protected void onSuccess(MsgRedDotBean resp, int code) {
                    EventBus2.getDefault().post(new HomeRedDotEvent(resp));
                }

                // Left empty without calling super, so a red-dot failure is dropped silently.
                protected void onError(String result, int code, int subCode) {
                }
            });
        } else {
            Observable.zip(((StudentRepository) model).fetchStudentIndexInfo(),
                    ((StudentRepository) model).fetchClassActivities(),
                    (indexInfo, activitiesResult) -> {
                        mergeClassActivities(pageIndex, indexInfo, activitiesResult);
                        return indexInfo;
                    })
                    .compose(RxSchedulers.applySchedulers())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new BaseObserver<GetStudentIndexInfoResult>(disposables) {
                        protected void onSuccess(GetStudentIndexInfoResult indexInfoResult, int code) {
                            if (indexInfoResult != null) {
                                showList(indexInfoResult, indexInfoResult.taskList, loadMode);
                            } else {
                                showError("", 404, loadMode);
                            }
                        }

                        @Override
                        protected void onError(String result, int code, int subCode) {
                            super.onError(result, code, subCode);
                            showError(result, code, loadMode);
                        }
                    });
        }
        ((StudentRepository) model).fetchRedDots().compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<MsgRedDotBean>(disposables) {
                    protected void onSuccess(MsgRedDotBean resp, int code) {
                        EventBus2.getDefault().post(new HomeRedDotEvent(resp));
                    }

                    protected void onError(String result, int code, int subCode) {
                    }
                });
    }

}
