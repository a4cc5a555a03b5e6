/*
 * Binds the course module's one service for the framework. initMap files CourseFragmentProvider
 * against a CourseServiceIml constructor reference rather than an instance, which leaves creating
 * objects to the framework.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.course.CourseFragmentProvider;
import cn.alnora.course.service.CourseServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "cor" host, the course module (cn.alnora.course, the package of
 * CorRouterGenerated's activities): CourseServiceIml provides CourseFragmentProvider, with
 * singleTon = false, so every ServiceManager.get makes a new CourseServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class CorServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup runs before this module's entry is added.
        super.initMap();
        // @ServiceAnno(value = CourseFragmentProvider.class, singleTon = false) on CourseServiceIml
        putService(CourseFragmentProvider.class, CourseServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Differs from the "cors" host by one letter, so the two must not be swapped.
        return "cor";
    }

}
