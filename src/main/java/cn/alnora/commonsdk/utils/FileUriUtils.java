/*
 * getFileFromUri returns the path of a file Uri directly, and for any other Uri copies the content
 * through MediaStoreUtils.copyUriToFile into cache/uri_files. It names that copy from the
 * provider's display name, else the Uri's last path segment, else the current time in
 * milliseconds. copyFileToUri goes the other way, streaming a file into the output stream the
 * ContentResolver opens for the Uri.
 */
package cn.alnora.commonsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves content between files and content Uris (MediaStore entries, other apps' documents).
 */
public final class FileUriUtils {
    private FileUriUtils() {
    }

    /**
     * A file with the Uri's content: a file Uri gives its own file; other content is copied into
     * the app's cache under its display name. Null when it cannot be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // Returned without checking that the file exists or can be read.
            return new File(uri.getPath());
        }
        File dir = new File(context.getCacheDir(), "uri_files");
        dir.mkdirs();
        String name = getDisplayName(context, uri);
        // An empty or missing name falls back to the current time in milliseconds.
        File file = new File(dir, TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name);
        try {
            // createNewFile returns false without error when the file already exists, so an
            // earlier copy with the same name is reused as the target.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        // When the copy fails, null is returned and the created file stays in the cache.
        return MediaStoreUtils.copyUriToFile(context, uri, file) ? file : null;
    }

    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the last name element is kept, so a name such as "a/b.txt" becomes "b.txt"
                // and the file stays directly inside uri_files; a null name throws
                // NullPointerException here, which the catch turns into the path-segment fallback.
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException ignored) {
        }
        String segment = uri.getLastPathSegment();
        String name = segment == null ? null : new File(segment).getName();
        // "." and ".." would name the folder itself or its parent, so they give null and the
        // caller uses a time-based name instead.
        return ".".equals(name) || "..".equals(name) ? null : name;
    }

    /**
     * Writes the file's bytes into the Uri; false when either is missing or the copy fails.
     */
    public static boolean copyFileToUri(Context context, File file, Uri uri) {
        if (file == null || !file.exists() || uri == null) {
            return false;
        }
        // Both streams close when the block exits, the early return included; a null output stream
        // is simply not closed.
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
