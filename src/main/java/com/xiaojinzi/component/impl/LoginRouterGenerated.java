/*
 * Registers one route, "login/login", described as "登录" and opening LoginActivity with no page
 * interceptors.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class LoginRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        super.initMap();
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = login/login 的描述
            routerBean.setDesc("登录");
            // 目标类
            routerBean.setTargetClass(cn.alnora.login.mvvm.view.activity.LoginActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // Host and route name are both "login", so the key repeats the word on each side of
            // the slash.
            routerBeanMap.put("login/login", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        return "login";
    }

}
