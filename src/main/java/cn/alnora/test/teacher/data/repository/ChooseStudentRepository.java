/*
 * Loads students' submission results for a homework in a class by sending only homeworkId and
 * classId to getStuSubmitResultList.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.ChooseStudentDetail;

import io.reactivex.Observable;

public class ChooseStudentRepository extends BaseModel {
    public ChooseStudentRepository(Application application) {
        super(application);
    }

    /**
     * Other fields of exercises, such as curriculaId or type, are ignored here.
     */
    public Observable<ChooseStudentDetail> getChooseStudents(AssignmentTestInfo.Exercises exercises) {
        return repositoryManager.obtainService(AssignmentTestApi.class).getStuSubmitResultList(JsonRequestBody.builder()
                .put("homeworkId", exercises.homeworkId)
                .put("classId", exercises.classId)
                .build());
    }
}
