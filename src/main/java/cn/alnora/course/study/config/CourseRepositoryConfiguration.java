/*
 * Adds this module's two OkHttp interceptors to the shared repository configuration and reports
 * the module's priority to the configuration loader.
 */
package cn.alnora.course.study.config;

import android.content.Context;

import cn.alnora.course.study.interceptor.HeaderInterceptor;
import cn.alnora.course.study.update.UpdateInterceptor;
import cn.alnora.repository.ConfigModule;
import cn.alnora.repository.integration.config.GlobalConfig;

public class CourseRepositoryConfiguration implements ConfigModule {
    @Override
    public void applyOptions(Context context, GlobalConfig.Builder registry) {
        // The header interceptor is added before the update interceptor, so the registry receives
        // them in that order.
        registry.addInterceptor(new HeaderInterceptor());    // 添加 Header 拦截器
        registry.addInterceptor(new UpdateInterceptor());    // 添加 Update头 拦截器
    }

    @Override
    public int priority() {
        return 1;
    }
}
