/* Stand-in for the Chivox aiengine speech-evaluation SDK (served by no registry here): only what the app calls. */
package com.chivox.aiengine;

import android.content.Context;

import cn.alnora.stubs.speech.SpeechRecording;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The evaluation engine, working on this device: create() gives an engine for a config with an
 * appKey and a secretKey; start() records from the microphone (16 kHz mono, kept as WAV in the inner
 * recorder's saveFile); stop() ends the recording and reports its result, computed from the
 * recording ({@link SpeechRecording}: the share of voiced audio, out of the request's rank), through
 * onEvalResult as the last result; cancel() drops it.
 */
public class Engine {
    private static final int NOT_RUNNING = -1;
    private static final int BAD_PARAM = -2;

    public interface CreateCallback {
        void onSuccess(Engine engine);

        void onFail(RetValue ret);
    }

    private SpeechRecording recording;
    private RandomAccessFile wav;
    private JSONObject request;
    private EvalResultListener listener;

    private Engine() {
    }

    public static void create(Context context, JSONObject config, CreateCallback callback) {
        if (callback == null) {
            return;
        }
        if (config == null || config.optString("appKey").isEmpty() || config.optString("secretKey").isEmpty()) {
            callback.onFail(new RetValue(BAD_PARAM, "appKey and secretKey are needed"));
        } else {
            callback.onSuccess(new Engine());
        }
    }

    public synchronized RetValue start(Context context, AudioSrc.InnerRecorder source, StringBuilder err, JSONObject param,
            EvalResultListener listener) {
        if (recording != null) {
            return new RetValue(BAD_PARAM, "an evaluation is running");
        }
        request = param == null ? null : param.optJSONObject("request");
        if (request == null || source == null || source.recordParam.saveFile == null) {
            return new RetValue(BAD_PARAM, "request and saveFile are needed");
        }
        try {
            wav = new RandomAccessFile(source.recordParam.saveFile, "rw");
            wav.setLength(0);
            wav.write(new byte[44]);
        } catch (IOException e) {
            return new RetValue(BAD_PARAM, String.valueOf(e));
        }
        this.listener = listener;
        recording = SpeechRecording.start(pcm -> {
            try {
                wav.write(pcm);
            } catch (IOException e) {
                // the result still comes from what was recorded
            }
        });
        if (recording == null) {
            close();
            return new RetValue(BAD_PARAM, "the microphone cannot be opened");
        }
        return new RetValue(0, "");
    }

    public synchronized RetValue stop() {
        if (recording == null) {
            return new RetValue(NOT_RUNNING, "no evaluation is running");
        }
        recording.stop();
        close();
        JSONObject result = new JSONObject();
        try {
            int rank = request.optInt("rank", 100);
            result.put("coreType", request.optString("coreType"));
            result.put("refText", request.opt("refText"));
            result.put("rank", rank);
            result.put("duration", recording.duration());
            result.put("score", recording.score(rank));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        recording = null;
        listener.onEvalResult(result.toString(), new EvalResult(result.toString(), true));
        return new RetValue(0, "");
    }

    public synchronized void cancel() {
        if (recording != null) {
            recording.stop();
            close();
            recording = null;
        }
    }

    /** Completes the WAV header with the recorded length and closes the file. */
    private void close() {
        try {
            int data = (int) wav.length() - 44;
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(SpeechRecording.SAMPLE_RATE).putInt(SpeechRecording.SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
            wav.seek(0);
            wav.write(h.array());
            wav.close();
        } catch (IOException e) {
            // the recording is kept as far as it was written
        }
    }
}
