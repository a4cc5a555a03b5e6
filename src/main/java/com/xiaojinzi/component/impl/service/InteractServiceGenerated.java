/*
 * Binds the interact module's only service. initMap registers InteractFragmentProvider with a
 * constructor reference to InteractServiceIml instead of an instance, so construction is left to
 * the framework's lookup.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.interact.InteractFragmentProvider;
import cn.alnora.interact.service.InteractServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "interact" host, the interact module (cn.alnora.interact; it has a module
 * application but no routes): InteractServiceIml provides InteractFragmentProvider, with singleTon
 * = false, so every ServiceManager.get makes a new InteractServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class InteractServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // Lets the parent set up its map before the entry below is added.
        super.initMap();
        // @ServiceAnno(value = InteractFragmentProvider.class, singleTon = false) on InteractServiceIml
        putService(InteractFragmentProvider.class, InteractServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // Returned as a literal, so every call yields the same key.
        return "interact";
    }

}
