package cn.alnora.clio.engine;

/**
 * 资源类.
 */
public final class R {

    private R() {
    }

    /**
     * 字符串类.
     */
    public static final class string {

        /**
         * 应用名称.
         */
        public static final int app_name = 2131820575;

        private string() {
        }
    }
}
