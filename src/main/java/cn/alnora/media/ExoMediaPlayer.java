/*
 * Drives a d1 player for the object held in the superclass field d, which is cast to JZCustomStd
 * for its subtitle URL, subtitle view and q0 calls. g() creates the player from the URL string
 * d.c.c(), merges a text/vtt subtitle source when a subtitle URL exists, registers this object for
 * callbacks, starts playback and attaches a surface. Player callbacks are reposted onto handler c
 * and turned into state codes for an ExoPlayerListener and calls back into d. The static v.e keeps
 * the first SurfaceTexture so a later surface callback reattaches it instead of rebuilding the
 * player, and h() clears it.
 */
package cn.alnora.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import cn.jzvd.Jzvd;
import cn.jzvd.v;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.c0;
import com.google.android.exoplayer2.d1;
import com.google.android.exoplayer2.e1;
import com.google.android.exoplayer2.p1.k;
import com.google.android.exoplayer2.q1.r0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.a1;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.source.p0;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.n;
import com.google.android.exoplayer2.u0;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.p;
import com.google.android.exoplayer2.upstream.w;
import com.google.android.exoplayer2.video.s;
import com.google.android.exoplayer2.video.t;

import java.util.Locale;

/**
 * Implementing both t0.d_2 and t lets g() register this one object for playback callbacks and for
 * the a(int, int, int, float) and b() callbacks.
 */
public class ExoMediaPlayer extends v implements t0.d_2,t {

    private String TAG = "JZMediaExo";
    private d1 player;
    private long lastSeekPosition = 0;

    private static final int STATE_IDLE = -1;
    private static final int STATE_PREPARING = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_PAUSED_BUFFERING = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_ENDED = 8;
    private static final int STATE_ERROR = 9;
    /**
     * Written by g() and h() and, inside handler c posts, by the callbacks.
     */
    private int state = STATE_IDLE;
    private boolean loaded;
    /**
     * A new BufferProgressTask per g() call. The task reposts this same field, so removeCallbacks
     * with it cancels the pending repeat.
     */
    private Runnable progressRunnable;

    public ExoMediaPlayer(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public boolean e() {
        if (player == null) return false;
        return player.f();
    }

    @Override
    public void f() {
        if (player == null) return;

        player.d(false);
    }

    @Override
    public void g() {
        Log.e(TAG, "prepare : " + Thread.currentThread().getName());
        Context context = d.getContext();
        JZCustomStd mJzvdStd = ((JZCustomStd) d);
        String subtitles = null;
        subtitles = mJzvdStd.getSubtitleUrl();

        SubtitleView subtitleView = mJzvdStd.getSubtitleView();

        // Releases any earlier player first, which happens only when a, b and player already
        // exist.
        h();
        loaded = false;
        a = new HandlerThread("JZVD");
        a.start();
        b = new Handler(a.getLooper());
        // Built without a looper argument, so it posts to the looper of the thread running g();
        // every callback below reaches that thread through c.
        c = new Handler();
        state = STATE_PREPARING;
        Log.e(TAG, "create player : " + Thread.currentThread().getName());
        player = new d1.b_2(context).a();
        w mediaDataSourceFactory = new w(context, r0.c(context, context.getResources().getString(R.string.app_name)));
        // The source type is later chosen by r0.a on this parsed Uri inside createMediaSource.
        String location = d.c.c().toString();
        Uri pathUri = Uri.parse(location);


        j0 audioSource = createMediaSource(context, pathUri, mediaDataSourceFactory);
        p0 mergeSource = null;
        // With a null or empty subtitle URL only the plain source plays. Otherwise a p0 merges it
        // with the subtitle source, whose language is the device's default locale.
        if (!TextUtils.isEmpty(subtitles)) {
            Format format = Format.a(null, "text/vtt", null, -1, -1, Locale.getDefault().getLanguage(), null, Long.MAX_VALUE);
            a1 subtitleSource = new a1.d_2(mediaDataSourceFactory).a(Uri.parse(((JZCustomStd) d).getSubtitleUrl()), format, -9223372036854775807L);
            mergeSource = new p0(audioSource, subtitleSource);
            // Cue lists go straight to the subtitle view captured above; this output is only
            // registered when subtitles exist.
            player.b((k) cues -> {
                Log.e(TAG, " addTextOutput : " + Thread.currentThread().getName());
                subtitleView.a(cues);
            });
        }
        player.a((t) this);

        Log.e(TAG, "URL Link = " + location);

        player.a((t0.d_2) this);
        if (Boolean.valueOf((d.c).e)) {
            player.setRepeatMode(1); // repeat one
        } else {
            player.setRepeatMode(0); // repeat off
        }

        player.a(mergeSource == null ? audioSource : mergeSource);
        player.d(true);
        progressRunnable = new BufferProgressTask();

        state = STATE_PREPARED;
        // A surface is set here only if d.t exists and already holds a SurfaceTexture; each call
        // wraps that texture in a new Surface.
        if (d.t != null) {
            SurfaceTexture surfaceTexture = d.t.getSurfaceTexture();
            if (surfaceTexture != null) {
                Surface surface = new Surface(surfaceTexture);
                player.a(surface);
            }
        }
    }

    @Override
    public void h() {
        Log.e(TAG, "release : ");

        // Set even when nothing is released below.
        state = STATE_PREPARING;
        // Tears down only after g() has built the handler thread, handlers and player. Clearing
        // v.e makes the next onSurfaceTextureAvailable call g() again, and the handler thread a is
        // quit.
        if (b != null && a != null && player != null) {
            d1 tmp = player;
            v.e = null;
            tmp.release();
            a.quit();
            player = null;
        }
    }


    /**
     * Reads player.g() as a percentage and hands it to d.setBufferProgress on handler c. While the
     * value is under 100 it reposts itself after 300 ms, so 40 schedules another run and 100
     * removes pending runs. Once player is null after h(), a run does nothing and the chain ends.
     */
    private class BufferProgressTask implements Runnable {

        @Override
        public void run() {
            if (player != null) {
                int percent = player.g();
                c.post(() -> d.setBufferProgress(percent));
                if (percent < 100) {
                    c.postDelayed(progressRunnable, 300);
                } else {
                    c.removeCallbacks(progressRunnable);
                }
            }
        }
    }

    @Override
    public void i() {
        if (player == null) return;
        player.d(true);
    }

    @Override
    public void onPlayerError(c0 error) {
        Log.e(TAG, "onPlayerError" + error.toString());
        // The state write, the listener call and d.a(1000, 1000) are moved onto handler c rather
        // than run on the calling thread.
        c.post(() -> {
            state = STATE_ERROR;
            if (listener != null) {
                listener.onPlayerError(error);
            }
            d.a(1000, 1000);
        });
    }

    /**
     * Same URI-type switch as AudioPlayer.createMediaSource; codes outside 0 to 3 throw
     * IllegalStateException out of g().
     */
    private j0 createMediaSource(Context context, Uri uri, p.a_2 dataSourceFactory) {
        int type = r0.a(uri);
        switch (type) {
            case 0: // DASH
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(dataSourceFactory)
                        .a(uri);
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(dataSourceFactory).a(uri);
            case 2: // HLS
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .a(uri);
            case 3: // other / progressive
                return new com.google.android.exoplayer2.source.r0.a_2(dataSourceFactory)
                        .a(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only width and height reach d.c, posted on handler c; rotation and pixel ratio are
        // dropped.
        c.post(() -> d.c(width, height));
    }

    @Override
    public void b() {
        Log.e(TAG, "onRenderedFirstFrame");
    }

    private ExoPlayerListener listener;

    public void setListener(ExoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first available texture is stored in the static v.e and triggers g(). While v.e is
        // set, later callbacks hand the stored texture back to d.t, so no new player is built.
        if (v.e == null) {
            v.e = surface;
            g();
        } else {
            d.t.setSurfaceTexture(v.e);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView that this code keeps ownership of the SurfaceTexture,
        // so it is not released with the view and can be reattached from v.e.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void a(e1 newTimeline, Object manifest, int reason) {
        Log.e(TAG, "onTimelineChanged");
    }

    @Override
    public void a(boolean isLoading) {
        Log.e(TAG, "onLoadingChanged : " + isLoading);
    }
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.e(TAG, "onPlayerStateChanged" + playbackState + "/ready=" + String.valueOf(playWhenReady));
        c.post(() -> {

            String what = null;
            Long p = null;
            // Code 2 maps to BUFFERING, calls q0() on a JZCustomStd and starts buffer polling; 4
            // maps to ENDED with d.m(), and 1 to IDLE. Code 3 gives PAUSED plus d.t() when
            // playWhenReady is true, PAUSED_BUFFERING when false. Unknown codes keep the previous
            // state but still notify.
            switch (playbackState) {
                case 2: // buffering
                    state = STATE_BUFFERING;
                    if (d instanceof JZCustomStd) {
                        ((JZCustomStd) d).q0();
                    }
                    c.post(progressRunnable);
                    break;

                case 4: // ended
                    state = STATE_ENDED;
                    d.m();
                    break;
                case 1: // idle
                    state = STATE_IDLE;
                    break;
                case 3: // ready
                    if (playWhenReady) {
                        state = STATE_PAUSED;
                        d.t();
                    } else {
                        state = STATE_PAUSED_BUFFERING;
                    }
                    // Only the ready branch fills p, with this class's d() result (player.G() or
                    // 0), sent as a string; other branches send null.
                    p = d();
                    break;

            }

            // No comparison with an earlier state here, so every callback reaches the listener,
            // repeats included.
            if (listener != null) {
                listener.onStateChanged(state, p != null?String.valueOf(p):what);
            }
        });
    }


    @Override
    public void a() {
        // On handler c: marks STOPPED, notifies the listener, then calls d.o().
        c.post(() -> {
            state = STATE_STOPPED;
            if (listener != null) {
                listener.onStateChanged(state, null);

            }
            d.o();
        });
    }

    @Override
    public void a(Surface surface) {
        if (player != null) {
            player.a(surface);
        } else {
            Log.e("AGVideo", "simpleExoPlayer为空");
        }
    }

    @Override
    public long c() {
        if (player != null) {
            return player.M();
        } else {
            return 0;
        }
    }

    /**
     * Also supplies the message for ready callbacks.
     */
    @Override
    public long d() {
        if (player != null) {
            return player.G();
        } else {
            return 0;
        }
    }

    @Override
    public void a(long time) {
        // Seeks are ignored with no player and after ENDED, until a new g() moves state on to
        // PREPARED.
        if (player == null || state == STATE_ENDED) {
            return;
        }
        // A repeat of the last target is skipped unless that target was 0. A target at or beyond
        // player.w() first calls q0() on a JZCustomStd. Each accepted target is also stored in
        // d.k.
        if (lastSeekPosition == 0 || time != lastSeekPosition) {
            if (time >= player.w()) {
                if (d instanceof JZCustomStd) {
                    ((JZCustomStd) d).q0();
                }
            }
            player.seekTo(time);
            lastSeekPosition = time;
            d.k = time;
        }
    }

    @Override
    public void a(float leftVolume, float rightVolume) {
        if (player == null) return;
        // Both values go through the same player.a(float) call, the right value last.
        player.a(leftVolume);
        player.a(rightVolume);
    }

    @Override
    public void a(float speed) {
        // The speed is not stored, so a new g() does not reapply it.
        if (player == null) return;
        com.google.android.exoplayer2.r0 playbackParameters = new com.google.android.exoplayer2.r0(speed, 1.0f);
        player.a(playbackParameters);
    }

    @Override
    public void c(boolean b) {
        u0.a(this, b);
    }

    @Override
    public void a(e1 e1, int i) {
        u0.a(this, e1, i);
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void a(int i) {
        u0.a(this, i);
    }

    @Override
    public void a(int width, int height) {
        s.a(this, width, height);
    }

    @Override
    public void b(boolean b) {

    }

    @Override
    public void a(com.google.android.exoplayer2.r0 r0) {

    }

    @Override
    public void a(TrackGroupArray trackGroups, n trackSelections) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }


    public interface ExoPlayerListener {

        public void onStateChanged(int state, String msg);


        void onPlayerError(c0 error);
    }


}
