package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

/**
 * 任务状态 Repository
 */
public class TaskStatusRepository extends BaseModel {

    public TaskStatusRepository(Application application) {
        super(application);
    }

    /**
     * Both arguments go straight to TeacherApi.editAssignmentEndTime. The response is returned as a raw
     * string for the caller to parse.
     */
    public Observable<String> editAssignmentEndTime(String taskId, long endTime) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).editAssignmentEndTime(taskId, endTime);
    }
}
