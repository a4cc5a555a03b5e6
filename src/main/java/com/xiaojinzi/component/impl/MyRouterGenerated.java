/*
 * Registers five routes under the "my" host, each mapping a "my/..." key in routerBeanMap to an
 * activity in the my view package. Every entry has an empty description and an empty
 * page-interceptor list.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class MyRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        // Base setup runs before the five entries are added.
        super.initMap();
        
        {
            // Each route gets its own block and a fresh RouterBean, so no bean is shared between
            // keys.
            RouterBean routerBean = new RouterBean();
            // 路由 path = my/my_report 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.my.mvvm.view.activity.MyReportActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The key is the host, a slash and the route name; here my_report targets
            // MyReportActivity.
            routerBeanMap.put("my/my_report", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = my/my_class 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.my.mvvm.view.activity.MyClassActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("my/my_class", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = my/join_class 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.my.mvvm.view.activity.JoinClassActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // join_class and my_class target different activities, JoinClassActivity and
            // MyClassActivity.
            routerBeanMap.put("my/join_class", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = my/student_class_info 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.my.mvvm.view.activity.StudentClassInfoActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("my/student_class_info", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = my/class_member 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.my.mvvm.view.activity.ClassMemberActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // This is the last entry; a new route needs another block of this shape with a key
            // starting "my/".
            routerBeanMap.put("my/class_member", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Every key put in initMap starts with this value and a slash.
        return "my";
    }

}
