/*
 * Fetches publishing-teacher info by passing a teacher id string directly to
 * getPublishHomeworkTeacher, with no JSON body built.
 */
package cn.alnora.test.teacher.data.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.test.teacher.homework.api.AssignmentTestApi;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestTeacherInfo;

import io.reactivex.Observable;

public class TeacherInfoRepository extends BaseModel {

    public TeacherInfoRepository(Application application) {
        super(application);
    }

    /**
     * teacherId is forwarded without checks or wrapping.
     */
    public Observable<AssignmentTestTeacherInfo> getTeacherInfo(String teacherId) {
        return repositoryManager.obtainService(AssignmentTestApi.class).getPublishHomeworkTeacher(teacherId);
    }
}
