/*
 * Fetches one student's detailed result for a homework by combining student fields (uid, schId)
 * with homework fields from Exercises and calling getRateCommInfo.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestExamDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;

import io.reactivex.Observable;

public class AssignmentTestExamRepository extends BaseModel {

    public AssignmentTestExamRepository(Application application) {
        super(application);
    }

    /**
     * Unlike getTestDetail in AssignmentTestRepository, status here is exercises.status rather
     * than a caller value, and homeClassId is not sent.
     */
    public Observable<AssignmentTestExamDetailInfo> getStudentExamDetail(AssignmentTestInfo.Exercises exercises, AssignmentTestDetailInfo.StuExam stuExam) {
        return repositoryManager.obtainService(AssignmentTestApi.class).getRateCommInfo(JsonRequestBody.builder()
                .put("uid", stuExam.uid)
                .put("schId", stuExam.schId)
                .put("type", exercises.type)
                .put("status", exercises.status)
                .put("classId", exercises.classId)
                .put("homeworkId", exercises.homeworkId)
                .put("curriculaId", exercises.curriculaId)
                .build());
    }
}
