/*
 * Feeds Robolectric's AudioRecord shadow an endless 16-bit sine tone. Each read continues the wave
 * from where the last one stopped and sleeps for as long as the returned audio lasts. Byte reads
 * take the same samples and pack them as little-endian PCM.
 */
package cn.alnora.testing;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone the tests speak into (set with ShadowAudioRecord.setSource): a 440 Hz tone at
 * 16 kHz, each read taking as long as its samples last, as a real microphone's does.
 */
public final class Microphone {
    public static final ShadowAudioRecord.AudioRecordSource TONE = new ShadowAudioRecord.AudioRecordSource() {
        // Counts the samples produced so far across all reads and sets the wave's phase, so one
        // read joins the next without a jump. Every recorder given TONE shares this one count.
        private long sample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            try {
                // At 16 kHz there are 16 samples per millisecond, so a 1600-short read sleeps 100
                // ms. An interrupt ends the sleep early and leaves the flag set.
                Thread.sleep(sizeInShorts / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i < sizeInShorts; i++, sample++) {
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
            }
            return sizeInShorts;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Two bytes per sample, so an odd last byte of the buffer is left as it was.
            short[] samples = new short[sizeInBytes / 2];
            readInShortArray(samples, 0, samples.length, isBlocking);
            ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
            return sizeInBytes;
        }
    };

    private Microphone() {
    }
}
