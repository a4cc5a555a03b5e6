/*
 * Builds and patches the 7-byte ADTS header that goes in front of each raw AAC frame. It also
 * provides thin RandomAccessFile helpers for writing frames to disk. writeAdtsHeader packs the
 * profile, sampling-frequency index, channel configuration and total frame length into fixed bit
 * positions. updateAdtsFrameLength rewrites only the length bits.
 */
package cn.alnora.record.j;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AdtsUtils {
    /**
     * An entry's position in this array is the ADTS sampling-frequency index. For example, 16000
     * sits at index 8.
     */
    private static final int[] SAMPLE_RATES = new int[]{
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350
    };

    /**
     * An existing file is deleted so that writing starts from empty. Parent directories are
     * created only when the file did not exist.
     */
    public static RandomAccessFile createFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            if (!parent.exists()) parent.mkdirs();
        }
        return new RandomAccessFile(file, "rw");
    }

    public static int getSampleRateIndex(int sampleRate){
        for (int i = 0; i < SAMPLE_RATES.length; ++i) {
            if (SAMPLE_RATES[i] == sampleRate) {
                return i;
            }
        }
        // A rate that is not in the table falls back to index 0, which is the 96000 entry.
        return 0;
    }

    public static void write(RandomAccessFile file, byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    public static void closeFile(RandomAccessFile file) {
        FileUtils.closeQuietly(file);
    }

    public static void writeAdtsHeader(int profile, int sampleRates, int channelCount, byte[] packet, int packetLen) {
        int adtsPro = AdtsUtils.toAdtsProfile(profile);// ADTS profile = object type - 1
        int sampleRateIndex = getSampleRateIndex(sampleRates);
        packet[0] = (byte) 0xFF;      // 11111111              = syncword
        packet[1] = (byte) 0xF1;      // 1111 0 00 1           = syncword MPEG-4 Layer no CRC
        // Example: AACObjectLC (2) gives profile 1, 16000 Hz gives index 8, and mono gives channel
        // 1. That makes (1<<6)+(8<<2)+(1>>2) = 64+32+0 = 0x60.
        packet[2] = (byte) (((adtsPro << 6) + (sampleRateIndex << 2) + (channelCount >> 2)));
        // The 13-bit length is split across bytes: the top 2 bits go in byte 3, the middle 8 in
        // byte 4 and the low 3 in byte 5. For 307 this gives 0x40, 0x26 and 0x7F with mono.
        packet[3] = (byte) (((channelCount & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        // The 0x1F and 0xFC bits set buffer fullness to all ones, 0x7FF, and leave two zero bits
        // meaning one raw data block.
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Byte 3 is fully rewritten, so channelCount must match the one used in the original header.
     */
    public static void updateAdtsFrameLength(int channelCount, byte[] packet, int packetLen){
        packet[3] = (byte) (((channelCount & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
    }


    /**
     * Converts an MPEG-4 audio object type to the ADTS profile field.
     */
    public static int toAdtsProfile(int profile){
        /**
         * 1 Main Profile
         * 2 Low Complexity object
         * 3 Scalable Sample Rate Profile
         */
        return profile - 1;
    }
}
