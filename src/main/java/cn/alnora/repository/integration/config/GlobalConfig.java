/*
 * An immutable snapshot built from a mutable Builder that the ConfigModules fill one after
 * another. build copies both lists, so later changes to the builder never reach a built config,
 * and the getters hand out unmodifiable views of those copies.
 */
package cn.alnora.repository.integration.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import retrofit2.Converter;

/**
 * What the modules' ConfigModules set for the network client: the base URL of the app's API, the
 * interceptors in the order they run, and the converters.
 */
public class GlobalConfig {
    /**
     * Used whenever no module calls baseUrl on the builder.
     */
    public static final String DEFAULT_BASE_URL = "https://app.example";

    private final String baseUrl;
    private final List<Interceptor> interceptors;
    private final List<Converter.Factory> converterFactories;

    private GlobalConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public List<Converter.Factory> getConverterFactories() {
        return converterFactories;
    }

    public static class Builder {
        /**
         * Later calls overwrite earlier ones. Because modules are applied in descending priority,
         * the module with the lowest priority that sets a base URL wins.
         */
        private String baseUrl = DEFAULT_BASE_URL;
        /**
         * Keeps insertion order, which RepositoryManager preserves when it adds the interceptors
         * to OkHttp.
         */
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public GlobalConfig build() {
            return new GlobalConfig(this);
        }
    }
}
