/*
 * A single process-wide entry point that sends start, stop, cancel, status and teardown requests
 * to an audio or a video recorder, chosen by RecordType. Each recorder is built lazily on the
 * first start of its type. Until then, stop, cancel and destroy do nothing and isRecording reports
 * false. A config or listener stored beforehand is passed in when the recorder is built. One set
 * later reaches only a recorder that already exists: the config goes to the audio recorder and the
 * listener to the video recorder.
 */
package cn.alnora.record.i;

import android.app.Application;

import cn.alnora.record.RecordCallback;
import cn.alnora.record.f.AudioRecorder;
import cn.alnora.record.h.DefaultRecordListener;
import cn.alnora.record.h.RecordConfig;
import cn.alnora.record.h.RecordItem;
import cn.alnora.record.h.RecordType;
import cn.alnora.record.k.VideoRecorder;

public class RecordManager {

    private Application application;
    private RecordConfig config;
    private AudioRecorder audioRecorder;
    private DefaultRecordListener listener;
    private VideoRecorder videoRecorder;

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private static volatile RecordManager instance = null;

    private RecordManager(Application application) {
        this.application = application;
    }

    /**
     * Only the Application from the first call is kept. Later calls return the existing instance
     * and ignore their argument.
     */
    public static RecordManager getInstance(Application application) {
        if (null == instance) {
            synchronized (RecordManager.class) {
                if (null == instance) {
                    instance = new RecordManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * The recorder field is not cleared here, so a later start of the same type calls start on
     * this same object instead of building a new one.
     */
    public void destroy(RecordType type) {
        // 释放音频资源
        if (type == RecordType.AUDIO) {
            if (audioRecorder != null) {
                audioRecorder.destroy();
            }
        } else if (type == RecordType.VIDEO) {
            if (videoRecorder != null) {
                videoRecorder.destroy();
            }
        }
    }

    /**
     * Returns false for a null type and for a recorder that has not been created yet.
     */
    public boolean isRecording(RecordType type) {
        if (type == RecordType.AUDIO) {
            if (audioRecorder != null) {
                return audioRecorder.isRecording();
            }
        } else if (type == RecordType.VIDEO) {
            if (videoRecorder != null) {
                return videoRecorder.isRecording();
            }
        }
        return false;
    }

    public void stop(RecordType type) {
        // 停止录音
        if (type == RecordType.AUDIO) {
            if (audioRecorder != null) {
                audioRecorder.stop();
            }
        } else if (type == RecordType.VIDEO) {
            if (videoRecorder != null) {
                videoRecorder.stop();
            }
        }
    }

    /**
     * A null listener is ignored and the previous one is kept. The listener is forwarded only to
     * the video recorder. An audio recorder never receives it.
     */
    public void setListener(DefaultRecordListener listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
        this.listener = listener;

        //视频录制
        if (videoRecorder != null) {
            videoRecorder.setListener(this.listener);
        }
    }

    /**
     * A null config is ignored. The config is pushed only to the audio recorder, and only if it
     * already exists.
     */
    public void setConfig(RecordConfig config) {
        if (config == null) {
            return;
        }
        this.config = config;
        //音频录制配置
        if (audioRecorder != null) {
            audioRecorder.setConfig(this.config);
        }
    }

    /**
     * The record must not be null. If record.type is null, neither branch runs and nothing starts.
     * If setConfig or setListener was not called first, the new recorder is built with a null
     * config or listener.
     */
    public void start(RecordItem record, RecordCallback callback) {
        // 开始录音
        if (record.type == RecordType.AUDIO) {
            if (audioRecorder == null) {
                audioRecorder = new AudioRecorder(application, config);
            }
            audioRecorder.start(record, callback);
        } else if (record.type == RecordType.VIDEO) {
            if (videoRecorder == null) {
                videoRecorder = new VideoRecorder(application, listener);
            }
            videoRecorder.start(record, callback);
        }
    }

    public void cancel(RecordType type) {
        if (type == RecordType.AUDIO) {
            if (audioRecorder != null) {
                audioRecorder.cancel();
            }
        } else if (type == RecordType.VIDEO) {
            if (videoRecorder != null) {
                videoRecorder.cancel();
            }
        }
    }



}
