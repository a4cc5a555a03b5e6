/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * its configuration (see Component).
 */
package com.xiaojinzi.component;

import android.app.Application;

public class Config {
    private final Application application;
    private final String defaultScheme;
    private final boolean routeRepeatCheck;
    private final long routeRepeatCheckDuration;
    private final boolean tipWhenUseApplication;

    private Config(Builder builder) {
        application = builder.application;
        defaultScheme = builder.defaultScheme;
        routeRepeatCheck = builder.routeRepeatCheck;
        routeRepeatCheckDuration = builder.routeRepeatCheckDuration;
        tipWhenUseApplication = builder.tipWhenUseApplication;
    }

    public static Builder with(Application application) {
        return new Builder(application);
    }

    public Application getApplication() {
        return application;
    }

    public String getDefaultScheme() {
        return defaultScheme;
    }

    /**
     * Whether a navigation to the same host/path within {@link #getRouteRepeatCheckDuration()} ms
     * of the previous one to it is rejected.
     */
    public boolean isUseRouteRepeatCheckInterceptor() {
        return routeRepeatCheck;
    }

    public long getRouteRepeatCheckDuration() {
        return routeRepeatCheckDuration;
    }

    /**
     * Whether a navigation that starts from a non-Activity context logs a tip.
     */
    public boolean isTipWhenUseApplication() {
        return tipWhenUseApplication;
    }

    public static class Builder {
        private final Application application;
        private String defaultScheme = "router";
        private boolean routeRepeatCheck = true;
        private long routeRepeatCheckDuration = 1000L;
        private boolean tipWhenUseApplication = true;

        private Builder(Application application) {
            this.application = application;
        }

        public Builder defaultScheme(String scheme) {
            defaultScheme = scheme;
            return this;
        }

        public Builder useRouteRepeatCheckInterceptor(boolean use) {
            routeRepeatCheck = use;
            return this;
        }

        public Builder routeRepeatCheckDuration(long millis) {
            routeRepeatCheckDuration = millis;
            return this;
        }

        public Builder tipWhenUseApplication(boolean tip) {
            tipWhenUseApplication = tip;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
