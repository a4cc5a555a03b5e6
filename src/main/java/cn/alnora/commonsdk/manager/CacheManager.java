/*
 * Measures a directory tree recursively, and empties both cache directories of a Context depth
 * first.
 */
package cn.alnora.commonsdk.manager;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存的大小与清理
 */
public final class CacheManager {

    private CacheManager() {
    }

    /**
     * 清空内部与外部缓存目录的内容，目录本身保留。
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        // getExternalCacheDir can return null when shared storage is unavailable; deleteContents
        // treats that as nothing to delete.
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * 目录（含子目录）的大小，按 {@link FileSizeUtils#formatSize} 显示。
     */
    public static String getCacheSize(File dir) {
        return FileSizeUtils.formatSize(sizeOf(dir));
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and that directory then adds zero bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory. A delete
                // that returns false is not retried, and the file stays.
                deleteContents(child);
            }
            child.delete();
        }
    }
}
