/*
 * Registers eight routes under the "leas" host, each mapping a "leas/..." key in routerBeanMap to
 * an activity in the student learning view package. Every entry has an empty description and an
 * empty page-interceptor list.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class LeasRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        // Base setup runs before the eight entries are added.
        super.initMap();
        
        {
            // Each route gets its own block and a fresh RouterBean, so no bean is shared between
            // keys.
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/student_study_card_activate 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardActivateActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The key is the host, a slash and the route name; here student_study_card_activate
            // targets StudentStudyCardActivateActivity.
            routerBeanMap.put("leas/student_study_card_activate", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/study_report 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentStudyReportActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // study_report targets StudentStudyReportActivity, while student_report below targets
            // StudentReportActivity, so these two keys reach different activities.
            routerBeanMap.put("leas/study_report", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/myself_study 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentMyselfStudyActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("leas/myself_study", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/student_report 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentReportActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("leas/student_report", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/student_study_card_detail 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDetailActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The four student_study_card_* keys (activate, detail, qa and desc) each open a
            // separate activity.
            routerBeanMap.put("leas/student_study_card_detail", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/student_study_card_qa 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardQaActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("leas/student_study_card_qa", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/student_report_detail 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentReportDetailNewActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The key student_report_detail targets StudentReportDetailNewActivity, so the class
            // name carries a suffix the key does not.
            routerBeanMap.put("leas/student_report_detail", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leas/student_study_card_desc 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // This is the last entry; a new route needs another block of this shape with a key
            // starting "leas/".
            routerBeanMap.put("leas/student_study_card_desc", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Every key put in initMap starts with this value and a slash.
        return "leas";
    }

}
