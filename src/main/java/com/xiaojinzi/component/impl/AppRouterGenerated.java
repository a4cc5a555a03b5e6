/*
 * Registers one route, "app/main", which opens MainActivity with no page interceptors.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class AppRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        super.initMap();
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = app/main 的描述
            routerBean.setDesc("主界面");
            // 目标类
            routerBean.setTargetClass(cn.alnora.utalk.MainActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The key joins the host "app" and the route name "main" with a slash.
            routerBeanMap.put("app/main", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        return "app";
    }

}
