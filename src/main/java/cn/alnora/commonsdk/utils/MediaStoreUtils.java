/*
 * Wraps MediaStore and ContentResolver calls for shared storage. Three insert methods create an
 * empty row in the Downloads, Images or Files collection of the external volume, from a display
 * name, a mime type and a relative folder, and return its content Uri; below API 29 they return
 * null. copyUriToFile streams a content Uri into an existing local file. decodeUriBitmap reads an
 * image through a file descriptor and subsamples it by height. deleteUri and deleteUris remove
 * rows, and the two static Uri fields are public process-wide state that any caller can read or
 * replace.
 */
package cn.alnora.commonsdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreUtils {

    private static final String TAG = "MediaStoreUtils";
    /**
     * Public, static and mutable, so every caller in the process shares and can overwrite this one
     * value.
     */
    public static Uri pendingUri;
    /**
     * Raw-typed list shared by the whole process; it is not synchronized, so callers on different
     * threads must coordinate access themselves.
     */
    public static List<Uri> pendingUris = new ArrayList();

    /**
     * 在Download目录下插入Uri
     * Insert Uri in the Download directory.
     *
     * @param context     上下文 context
     * @param name        display name
     * @param mimeType    mime type
     * @param description 一般传：Environment.DIRECTORY_DOWNLOADS，无需文件名，只需要文件夹
     * @return uri
     */
    public static Uri insertDownloadUri(Context context, String name, String mimeType, String description) {
        // RELATIVE_PATH and MediaStore.Downloads exist only from API 29, so older devices get null
        // and callers must handle a null Uri.
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // description is stored as RELATIVE_PATH, so it must be a folder such as the Download
        // directory, not a file name; the file name comes from DISPLAY_NAME.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, description);

        // insert creates the row without content and returns its Uri, or null if the provider
        // refuses it; the caller then writes the bytes through that Uri.
        return contentResolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
    }

    /**
     * Same values as insertDownloadUri, inserted into the Images collection of the external volume
     * instead.
     */
    public static Uri insertImageUri(Context context, String name, String mimeType, String description) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, description);
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Same values again, inserted into the generic Files collection of the external volume.
     */
    public static Uri insertFileUri(Context context, String name, String mimeType, String description) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, description);
        return contentResolver.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
    }

    /**
     * 通过ContentResolver把uri文件内容写入到file指定的文件
     *
     * @param context 上下文 context
     * @param uri     uri
     * @param file    文件 file
     * @return boolean，是否成功
     */

    public static boolean copyUriToFile(Context context, Uri uri, File file) {
        // The target file must already exist, because this method never creates it; a null uri or
        // null file also returns false.
        if (uri == null || file == null || !file.exists()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        InputStream is = null;
        OutputStream os = null;
        boolean copied = false;
        try {
            is = resolver.openInputStream(uri);
            // Opening a FileOutputStream truncates the file, so its old contents are gone even if
            // the copy later fails.
            os = new FileOutputStream(file);
            if (is != null) {
                // Copies in 1024-byte chunks; read returns -1 only at end of stream, so a short
                // read just writes fewer bytes.
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                // Set only after the whole stream has been read, so any exception thrown during
                // the copy leaves the result false.
                copied = true;
            } else {
                // The resolver returned no stream; the output is already open and truncated, so
                // the file ends up empty and false is returned.
                Log.d(TAG, "copyUriToFile: is=" + is + " os=" + os);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "copyUriToFile: error " + e.toString());
        } finally {
            // Closing in finally releases both streams on success and on failure; a close error is
            // only logged and does not change the result.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "copyUriToFile: close error " + e.toString());
            }
        }
        return copied;
    }

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes pixels at
     * a sample size chosen so the height lands near 400 px.
     */
    public static Bitmap decodeUriBitmap(Context context, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decoding allocates no pixels and only fills
                // outWidth and outHeight.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, opt);
                // 按目标高度计算采样率
                int SCREEN_H = 400;
                // Integer division: a 1600 px tall image gives 4, decoding at about 400 px; a 300
                // px image gives 0, which falls back to 1 (full size). The decoder rounds other
                // values down to a power of two.
                int heightRatio = opt.outHeight / SCREEN_H;
                if (heightRatio > 0) {
                    opt.inSampleSize = heightRatio;
                } else {
                    opt.inSampleSize = 1;
                }

                opt.inJustDecodeBounds = false;
                // Returns the decoded bitmap, or null if the data cannot be decoded as an image.
                return BitmapFactory.decodeFileDescriptor(fd, null, opt);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open or decode, including a missing Uri, is reported only as a null
            // result.
            return null;
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    // The descriptor is closed in finally on every path; the returned bitmap is
                    // already decoded and does not keep using it.
                    parcelFileDescriptor.close();
                }
            } catch (IOException ignored) {
            }

        }
    }
    /**
     * 通过ContentResolver删除Uri
     *
     * @param context 上下文 context
     * @param uri     uri
     * @return boolean，是否成功删除
     */
    public static boolean deleteUri(Context context, Uri uri) {
        // A null Uri counts as failure without touching the resolver.
        if (uri == null) {
            return false;
        }
        try {
            // The returned row count is ignored, so true means only that no exception was thrown,
            // not that a row was actually removed.
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null or empty input does nothing.
     */
    public static void deleteUris(Context context, List<Uri> uris) {
        if (uris == null || uris.size() == 0) {
            return;
        }
        for (Uri uri : uris) {
            // Each Uri is deleted on its own; a failure for one does not stop the rest, and the
            // results are discarded.
            deleteUri(context, uri);
        }
    }

}
