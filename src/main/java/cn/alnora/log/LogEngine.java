/*
 * All state is static: init stores the config and creates its directory, write appends one line
 * per call, and send works through the requested days on a background thread. write and dayFile
 * share the class lock, so today's copy is never taken in the middle of a write. Outcomes go to
 * the optional StatusListener as a command name and code. 0 is success, -1 means not configured or
 * file missing, and -2 means an I/O failure.
 */
package cn.alnora.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * A day-file log. Each day has one file under the configured path, named after the millisecond its
 * day starts, so a new day starts a new file. Every write appends a gzip member to it, and a day
 * file reads back as one gzip stream of lines. send hands a task the files of the days asked for
 * ("yyyy-MM-dd"), one after another on the engine's own thread; today's file, still being written,
 * goes as a ".copy" beside it.
 */
public final class LogEngine {
    private static final String TAG = "LogEngine";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * A single thread, so sends run one at a time in the order they were requested.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static LogEngineConfig config;
    private static StatusListener statusListener;
    /**
     * Set only by setDebug, apart from the config's own debug field; when true, each written line
     * is also echoed to logcat.
     */
    private static boolean debug;

    private LogEngine() {
    }

    /**
     * Must run before write, which otherwise reports -1 and drops the line; a failed mkdirs is not
     * reported.
     */
    public static synchronized void init(LogEngineConfig engineConfig) {
        config = engineConfig;
        new File(config.path).mkdirs();
        status("init", 0);
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Local-time midnight of the given instant in the default time zone; e.g. any time of day maps
     * to that day's 00:00:00.000.
     */
    private static long dayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static synchronized void write(String line) {
        if (config == null || !config.saveToLocal) {
            status("write", -1);
            return;
        }
        // The name is the decimal millisecond value of today's local midnight, so every write of
        // one local day lands in one file.
        File dayFile = new File(config.path, String.valueOf(dayStart(System.currentTimeMillis())));
        // Closing the stream at the end of the try finishes its gzip member, so each line is
        // complete on disk when write returns.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(dayFile, true))) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            if (debug) {
                Log.d(TAG, line);
            }
        } catch (IOException e) {
            // The line is lost; only the status code reports it.
            status("write", -2);
        }
    }

    /**
     * Every write reaches its file at once, so there is nothing left to push out.
     */
    public static void flush() {
        status("flush", 0);
    }

    /**
     * Returns at once; the days are handled on EXECUTOR, in array order.
     */
    public static void send(String[] days, SendTask task) {
        EXECUTOR.execute(() -> {
            for (String day : days) {
                File file = dayFile(day);
                if (file == null || !file.exists()) {
                    status("send", -1);
                    continue;
                }
                // The task must call finish for every file, from any thread, or the engine thread
                // waits here and later sends never run.
                CountDownLatch done = new CountDownLatch(1);
                // The same task object serves every day, its callback rebound to a fresh latch
                // each time.
                task.setOnFinish(done::countDown);
                task.sendLog(file);
                try {
                    done.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and abandons the remaining days.
                    Thread.currentThread().interrupt();
                    return;
                }
                status("send", 0);
            }
        });
    }

    /**
     * The day's file, or for today a copy of it taken now.
     */
    private static synchronized File dayFile(String day) {
        try {
            // Parsed in the default time zone, like dayStart, so the result equals the name write
            // used for that day; an unparseable day ends in null.
            long start = new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).parse(day).getTime();
            File file = new File(config.path, String.valueOf(start));
            // Past days, and today when nothing has been written yet, return the real file; send
            // checks whether it exists.
            if (start != dayStart(System.currentTimeMillis()) || !file.exists()) {
                return file;
            }
            // Taken under the class lock, so the copy ends on a whole gzip member; it replaces any
            // earlier copy and is not deleted here.
            File copy = new File(config.path, start + ".copy");
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return copy;
        } catch (ParseException | IOException e) {
            return null;
        }
    }

    /**
     * Called from both the caller's thread and the engine thread, so the listener may run on
     * either.
     */
    private static void status(String cmd, int code) {
        if (statusListener != null) {
            statusListener.onStatus(cmd, code);
        }
    }
}
