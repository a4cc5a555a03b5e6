/*
 * Registers one route, "tra/tra_list", described as "训练列表页" and opening TrainingListActivity with
 * no page interceptors.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class TraRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        super.initMap();
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = tra/tra_list 的描述
            routerBean.setDesc("训练列表页");
            // 目标类
            routerBean.setTargetClass(cn.alnora.training.mvvm.view.activity.TrainingListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The route name repeats the host as a prefix, which gives the key "tra/tra_list".
            routerBeanMap.put("tra/tra_list", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        return "tra";
    }

}
