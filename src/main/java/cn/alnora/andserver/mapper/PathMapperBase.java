/*
 * Holds the path helpers shared by mappers and derives the index file path once in the
 * constructor; subclasses register that path as their default handler.
 */
package cn.alnora.andserver.mapper;

import android.text.TextUtils;

import java.io.File;

/**
 * Base class for PathMapper implementations.
 *
 */
public abstract class PathMapperBase implements PathMapper {

    /**
     * 首页路径
     */
    protected final String indexFile;

    /*
    构造
     */
    public PathMapperBase(String rootPath) {
        // Example: "/web/" trims to "web", giving "web/index.html". null, "" and "/" all give
        // "index.html", and the empty check keeps null away from trimSeparators.
        String root = TextUtils.isEmpty(rootPath) ? rootPath : trimSeparators(rootPath);
        indexFile = TextUtils.isEmpty(root) ?
                "index.html" :
                root + File.separator + "index.html";
    }

    /**
     * 增加分割线
     */
    public static String ensureLeadingSeparator(String path) {
        return !path.startsWith(File.separator) ? File.separator + path : path;
    }

    /**
     * 移除分割线
     */
    public static String trimSeparators(String path) {
        // Both loops strip every repeated separator, so "//a/b//" becomes "a/b".
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        while (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

}
