/*
 * Creates a WAV file whose header says zero data bytes, lets callers append raw PCM after it, and
 * on close derives the real data length from the file size and patches both size fields.
 * createFile always writes the RecordConstants format, so the samples appended must match it.
 */
package cn.alnora.record.j;

import cn.alnora.record.g.RecordConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * WAV 文件写入：创建时先写 44 字节的 PCM 头（16000 Hz、单声道、16 位，见 RecordConstants），
 * 关闭时按实际数据长度回填 RIFF 与 data 块的大小.
 */
public class WavFileUtils {

    /**
     * Size of the canonical header; sample data starts at this offset.
     */
    private static final int HEADER_SIZE = 44;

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
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // Writing the header leaves the file pointer at 44, so the first write lands where samples
        // belong.
        raf.write(header(0, RecordConstants.SAMPLE_RATE, RecordConstants.CHANNEL_COUNT, RecordConstants.SAMPLE_BITS));
        return raf;
    }

    public static void write(RandomAccessFile file, byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    /**
     * Writes the final sizes into the header, then closes the file.
     */
    public static void closeFile(RandomAccessFile file) {
        if (file == null) return;
        try {
            // Everything after the header counts as sample data; e.g. a 32044-byte file gives
            // 32000, and max keeps a file shorter than the header from going negative.
            long dataLength = Math.max(0, file.length() - HEADER_SIZE);
            // Offset 4 holds the RIFF size, total length minus 8, which is 32036 in the example;
            // offset 40 holds the data size.
            file.seek(4);
            file.write(le32(dataLength + HEADER_SIZE - 8));
            file.seek(40);
            file.write(le32(dataLength));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(file);
        }
    }

    /**
     * The 44-byte canonical PCM header for dataLength bytes of samples.
     */
    public static byte[] header(long dataLength, int sampleRate, int channels, int bits) {
        // Bytes per sample frame: one channel of 16 bits gives 2, so the byte rate at 16000 Hz is
        // 32000.
        int blockAlign = channels * bits / 8;
        byte[] h = new byte[HEADER_SIZE];
        put(h, 0, "RIFF".getBytes());
        put(h, 4, le32(dataLength + HEADER_SIZE - 8));
        put(h, 8, "WAVEfmt ".getBytes());
        // Length of the PCM fmt chunk.
        put(h, 16, le32(16));
        h[20] = 1; // PCM
        // Only the low byte of channels, blockAlign and bits is stored, with the high byte left 0,
        // which holds for values up to 255.
        h[22] = (byte) channels;
        put(h, 24, le32(sampleRate));
        put(h, 28, le32((long) sampleRate * blockAlign));
        h[32] = (byte) blockAlign;
        h[34] = (byte) bits;
        put(h, 36, "data".getBytes());
        put(h, 40, le32(dataLength));
        return h;
    }

    private static void put(byte[] dst, int at, byte[] src) {
        System.arraycopy(src, 0, dst, at, src.length);
    }

    private static byte[] le32(long v) {
        // Little-endian, lowest byte first, with bits above 32 dropped; e.g. 36 becomes 0x24, 0,
        // 0, 0.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }
}
