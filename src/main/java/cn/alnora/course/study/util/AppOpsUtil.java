/*
 * Checks whether the app may record audio. Below API 19 it returns true. On one device brand
 * matched by name, it tries a real recording and reports whether the recorder reached the
 * recording state. Elsewhere it calls an AppOpsManager method by name through reflection, with the
 * record-audio op, and compares the result to MODE_ALLOWED. The two public methods differ only in
 * which method name they pass.
 */
package cn.alnora.course.study.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *
 * 运行时权限工具类
 */
public class AppOpsUtil {

    public static final String TAG = "AppOpsUtil";

    /**
     * 判断当前app 是否有录音的权限
     *
     * @return true 有权限
     */
    public static boolean checkOpAllowed(Context context) {
        // checkOpNoThrow queries the op's mode without recording an access.
        return checkAppOp(context, "checkOpNoThrow");
    }

    public static boolean noteOpAllowed(Context context) {
        // noteOpNoThrow also records the access with the system, unlike the check variant.
        return checkAppOp(context, "noteOpNoThrow");
    }

    private static boolean checkAppOp(Context context, String type) {
        Log.d(TAG, "BRAND: " + Build.BRAND.toLowerCase());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //api 19 以下 不需要判断权限
            return true;
        } else {
            int op = 27; //AppOpsManager.OP_RECORD_AUDIO
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                //适配oppo
                if (!TextUtils.isEmpty(Build.BOARD) && Build.BRAND.toLowerCase().contains("oppo")) {
                    // The recorder uses 16 kHz mono 16-bit PCM with a 1024-byte buffer. If it
                    // fails to initialize, startRecording throws IllegalStateException, which is
                    // caught below and treated as no permission.
                    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024);
                    try {
                        try {
                            audioRecord.startRecording();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return false;
                        }
                        int recordingState = audioRecord.getRecordingState();
                        if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                            return false;
                        }
                        return true;
                    } finally {
                        audioRecord.release();
                    }
                }

                // Looks up the method by name with the signature (int op, int uid, String
                // packageName), which matches the arguments passed below.
                Method method = AppOpsManager.class.getDeclaredMethod(type, Integer.TYPE, Integer.TYPE, String.class);
                // Outside an incoming IPC call, Binder.getCallingUid returns this process's own
                // uid.
                Object result = method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                int mode = (Integer) result;
                // Any mode other than MODE_ALLOWED, such as ignored or errored, counts as denied.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Any reflection failure is printed and reported as not allowed.
            return false;
        }
    }
}
