/*
 * Registers the four shared interceptors and the JSON converter factory on the repository's global
 * builder, and reports a fixed priority that ranks this module among the ConfigModule
 * implementations.
 */
package cn.alnora.commonsdk.net;

import android.content.Context;

import cn.alnora.repository.ConfigModule;
import cn.alnora.repository.integration.config.GlobalConfig;

/**
 * The shared network setup of every module: common headers and check-in, the role and base-URL
 * rewrites, error logging, and the {code, msg, rs|value} envelope. It applies before the other
 * modules' configurations.
 */
public class CommonRepositoryConfiguration implements ConfigModule {
    @Override
    public void applyOptions(Context context, GlobalConfig.Builder builder) {
        // Each call returns the builder, so one chain registers everything, in the order written.
        builder.addInterceptor(new HeaderInterceptor())
                .addInterceptor(new RolePathInterceptor())
                .addInterceptor(new BaseUrlInterceptor())
                .addInterceptor(new LogInterceptor())
                .addConverterFactory(JsonConverterFactory.create());
    }

    @Override
    public int priority() {
        return 10;
    }
}
