/*
 * Exposes one call, getClassSetting, which returns what TeacherApi.getClassQrCode yields for the
 * class as a raw String; no other settings are fetched here.
 */
package cn.alnora.learning.teacher.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.learning.teacher.api.remote.TeacherApi;

import io.reactivex.Observable;

/**
 * 班级设置仓库
 */
public class ClassSettingRepository extends BaseModel {

    public ClassSettingRepository(Application application) {
        super(application);
    }

    public Observable<String> getClassSetting(String classId) {
        return repositoryManager.obtainRetrofitService(TeacherApi.class).getClassQrCode(classId);
    }
}
