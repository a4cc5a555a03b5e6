/*
 * Wraps three calls about one homework entry (Exercises): loading the per-student list, plus two
 * actions that send the same four ids. Each method reads its ids directly from the Exercises
 * object, so a null entry fails while the body is built.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;

import io.reactivex.Observable;

public class AssignmentTestRepository extends BaseModel {

    public AssignmentTestRepository(Application application) {
		super(application);
    }

    /**
     * status comes from currentType while type comes from exercises.type, so one entry can be
     * queried with different status values. homeClassId is sent here but not by the other two
     * methods.
     */
    public Observable<AssignmentTestDetailInfo> getTestDetail(AssignmentTestInfo.Exercises exercises, int currentType) {
        return repositoryManager.obtainService(AssignmentTestApi.class).getStuExamList(JsonRequestBody.builder()
                .put("homeworkId", exercises.homeworkId)
                .put("classId", exercises.classId)
                .put("curriculaId", exercises.curriculaId)
                .put("homeClassId", exercises.homeClassId)
                .put("status", currentType)
                .put("type", exercises.type)
                .build());
    }

    /**
     * Sends classId, homeworkId, curriculaId and type to the service's remindHomework method; no
     * student ids are included.
     */
    public Observable<String> resetStudentTime(AssignmentTestInfo.Exercises exercises) {
        return repositoryManager.obtainService(AssignmentTestApi.class).remindHomework(JsonRequestBody.builder()
                .put("classId", exercises.classId)
                .put("homeworkId", exercises.homeworkId)
                .put("curriculaId", exercises.curriculaId)
                .put("type", exercises.type)
                .build());
    }

    /**
     * Builds the same four-key body as resetStudentTime but routes it to endHomework, so the two
     * differ only in the service method they call.
     */
    public Observable<String> getStudentSubmitResults(AssignmentTestInfo.Exercises exercises) {
        return repositoryManager.obtainService(AssignmentTestApi.class).endHomework(JsonRequestBody.builder()
                .put("classId", exercises.classId)
                .put("homeworkId", exercises.homeworkId)
                .put("curriculaId", exercises.curriculaId)
                .put("type", exercises.type)
                .build());
    }
}
