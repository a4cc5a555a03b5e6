/*
 * Binds the teacher learning module's single service. initMap pairs
 * TeacherLearningFragmentProvider with a LearningTeacherServiceIml constructor reference rather
 * than an object, leaving construction to the framework.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.teacherlearning.TeacherLearningFragmentProvider;
import cn.alnora.learning.teacher.service.LearningTeacherServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "leat" host, the teacher learning module (cn.alnora.learning.teacher, the
 * package of LeatRouterGenerated's activities): LearningTeacherServiceIml provides
 * TeacherLearningFragmentProvider, with singleTon = false, so every ServiceManager.get makes a new
 * LearningTeacherServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class LeatServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup runs before this module adds its one entry.
        super.initMap();
        // @ServiceAnno(value = TeacherLearningFragmentProvider.class, singleTon = false) on LearningTeacherServiceIml
        putService(TeacherLearningFragmentProvider.class, LearningTeacherServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Differs from the student module's "leas" in its last letter only, so the two must not be
        // swapped.
        return "leat";
    }

}
