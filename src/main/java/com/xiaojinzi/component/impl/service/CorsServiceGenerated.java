/*
 * Binds the course study module's one service. initMap maps DeveloperFragmentProvider to a
 * CourseStudyServiceIml constructor reference, not to a built object, so the framework decides
 * when to construct one.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.course.study.service.CourseStudyServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "cors" host, the course study module (cn.alnora.course.study, the package of
 * CorsRouterGenerated's activity): CourseStudyServiceIml provides DeveloperFragmentProvider, with
 * singleTon = false, so every ServiceManager.get makes a new CourseStudyServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class CorsServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup runs first, then the single entry below is added.
        super.initMap();
        // @ServiceAnno(value = DeveloperFragmentProvider.class, singleTon = false) on CourseStudyServiceIml
        putService(DeveloperFragmentProvider.class, CourseStudyServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // One letter away from "cor", so the two keys must stay distinct.
        return "cors";
    }

}
