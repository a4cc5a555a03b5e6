package cn.alnora.lame;

/**
 * @apiNote: Lame 模块资源文件
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820575;

        private string() {
        }
    }
}
