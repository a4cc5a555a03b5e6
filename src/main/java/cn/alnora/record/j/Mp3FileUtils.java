/*
 * Helpers for an MP3 output file: createFile opens it fresh for read-write, write appends encoder
 * output as is, and closeFile closes it without throwing. Unlike the WAV helper, nothing is
 * patched on close.
 */
package cn.alnora.record.j;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * MP3 文件写入：编码器输出的帧原样追加，MP3 流无需文件头.
 */
public class Mp3FileUtils {

    /**
     * An existing file is replaced; missing parent directories are created.
     */
    public static RandomAccessFile createFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
        }
        return new RandomAccessFile(file, "rw");
    }

    public static void write(RandomAccessFile file, byte[] buffer, int offset, int count) throws IOException {
        // A zero or negative count writes nothing.
        if (count > 0) {
            file.write(buffer, offset, count);
        }
    }

    public static void closeFile(RandomAccessFile file) {
        FileUtils.closeQuietly(file);
    }
}
