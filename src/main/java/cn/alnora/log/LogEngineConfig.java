/*
 * Mutable settings built through Builder and read directly by LogEngine inside the package.
 * saveToLocal starts true, so writing works unless it is turned off. path must be set before
 * LogEngine.init, which creates that directory.
 */
package cn.alnora.log;

/**
 * Where the engine keeps its day files (path). cachePath is the app's cache directory.
 */
public class LogEngineConfig {
    String cachePath;
    String path;
    boolean debug;
    boolean saveToLocal = true;

    public static class Builder {
        /**
         * build returns this same object, so setter calls made on the builder afterwards still
         * change the built config.
         */
        private final LogEngineConfig config = new LogEngineConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setSaveToLocal(boolean saveToLocal) {
            config.saveToLocal = saveToLocal;
            return this;
        }

        public LogEngineConfig build() {
            return config;
        }
    }
}
