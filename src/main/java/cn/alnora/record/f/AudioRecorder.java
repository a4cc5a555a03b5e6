/*
 * Records audio with Android's AudioRecord on a worker thread and writes it to a WAV, AAC or MP3
 * file, reporting through RecordCallback. start builds the recorder from the shared RecordConfig,
 * sets the volatile flags and launches a RecordingTask, which reads until recording turns false,
 * then finalizes the file and reports it. stop and cancel only flip the flags; stopped decides
 * whether onResult is delivered. destroy also stops and releases the recorder.
 */
package cn.alnora.record.f;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.text.TextUtils;
import android.util.Log;

import cn.alnora.lame.mp3.Mp3Encoder;
import cn.alnora.record.RecordCallback;
import cn.alnora.record.RecordOptions;
import cn.alnora.record.Recorder;
import cn.alnora.record.e.RecordFormat;
import cn.alnora.record.h.RecordConfig;
import cn.alnora.record.h.RecordItem;
import cn.alnora.record.j.AacEncoder;
import cn.alnora.record.j.AdtsUtils;
import cn.alnora.record.j.FileUtils;
import cn.alnora.record.j.Mp3FileUtils;
import cn.alnora.record.j.NullEncoder;
import cn.alnora.record.j.PcmUtils;
import cn.alnora.record.j.WavFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * PcmRecord 录制
 */
public class AudioRecorder implements Recorder {

    private static final String TAG = "a";

    /**
     * Floor for bufferSize: a getMinBufferSize result of 1280, or a negative error code, still
     * gives 2048 bytes.
     */
    private final static int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * 每帧采样数
     */
    private static final int FRAME_SIZE = 480;

    private final static int ERROR_CODE = -1;

    private AudioRecord audioRecord;
    private RandomAccessFile outputFile;
    /**
     * Bytes given to AudioRecord, and the read size when config.readSize is 0.
     */
    private int bufferSize;

    /**
     * Worker loop condition, volatile so that stop, cancel or destroy on another thread end the
     * loop after the current read.
     */
    private volatile boolean recording;
    /**
     * True only after cancel or destroy; the worker then skips onResult, and onData gets it as the
     * canceled flag.
     */
    private volatile boolean stopped;

    /**
     * The worker reads these fields during its whole run instead of copying them.
     */
    private RecordConfig config;
    private Context context;

    /**
     * Worker read modes: FORMAT_NONE reads raw bytes, FORMAT_ONE reads 16-bit samples into a short
     * array.
     */
    private final static int FORMAT_NONE = 0;
    private final static int FORMAT_ONE = 1;

    private AacEncoder wavEncoder;
    private NullEncoder aacEncoder;

    public AudioRecorder(Context context) {
        this(context, null);
    }

    /**
     * options must be a RecordConfig, or the cast throws ClassCastException.
     */
    public AudioRecorder(Context context, RecordOptions options) {
        this.context = context;
        if (options == null) {
            // 创建一个默认的配置
            config = new RecordConfig();
        } else {
            config = (RecordConfig) options;
        }
        updateBufferSize();
    }

    /**
     * Fields left at 0 get defaults (microphone, 16000 Hz, mono, 16-bit PCM), so 0 means unset;
     * the buffer is then sized from the final values.
     */
    private void updateBufferSize() {
        if (config.audioSource == 0) {
            config.audioSource = AudioSource.MIC;
        }
        if (config.sampleRate == 0) {
            config.sampleRate = 16000;
        }
        if (config.channelConfig == 0) {
            config.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        }
        if (config.audioFormat == 0) {
            config.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }
        bufferSize = Math.max(DEFAULT_BUFFER_SIZE,
                AudioRecord.getMinBufferSize(
                        config.sampleRate,
                        config.channelConfig,
                        config.audioFormat));
    }


    /**
     * Leaves stopped false so the worker still finishes the file and delivers onResult; returns
     * before that work is done.
     */
    @Override
    public void stop() {
        stopped = false;
        recording = false;
    }

    /**
     * 开始录音
     */
    @Override
    public synchronized void start(RecordItem item, RecordCallback l) {
        // The listener is used without a null check, even for this error.
        if (item == null) {
            l.onError(new RecordException(" param is null", 99301));
            return;
        }
        // Refuses a second recording while a worker still runs (99304).
        if (recording) {
            l.onError(new RecordException(" audio recording ", 99304));
            return;
        }
        try {
            audioRecord = new AudioRecord(
                    config.audioSource,
                    config.sampleRate,
                    config.channelConfig,
                    config.audioFormat,
                    bufferSize);

            // A recorder that fails to initialize, for example with unsupported parameters, is
            // released and reported as 99302.
            if (recording || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                l.onError(new RecordException(" init failed ", 99302));
            } else {
                // Flags are set before the worker starts so its loop sees recording true;
                // resetting stopped keeps an earlier cancel from suppressing this result.
                stopped = false;
                recording = true;
                // 开始录音
                audioRecord.startRecording();
                l.onStart();
                Thread t = new Thread(new RecordingTask(item, l));
                t.setName("Audio_Record");
                t.start();
            }

        } catch (Exception e) {
            l.onError(new RecordException(e.getMessage(), 99303));
        }

    }


    /**
     * 取消录音只是将标志位取消参数发生重置
     *
     * @see #stopped
     * @see #recording
     */
    @Override
    public void cancel() {
        // 该操作将停止录音器的操作循环
        stopped = true;
        // stopped is written first, so a worker that sees recording false also sees stopped true.
        recording = false;
    }

    /**
     * 是否在录音与audioRecord.getRecordingState()无关
     */
    @Override
    public boolean isRecording() {
        // Turns false on cancel, stop, destroy, or a worker error.
        return recording;
    }


    /**
     * May run while a worker is still reading; the worker holds its own recorder reference, checks
     * its state before stopping it and releases it again in finally.
     */
    @Override
    public void destroy() {
        cancel();
        if (audioRecord == null) {
            return;
        }
        // 停止录制
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.stop();
        }
        // 释放相关
        audioRecord.release();
        // 强制引用置空，让GC尽快释放
        audioRecord = null;
        if (aacEncoder != null) {
            aacEncoder.release();
        }

        if (config == null) {
            return;
        }
    }

    /**
     * Null is ignored; otherwise the config is normalized and bufferSize recomputed for the next
     * start.
     */
    public void setConfig(RecordConfig config) {
        if (config == null) {
            // 不做配置变更
            return;
        }
        this.config = config;
        updateBufferSize();
    }

    /**
     * 计算分贝并回调进度，样本不足一帧时返回 ERROR_CODE
     */
    private int dispatchProgress(boolean splitFrames, short[] samples, RecordCallback callback) {
        // Needs at least FRAME_SIZE samples: 1000 samples with splitFrames give frameCount 1000 /
        // 480 = 2 and status 0; without it status is 1, which onProgress receives as progress.
        if (samples != null && samples.length >= FRAME_SIZE) {
            int status = 0;
            if (splitFrames) {
                short[] frame = new short[FRAME_SIZE];
                int frameCount = samples.length / FRAME_SIZE;
                for (int index = 0; index < frameCount; index++) {
                    System.arraycopy(samples, index * FRAME_SIZE, frame, 0, frame.length);
                }
            } else {
                status = 1;
            }
            double db = PcmUtils.getAverageDb(samples);
            if (callback != null) {
                callback.onProgress(status, (int) db);
            }
            return status;
        }
        return ERROR_CODE;
    }

    /**
     * Runs one recording on the worker thread, so every callback it makes, onResult and onError
     * included, arrives on that thread.
     */
    private class RecordingTask implements Runnable {

        private RecordItem item;
        private RecordCallback callback;
        // Per task, so a later start does not redirect this task's recorder and file.
        private final AudioRecord audioRecord;
        private RandomAccessFile outputFile;

        public RecordingTask(RecordItem item, RecordCallback callback) {
            this.item = item;
            this.callback = callback;
            this.audioRecord = AudioRecorder.this.audioRecord;
        }

        @Override
        public void run() {
            try {
                // 使用时间戳作为临时文件名称
                String timestamp = String.valueOf(System.currentTimeMillis());

                // item.fileName is treated as a directory: an empty one gets the default record
                // path, and a trailing separator is added, so "/sdcard/rec" becomes
                // "/sdcard/rec/".
                if (TextUtils.isEmpty(item.fileName)) {
                    // 设置文件路径
                    item.fileName = FileUtils.getRecordFilePath(context, null);
                }
                if (!item.fileName.endsWith(File.separator)) {
                    item.fileName = item.fileName + File.separator;
                }

                int readSize = config.readSize == 0
                        ? bufferSize : config.readSize;

                String outfilePath;
                // Files are named by the start timestamp plus an extension, such as 12345.mp3,
                // inside item.fileName; formats other than MP3 and AAC write WAV.
                if (config.format == RecordFormat.FORMAT_MP3) {
                    // 由 Java 编码器（lame.mp3.Mp3Encoder）输出 MP3 帧
                    Mp3Encoder.init(config.sampleRate, 1, config.sampleRate, 32, 7);
                    // 在内部创建对应的输出文件
                    outfilePath = timestamp + ".mp3";
                    outputFile = Mp3FileUtils.createFile(item.fileName + outfilePath);
                } else if (config.format == RecordFormat.FORMAT_AAC) {
                    aacEncoder = new NullEncoder(config.sampleRate, 1, 32000, 100);
                    outfilePath = timestamp + ".aac";
                    outputFile = AdtsUtils.createFile(item.fileName + outfilePath);
                } else {
                    outfilePath = timestamp + ".wav";
                    outputFile = WavFileUtils.createFile(item.fileName + outfilePath);
                }


                // 为Encoder预留的空间
                byte[] mp3Buffer = new byte[(int) (readSize * 1.25 + 7200.0)];

                // 基于 readSize 当前的每次录制采用的缓存大小
                short[] buffer = new short[readSize / 2];

                // 初始化 PCM 缓存
                byte[] pcmByteBuffer = new byte[readSize];

                int format = FORMAT_NONE;

                // MP3 and each sample option need 16-bit samples, so they switch reading to the
                // short array.
                if (config.format == RecordFormat.FORMAT_MP3
                        || config.sampleFrameEnabled
                        || config.sampleReadEnabled
                        || config.sampleLevelEnabled) {
                    format = FORMAT_ONE;
                }

                while (recording) {

                    final int result;
                    if (format == FORMAT_ONE) {
                        result = audioRecord.read(buffer, 0, buffer.length);
                    } else {
                        result = audioRecord.read(pcmByteBuffer, 0, pcmByteBuffer.length);
                    }

                    // read returns the samples (short array) or bytes (byte array) read, or a
                    // negative error code; 0 or less ends the recording via catch.
                    if (result <= 0) {
                        throw new Exception(" record error read ");
                    }

                    if (format == FORMAT_ONE) {

                        if (config.format == RecordFormat.FORMAT_MP3) {
                            // Encodes result samples and returns the byte count; mp3Buffer is
                            // refilled on the next read, so onData receivers must copy what they
                            // keep.
                            int encodedSize = Mp3Encoder
                                    .encode(buffer, buffer, result, mp3Buffer);

                            // 回调音频编码后的数据
                            callback.onData(mp3Buffer, encodedSize, stopped);

                            Mp3FileUtils.write(outputFile, mp3Buffer, 0, encodedSize);
                        } else if (config.format == RecordFormat.FORMAT_AAC) {

                            byte[] fixAllBytes = PcmUtils.toBytes(buffer);

                            byte[] outAAc = aacEncoder.encode(fixAllBytes, fixAllBytes.length);

                            AdtsUtils.write(outputFile, outAAc, 0, outAAc.length);

                        } else {
                            byte[] fixAllBytes = PcmUtils.toBytes(buffer);
                            callback.onData(fixAllBytes, fixAllBytes.length, stopped);
                            //pcm回存
                            WavFileUtils.write(outputFile, fixAllBytes, 0, fixAllBytes.length);
                        }

                    } else {
                        Log.d(TAG, "pcmByteBuffer : " + pcmByteBuffer.length
                                + " format : " + config.format);

                        if (config.format == RecordFormat.FORMAT_AAC) {

                            byte[] outAAc = aacEncoder.encode(pcmByteBuffer, pcmByteBuffer.length);


                            AdtsUtils.write(outputFile, outAAc, 0, outAAc.length);
                        } else {

                            // Byte mode reports progress with FORMAT_ONE (1) as the progress
                            // value.
                            double db = PcmUtils.getAverageDb(pcmByteBuffer);
                            callback.onProgress(FORMAT_ONE, (int) db);

                            // 回调音频编码后的数据
                            callback.onData(pcmByteBuffer, pcmByteBuffer.length, stopped);

                            //pcm回存
                            WavFileUtils.write(outputFile, pcmByteBuffer, 0, result);
                        }

                    }
                }


                // 停止录制. destroy may have stopped and released the recorder already.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }

                // MP3 flushes the encoder's remaining frames and writes them before closing; AAC
                // releases its encoder first.
                if (config.format == RecordFormat.FORMAT_MP3) {
                    int flushResult = Mp3Encoder.flush(mp3Buffer);
                    Mp3FileUtils.write(outputFile, mp3Buffer, 0, flushResult);
                    Mp3FileUtils.closeFile(outputFile);
                } else if (config.format == RecordFormat.FORMAT_AAC) {
                    aacEncoder.release();
                    AdtsUtils.closeFile(outputFile);
                } else {
                    WavFileUtils.closeFile(outputFile);
                }

                // A cancel ends here without onResult or a rename; finally still releases the
                // recorder.
                if (stopped) {
                    return;
                }
                // With no target name, item.filePath becomes the generated name, such as
                // 12345.wav, relative to item.fileName.
                if (TextUtils.isEmpty(item.filePath)) {
                    item.filePath = outfilePath;
                    // 该方式直接通知即可
                    callback.onResult(item);
                } else {
                    // Otherwise the file is renamed in the same directory; a failed rename becomes
                    // onError with 99305.
                    File sourceFile = new File(item.fileName + outfilePath);
                    File newFile = new File(item.fileName + item.filePath);
                    if (sourceFile.renameTo(newFile)) {
                        callback.onResult(item);
                    } else {
                        throw new Exception(" rename failed ");
                    }
                }
            } catch (Exception e) {
                // 出错时结束本次录音
                recording = false;
                // The file is closed quietly and left on disk; close errors are ignored.
                if (outputFile != null) {
                    try {
                        outputFile.close();
                    } catch (IOException ignored) {
                    }
                }
                e.printStackTrace();
                callback.onError(new RecordException(e.getMessage(), 99305));
            } finally {
                // Runs after success, cancel or error, so each task releases the recorder it
                // captured.
                audioRecord.release();
            }
        }
    }

    /**
     * 编码数据监听者：回调编码数据并写入文件
     */
    class EncodedDataListener implements AacEncoder.DataListener {

        private RandomAccessFile file;
        private RecordCallback callback;

        public EncodedDataListener(RandomAccessFile file, RecordCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void onEncoded(byte[] encodeData) {
            Log.d(TAG, "encodeData : "
                    + (encodeData == null ? "null" : encodeData.length));

            // Null or empty chunks reach neither the callback nor the file.
            if (encodeData == null || encodeData.length == 0) {
                return;
            }

            if (callback != null) {
                // stopped is read per chunk, so chunks after a cancel are flagged as canceled.
                callback.onData(encodeData, encodeData.length, stopped);
            }

            try {
                // Write failures are only printed; the callback is not told.
                AdtsUtils.write(file, encodeData, 0, encodeData.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
