/*
 * Registers a single route, "cors/study_task", described as "学习task" and opening
 * EmbeddedWebViewActivity with no page interceptors.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class CorsRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        super.initMap();
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = cors/study_task 的描述
            routerBean.setDesc("学习task");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The route name and the target class name differ here, so neither can be derived from
            // the other.
            routerBeanMap.put("cors/study_task", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        // The only key put in initMap starts with this value and a slash.
        return "cors";
    }

}
