/*
 * Registers eleven routes under the "leat" host, each mapping a "leat/..." key in routerBeanMap to
 * an activity in the teacher learning view package. All entries have an empty page-interceptor
 * list, and only answer_analysis_web_view has a non-empty description.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

@Keep
@ComponentGeneratedAnno
public final class LeatRouterGenerated extends ModuleRouterImpl {

    // 路由的初始化方法类
    @Override
    public void initMap() {
        // Base setup runs before the eleven entries are added.
        super.initMap();
        
        {
            // Each route gets its own block and a fresh RouterBean, so no bean is shared between
            // keys.
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/message_list 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.MessageListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The key is the host, a slash and the route name. message_list, message_detail and
            // message_type each target a different message activity.
            routerBeanMap.put("leat/message_list", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/class_teacher_list 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.ClassTeacherListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("leat/class_teacher_list", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/class_code_share 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.ClassCodeShareActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // class_code_share targets ClassCodeShareActivity, separate from
            // scan_class_invite_code at the end, which targets ScanClassInviteCodeActivity.
            routerBeanMap.put("leat/class_code_share", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/class_daily 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.ClassDailyRecordActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // The route name class_daily does not match its class name, ClassDailyRecordActivity.
            routerBeanMap.put("leat/class_daily", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/answer_analysis_web_view 的描述
            routerBean.setDesc("作答分析h5页面");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.TaskAnswersDetailWebViewActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // This key, answer_analysis_web_view, opens TaskAnswersDetailWebViewActivity, so key
            // and class name differ.
            routerBeanMap.put("leat/answer_analysis_web_view", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/task_manage 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.CourseTaskEditActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // task_manage targets CourseTaskEditActivity, another key that does not follow its
            // class name.
            routerBeanMap.put("leat/task_manage", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/message_detail 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.MessageDetailActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("leat/message_detail", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/total_class_list 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.TotalClassesListActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // total_class_list targets TotalClassesListActivity; the key and the class differ in
            // plural form.
            routerBeanMap.put("leat/total_class_list", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/class_member_manage 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.ClassMemberManageActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // class_member_manage here and class_teacher_list above target separate class
            // activities.
            routerBeanMap.put("leat/class_member_manage", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/message_type 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.MessageTypeActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            routerBeanMap.put("leat/message_type", routerBean);
        }
        
        {
            RouterBean routerBean = new RouterBean();
            // 路由 path = leat/scan_class_invite_code 的描述
            routerBean.setDesc("");
            // 目标类
            routerBean.setTargetClass(cn.alnora.learning.teacher.mvvm.view.activity.ScanClassInviteCodeActivity.class);
            // 页面拦截器
            routerBean.setPageInterceptors(new java.util.ArrayList<>(0));
            // This is the last entry; a new route needs another block of this shape with a key
            // starting "leat/".
            routerBeanMap.put("leat/scan_class_invite_code", routerBean);
        }
        

    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Every key put in initMap starts with this value and a slash.
        return "leat";
    }

}
