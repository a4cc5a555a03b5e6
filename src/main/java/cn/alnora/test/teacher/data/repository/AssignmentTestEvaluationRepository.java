/*
 * Requests an evaluation URL for one student's work on a homework, combining ids from the homework
 * entry (Exercises) and the student row (StuExam) into one JSON body for getIwriteUrl.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestEvaluationUrl;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;

import io.reactivex.Observable;

public class AssignmentTestEvaluationRepository extends BaseModel {
    public AssignmentTestEvaluationRepository(Application application) {
        super(application);
    }

    /**
     * homeworkId and classId come from exercises, while studentId and taskStudentId come from
     * stuExam's uid and evaTaskStudentId. type is the caller's currentType, not exercises.type. A
     * null exercises or stuExam throws NullPointerException before the API method is invoked.
     */
    public Observable<AssignmentTestEvaluationUrl> getEvaluationUrl(AssignmentTestInfo.Exercises exercises, AssignmentTestDetailInfo.StuExam stuExam, int currentType) {
        return repositoryManager.obtainService(AssignmentTestApi.class).getIwriteUrl(JsonRequestBody.builder()
                .put("homeworkId", exercises.homeworkId)
                .put("classId", exercises.classId)
                .put("studentId", stuExam.uid)
                .put("taskStudentId", stuExam.evaTaskStudentId)
                .put("type", currentType)
                .build());
    }
}
