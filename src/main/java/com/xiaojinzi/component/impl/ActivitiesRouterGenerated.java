/*
 * Registers the two "activities" routes, each mapping a key in routerBeanMap to its activity
 * class, its description and an empty page-interceptor list.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class ActivitiesRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        // The base setup runs before this module adds its entries.
        super.initMap();
        
        {
            // Each route uses its own block and a fresh RouterBean, so no bean is shared between
            // keys.
            RouterBean routerBean = new RouterBean();
            // 路由 path = activities/my_class_activities_list 的描述
            routerBean.setDesc("我的课堂活动列表页");
            // 目标类
            routerBean.setTargetClass(cn.alnora.classactivity.mvvm.view.activity.MyActivitiesListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("activities/my_class_activities_list", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = activities/class_activities_list 的描述
            routerBean.setDesc("课堂活动列表页");
            // 目标类
            routerBean.setTargetClass(cn.alnora.classactivity.mvvm.view.activity.ClassActivityListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("activities/class_activities_list", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Every key put in initMap starts with this value and a slash.
        return "activities";
    }

}
