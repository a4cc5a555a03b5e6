/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * one route of a generated *RouterGenerated table (its target activity, description and page
 * interceptors; this app declares no interceptors).
 */
package com.xiaojinzi.component.bean;

import java.util.Collections;
import java.util.List;

public class RouterBean {
    private String desc;
    private Class<?> targetClass;
    private List<?> pageInterceptors = Collections.emptyList();

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public List<?> getPageInterceptors() {
        return pageInterceptors;
    }

    public void setPageInterceptors(List<?> pageInterceptors) {
        this.pageInterceptors = pageInterceptors == null ? Collections.emptyList() : pageInterceptors;
    }

    @Override
    public String toString() {
        return "RouterBean{" + (targetClass == null ? null : targetClass.getName()) + ", desc=" + desc + "}";
    }
}
