/* Stand-in for the JiaoZi video player (cn.jzvd 7.x, served by no registry here): v = JZMediaInterface. */
package cn.jzvd;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

/**
 * The engine behind a player view (the app subclasses it). It is built with the view and listens
 * to the view's TextureView; e is the texture the video is drawn into, kept across views.
 */
public abstract class v implements TextureView.SurfaceTextureListener {

    public static SurfaceTexture e;

    public HandlerThread a;
    public Handler b;
    public Handler c;
    public Jzvd d;

    public v(Jzvd jzvd) {
        this.d = jzvd;
    }

    /** start. */
    public abstract void i();

    /** prepare. */
    public abstract void g();

    /** pause. */
    public abstract void f();

    /** isPlaying. */
    public abstract boolean e();

    /** seekTo(ms). */
    public abstract void a(long time);

    /** release. */
    public abstract void h();

    /** getCurrentPosition in ms. */
    public abstract long c();

    /** getDuration in ms. */
    public abstract long d();

    /** setVolume. */
    public abstract void a(float leftVolume, float rightVolume);

    /** setSpeed. */
    public abstract void a(float speed);

    /** setSurface. */
    public abstract void a(Surface surface);
}
