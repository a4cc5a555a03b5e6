/*
 * Binds the student test module's single service. initMap files StudentTestFragmentProvider
 * against an AssignmentStudentTestServiceIml constructor reference rather than an instance, so the
 * framework constructs objects when asked.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.studenttest.StudentTestFragmentProvider;
import cn.alnora.test.student.service.AssignmentStudentTestServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "tss" host, the student test module (cn.alnora.test.student, the package of
 * TssRouterGenerated's activity): AssignmentStudentTestServiceIml provides
 * StudentTestFragmentProvider, with singleTon = false, so every ServiceManager.get makes a new
 * AssignmentStudentTestServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class TssServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup runs before this entry is added.
        super.initMap();
        // @ServiceAnno(value = StudentTestFragmentProvider.class, singleTon = false) on AssignmentStudentTestServiceIml
        putService(StudentTestFragmentProvider.class, AssignmentStudentTestServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Differs from the teacher test host "tst" by one letter only, so the two must stay
        // distinct.
        return "tss";
    }

}
