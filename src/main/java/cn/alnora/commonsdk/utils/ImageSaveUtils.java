/*
 * Writes a bitmap as a full-quality JPEG into the shared pictures album and returns where it went.
 * From Android 10 on it goes through a MediaStore entry. Before that it is written as a plain file
 * in the public Pictures folder and then scanned. Each save is named from the current time so
 * saves do not overwrite one another.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves pictures to the device's album (Pictures/utalk), where the gallery shows them.
 */
public final class ImageSaveUtils {
    private static final String ALBUM = "utalk";

    private ImageSaveUtils() {
    }

    /**
     * Saves the bitmap as a JPEG and returns where it went (the MediaStore Uri from Android 10 on,
     * the file path before), or null when it could not be saved.
     */
    public static String saveBitmapToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String name = ALBUM + "_" + System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = MediaStoreUtils.insertImageUri(context, name, "image/jpeg",
                    Environment.DIRECTORY_PICTURES + File.separator + ALBUM);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // A null stream or a false from compress falls through to removing the entry, as
                // does any exception caught below.
                if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    return uri.toString();
                }
            } catch (IOException | RuntimeException ignored) {
            }
            // Opening or compressing failed, so the entry inserted above is deleted instead of
            // being left empty in the gallery.
            MediaStoreUtils.deleteUri(context, uri);
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // A plain file is not indexed by itself; the scan adds it to the media store so the
        // gallery lists it. The callback is null, so the result is returned without waiting for
        // the scan.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }
}
