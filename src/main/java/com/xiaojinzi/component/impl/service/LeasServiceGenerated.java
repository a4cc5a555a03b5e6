/*
 * Binds the student learning module's single service. initMap pairs
 * StudentLearningFragmentProvider with a LearningStudentServiceIml constructor reference rather
 * than an object, so the framework builds instances itself.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.studentlearning.StudentLearningFragmentProvider;
import cn.alnora.learning.student.service.LearningStudentServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "leas" host, the student learning module (cn.alnora.learning.student, the
 * package of LeasRouterGenerated's activities): LearningStudentServiceIml provides
 * StudentLearningFragmentProvider, with singleTon = false, so every ServiceManager.get makes a new
 * LearningStudentServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class LeasServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup runs before this module adds its one entry.
        super.initMap();
        // @ServiceAnno(value = StudentLearningFragmentProvider.class, singleTon = false) on LearningStudentServiceIml
        putService(StudentLearningFragmentProvider.class, LearningStudentServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Differs from the teacher module's "leat" in its last letter only, so the two must not be
        // swapped.
        return "leas";
    }

}
