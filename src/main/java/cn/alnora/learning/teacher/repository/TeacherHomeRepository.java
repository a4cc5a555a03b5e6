/*
 * Gathers the calls for the teacher home screen: the class's pending count, the class-course
 * detail for a term, the class's task totals, changing a task's end time, and three course-list
 * operations that share one body shape. Each method only obtains TeacherApi and returns its
 * Observable, so nothing here caches or merges results.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.jgy.ChangeTaskTimeBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherTaskItemBean;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.constants.ApiUrls;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.TotalTaskInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * 老师首页 Repository
 */
public class TeacherHomeRepository extends BaseModel {

    public TeacherHomeRepository(Application application) {
        super(application);
    }

    public Observable<Integer> getPendingCount(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).checkClassTerm(classId);
    }

    public Observable<TeacherHomeItemBean> getClassCourseDetail(String termId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getTeacherCurrentCourseButton(ApiUrls.CLASS_COURSE_BY_ID, termId);
    }

    public Observable<TotalTaskInfo> getTotalTaskInfo(String taskId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getAllAssignmentByClass(taskId);
    }

    public Observable<ChangeTaskTimeBean> changeTaskEndTime(String taskId, long endTime) {
        // Uses the absolute end-time endpoint and returns a ChangeTaskTimeBean, whereas
        // TaskStatusRepository.editAssignmentEndTime goes through a different TeacherApi method
        // and returns a raw String.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getChangeTaskTime(ApiUrls.EDIT_ASSIGNMENT_END_TIME_JGY, taskId, endTime);
    }

    public Observable<List<TeacherTaskItemBean>> getHomeworkCourseInfos(List<String> courseIdList) {
        // This method and the next two send a body whose only key is the literal courseIdList; the
        // list is not checked for null or emptiness here.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getUnitPlan(ApiUrls.BIND_HOMEWORK_COURSE_INFO, JsonRequestBody.builder().put("courseIdList", courseIdList).build());
    }

    public Observable<HashMap<String, TeacherTaskItemBean>> getCourseExtraInfos(List<String> courseIdList) {
        // Returns a map rather than a list, so callers look up each entry's extra info by key.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getTaskItemMap(ApiUrls.EXTRA_INFO_BY_COURSE_ID_LIST, JsonRequestBody.builder().put("courseIdList", courseIdList).build());
    }

    public Observable<String> deleteCourses(List<String> courseIdList) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getInsertClassActivity(ApiUrls.DELETE_COURSE_BY_ID_LIST, JsonRequestBody.builder().put("courseIdList", courseIdList).build());
    }
}
