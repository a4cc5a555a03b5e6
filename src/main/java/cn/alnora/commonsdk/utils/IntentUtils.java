/*
 * Lets other apps open or edit the app's files. getUriForFile picks a provider content Uri or a
 * plain file Uri by platform version. setIntentData attaches the Uri with grant flags. The File
 * overload converts the file and then delegates to the Uri overload.
 */
package cn.alnora.commonsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands files to other apps: a file becomes a content Uri of the app's file provider (from Android
 * 7 on, file Uris may not leave the app) and the receiver is granted access to it.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * The authority must equal the one declared for the FileProvider in the manifest, and the file
     * must sit under a path the provider exposes; otherwise FileProvider.getUriForFile throws
     * IllegalArgumentException.
     */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        }
        return Uri.fromFile(file);
    }

    public static void setIntentData(Context context, Intent intent, String type, File file, boolean writable) {
        setIntentData(context, intent, type, getUriForFile(context, file), writable);
    }

    /**
     * Sets the data and its MIME type and lets the receiving app read it, and write it too when
     * writable is set.
     */
    public static void setIntentData(Context context, Intent intent, String type, Uri uri, boolean writable) {
        intent.setDataAndType(uri, type);
        // addFlags adds to the flags already set on the intent, so earlier flags are kept.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
