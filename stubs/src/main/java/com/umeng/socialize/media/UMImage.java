/* Stand-in for the Umeng share SDK (served by no registry here): only what the app calls. */
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/** An image to share (a drawable resource, only a link's thumbnail here, or a bitmap). */
public class UMImage {
    private final Context context;
    private final Bitmap bitmap;
    private String description;

    /**
     * The resource id is ignored in this stub, so the image holds no bitmap and putInto adds
     * nothing, unlike Umeng's UMImage, which loads the drawable.
     */
    public UMImage(Context context, int resId) {
        this(context, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Puts the bitmap into the share intent, stored among the phone's pictures for the other app
     * to read; the intent keeps no type when it could not be stored.
     */
    public void putInto(Intent send) {
        if (bitmap == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri stored = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(stored)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                send.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, stored).putExtra(Intent.EXTRA_TEXT, description);
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
