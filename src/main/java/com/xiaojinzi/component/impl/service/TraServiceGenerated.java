/*
 * Registers this module's one service. initMap maps TrainingFragmentProvider to a
 * TrainingServiceIml constructor reference, not to an instance, so the framework does the
 * building.
 */
package com.xiaojinzi.component.impl.service;

import androidx.annotation.Keep;

import cn.alnora.commonsdk.router.fragment.training.TrainingFragmentProvider;
import cn.alnora.training.service.TrainingServiceIml;

import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno;

/**
 * Services of the "tra" host: TrainingServiceIml provides TrainingFragmentProvider, with singleTon = false, so every
 * ServiceManager.get makes a new TrainingServiceIml.
 */
@Keep
@ComponentGeneratedAnno
public final class TraServiceGenerated extends ModuleServiceImpl {

    // 服务的初始化方法类
    @Override
    public void initMap() {
        // The parent's map setup comes first, then the entry below.
        super.initMap();
        // @ServiceAnno(value = TrainingFragmentProvider.class, singleTon = false) on TrainingServiceIml
        putService(TrainingFragmentProvider.class, TrainingServiceIml::new, false);
    }

    // 这个模块的host
    @Override
    public String getHost() {
        // A fixed literal, so each call returns the same key.
        return "tra";
    }

}
