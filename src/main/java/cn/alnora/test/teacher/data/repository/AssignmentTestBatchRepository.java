/*
 * Builds JSON request bodies for batch operations on one homework in one class and sends them
 * through AssignmentTestApi. Each method gets the service from the repositoryManager inherited
 * from BaseModel and returns the raw response as a String Observable.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;

import io.reactivex.Observable;

import java.util.List;

public class AssignmentTestBatchRepository extends BaseModel {
    public AssignmentTestBatchRepository(Application application) {
        super(application);
    }

    /**
     * Sends homeworkId, classId, endTime and evaluationStartTime to the service's resetUserEndTime
     * method; no uid list is included in this body.
     */
    public Observable<String> setEvaluationTime(long homeworkId, long classId,
                                                long endTime, long evaluationStartTime) {
        return repositoryManager.obtainService(AssignmentTestApi.class).resetUserEndTime(JsonRequestBody.builder()
                .put("homeworkId", homeworkId)
                .put("classId", classId)
                .put("endTime", endTime)
                .put("evaluationStartTime", evaluationStartTime)
                .build());
    }

    /**
     * Sends endTime with uidList to the service's redoUserBatch method; the list goes into the
     * body as given, so its contents decide which students are named.
     */
    public Observable<String> resetEndTimeForUsers(long homeworkId, long classId, long endTime, List<Long> uidList) {
        return repositoryManager.obtainService(AssignmentTestApi.class).redoUserBatch(JsonRequestBody.builder()
                .put("homeworkId", homeworkId)
                .put("classId", classId)
                .put("endTime", endTime)
                .put("uidList", uidList)
                .build());
    }

    /**
     * Same body as resetEndTimeForUsers plus groupIds, routed to redoGroupUser, so the caller can
     * pass student ids, group ids or both.
     */
    public Observable<String> redoForUsersAndGroups(long homeworkId, long classId, long endTime,
                                                    List<Long> uidList, List<Long> groupIds) {
        return repositoryManager.obtainService(AssignmentTestApi.class).redoGroupUser(JsonRequestBody.builder()
                .put("homeworkId", homeworkId)
                .put("classId", classId)
                .put("endTime", endTime)
                .put("uidList", uidList)
                .put("groupIds", groupIds)
                .build());
    }
}
