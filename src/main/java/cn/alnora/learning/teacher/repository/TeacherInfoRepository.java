/*
 * Fetches teacher details through TeacherApi.getTeacherInfo; the call takes no arguments, so no id
 * passed from here chooses which teacher is returned.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;
import cn.alnora.learning.teacher.mvvm.model.entity.TeacherInfoDetail;

import io.reactivex.Observable;

/**
 * 老师信息仓库
 */
public class TeacherInfoRepository extends BaseModel {

    public TeacherInfoRepository(Application application) {
        super(application);
    }

    public Observable<TeacherInfoDetail> getTeacherInfo() {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getTeacherInfo();
    }
}
