/*
 * Hands out absolute paths of folders inside the app's private files and cache directories, and
 * offers helpers that read files, assets and streams, hash files and unpack zip archives. Every
 * folder getter passes through dir, so asking for a path is enough to make the folder exist. The
 * root comes from the context held by AppContextHolder, which must be set before any getter runs.
 * The read and hash helpers turn I/O failures into null. readInputStream and unzip let IOException
 * reach the caller.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import cn.alnora.basicres.config.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's folders, all under its private files directory, and file helpers. Directories are
 * created when asked for.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The result of mkdirs is ignored, so a folder that cannot be made still yields its path, and
     * the failure only shows when something is written there.
     */
    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getRootPath() {
        return dir(AppContextHolder.getContext().getFilesDir());
    }

    /**
     * getRootDir, getStoragePath and getStorageDir all give the same files directory as
     * getRootPath.
     */
    public static String getRootDir() {
        return getRootPath();
    }

    public static String getStoragePath() {
        return getRootPath();
    }

    public static String getStorageDir() {
        return getRootPath();
    }

    public static String getCacheDirectory() {
        return dir(AppContextHolder.getContext().getCacheDir());
    }

    /**
     * name is resolved under the files directory, and a name such as "a/b" makes every level;
     * getDirPath("download") gives "<files>/download" with no trailing separator.
     */
    public static String getDirPath(String name) {
        return dir(new File(getRootPath(), name));
    }

    /**
     * Ends with a separator, so a file name can be appended.
     */
    public static String getBasePath() {
        return getDirPath("record") + File.separator;
    }

    /**
     * Ends with a separator, like getBasePath.
     */
    public static String getAudioDir() {
        return getDirPath("audio") + File.separator;
    }

    /**
     * Has no trailing separator, unlike getBasePath and getAudioDir; getDownloadDirPath joins with
     * File, so the missing separator does no harm there.
     */
    public static String getDownloadDir() {
        return getDirPath("download");
    }

    public static String getDownloadDirPath(String name) {
        return dir(new File(getDownloadDir(), name));
    }

    /**
     * Makes the parent folders first, then the file only if it is absent, so an existing file is
     * kept as it is and still returned; null comes only when createNewFile throws.
     */
    public static File createFile(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static String getMimeType(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }

    /**
     * Copies in 8 KB chunks until read signals end of stream; the stream is not closed here, so
     * each caller closes it.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * path is relative to the assets folder; null when the asset is missing or unreadable, and the
     * stream is closed either way.
     */
    public static byte[] readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The stream's text (UTF-8); the stream is closed.
     */
    public static String readInputStream(InputStream in) throws IOException {
        try {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Streams the file through the digest so large files are not held in memory, then writes each
     * of the 16 digest bytes as two lowercase hex digits, 32 characters in all; "%02x" keeps
     * leading zeros, so byte 0x0a becomes "0a", not "a".
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Unpacks the zip into the folder; deleteZip removes the archive afterwards.
     */
    public static void unzip(String zipPath, String destDir, boolean deleteZip) throws IOException {
        File dest = new File(destDir);
        // The trailing separator makes the prefix test match whole folder names: with dest
        // "/d/out", an entry resolving to "/d/outside/x" does not start with "/d/out/" and is
        // refused.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // An entry name with ".." that climbs out of dest resolves outside it and stops
                // the unpacking with an IOException; entries written before it stay on disk.
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // An archive may list a file without listing its folders, so the parent
                    // folders are made here as well.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        // zip.read returns only the current entry's data and ends at its end, so
                        // each file gets just its own bytes.
                        while ((read = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
        }
        // Reached only when every entry was unpacked; on any exception the archive is kept.
        if (deleteZip) {
            new File(zipPath).delete();
        }
    }
}
