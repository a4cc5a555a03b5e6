/*
 * Process-wide holder of the base screens' settings. It is created eagerly as one instance, and
 * its Config and that Config's EmptyConfig are created along with it, so
 * getInstance().getConfig().getEmptyConfig() never yields null.
 */
package cn.alnora.basicres.core.config;

import android.view.View;

/**
 * App-wide settings of the base screens. The empty page has no app-wide tip, image or view, so
 * each screen shows its own.
 */
public class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();

    private final Config config = new Config();

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private final EmptyConfig emptyConfig = new EmptyConfig();

        public EmptyConfig getEmptyConfig() {
            return emptyConfig;
        }
    }

    public static class EmptyConfig {
        /**
         * No code here assigns these fields, so the getters return null, 0 and null.
         */
        private String emptyTip;
        private int emptyImageRes;
        private View emptyView;

        public String getEmptyTip() {
            return emptyTip;
        }

        public int getEmptyImageRes() {
            return emptyImageRes;
        }

        public View getEmptyView() {
            return emptyView;
        }
    }
}
