/*
 * Launches the system crop activity for a picked image and hands back where the cropped JPEG was
 * written. onStartCrop points the crop intent at the source image, picks an output target and
 * keeps it in cropOutputUri. onCropFinish later returns that stored URI when the result is
 * RESULT_OK, so both calls must go to the same instance, in that order. From Android 11 the output
 * is a new MediaStore entry that is also recorded in MediaStoreUtils' shared static pending
 * fields.
 */
package cn.alnora.commonsdk.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.alnora.commonsdk.utils.IntentUtils;
import cn.alnora.commonsdk.utils.MediaStoreUtils;

import com.bilibili.boxing.loader.IBoxingCrop;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;

public class ImageCropper implements IBoxingCrop {

    /**
     * 裁剪后的文件路径
     */
    private Uri cropOutputUri;

    /**
     * @see IBoxingCrop#onCropFinish(int, Intent)
     */
    @Override
    public Uri onCropFinish(int resultCode, Intent result) {
        Log.d("mgg", "onCropFinish"+resultCode);
        // Any other result code, including a cancelled crop, yields null; the stored URI is left
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            return cropOutputUri;
        }
        return null;
    }

    @Override
    public void onStartCrop(Context context, Fragment fragment, @NonNull BoxingCropOption cropConfig, @NonNull BaseMedia media, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Q the source prefers the media's own URI and falls back to one built from its id;
        // earlier versions pass the file at its path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            IntentUtils.setIntentData(context, intent, "image/*",
                    media.getUri() != null ? media.getUri() :
                            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getId()), false);
        } else {
            IntentUtils.setIntentData(context, intent, "image/*", new File(media.getPath()), true);
        }
        //设置可裁剪
        intent.putExtra("crop", "true");

        //宽高比相同时按 1:1 裁剪，否则直接传递宽高比
        boolean equals = (cropConfig.getAspectRatioX() == cropConfig.getAspectRatioY());

        // Equal ratios are normalised, e.g. 16:16 is sent as 1:1, while 16:9 is sent unchanged.
        if (equals){
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }else {
            intent.putExtra("aspectX", cropConfig.getAspectRatioX());
            intent.putExtra("aspectY", cropConfig.getAspectRatioY());
        }
        // The configured maximum width and height are passed as the requested output size.
        intent.putExtra("outputX", cropConfig.getMaxWidth());
        intent.putExtra("outputY", cropConfig.getMaxHeight());
        // False asks the crop activity to write to EXTRA_OUTPUT rather than return a bitmap inside
        // the result intent.
        intent.putExtra("return-data", false);

        // From R the output is a new MediaStore image entry, with the current time in milliseconds
        // prefixed so the name changes per call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cropOutputUri = MediaStoreUtils.insertImageUri(context, System.currentTimeMillis() + "_tempCrop.jpg", "image/jpeg", null);
            // The same URI goes into MediaStoreUtils' static pendingUri and is appended to
            // pendingUris, state shared outside this class.
            MediaStoreUtils.pendingUri = cropOutputUri;
            MediaStoreUtils.pendingUris.add(MediaStoreUtils.pendingUri);
        } else {
            // Before R the output is a file in the app's external cache directory, named
            // <millis>_tempCrop.jpg.
            cropOutputUri = Uri.fromFile(new File(context.getExternalCacheDir(), System.currentTimeMillis() + "_tempCrop.jpg"));
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // With a null fragment the intent is built but never started; otherwise the result comes
        // back to that fragment with requestCode.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
