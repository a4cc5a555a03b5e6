/*
 * Each encode call turns separate left and right short arrays into one interleaved 16-bit
 * little-endian byte buffer and passes it to a single LameEncoder. init must run first; it sets
 * the source format that encode reads back to count channels. flush drains the encoder at the end
 * of a stream. All methods are synchronized on the class because they share static state.
 */
package cn.alnora.lame.mp3;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * MP3 编码器：LAME 封装的静态接口（init / encode / flush / close），由 jump3r（LAME 的 Java 移植）完成编码。
 * 输入为 16 位 PCM；左右声道传同一数组时按单声道编码。
 */
public final class Mp3Encoder {

    /**
     * Null until init; each init call replaces it with a new encoder.
     */
    private static LameEncoder encoder;
    /**
     * Scratch buffer reused across encode calls; it only grows, to the largest size requested so
     * far.
     */
    private static byte[] pcm = new byte[0];

    private Mp3Encoder() {
    }

    /**
     * @param inSampleRate  input PCM rate
     * @param outChannel    1 mono, 2 stereo
     * @param outSampleRate output rate (LAME keeps the input rate when it is an MP3 rate)
     * @param outBitrate    kbit/s
     * @param quality       0 best .. 9 fastest
     */
    public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        // Signed, little-endian, 16-bit PCM; any outChannel other than 1 gives two channels.
        AudioFormat source = new AudioFormat(inSampleRate, 16, outChannel == 1 ? 1 : 2, true, false);
        encoder = new LameEncoder(source, outBitrate,
                outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes samples (left and right, each of length ≥ samples) and returns the number of MP3 bytes written into mp3buf. */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (encoder == null) {
            throw new IllegalStateException("Mp3Encoder.init has not been called");
        }
        int channels = encoder.getSourceFormat().getChannels();
        // Two bytes per sample per channel: 1152 stereo samples need 1152 × 2 × 2 = 4608 bytes.
        int size = samples * channels * 2;
        if (pcm.length < size) {
            pcm = new byte[size];
        }
        // Interleaves low byte then high byte for each channel. With one channel only bufferLeft
        // is read, which is why mono input may pass the same array twice.
        for (int i = 0, j = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short s = c == 0 ? bufferLeft[i] : bufferRight[i];
                pcm[j++] = (byte) s;
                pcm[j++] = (byte) (s >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, size, mp3buf);
    }

    /** Encodes what is left and returns the bytes written into mp3buf. */
    public static synchronized int flush(byte[] mp3buf) {
        // Returns 0 when init was never called, instead of throwing as encode does.
        return encoder == null ? 0 : encoder.encodeFinish(mp3buf);
    }

}
