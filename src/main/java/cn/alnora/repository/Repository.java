/*
 * Caches Retrofit service proxies by interface class, so every caller asking for the same
 * interface gets one shared proxy; obtainService only forwards to obtainRetrofitService.
 */
package cn.alnora.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

/**
 * Hands out the Retrofit services of the modules' API interfaces, one instance per interface.
 */
public class Repository {
    private final Retrofit retrofit;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public Repository(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    @SuppressWarnings("unchecked")
    public <T> T obtainRetrofitService(Class<T> service) {
        // computeIfAbsent on the concurrent map runs retrofit.create at most once per class, even
        // when threads race. The unchecked cast holds because the value stored under a class was
        // always created from that class.
        return (T) services.computeIfAbsent(service, retrofit::create);
    }

    public <T> T obtainService(Class<T> service) {
        return obtainRetrofitService(service);
    }
}
