/* Stand-in for the JiaoZi video player (cn.jzvd 7.x, served by no registry here): cn.jzvd.R. */
package cn.jzvd;

/**
 * The player's view ids. The player's layout is the app's (Jzvd.getLayoutId), so the ids are the
 * app's own; they are looked up by name when the first player view is built.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static int fullscreen;
        public static int surface_container;

        private id() {
        }
    }
}
