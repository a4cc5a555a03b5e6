/*
 * Binds the teacher test module's single service. initMap files TeacherTestFragmentProvider
 * against an AssignmentTestTeacherServiceIml constructor reference instead of an instance, leaving
 * construction to the framework.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.teachertest.TeacherTestFragmentProvider;
import cn.alnora.test.teacher.service.AssignmentTestTeacherServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "tst" host, the teacher test module (cn.alnora.test.teacher, the package of
 * TstRouterGenerated's activity): AssignmentTestTeacherServiceIml provides
 * TeacherTestFragmentProvider, with singleTon = false, so every ServiceManager.get makes a new
 * AssignmentTestTeacherServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class TstServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup runs before this entry is added.
        super.initMap();
        // @ServiceAnno(value = TeacherTestFragmentProvider.class, singleTon = false) on AssignmentTestTeacherServiceIml
        putService(TeacherTestFragmentProvider.class, AssignmentTestTeacherServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Differs from the student test host "tss" by one letter only, so the two must stay
        // distinct.
        return "tst";
    }

}
