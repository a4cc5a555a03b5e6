package cn.alnora.repository.manager;

import android.content.Context;

import cn.alnora.lifecycle.util.ModuleLoader;
import cn.alnora.repository.ConfigModule;
import cn.alnora.repository.Repository;
import cn.alnora.repository.integration.config.GlobalConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the app's one OkHttp client and Retrofit from the GlobalConfig that the manifest's
 * ConfigModules fill, on first use.
 * <p>
 * The system property {@value #SERVER_PROPERTY} (empty by default), e.g. {@code http://127.0.0.1:8090},
 * points every request for the code's {@code *.example} hosts at that server: path and query are
 * kept and the original host goes along in the {@value #ORIGINAL_HOST_HEADER} header.
 */
public final class RepositoryManager {
    public static final RepositoryManager INSTANCE = new RepositoryManager();

    public static final String SERVER_PROPERTY = "utalk.server";
    public static final String ORIGINAL_HOST_HEADER = "X-Original-Host";

    private OkHttpClient okHttpClient;
    private Repository repository;

    private RepositoryManager() {
    }

    public synchronized RepositoryManager obtainRepositoryComponent(Context context) {
        if (repository == null) {
            GlobalConfig config = loadConfig(context.getApplicationContext());
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            for (Interceptor interceptor : config.getInterceptors()) {
                client.addInterceptor(interceptor);
            }
            String server = System.getProperty(SERVER_PROPERTY, "");
            if (!server.isEmpty()) {
                client.addInterceptor(new ServerRedirect(HttpUrl.get(server)));
            }
            okHttpClient = client.build();
            Retrofit.Builder retrofit = new Retrofit.Builder()
                    .baseUrl(config.getBaseUrl())
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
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

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private static GlobalConfig loadConfig(Context context) {
        List<ConfigModule> modules = new ModuleLoader(context).loadModules("ConfigModule", ConfigModule.class);
        modules.sort((a, b) -> b.priority() - a.priority());
        GlobalConfig.Builder builder = GlobalConfig.builder();
        for (ConfigModule module : modules) {
            module.applyOptions(context, builder);
        }
        return builder.build();
    }

    private static final class ServerRedirect implements Interceptor {
        private final HttpUrl server;

        ServerRedirect(HttpUrl server) {
            this.server = server;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (!url.host().endsWith(".example")) {
                return chain.proceed(request);
            }
            return chain.proceed(request.newBuilder()
                    .url(url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                    .header(ORIGINAL_HOST_HEADER, url.host())
                    .build());
        }
    }
}
