/*
 * Holds the options of one image load as plain mutable fields, which ImageLoader reads back
 * through the getters and turns into a Glide request. Several setters are aliases that write the
 * same field (builder/create, error/errorPic, transform/transformation, into/imageView), so the
 * last call wins. Nothing is checked: an unset model or view is passed on as null, and build
 * returns this same object rather than a copy.
 */
package cn.alnora.basicres.http.imageloader.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;

/**
 * 图片加载请求参数：图片来源、占位图、错误图、变换和目标控件，由 ImageLoader 交给 Glide 执行。
 * builder()/create() 开始，链式设置后以 build() 结束。
 */
public class GlideRequestBuilder {
    /**
     * 图片来源：网址、File、Uri、字节数组或资源 id
     */
    private Object model;
    /**
     * Drawable resource id; the default 0 means no placeholder, because ImageLoader skips a 0
     * value.
     */
    private int placeholder;
    /**
     * Same rule as placeholder: 0 leaves the request without an error image.
     */
    private int errorPic;
    /**
     * When true, ImageLoader adds Glide's cross-fade drawable transition.
     */
    private boolean crossFade;
    /**
     * null, the default, leaves the decoded bitmap untransformed.
     */
    private Transformation<Bitmap> transformation;
    private ImageView imageView;

    private GlideRequestBuilder() {
    }

    public static GlideRequestBuilder builder() {
        return new GlideRequestBuilder();
    }

    public static GlideRequestBuilder create() {
        return new GlideRequestBuilder();
    }

    public GlideRequestBuilder url(String url) {
        this.model = url;
        return this;
    }

    public GlideRequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public GlideRequestBuilder data(byte[] data) {
        this.model = data;
        return this;
    }

    public GlideRequestBuilder placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public GlideRequestBuilder errorPic(int errorPic) {
        this.errorPic = errorPic;
        return this;
    }

    public GlideRequestBuilder error(int errorPic) {
        return errorPic(errorPic);
    }

    public GlideRequestBuilder crossFade(boolean crossFade) {
        this.crossFade = crossFade;
        return this;
    }

    public GlideRequestBuilder transformation(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    public GlideRequestBuilder transform(Transformation<Bitmap> transformation) {
        return transformation(transformation);
    }

    public GlideRequestBuilder imageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public GlideRequestBuilder into(ImageView imageView) {
        return imageView(imageView);
    }

    /**
     * Returns this, so setter calls made after build still change the request that was already
     * handed out.
     */
    public GlideRequestBuilder build() {
        return this;
    }

    public Object getModel() {
        return model;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorPic() {
        return errorPic;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
