/*
 * Static helpers for 16-bit PCM: loudness estimates in decibels, and conversion between short
 * samples and little-endian bytes.
 */
package cn.alnora.record.j;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmUtils {
    /**
     * Computes 10*log10(mean square + 1). Adding 1 keeps silence at 0 dB. For example, samples
     * that are all 100 give a mean square of 10000, or about 40 dB.
     */
    public static int getPowerDb(short[] buffer){
        if (buffer == null) return 0;
        double sum = 0;
        for (int i = 0; i < buffer.length; i++) {
            // The product is computed as an int. The largest value, 32768 squared, is 2^30 and
            // fits.
            sum += buffer[i] * buffer[i];
        }
        if(buffer.length > 0){
            return (int) (10.0 * Math.log10(sum / buffer.length + 1.0));
        }else{
            return 0;
        }
    }

    /**
     * Computes 20*log10(mean absolute amplitude + 1). An amplitude of 100 gives about 40.1 dB.
     */
    public static double getAverageDb(short[] buffer){
        if (buffer == null) return 0;
        double sum = 0;
        for (int i = 0; i < buffer.length; i++) {
            sum += Math.abs(buffer[i]);
        }
        if(buffer.length > 0){
            double amplitude = sum / buffer.length;
            return  20.0 * Math.log10((double) amplitude + 1.0);
        }else{
            return 0;
        }
    }

    public static byte[] toBytes(short[] buffer) {
        if (buffer == null) return null;
        byte[] result = new byte[buffer.length * 2];
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer);
        return result;
    }

    public static short[] toShorts(byte[] bytes) {
        if (bytes == null) return null;
        // For an odd-length array the last byte is dropped.
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }

    /**
     * The bytes must be non-null and of even length, since each step reads bytes[i+1]. An empty
     * array gives NaN.
     */
    public static double getAverageDb(byte[] bytes){
        double sum = 0;
        for (int i = 0; i < bytes.length; i += 2) {
            int s = (bytes[i] & 0xFF) + ((bytes[i + 1] & 0xFF) << 8);
            // A value of 32768 or more is a negative sample. 65535 - s maps it to its magnitude
            // minus one: 0xFFFF (-1) gives 0 and 0x8000 gives 32767.
            if (s >= 32768) {
                s = 65535 - s;
            }
            sum += Math.abs(s);
        }
        double amplitude = sum / (bytes.length / 2.0);
        return  20.0 * Math.log10((double) amplitude + 1.0);
    }
}
