/*
 * Runs one MediaRecorder session at a time. start validates its input, prepares the directory and
 * a temporary MP4, and stores the recorder, item and callback only after recording has started.
 * stop and cancel both end in stopRecorder, which clears the flag and releases the recorder. stop
 * then renames the file or reports its temporary name, while cancel deletes it. The public methods
 * that change state are synchronized, so they never interleave.
 */
package cn.alnora.record.k;

import android.app.Application;
import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.alnora.record.RecordCallback;
import cn.alnora.record.Recorder;
import cn.alnora.record.f.RecordException;
import cn.alnora.record.g.RecordConstants;
import cn.alnora.record.h.DefaultRecordListener;
import cn.alnora.record.h.RecordItem;
import cn.alnora.record.j.FileUtils;

import java.io.File;

/**
 * 视频录制：MediaRecorder 从默认摄像头和麦克风录制 MP4. 文件规则同 AudioRecorder：
 * item.fileName 为目录，先录到时间戳命名的临时文件，结束后改名为 item.filePath.
 * 设备没有可用摄像头时通过 onError 报告.
 */
public class VideoRecorder implements Recorder {

    private final Application application;
    private DefaultRecordListener listener;
    private MediaRecorder mediaRecorder;
    private RecordItem item;
    private RecordCallback callback;
    /**
     * Name of the file being written inside item.fileName; kept past stopRecorder so stop can
     * report or rename it.
     */
    private String tempName;
    /**
     * volatile so isRecording, which takes no lock, sees changes made on other threads.
     */
    private volatile boolean recording;

    public VideoRecorder(Application application, DefaultRecordListener listener) {
        this.application = application;
        this.listener = listener;
    }

    public void setListener(DefaultRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(RecordItem item, RecordCallback callback) {
        if (item == null) {
            // callback must be non-null even when item is null, since the error goes through it.
            callback.onError(new RecordException(" param is null", RecordConstants.ERROR_INIT));
            return;
        }
        if (recording) {
            // A start during a session is refused, and the running session continues unchanged.
            callback.onError(new RecordException(" video recording ", RecordConstants.ERROR_WRITE));
            return;
        }
        if (TextUtils.isEmpty(item.fileName)) {
            item.fileName = FileUtils.getRecordFilePath(application, null);
        }
        // A trailing separator lets plain concatenation with a file name form a path.
        if (!item.fileName.endsWith(File.separator)) {
            item.fileName = item.fileName + File.separator;
        }
        new File(item.fileName).mkdirs();
        tempName = System.currentTimeMillis() + ".mp4";
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(item.fileName + tempName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Released on any failure, such as a missing camera, and the fields stay untouched, so
            // the recorder stays idle.
            recorder.release();
            callback.onError(new RecordException(e.getMessage(), RecordConstants.ERROR_START));
            return;
        }
        // Assigned only after a successful start, so a failed start leaves recording false.
        mediaRecorder = recorder;
        this.item = item;
        this.callback = callback;
        recording = true;
        callback.onStart();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    /**
     * 取消：停止录制并删除临时文件，不回调结果.
     */
    @Override
    public synchronized void cancel() {
        // On an idle recorder this does nothing, which is what lets destroy call it at any time.
        if (!recording) return;
        stopRecorder();
        FileUtils.deleteFile(new File(item.fileName + tempName));
    }

    /**
     * 结束录制并回调结果（与 AudioRecorder.stop 的含义一致）.
     */
    @Override
    public synchronized void stop() {
        if (!recording) return;
        boolean ok = stopRecorder();
        // The temporary file stays in place after a failed stop.
        if (!ok) {
            callback.onError(new RecordException(" stop failed ", RecordConstants.ERROR_STOP));
            return;
        }
        // With no target name, the result carries the temporary name, relative to item.fileName.
        if (TextUtils.isEmpty(item.filePath)) {
            item.filePath = tempName;
            callback.onResult(item);
        } else if (new File(item.fileName + tempName).renameTo(new File(item.fileName + item.filePath))) {
            callback.onResult(item);
        } else {
            callback.onError(new RecordException(" rename failed ", RecordConstants.ERROR_STOP));
        }
    }

    @Override
    public synchronized void destroy() {
        cancel();
    }

    private boolean stopRecorder() {
        // Cleared first, so the session counts as ended even when stop throws.
        recording = false;
        boolean ok = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // instance right after start.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // Release runs either way, freeing the camera and microphone.
        mediaRecorder.release();
        mediaRecorder = null;
        return ok;
    }
}
