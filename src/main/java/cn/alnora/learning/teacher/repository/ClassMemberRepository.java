/*
 * Fetches a class's student and teacher lists and removes students from a class. Both list methods
 * call the same TeacherApi.getClassInfo with a different absolute endpoint, so the caller gets a
 * ClassInfoDetail either way and must keep track of which list it asked for.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.learning.teacher.constants.ApiUrls;
import cn.alnora.learning.teacher.constants.RequestParamKeys;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

import java.util.List;

/**
 * 班级成员仓库
 */
public class ClassMemberRepository extends BaseModel {

    public ClassMemberRepository(Application application) {
        super(application);
    }

    public Observable<ClassInfoDetail> getStudentList(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getClassInfo(ApiUrls.STUDENT_LIST_BY_CLASS_ID, classId);
    }

    public Observable<ClassInfoDetail> getTeacherList(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getClassInfo(ApiUrls.TEACHER_LIST_BY_CLASS_ID, classId);
    }

    public Observable<String> kickOutStudents(String classId, List<String> studentIdList) {
        // Sends classId and the id list as one JSON body; the list is put as is, and this method
        // does not check it for null or emptiness.
        return repositoryManager.obtainRetrofitService(TeacherApi.class).setGroupNotify(ApiUrls.KICK_OUT_STUDENTS, JsonRequestBody.builder().put(RequestParamKeys.CLASS_ID, classId).put(RequestParamKeys.STUDENT_ID_LIST, studentIdList).build());
    }
}
