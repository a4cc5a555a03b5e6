/*
 * Static helpers that find app storage directories, build recording paths, read file extensions
 * and MIME types, and close streams without throwing. Directory lookups prefer the app's external
 * cache or files directory when isExternalStorageAvailable returns true. They fall back to
 * internal storage, and return an empty string if neither directory exists.
 */
package cn.alnora.record.j;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "f";

    // 录音文件存放目录名称
    private static final String RECORD_DIR = "record";

    /**
     * If no cache directory is found, the result is the separator alone.
     */
    public static String getRecordDir(Context context) {
        return getCacheDirPath(context) + File.separator;
    }

    /**
     * 获取缓存文件路径
     */
    public static String getCacheDirPath(Context context) {
        // A null external directory, for example when storage is not ready, drops through to
        // internal storage.
        File dir = isExternalStorageAvailable()? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static String getFilesDirPath(Context context) {
        File dir = isExternalStorageAvailable()? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static String getMimeTypeFromUrl(String pathOrUrl) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(pathOrUrl);
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * A null or empty filename becomes "record", so the result is the files directory followed by
     * "/record".
     */
    public static String getRecordFilePath(Context context, String filename){
        if(TextUtils.isEmpty(filename)){
            filename = RECORD_DIR;
        }
        return new StringBuilder()
                .append(FileUtils.getFilesDirPath(context))
                .append(File.separator)
                .append(filename).toString();
    }


    public static String getInternalFilesDirPath(Context context){
        String path = context.getFilesDir().getAbsolutePath();
        return path;
    }

    /**
     * Returns true if external storage is mounted, or if the primary external storage is not
     * removable, whatever its state.
     */
    public static Boolean isExternalStorageAvailable(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
    }

    /**
     * 获得url中文件的扩展名
     */
    public static String getFileExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int i = filename.lastIndexOf('.');

            // The dot must be followed by at least one character. "a.txt" gives "txt", while
            // "name." and "name" are returned whole, so callers can get the full name back.
            if (i > -1 && i < (filename.length() - 1)) {
                return filename.substring(i + 1);
            }
        }

        return filename;
    }

    public static String getMimeType(String filename) {
        if (TextUtils.isEmpty(filename))
            return "*/*";
        String extension = getFileExtension(new File(filename).getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return TextUtils.isEmpty(mimeType) ? "*/*" : mimeType;
    }

    /**
     * 去除url中文件的扩展名
     */
    public static String removeExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int i = filename.lastIndexOf('.');

            // The second test always holds once a dot is found. "a.b.c" gives "a.b" and "name."
            // gives "name".
            if (i > -1 && i < filename.length()) {
                return filename.substring(0, i);
            }
        }

        return filename;
    }

    public static void deleteFile(File file){
        file.delete();
    }

    /**
     * Null entries are skipped. An IOException from one close is printed, and the loop goes on to
     * close the rest.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
