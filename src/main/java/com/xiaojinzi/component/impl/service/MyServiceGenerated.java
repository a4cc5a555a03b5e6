/*
 * Registers this module's single service: initMap maps MyFragmentProvider to a MyServiceIml
 * constructor reference, so the framework builds the object itself.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.my.MyFragmentProvider;
import cn.alnora.my.service.MyServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "my" host: MyServiceIml provides MyFragmentProvider, with singleTon = false, so every
 * ServiceManager.get makes a new MyServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class MyServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's setup runs before this entry is added.
        super.initMap();
        // @ServiceAnno(value = MyFragmentProvider.class, singleTon = false) on MyServiceIml
        putService(MyFragmentProvider.class, MyServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // A fixed literal, so every call gives the same key.
        return "my";
    }

}
