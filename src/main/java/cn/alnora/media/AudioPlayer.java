/*
 * Plays one audio URL at a time through a d1 player and turns that player's callbacks into integer
 * state codes for an AudioPlayerListener. prepare first tears down any earlier player through
 * release. It then builds a new player, picks a media source by URI type, registers this object as
 * the player's listener and requests audio focus. State callbacks in a(boolean, int) update the
 * shared state field, start or stop a Timer that reports playback position, and notify the
 * listener. A speed set through setSpeed is kept and reapplied on the first ready callback after
 * each prepare.
 */
package cn.alnora.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.c0;
import com.google.android.exoplayer2.d1;
import com.google.android.exoplayer2.e1;
import com.google.android.exoplayer2.q1.r0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.n;
import com.google.android.exoplayer2.u0;
import com.google.android.exoplayer2.upstream.p;
import com.google.android.exoplayer2.upstream.w;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the player's listener type, so the player calls back into the a(...) overloads,
 * onPlayerError and onRepeatModeChanged below; several of those overloads are empty or hand off to
 * u0.
 */
public class AudioPlayer implements t0.d_2 {

  private static final String TAG = "c";
  private d1 player; // 播放器
  private AudioManager audioManager;
  private String url;

  private Timer progressTimer;
  private static final int DEFAULT_PROGRESS_INTERVAL = 300;
  private ProgressTimerTask progressTimerTask;
  private long lastSeekPosition = 0;
  private Context context;
  /**
   * Period in milliseconds for the position task. A running timer keeps the period it was
   * scheduled with until startProgressTimer runs again.
   */
  private long progressInterval = DEFAULT_PROGRESS_INTERVAL;
  /**
   * False from prepare until the first ready callback, which is how a(boolean, int) tells that
   * first ready apart from later ones.
   */
  private boolean prepared;
  private int state = STATE_IDLE;
  private static final int STATE_IDLE = -1;
  private static final int STATE_PREPARING = 0;
  private static final int STATE_PREPARED = 1;
  private static final int STATE_BUFFERING = 2;
  private static final int STATE_READY = 3;
  private static final int STATE_ENDED = 4;

  private static final int STATE_PAUSED = 5;
  /**
   * Despite its name, holds the last speed passed to setSpeed; a(boolean, int) reapplies it on the
   * first ready callback when it is above 0.
   */
  private float volume;
  private static final int STATE_COMPLETED = 6;
  private static final int STATE_STOPPED = 7;
  private static final int STATE_SEEKING = 8;
  private static final int STATE_ERROR = 9;

  /**
   * Compared with state before notifying the listener. Besides prepare and onPlayerError, only the
   * ENDED and COMPLETED cases write it, so repeats of those two are suppressed while other states
   * are reported on every callback that sets them.
   */
  private int lastNotifiedState;

  public AudioPlayer(Context context) {
    this.context = context;
  }

  /**
   * Falls back to 0 with no player, before the first prepare or after release; ProgressTimerTask
   * reads it from the timer thread.
   */
  public long getCurrentPosition() {
    if (player != null) {
      return player.M();
    }
    return 0;
  }

  public long getDuration() {
    if (player != null) {
      return player.G();
    } else {
      return 0;
    }
  }

  public boolean isPlaying() {
    return player == null ? false : player.f();
  }

  public void pause() {
    if (player != null) {
      player.d(false);
    }
  }


  /**
   * Always stops the timer. Only when a player exists does it report STATE_PREPARING, release and
   * drop the player, and abandon audio focus. prepare relies on this to clear the previous player.
   */
  public void release() {
    stopProgressTimer();
    if (player != null) {
      state = STATE_PREPARING;
      if (listener != null) {
        listener.onStateChanged(state, null);
      }
      player.release();
      player = null;
      ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }
  }

  public void resume() {
    if (player != null) {
      player.d(true);
    }
  }

  /**
   * A cancelled java.util.Timer cannot be rescheduled, so a new one is built each time. The task
   * runs at once and then every progressInterval milliseconds on the Timer's own background
   * thread.
   */
  public void startProgressTimer() {
    Log.i(TAG, "startProgressTimer:  [" + this.hashCode() + "] ");
    stopProgressTimer();
    progressTimer = new Timer();
    progressTimerTask = new ProgressTimerTask();
    progressTimer.schedule(progressTimerTask, 0, progressInterval);
  }

  /**
   * Reports the current position as a string under the STATE_PAUSED code, and only while state is
   * ENDED, COMPLETED, BUFFERING or READY. The listener is therefore called from the timer thread.
   */
  public class ProgressTimerTask extends TimerTask {
    @Override
    public void run() {
      if (state == STATE_ENDED || state == STATE_COMPLETED || state == STATE_BUFFERING || state == STATE_READY) {
        long position = getCurrentPosition();
        if (listener != null) {
          listener.onStateChanged(STATE_PAUSED, String.valueOf(position));
        }

      }
    }
  }

  @Override
  public void onPlayerError(c0 error) {
    Log.e(TAG, "audio onPlayerError" + error.toString());
    state = STATE_ERROR;
    lastNotifiedState = state;
    // Errors go to listener.onPlayerError instead of onStateChanged; stopping the timer ends
    // further position ticks.
    stopProgressTimer();
    if (listener != null) {
      listener.onPlayerError(error);
    }
  }


  private AudioPlayerListener listener;

  public void setListener(AudioPlayerListener listener) {
    this.listener = listener;
  }

  public void playUrl(String url) {
    prepare(url, false);
  }


  /**
   * Values of 10 or less are ignored, so setProgressInterval(5) leaves the previous value, 300 by
   * default.
   */
  public void setProgressInterval(long progressInterval) {
    if (progressInterval <= 10) {
      return;
    }
    this.progressInterval = progressInterval;
  }

  public void prepare(String url, boolean ready) {
    Log.e(TAG, "prepare :  " + ready);
    // Runs before any field is reset, so the old player, its timer and its audio focus are dropped
    // before new ones exist.
    release();
    this.url = url;
    state = STATE_PREPARING;
    lastNotifiedState = state;
    // Cleared so the first ready callback for this URL sets STATE_READY and reapplies the stored
    // speed.
    prepared = false;
    player = new d1.b_2(context).a();
    w dataSourceFactory = new w(context,
        r0.c(context, context.getResources().getString(R.string.app_name)));
    j0 mediaSource = createMediaSource(Uri.parse(url), dataSourceFactory);
    Log.e(TAG, "URL audio Link = " + url);
    player.a(this);
    player.a(mediaSource);
    // ready is passed straight to player.d, the same call pause makes with false and resume with
    // true; playUrl passes false.
    player.d(ready);
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // The same audioFocusListener object is handed to abandonAudioFocus in release, which needs
    // the identical listener.
    audioManager.requestAudioFocus(audioFocusListener, 3, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    state = STATE_PREPARED;
  }

  /**
   * AUDIOFOCUS_LOSS has no break, so it logs both messages and falls into the transient case; both
   * end in pause(). Other focus changes, including regained focus, are ignored, so playback does
   * not resume on its own.
   */
  public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focus) {
      switch (focus) {
        case AudioManager.AUDIOFOCUS_LOSS:
          Log.d(TAG, "AUDIOFOCUS_LOSS [" + this.hashCode() + "]");
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
          Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT [" + this.hashCode() + "]");
          pause();
          break;
      }
    }
  };

  public void stopProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
    }
    if (progressTimerTask != null) {
      progressTimerTask.cancel();
    }
  }


  /**
   * Picks a source factory from r0.a(uri); a code outside 0 to 3 throws IllegalStateException,
   * which propagates out of prepare.
   */
  private j0 createMediaSource(Uri uri, p.a_2 dataSourceFactory) {
    int type = r0.a(uri);
    switch (type) {
      case 0: // DASH
        return new DashMediaSource.Factory(dataSourceFactory)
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

  /**
   * Ignored while there is no player. A seek to the same target as the previous one is dropped
   * unless that target was 0.
   */
  public void seekTo(long time) {
    if (player == null) {
      return;
    }
    // Worked case: after seekTo(5000) a second seekTo(5000) is skipped, but repeated seekTo(0)
    // reaches the player each time.
    if (lastSeekPosition == 0 || time != lastSeekPosition) {
      player.seekTo(time);
      lastSeekPosition = time;
    }
  }

  public void setVolume(float left, float right) {
    if (player == null) return;
    player.a(left);
    player.a(right);
  }

  /**
   * With no player the speed is neither applied nor remembered. Otherwise it is stored and becomes
   * the first value of a new r0, with 1.0f as the second.
   */
  public void setSpeed(float speed) {
    if (player == null) return;
    volume = speed;
    com.google.android.exoplayer2.r0 playbackParameters = new com.google.android.exoplayer2.r0(speed, 1.0f);
    player.a(playbackParameters);
  }

  @Override
  public void a(boolean isLoading) {
    Log.e(TAG, "onLoadingChanged : " + isLoading);
  }

  @Override
  public void a(boolean playWhenReady, int playbackState) {
    Log.e(TAG, "audio onPlayerStateChanged : " + playbackState + "/ready=" + String.valueOf(playWhenReady));
    String what = null;
    Long p = null;
    // Code 2 maps to BUFFERING, 1 to IDLE, and 4 to SEEKING with the timer stopped. Code 3 gives
    // READY the first time after prepare, afterwards ENDED when playWhenReady is true or COMPLETED
    // when false. Other codes leave state unchanged.
    switch (playbackState) {
      case 2: // buffering
        state = STATE_BUFFERING;
        break;
      case 4: // ended
        state = STATE_SEEKING;
        stopProgressTimer();
        break;
      case 1: // idle
        state = STATE_IDLE;
        break;
      case 3: // ready
        // Only ready callbacks fill p, so only they send getDuration() as the message string;
        // other branches send null.
        p = getDuration();
        if (!prepared) {
          prepared = true;
          state = STATE_READY;
          if (volume > 0) {
            setSpeed(volume);
          }
        } else {
          state = playWhenReady ? STATE_ENDED : STATE_COMPLETED;
        }

        // The position timer runs only while a ready callback reports playWhenReady true.
        if (playWhenReady) {
          startProgressTimer();
        } else {
          stopProgressTimer();

        }
        break;
    }

    // Trace after prepare: buffering sets 2 and is reported, since lastNotifiedState is 0. The
    // first ready sets 3 and is reported. A later ready with playWhenReady true sets 4, is
    // reported and stored; another such callback keeps 4 and is skipped.
    if (listener != null && (lastNotifiedState != state)) {
      if (state == STATE_ENDED || state == STATE_COMPLETED) {
        lastNotifiedState = state;
      }
      listener.onStateChanged(state, p !=null?String.valueOf(p):what);
    }

  }

  @Override
  public void a(TrackGroupArray trackGroups, n trackSelections) {
  }

  @Override
  public void a() {
    // Reports STATE_STOPPED without changing the state field.
    if (listener != null) {
      listener.onStateChanged(STATE_STOPPED, null);
    }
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
  public void b(boolean b) {

  }

  @Override
  public void a(com.google.android.exoplayer2.r0 r0) {

  }

  @Override
  public void a(e1 timeline, Object manifest, int reason) {

  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }


  /**
   * msg carries a duration or position as a decimal string, or null.
   */
  public interface AudioPlayerListener {

    public void onStateChanged(int state, String msg);


    void onPlayerError(c0 error);
  }

}
