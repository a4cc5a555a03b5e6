/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: d1 = SimpleExoPlayer, d1.b_2 = SimpleExoPlayer.Builder. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.p1.k;
import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.video.t;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that plays through android.media.MediaPlayer (no media engine of its own). Files,
 * progressive http(s) media and HLS play; DASH and SmoothStreaming report a source error, and
 * subtitle side tracks are not rendered. Events reach the listeners on the thread that built the
 * player (the main thread if it has no Looper), as with ExoPlayer.
 */
public class d1 implements t0 {

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArrayList<t0.d_2> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<t> videoListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<k> textOutputs = new CopyOnWriteArrayList<>();

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean prepared;
    private boolean local;
    private int bufferedPercent;
    private long pendingSeekMs = -1;
    private float volume = 1f;
    private float speed = 1f;
    private int repeatMode;
    private boolean released;

    d1(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** SimpleExoPlayer.Builder: a() = build(). */
    public static final class b_2 {
        private final Context context;

        public b_2(Context context) {
            this.context = context;
        }

        public d1 a() {
            return new d1(context);
        }
    }

    /** addListener. */
    public void a(t0.d_2 listener) {
        listeners.addIfAbsent(listener);
    }

    /** addVideoListener. */
    public void a(t listener) {
        videoListeners.addIfAbsent(listener);
    }

    /** addTextOutput (the stand-in renders no subtitles, so outputs get no cues). */
    public void b(k output) {
        textOutputs.addIfAbsent(output);
    }

    /** prepare(mediaSource): starts loading; playback begins once ready if playWhenReady is set. */
    public void a(j0 source) {
        releasePlayer();
        prepared = false;
        bufferedPercent = 0;
        Uri uri = source == null ? null : source.getPlayableUri();
        if (uri == null) {
            dispatchError(new c0(c0.TYPE_SOURCE, "this kind of media source is not available", null));
            return;
        }
        String scheme = uri.getScheme();
        local = scheme == null || "file".equals(scheme) || "content".equals(scheme)
                || "android.resource".equals(scheme);
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> onPrepared());
        mp.setOnCompletionListener(p -> {
            if (repeatMode == 0) {
                setState(STATE_ENDED);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            dispatchError(new c0(c0.TYPE_RENDERER, "MediaPlayer error " + what + "/" + extra, null));
            return true;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> bufferedPercent = percent);
        mp.setOnSeekCompleteListener(p -> {
            for (t0.d_2 l : listeners) {
                l.a();
            }
        });
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            for (t l : videoListeners) {
                l.a(width, height, 0, 1f);
            }
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (t l : videoListeners) {
                    l.b();
                }
            }
            return false;
        });
        try {
            Map<String, String> headers = source.getDataSourceFactory() == null ? null
                    : source.getDataSourceFactory().getRequestHeaders();
            mp.setDataSource(context, uri, headers);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setLooping(repeatMode != 0);
            mp.setVolume(volume, volume);
            setState(STATE_BUFFERING);
            for (t0.d_2 l : listeners) {
                l.a(true);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            dispatchError(new c0(c0.TYPE_SOURCE, e.getMessage(), e));
        }
    }

    private void onPrepared() {
        if (released || mediaPlayer == null) {
            return;
        }
        prepared = true;
        if (local) {
            bufferedPercent = 100;
        }
        for (t0.d_2 l : listeners) {
            l.a(false);
        }
        if (pendingSeekMs >= 0) {
            mediaPlayer.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
        }
        if (playWhenReady) {
            startPlayback();
        }
        setState(STATE_READY);
    }

    private void startPlayback() {
        mediaPlayer.start();
        applySpeed();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23 && prepared && mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (Exception ignored) {
                // not every source can change speed
            }
        }
    }

    /** getPlayWhenReady. */
    public boolean f() {
        return playWhenReady;
    }

    /** setPlayWhenReady. */
    public void d(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (prepared && mediaPlayer != null) {
            if (playWhenReady && !mediaPlayer.isPlaying() && playbackState != STATE_ENDED) {
                startPlayback();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed && playbackState != STATE_IDLE) {
            notifyState();
        }
    }

    public void seekTo(long positionMs) {
        if (prepared && mediaPlayer != null) {
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
            }
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    /** getCurrentPosition in ms. */
    public long M() {
        if (prepared && mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return Math.max(pendingSeekMs, 0);
    }

    /** getDuration in ms (0 while unknown). */
    public long G() {
        if (prepared && mediaPlayer != null) {
            return Math.max(mediaPlayer.getDuration(), 0);
        }
        return 0;
    }

    /** getBufferedPosition in ms. */
    public long w() {
        return G() * g() / 100;
    }

    /** getBufferedPercentage. */
    public int g() {
        return bufferedPercent;
    }

    /** setRepeatMode: 0 off, otherwise the item repeats. */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != 0);
        }
        for (t0.d_2 l : listeners) {
            l.onRepeatModeChanged(repeatMode);
        }
    }

    /** setVolume (0..1). */
    public void a(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** setPlaybackParameters: the speed applies while playing (pitch is left to MediaPlayer). */
    public void a(r0 parameters) {
        speed = parameters == null ? 1f : parameters.speed;
        if (mediaPlayer != null) {
            applySpeed();
        }
        for (t0.d_2 l : listeners) {
            l.a(parameters);
        }
    }

    /** setVideoSurface. */
    public void a(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void release() {
        released = true;
        releasePlayer();
        listeners.clear();
        videoListeners.clear();
        textOutputs.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (t0.d_2 l : listeners) {
            l.a(playWhenReady, playbackState);
        }
    }

    /** Errors are told on the next turn of the player's thread, as ExoPlayer does. */
    private void dispatchError(c0 error) {
        releasePlayer();
        handler.post(() -> {
            if (released) {
                return;
            }
            for (t0.d_2 l : listeners) {
                l.onPlayerError(error);
            }
            for (t0.d_2 l : listeners) {
                l.a(playWhenReady, STATE_IDLE);
            }
        });
    }
}
