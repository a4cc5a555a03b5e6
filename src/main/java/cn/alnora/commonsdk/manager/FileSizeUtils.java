/*
 * Turns a byte count into a short display string, scaling by 1024 from KB up to TB and rounding
 * half-up to two decimals with trailing zeros dropped.
 */
package cn.alnora.commonsdk.manager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件大小的显示
 */
public final class FileSizeUtils {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    private FileSizeUtils() {
    }

    /**
     * 0 显示为 "0KB"，不足 1KB 按字节显示，其余保留至多两位小数，如 1536 为 "1.5KB"。
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0KB";
        }
        if (bytes < 1024) {
            return bytes + "B";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        // Each pass divides by 1024 and stops at TB: 1048576 bytes gives 1024.0 KB, one pass makes
        // 1.0, shown as "1MB", while 2048 TB stays "2048TB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return BigDecimal.valueOf(size).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                + UNITS[unit];
    }
}
