/*
 * Singleton entry point for Glide. loadImage starts from the request's model, adds each option
 * only when it was set, and starts the load into the request's ImageView. load and display simply
 * forward to loadImage.
 */
package cn.alnora.basicres.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;

/**
 * 图片加载入口：按 GlideRequestBuilder 的参数用 Glide 把图片加载到目标 ImageView。
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    /**
     * 加载图片到请求的目标控件
     *
     * @param context 上下文
     * @param request 请求参数
     */
    public void loadImage(Context context, GlideRequestBuilder request) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(request.getModel());
        // 0 counts as "not set", so only a non-zero resource id adds a placeholder; the error
        // image below follows the same rule.
        if (request.getPlaceholder() != 0) {
            builder = builder.placeholder(request.getPlaceholder());
        }
        if (request.getErrorPic() != 0) {
            builder = builder.error(request.getErrorPic());
        }
        // Only a Bitmap transformation is supported here; when it is null, the image is shown as
        // decoded.
        if (request.getTransformation() != null) {
            builder = builder.transform(request.getTransformation());
        }
        // withCrossFade uses Glide's default fade duration and is added only when crossFade was
        // switched on.
        if (request.isCrossFade()) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        // into comes last because it starts the load. The target view must be set, since it is
        // passed on unchecked.
        builder.into(request.getImageView());
    }

    public void load(Context context, GlideRequestBuilder request) {
        loadImage(context, request);
    }

    public void display(Context context, GlideRequestBuilder request) {
        loadImage(context, request);
    }
}
