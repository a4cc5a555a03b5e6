/* Part of the speech-evaluation stand-ins (com.chivox.aiengine, com.tencent.taisdk): the recording both engines make, and what they score in it. */
package cn.alnora.stubs.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread and hands it on in 20 ms
 * frames. Pronunciation is not judged here: what an engine scores is the share of voiced frames
 * (RMS of at least {@value #VOICED_RMS}).
 */
public final class SpeechRecording {
    public static final int SAMPLE_RATE = 16000;
    private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;
    static final int VOICED_RMS = 500;

    /** Receives each recorded frame on the recording thread. */
    public interface Sink {
        void frame(byte[] pcm);
    }

    private final AudioRecord record;
    private final Thread thread;
    private volatile boolean running = true;
    private int frames, voiced;

    private SpeechRecording(AudioRecord record, Sink sink) {
        this.record = record;
        thread = new Thread(() -> {
            byte[] pcm = new byte[FRAME_BYTES];
            while (running && record.read(pcm, 0, FRAME_BYTES) == FRAME_BYTES) {
                double sum = 0;
                for (int i = 0; i < FRAME_BYTES; i += 2) {
                    double s = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
                    sum += s * s;
                }
                frames++;
                voiced += Math.sqrt(sum / (FRAME_BYTES / 2)) >= VOICED_RMS ? 1 : 0;
                sink.frame(pcm.clone());
            }
        }, "speech-recording");
    }

    /** Starts recording, or returns null when the microphone cannot be opened. */
    public static SpeechRecording start(Sink sink) {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(FRAME_BYTES * 4,
                        AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return null;
        }
        SpeechRecording recording = new SpeechRecording(record, sink);
        record.startRecording();
        recording.thread.start();
        return recording;
    }

    /** Stops and waits for the last frame to be handed on. */
    public void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
    }

    /** The recorded length in milliseconds. */
    public long duration() {
        return frames * 20L;
    }

    /** The score out of rank: rank times the share of voiced frames, 0 for an empty recording. */
    public long score(int rank) {
        return frames == 0 ? 0 : Math.round((double) rank * voiced / frames);
    }
}
