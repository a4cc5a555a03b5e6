/*
 * Feeds Robolectric's ShadowAudioRecord. install registers a provider that gives each AudioRecord
 * its own Microphone, kept in a weak map so it goes when the record goes. say decodes a WAV file
 * into mono 16-bit samples and publishes them, with their rate and start time, in static volatile
 * fields, so every open recorder hears the same voice. Reads are paced against wall-clock time
 * counted from a recorder's first read. Each frame's time is mapped onto a voice sample, and any
 * time outside the voice gives silence.
 */
package cn.alnora.host;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone, for every AudioRecord the app opens: its samples come at the rate they
 * are recorded (a read blocks until the time of its last sample, as the audio hardware's does),
 * and they are silence unless the user is speaking. say:<file> has the user speak a WAV file (a
 * path from the project root) into it from that moment, for as long as the file lasts.
 */
final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final long SECOND = 1_000_000_000L;
    /**
     * Weak keys drop a record's Microphone once the record is unreachable. The map is synchronized
     * because records may be opened on any thread.
     */
    private static final Map<AudioRecord, Microphone> recording = Collections.synchronizedMap(new WeakHashMap<>());
    /** What the user says: mono samples at their rate, from when the user began (System.nanoTime). */
    private static volatile short[] voice = new short[0];
    private static volatile float voiceRate = 1;
    private static volatile long voiceStart;

    private final int rate;
    private final int channels;
    /** When the first sample was recorded (System.nanoTime), and how many frames were read since. */
    private long start = -1;
    private long read;

    private Microphone(AudioRecord record) {
        rate = record.getSampleRate();
        channels = record.getChannelCount();
    }

    /** Lets the app's AudioRecords record from this microphone. */
    static void install() {
        ShadowAudioRecord.setSourceProvider(record -> recording.computeIfAbsent(record, Microphone::new));
    }

    /** The user speaks the WAV file into the microphone, from now on; how long that lasts, in milliseconds. */
    static long say(String path) throws IOException, UnsupportedAudioFileException {
        File file = new File(path);
        if (!file.isAbsolute()) {
            // A relative path is resolved against the property "utalk.root", or ".." when that is
            // unset.
            file = new File(System.getProperty("utalk.root", ".."), path);
        }
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            AudioFormat format = in.getFormat();
            int channels = format.getChannels();
            // Converted to signed 16-bit little-endian at the file's own rate and channel count,
            // then read completely.
            ByteBuffer pcm = ByteBuffer.wrap(AudioSystem.getAudioInputStream(new AudioFormat(format.getSampleRate(), 16,
                    channels, true, false), in).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            // Two bytes per sample and one sample per channel make a frame. For example, one
            // second of 16 kHz stereo is 64000 bytes, which gives 16000 frames.
            short[] samples = new short[pcm.remaining() / 2 / channels];
            for (int i = 0; i < samples.length; i++) {
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    sum += pcm.getShort();
                }
                // The channels are averaged into one mono sample.
                samples[i] = (short) (sum / channels);
            }
            // Rate and start are set before voice. A read copies voice once, so it never sees part
            // of an update.
            voiceRate = format.getSampleRate();
            voiceStart = System.nanoTime();
            voice = samples;
            // Example: 16000 samples at 16000 Hz gives 1000 ms.
            long millis = (long) (samples.length * 1000L / voiceRate);
            System.out.println("  said: " + file.getName() + " (" + millis + " ms)");
            return millis;
        }
    }

    @Override
    public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        // A recorder's clock starts at its first read, not when it was created.
        if (start < 0) {
            start = System.nanoTime();
        }
        int frames = sizeInShorts / channels;
        // The read waits until the time of its last frame. Example: rate 16000, nothing read yet,
        // 1600 frames: it returns 100 ms after start.
        long wait = start + (read + frames) * SECOND / rate - System.nanoTime();
        if (wait > 0) {
            try {
                // The wait in nanoseconds is split into milliseconds plus the nanosecond remainder
                // that Thread.sleep accepts.
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        short[] said = voice;
        for (int i = 0; i < frames; i++, read++) {
            // A frame's wall time, measured from voiceStart and multiplied by the voice's rate,
            // gives the sample index, which also converts between the two rates. Example: 0.5 s
            // after voiceStart at 16000 Hz gives sample 8000. A time before voiceStart is negative
            // and gives silence.
            long at = (long) ((start + read * SECOND / rate - voiceStart) * (double) voiceRate / SECOND);
            short sample = at >= 0 && at < said.length ? said[(int) at] : 0;
            for (int c = 0; c < channels; c++) {
                // Every channel of the frame gets the same sample.
                audioData[offsetInShorts + i * channels + c] = sample;
            }
        }
        // Only whole frames are filled. Shorts left over when sizeInShorts is not a multiple of
        // channels are neither filled nor counted.
        return frames * channels;
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        // Byte reads go through the short reads, two little-endian bytes per sample.
        short[] samples = new short[sizeInBytes / 2];
        int read = readInShortArray(samples, 0, samples.length, isBlocking);
        ByteBuffer.wrap(audioData, offsetInBytes, read * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, 0, read);
        return read * 2;
    }
}
