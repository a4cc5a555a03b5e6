/*
 * Registers six routes under the "cor" host, each mapping a "cor/..." key in routerBeanMap to an
 * activity in the course view package. All six have an empty description and an empty interceptor
 * list, so only the target class tells them apart.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class CorRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        // Base setup runs before the six entries are added.
        super.initMap();
        
        {
            // Each block builds a fresh RouterBean, so no two keys share one bean.
            RouterBean routerBean = new RouterBean();
            // 路由 path = cor/task_desc 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.mvvm.view.activity.CourseTaskDescActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The key is the host, a slash and the route name; here task_desc targets
            // CourseTaskDescActivity.
            routerBeanMap.put("cor/task_desc", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = cor/channel_list 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.mvvm.view.activity.CourseChannelListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("cor/channel_list", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = cor/task_detail 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.mvvm.view.activity.CourseTaskDetailActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("cor/task_detail", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = cor/home_desc 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.mvvm.view.activity.CourseHomeDescActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("cor/home_desc", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = cor/rank_detail 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.mvvm.view.activity.CourseRankDetailActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("cor/rank_detail", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = cor/card_detail 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.course.mvvm.view.activity.CourseCardDetailActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // This is the last of the six entries; a new route needs another block of this shape
            // with a key starting "cor/".
            routerBeanMap.put("cor/card_detail", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Every key put in initMap starts with this value and a slash.
        return "cor";
    }

}
