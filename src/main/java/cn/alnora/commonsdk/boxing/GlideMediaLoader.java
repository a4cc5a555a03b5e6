package cn.alnora.commonsdk.boxing;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.alnora.commonres.R;

import com.bilibili.boxing.loader.IBoxingCallback;
import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideMediaLoader implements IBoxingMediaLoader {
    private static final String TAG = "b";

    /**
     * Starts an asynchronous Glide load into img and reports the outcome through callback, which
     * may be null; the width and height arguments do not shape either request.
     */
    @Override
    public void displayRaw(@NonNull ImageView img, @NonNull BaseMedia baseMedia, int width, int height, final IBoxingCallback callback) {
        try {
            // Q is API 29; from there on the image is addressed by its MediaStore id rather than
            // by a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, baseMedia.getId());

                Glide
                        .with(img.getContext())
                        .load(uri)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning true tells Glide the failure is handled, so it does
                                // not apply its own error handling to the target; with no
                                // callback, false lets that default run.
                                if (callback != null) {
                                    callback.onFail(e);
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning true stops Glide from handing the drawable to the
                                // target, which is why it is set on img by hand first; without a
                                // callback, false lets into(img) display it normally.
                                if (resource != null && callback != null) {
                                    img.setImageDrawable((Drawable) resource);
                                    callback.onSuccess();
                                    return true;
                                }
                                return false;
                            }
                        }).into(img);
            } else {
                String path1 = "file://" + baseMedia.getPath();
                Glide
                        .with(img.getContext()).load(path1)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (callback != null) {
                                    callback.onFail(e);
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null && callback != null) {
                                    img.setImageDrawable((Drawable) resource);
                                    callback.onSuccess();
                                    return true;
                                }
                                return false;
                            }
                        }).into(img);

            }
        } catch (Exception e) {
            // Only synchronous errors from building or starting the request land here; they are
            // printed and the callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * Shows a centre-cropped preview with no callback; the placeholder drawable is shown until the
     * load completes.
     */
    @Override
    public void displayThumbnail(@NonNull ImageView img, @NonNull BaseMedia baseMedia, int width, int height) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, baseMedia.getId());
                // Because request is a raw RequestBuilder, centerCrop() returns the erased base
                // options type, so it is cast back before into(img).
                RequestBuilder request = (RequestBuilder) Glide
                        .with(img.getContext())
                        .load(uri)
                        .placeholder(R.drawable.comm_icon_boxing_default_image);
                ((RequestBuilder) request.centerCrop()).into(img);
            } else {
                String path = "file://" + baseMedia.getPath();
                RequestBuilder request = (RequestBuilder) Glide.with(img.getContext())
                        .load(path)
                        .placeholder(R.drawable.comm_icon_boxing_default_image);
                ((RequestBuilder) request.centerCrop()).into(img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void displayVideo(@NonNull ImageView img, @NonNull BaseMedia videoMedia, IBoxingCallback callback) {

    }
}
