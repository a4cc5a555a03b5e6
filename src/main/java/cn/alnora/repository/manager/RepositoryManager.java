/*
 * Lazily builds, once under the instance lock, the OkHttp client and a Repository wrapping
 * Retrofit; later calls only return the manager. The config comes from loadConfig, which sorts the
 * loaded ConfigModules by priority and lets each one write into a single builder.
 */
package cn.alnora.repository.manager;

import android.content.Context;

import cn.alnora.lifecycle.util.ModuleLoader;
import cn.alnora.repository.ConfigModule;
import cn.alnora.repository.Repository;
import cn.alnora.repository.ServerRedirect;
import cn.alnora.repository.integration.config.GlobalConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the app's one OkHttp client and Retrofit from the GlobalConfig that the manifest's
 * ConfigModules fill, on first use, with the server setting (ServerRedirect) applied last.
 */
public final class RepositoryManager {
    public static final RepositoryManager INSTANCE = new RepositoryManager();

    private OkHttpClient okHttpClient;
    private Repository repository;

    private RepositoryManager() {
    }

    public synchronized RepositoryManager obtainRepositoryComponent(Context context) {
        // repository doubles as the built flag, so repository() and okHttpClient() return null
        // until this method has run once.
        if (repository == null) {
            // Modules are always given the application context, never the caller's own context.
            GlobalConfig config = loadConfig(context.getApplicationContext());
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            // Interceptors are added in config order, so a higher-priority module's interceptor
            // sees each request before a lower-priority module's does.
            for (Interceptor interceptor : config.getInterceptors()) {
                client.addInterceptor(interceptor);
            }
            // The redirect is added after the module interceptors, so it sees requests after they
            // have been rewritten.
            okHttpClient = ServerRedirect.apply(client).build();
            Retrofit.Builder retrofit = new Retrofit.Builder()
                    .baseUrl(config.getBaseUrl())
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            // Retrofit consults converter factories in the order they were added, so the same
            // priority order decides which converter handles a type.
            for (Converter.Factory factory : config.getConverterFactories()) {
                retrofit.addConverterFactory(factory);
            }
            repository = new Repository(retrofit.build());
        }
        return this;
    }

    public Repository repository() {
        return repository;
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    /**
     * Same value as okHttpClient().
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private static GlobalConfig loadConfig(Context context) {
        List<ConfigModule> modules = new ModuleLoader(context).loadModules("ConfigModule", ConfigModule.class);
        // List.sort is stable, so modules with equal priority keep the loader's order. For
        // example, priorities 1, 5, 5 sort to 5, 5, 1.
        modules.sort((a, b) -> b.priority() - a.priority());
        GlobalConfig.Builder builder = GlobalConfig.builder();
        for (ConfigModule module : modules) {
            module.applyOptions(context, builder);
        }
        return builder.build();
    }
}
