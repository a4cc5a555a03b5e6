/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

import cn.alnora.stubs.speech.SpeechRecording;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

/**
 * Records and evaluates speech on this device. Starting records from the microphone (16 kHz mono)
 * and hands the listener the recording MP3-encoded, in fragments of at least fragSize bytes when the
 * recorder parameters enable fragments; stopping reports success to its callback, then hands the
 * last fragment (bEnd) with the result computed from the recording ({@link SpeechRecording}: the
 * share of voiced audio, as a score out of 100).
 */
public class TAIOralEvaluation {
    private static final int NOT_RUNNING = -1;

    private TAIOralEvaluationListener listener;
    private TAIRecorderParam recorderParam;
    private TAIOralEvaluationParam param;
    private SpeechRecording recording;
    private LameEncoder encoder;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    public void setRecorderParam(TAIRecorderParam param) {
        this.recorderParam = param;
    }

    public synchronized void startRecordAndEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationCallback callback) {
        TAIError error = TAIError.error(0, "", param == null ? null : param.sessionId);
        if (recording != null || param == null || listener == null) {
            error = TAIError.error(NOT_RUNNING, recording != null ? "an evaluation is running" : "param and listener are needed", null);
        } else {
            this.param = param;
            pending.reset();
            encoder = new LameEncoder(new AudioFormat(SpeechRecording.SAMPLE_RATE, 16, 1, true, false), 32,
                    LameEncoder.CHANNEL_MODE_MONO, 5, false);
            recording = SpeechRecording.start(this::encode);
            if (recording == null) {
                error = TAIError.error(NOT_RUNNING, "the microphone cannot be opened", null);
            }
        }
        if (callback != null) {
            callback.onResult(error);
        }
    }

    public void stopRecordAndEvaluation(TAIOralEvaluationCallback callback) {
        SpeechRecording done;
        synchronized (this) {
            done = recording;
            recording = null;
        }
        if (done == null) {
            if (callback != null) {
                callback.onResult(TAIError.error(NOT_RUNNING, "no oral evaluation is running", null));
            }
            return;
        }
        done.stop();
        byte[] mp3 = new byte[8192];
        pending.write(mp3, 0, encoder.encodeFinish(mp3));
        encoder.close();
        if (callback != null) {
            // Success is reported before the result, which is ready at once; with the SDK, the
            // result comes later from Tencent's service.
            callback.onResult(TAIError.error(0, "", param.sessionId));
        }
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        ret.sessionId = param.sessionId;
        ret.refText = param.refText;
        ret.duration = done.duration();
        // Scored on the device from the share of voiced audio, without comparing the speech to
        // refText as Tencent's evaluation service does.
        ret.score = done.score(100);
        hand(true, ret);
    }

    /** Encodes a recorded frame and hands on a fragment once it is large enough. */
    private synchronized void encode(byte[] pcm) {
        byte[] mp3 = new byte[pcm.length * 5 / 4 + 7200];
        pending.write(mp3, 0, encoder.encodeBuffer(pcm, 0, pcm.length, mp3));
        if (recorderParam != null && recorderParam.fragEnable && pending.size() >= Math.max(1, recorderParam.fragSize)) {
            hand(false, new TAIOralEvaluationRet());
        }
    }

    private void hand(boolean end, TAIOralEvaluationRet ret) {
        TAIOralEvaluationData data = new TAIOralEvaluationData();
        data.audio = pending.toByteArray();
        data.length = data.audio.length;
        data.bEnd = end;
        pending.reset();
        listener.onEvaluationData(data, ret, TAIError.error(0, "", param.sessionId));
    }
}
