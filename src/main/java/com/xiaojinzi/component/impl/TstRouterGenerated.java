/*
 * Builds the route table for host "tst": initMap keeps the parent's entries, then adds one
 * RouterBean to the inherited routerBeanMap under key "tst/tst_list". The bean targets the
 * AssignmentTestListActivity imported from the teacher package. getHost returns the same "tst"
 * that prefixes that key.
 */
package com.xiaojinzi.component.impl;

import androidx.annotation.Keep;

import cn.alnora.test.teacher.mvvm.view.activity.AssignmentTestListActivity;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;
import com.xiaojinzi.component.bean.RouterBean;

import java.util.ArrayList;

@ComponentGeneratedAnno
@Keep
public final class TstRouterGenerated extends ModuleRouterImpl {

    @Override
    public void initMap() {
        super.initMap();
        {
            RouterBean routerBean = new RouterBean();
            routerBean.setDesc("老师作业测试列表");
            routerBean.setTargetClass(AssignmentTestListActivity.class);
            // The interceptor list is set to an empty list with capacity 0 rather than left unset.
            routerBean.setPageInterceptors(new ArrayList<>(0));
            routerBeanMap.put("tst/tst_list", routerBean);
        }
    }

    @Override
    public String getHost() {
        return "tst";
    }

}
