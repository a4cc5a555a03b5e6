/*
 * Extends a JzvdStd player view with a playback speed that cycles on tap, a subtitle on/off
 * toggle, a confirmation overlay before network playback, a fullscreen mode that rearranges the
 * bottom bar, and public hooks for starting, pausing and seeking from outside. After a(Context)
 * binds the extra views, taps route through onClick. Start requests go through f(), which either
 * opens the overlay with C() or begins playback in F(). F() builds g reflectively from f, requests
 * audio focus and registers networkReceiver through b(Context). The static Jzvd.W0 flag is shared
 * by f(), the overlay, checkWifiPlayAllowed, setShowWifiDialog and networkReceiver, and it decides
 * whether the overlay appears.
 */
package cn.alnora.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.u;
import cn.jzvd.v;
import cn.jzvd.x;
import cn.alnora.media.speed.SpeedSelectPopup;

import com.google.android.exoplayer2.ui.SubtitleView;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;

/**
 * Implements SpeedChangeListener, so choices from SpeedSelectPopup reach onSpeedChanged, the same
 * method switchSpeed ends in.
 */
public class JZCustomStd extends JzvdStd implements SpeedSelectPopup.SpeedChangeListener {

    /**
     * Steps that switchSpeed cycles through. Its comparisons use >=, so a value between two steps
     * moves to the next higher step.
     */
    public static final float SPEED_0_5 = 0.5f;
    public static final float SPEED_0_75 = 0.75f;
    public static final float SPEED_1_0 = 1.0f;
    public static final float SPEED_1_25 = 1.25f;
    public static final float SPEED_1_5 = 1.5f;
    public static final float SPEED_2_0 = 2.0f;
    /**
     * Filled with String.valueOf of the float, so 1.25f shows as 1.25x and 1.0f as 1.0x.
     */
    public static final String SPEED_FORMAT = "%sx";
    /**
     * Period in milliseconds for the timer that E() schedules, until setInterval replaces it.
     */
    public static final int DEFAULT_INTERVAL = 300;

    private static final String TAG = JZCustomStd.class.getSimpleName();

    /**
     * Passed to g in F() only when g is an ExoMediaPlayer. a(int, long, long) also reports to it.
     */
    private ExoMediaPlayer.ExoPlayerListener videoEventListener;

    /**
     * These views are looked up in a(Context) from jz_layout_custom_std. Every method that touches
     * them assumes a(Context) has already run.
     */
    private TextView speedView;
    private TextView speedPortrait;
    private SubtitleView subtitleView;
    private RelativeLayout wifiTipLayout;
    private TextView wifiTipPlay;
    private TextView notWifiTip;
    private ImageView wifiTipBack;
    private TextView subtitleText;
    /**
     * Null or empty means no subtitles. setSubtitleUrl derives hasSubtitle from it, and
     * setPortraitMode checks it first.
     */
    private String subtitleUrl;
    private TextView splitLine;
    private View startLayout;
    private View bottomContainer;
    private View subtitleContainer;

    /**
     * Kept across playback: t() pushes it to g again, and onSpeedChanged updates it.
     */
    private float playbackSpeed = SPEED_1_0;
    private SpeedSelectPopup speedPopup;
    private boolean hasSubtitle;
    /**
     * Set by setPortraitMode. A() reads it to decide whether speedPortrait comes back after
     * leaving fullscreen.
     */
    private boolean portraitMode;
    private long videoSize;
    /**
     * setInterval only accepts values above 10.
     */
    private long progressInterval = DEFAULT_INTERVAL;
    /**
     * When false, checkWifiPlayAllowed returns at once, so Jzvd.W0 keeps the value
     * setShowWifiDialog gave it.
     */
    private boolean wifiDialogEnabled = true;

    public JZCustomStd(Context context) {
        super(context);
    }

    public JZCustomStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view. Only the ids added by this layout get extra
        // handling here, and the fullscreen and start branches only log.
        Log.i(TAG, "onClick: id : " + v.getId());
        super.onClick(v);
        int id = v.getId();
        if (id == cn.jzvd.R.id.fullscreen) {
            Log.i(TAG, "onClick: fullscreen button");
        } else if (id == R.id.start) {
            Log.i(TAG, "onClick: start button");
        } else if (id == R.id.tv_speed) {
            switchSpeed();
        } else if (id == R.id.fl_subtitle_container) {
            Log.i(TAG, "onClick: subtitle container");
            // With subtitles, the container toggles subtitleView. Without them, the same container
            // acts as a speed button, because setPortraitMode shows it in portrait mode.
            if (hasSubtitle) {
                // The background is picked from the visibility before it flips. Going from GONE to
                // VISIBLE selects jz_custom_subtitle_bg; the other direction selects the hide
                // background.
                subtitleText.setBackground(getResources().getDrawable(subtitleView.getVisibility() == View.GONE ?
                        R.drawable.jz_custom_subtitle_bg :
                        R.drawable.jz_custom_subtitle_hide_bg));
                subtitleView.setVisibility(subtitleView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            } else {
                switchSpeed();
            }
        } else if (id == R.id.title) {
            // A tap on the title follows the same path as the back button in the overlay.
            X();
        }
    }

    /**
     * Cycles 0.5, 0.75, 1.0, 1.25, 1.5 and back to 0.5; SPEED_2_0 is never chosen here. Each
     * branch tests the lower bound of one step, so 1.1 becomes 1.25, 1.6 or 2.0 becomes 0.5, and
     * anything below 0.5 becomes 0.5.
     */
    private void switchSpeed() {
        if (playbackSpeed >= SPEED_1_5) {
            playbackSpeed = SPEED_0_5;
        } else if (playbackSpeed >= SPEED_1_25) {
            playbackSpeed = SPEED_1_5;
        } else if (playbackSpeed >= SPEED_1_0) {
            playbackSpeed = SPEED_1_25;
        } else if (playbackSpeed >= SPEED_0_75) {
            playbackSpeed = SPEED_1_0;
        } else if (playbackSpeed >= SPEED_0_5) {
            playbackSpeed = SPEED_0_75;
        } else {
            playbackSpeed = SPEED_0_5;
        }
        // onSpeedChanged applies the new value to g and to both speed labels.
        onSpeedChanged(playbackSpeed);
    }

    /**
     * Creates the popup on first use and registers this view as its listener. It then anchors the
     * popup to q at the right, unless it is already showing.
     */
    private void showSpeedPopup() {
        if (speedPopup == null) {
            speedPopup = new SpeedSelectPopup(getContext());
            speedPopup.setListener(this);
        }
        if (speedPopup.isShowing()) {
            return;
        }
        speedPopup.showAtLocation(q, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void A() {
        super.A();
        Drawable drawable = getResources().getDrawable(R.drawable.jz_custom_back_normal);
        // mutate() gives this drawable its own state, so the white tint does not affect other
        // drawables loaded from the same resource. The single instance is then shared by c1 and
        // wifiTipBack.
        drawable.mutate();
        drawable.setTint(Color.WHITE);
        n.setImageResource(R.drawable.jz_custom_video_player_full_screen);
        c1.setImageDrawable(drawable);
        wifiTipBack.setImageDrawable(drawable);
        c1.setVisibility(VISIBLE);
        s.setVisibility(VISIBLE);
        n.setVisibility(VISIBLE);
        speedView.setVisibility(GONE);
        splitLine.setVisibility(GONE);
        adjustLayoutForMode(false);
        subtitleView.a(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        // Matches setPortraitMode: speedPortrait shows again only when there are no subtitles and
        // portrait mode is on.
        if (!hasSubtitle && portraitMode) {
            speedPortrait.setVisibility(VISIBLE);
        }
    }

    @Override
    public void C() {
        // Shows the overlay. The empty click listener makes the layout clickable, so taps on it
        // stop there instead of reaching the player underneath.
        wifiTipLayout.setVisibility(VISIBLE);
        wifiTipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        wifiTipBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                X();
            }
        });
        // Confirming hides the overlay and stores the time for the one-hour window in
        // checkWifiPlayAllowed. It also sets W0, so f() no longer opens the overlay. When a is 6
        // it clicks l; otherwise it starts fresh through F().
        wifiTipPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiTipLayout.setVisibility(GONE);
                MediaUtils.saveWifiTipTime(r0);
                Jzvd.W0 = true;
                if (a == 6) {
                    l.performClick();
                } else {
                    F();
                }
            }
        });
    }

    // Playback over mobile data stays allowed for an hour after the user confirmed it.
    private void checkWifiPlayAllowed(boolean toast) {
        // With the dialog disabled, W0 keeps the true value that setShowWifiDialog(false) set.
        if (!wifiDialogEnabled) return;
        long savedTime = MediaUtils.getWifiTipTime(r0);
        long currentTime = System.currentTimeMillis();
        // One hour is 1000 * 60 * 60 = 3,600,000 ms. A savedTime of 0 clears W0, as does one 61
        // minutes old. A confirmation 30 minutes ago leaves W0 true.
        long millis = 1000 * 60 * 60;
        if (savedTime == 0 || savedTime + millis <= currentTime) {
            Jzvd.W0 = false;
        } else {
            Jzvd.W0 = true;
        }
        boolean isWifi = x.h(r0);
        if (Jzvd.W0 && !isWifi) {
            // Only networkReceiver passes true; f() refreshes W0 without a toast.
            if (toast) {
                Toast.makeText(getContext(), getResources().getString(R.string.jz_custom_wifi_not_play_tip), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void E() {
        Log.i(TAG, "startProgressTimer:  [" + this.hashCode() + "] ");
        // c() runs before a new Timer is created. The task c_2 then runs at once and every
        // progressInterval ms, so setInterval only matters from the next call of E().
        c();
        x_2 = new Timer();
        B = new c_2();
        x_2.schedule(B, 0, progressInterval);
    }

    @Override
    public void F() {
        Log.d(TAG, "startVideo [" + this.hashCode() + "] ");
        // Registers this view as current before anything else, then creates g through f's (Jzvd)
        // constructor. If the reflective call throws, the exception is only printed, and g is not
        // reassigned.
        Jzvd.setCurrentJzvd(this);
        try {
            g = (v) f.getConstructor(Jzvd.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        a();

        A = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Asks for a transient gain on STREAM_MUSIC. Losses arrive in audioFocusListener.
        A.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        x.i(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        u();
        // Registers networkReceiver on the application context, which also records the starting
        // value in E1.
        b(getApplicationContext());
        // The listener is attached only after g exists, and only when it is an ExoMediaPlayer.
        if (videoEventListener != null && g != null && g instanceof ExoMediaPlayer) {
            ((ExoMediaPlayer) g).setListener(videoEventListener);
        }
    }

    @Override
    protected void H() {
        Log.i(TAG, "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
        C = false;
        h();
        i();
        g();
        // When l0 is set, g receives q0, and m is moved to q0 as a percentage of the duration. A
        // zero duration is replaced by 1. For example, q0 30000 with duration 120000 gives 25.
        if (l0) {
            g.a(q0);
            long duration = getDuration();
            int progress = (int) (q0 * 100 / (duration == 0 ? 1 : duration));
            m.setProgress(progress);
        }
    }

    @Override
    protected void f() {
        Log.i(TAG, "onClick start [" + this.hashCode() + "] ");
        // Requires c with a non-empty b and a non-null c.c(); otherwise the no_url toast appears.
        // W0 is refreshed without a toast before the dispatch on a.
        if (c != null && !c.b.isEmpty() && c.c() != null) {
            checkWifiPlayAllowed(false);
            // a 0 starts playback after the network check, 5 calls g.f() then s(), 6 calls g.i()
            // then t(), and 7 starts again. Any other value does nothing.
            if (a == 0) {
                // Network sources ask for confirmation before playing over mobile data
                if (!c.c().toString().startsWith("file") && !c.c().toString().startsWith("/")
                        && !x.h(getContext()) && !Jzvd.W0) {
                    C();
                    return;
                }
                F();
            } else if (a == 5) {
                Log.d(TAG, "pauseVideo [" + this.hashCode() + "] ");
                g.f();
                s();
            } else if (a == 6) {
                g.i();
                t();
            } else if (a == 7) {
                F();
            }
            return;
        }
        Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_custom_std;
    }

    @Override
    public void h0() {
        super.h0();
        Log.i(TAG, "click blank");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        Log.i(TAG, "Seek position ");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        Log.i(TAG, "Touch id : " + id);
        // super.onTouch handles the gesture. This override only logs on ACTION_UP and always
        // returns false.
        super.onTouch(v, event);
        if (id == cn.jzvd.R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (l0) {
                        Log.i(TAG, "Touch screen seek position");
                    }
                    if (k0) {
                        Log.i(TAG, "Touch screen change volume");
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void k0() {
        // Calls M(), then schedules d_2 to run once after 5000 ms on a new Timer.
        M();
        L1 = new Timer();
        r1 = new d_2();
        L1.schedule(r1, 5000);
    }

    @Override
    public void P() {
        super.P();
        // After super.P(), only the top bar, bottom bar and start view stay visible.
        a(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    public void Q() {
        // Acts only when b is 0 or 1 and does not call super.Q(). It shows the top bar, start view
        // and retry layout, then refreshes the start icon through l0().
        if (b == 0 || b == 1) {
            a(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
            l0();
        }
    }

    @Override
    public void R() {
        super.R();
    }

    @Override
    public void S() {
        super.S();
    }

    @Override
    public void T() {
        super.T();
    }

    @Override
    public void U() {
        super.U();
    }

    @Override
    public void V() {
        super.V();
    }

    @Override
    public void W() {
        super.W();
        // After super.W(), the top bar, bottom bar, loading view and thumbnail are hidden, and the
        // start view, thumbnail and... see below.
        a(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    protected void X() {
        if (b == 0) {
            if (backListener != null) {
                backListener.onBack(this);
            }
        } else {
            l();
        }
    }

    @Override
    public void a(Context context) {
        // Runs after super has inflated the layout. Only then do the findViewById calls below find
        // the added views.
        super.a(context);
        speedView = findViewById(R.id.tv_speed);
        speedPortrait = findViewById(R.id.tv_speed_portrait);
        subtitleView = findViewById(R.id.subtitles);
        wifiTipLayout = findViewById(R.id.rl_wifi_tip);
        wifiTipPlay = findViewById(R.id.tv_wifi_tip_play);
        notWifiTip = findViewById(R.id.tv_not_wifi_tip);
        wifiTipBack = findViewById(R.id.iv_wifi_tip_back);
        subtitleText = findViewById(R.id.tv_subtitle);
        splitLine = findViewById(R.id.tv_split_line);
        startLayout = findViewById(R.id.start_layout);
        bottomContainer = findViewById(R.id.fl_bottom_container);
        subtitleContainer = findViewById(R.id.fl_subtitle_container);
        p.setTextSize(18);
        p.setTextSize(12);
        subtitleView.a(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        // Subtitles are drawn as white text with transparent backgrounds and no typeface given.
        subtitleView.setStyle(new com.google.android.exoplayer2.p1.a_2(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                        Color.TRANSPARENT, Color.WHITE, null));
        // Turns f1 into a single-line marquee that repeats without limit. Focus and selection are
        // what make a TextView marquee scroll.
        f1.setSingleLine(true);
        f1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        f1.setMarqueeRepeatLimit(-1);
        f1.requestFocus();
        f1.setSelected(true);
        // m stays disabled until t() enables it again.
        m.setEnabled(false);
        speedView.setOnClickListener(this);
        f1.setOnClickListener(this);
        subtitleContainer.setOnClickListener(this);
    }

    @Override
    public void a(u dataSourceObjects, int defaultUrlMapIndex, Class jzvdClass) {
        super.a(dataSourceObjects, defaultUrlMapIndex, jzvdClass);
        Log.i(TAG, " setUp : " + dataSourceObjects);
    }

    @Override
    public void d0() {
        Log.e(TAG, " dissmissControlView : ");
        // Controls are not hidden when a is 0, 8, 7 or 6. In those cases the call returns without
        // doing anything.
        if (a != 0
                && a != 8
                && a != 7
                && a != 6) {
            // post() runs the hiding on the view's UI thread, whatever thread called d0().
            post(new Runnable() {
                @Override
                public void run() {
                    s.setVisibility(View.INVISIBLE);
                    r.setVisibility(View.INVISIBLE);
                    l.setVisibility(View.INVISIBLE);
                    setStatusBarVisible(false);
                    resetSubtitleLayout(false);
                    // d1 is left alone only when b is 2.
                    if (b != 2) {
                        d1.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void m() {
        // Routes to p(), which adds a log after super.p().
        p();
    }

    @Override
    public void p() {
        super.p();
        Log.i(TAG, "Auto complete");
    }

    @Override
    public void r() {
        // Disables m after super.r(). The null check allows the call before a(Context) has bound
        // the views.
        super.r();
        if (m != null) {
            m.setEnabled(false);
        }
    }

    @Override
    public void s() {
        Log.i(TAG, " on state pause ");
        a = 6;
        T();
        M();
        c();
    }

    @Override
    public void t() {
        super.t();
        if (m != null) {
            m.setEnabled(true);
        }
        if (g != null) {
            g.a(playbackSpeed);
        }
    }

    @Override
    public void u() {
        super.u();
    }

    @Override
    public void z() {
        super.z();
        n.setVisibility(GONE);
        startLayout.setVisibility(VISIBLE);
        speedView.setVisibility(VISIBLE);
        speedPortrait.setVisibility(GONE);
        splitLine.setVisibility(VISIBLE);
        subtitleView.a(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        adjustLayoutForMode(true);
    }

    @Override
    protected void e() {
        // Goes straight to j().
        j();
    }

    @Override
    public void b(float focusRatio) {
        super.b(focusRatio);
        Log.i(TAG, "auto Fullscreen");
    }

    @Override
    public void q() {
        super.q();
    }

    @Override
    public void l0() {
        if (a == 5) {
            l.setVisibility(VISIBLE);
            l.setImageResource(R.drawable.jz_custom_video_player_pause_full);
            l1.setVisibility(GONE);
        } else if (a == 8) {
            l.setVisibility(INVISIBLE);
            l1.setVisibility(GONE);
        } else if (a == 7) {
            l.setVisibility(VISIBLE);
            l.setImageResource(R.drawable.jz_custom_video_player_play_full);
            l1.setVisibility(GONE);
        } else {
            l.setImageResource(R.drawable.jz_custom_video_player_play_full);
            l1.setVisibility(GONE);
        }
    }

    @Override
    public void j() {
        Log.i(TAG, "goto Fullscreen");
        // Uses the same data-source check as f(), so fullscreen is refused with the no_url toast
        // when there is nothing to play.
        if (c == null || c.b.isEmpty() || c.c() == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        w = System.currentTimeMillis();
        // Requires a ViewGroup parent. The view stays in that parent; only its layout params
        // change.
        ViewGroup vg = (ViewGroup) getParent();
        r0 = vg.getContext();
        // t0, u0, v0 and w0 keep the layout params, index, width and height from before
        // fullscreen. l() later restores t0.
        t0 = getLayoutParams();
        u0 = vg.indexOfChild(this);
        v0 = getWidth();
        w0 = getHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        z();
        // Orientation 0 is Android's landscape value. It is applied to what x.i returns for r0.
        x.i(r0).setRequestedOrientation(0);
        MediaUtils.hideSystemUi(r0);
    }

    @Override
    public void l() {
        Log.i(TAG, "quit Fullscreen");
        v = System.currentTimeMillis();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                x.a(getContext(), 210));
        setLayoutParams(t0);
        A();
        x.j(r0);
        x.i(r0).setRequestedOrientation(Jzvd.U0);
        MediaUtils.restoreSystemUi(r0);
    }

    @Override
    public void b(int newScale) {
    }

    /**
     * Sets W0 to the opposite of flag. Passing false makes W0 true, so f() never opens C() and
     * networkReceiver never pauses. Passing true clears W0 until the next checkWifiPlayAllowed.
     */
    public void setShowWifiDialog(boolean flag) {
        Jzvd.W0 = !flag;
        this.wifiDialogEnabled = flag;
    }

    @Override
    public void b(Context context) {
        if (context == null) return;
        E1 = x.h(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void c(Context context) {
        if (context == null) return;
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d() {
        ((ViewGroup) x.i(getContext()).getWindow().getDecorView()).removeView(this);

        if (g != null) g.h();
        Jzvd.Q0 = null;
    }

    @Override
    public void b(int state, int percent) {
        super.b(state, percent);
    }

    @Override
    public void a(int state, long time, long duration) {
        super.a(state, time, duration);
        // Each call is forwarded with code 5 and the time as text.
        if (videoEventListener != null) videoEventListener.onStateChanged(5, String.valueOf(time));
    }

    @Override
    public void a(int time, int duration) {
        super.a(time, duration);
    }

    @Override
    public void a(int topContainer, int bottomContainer, int startButton,
                  int loadingProgress, int thumbImage, int bottomProgress, int retryLayout) {
        Log.e(TAG, " setAllControlsVisiblity : " + startButton);
        // Besides applying the visibilities, it ties the status bar to the top bar and places the
        // subtitles above the bottom bar only while that bar is visible. d1 is set GONE on every
        // call.
        resetSubtitleLayout(bottomContainer == VISIBLE);
        setStatusBarVisible(topContainer == VISIBLE);
        r.setVisibility(topContainer);
        s.setVisibility(bottomContainer);
        l.setVisibility(startButton);
        e1.setVisibility(loadingProgress);
        g1.setVisibility(thumbImage);
        d1.setVisibility(View.GONE);
        p1.setVisibility(retryLayout);
    }

    @Override
    public void onSpeedChanged(float speed) {
        playbackSpeed = speed;
        // 1.25f becomes "1.25x" on both labels. When g is still null, only the field changes, and
        // t() applies the value later.
        String speedStr = String.format(SPEED_FORMAT, String.valueOf(playbackSpeed));
        if (g != null) {
            g.a(playbackSpeed);
        }
        speedView.setText(speedStr);
        speedPortrait.setText(speedStr);
    }

    public void setVideoSize(long size) {
        this.videoSize = size;
        // Before a(Context) binds notWifiTip, only the field is stored. The text is read through
        // r0.
        if (notWifiTip == null) return;
        String videoSize = MediaUtils.formatSize(size);
        notWifiTip.setText(String.format(r0.getString(R.string.jz_custom_wifi_tip), videoSize));
    }

    public void startVideoFromH5() {
        Log.d(TAG, "clickStartVideo h5 state " + a);
        // Ignored while a is 5. Otherwise it follows the same path as a start tap, including the
        // network check and the no_url toast.
        if (a == 5) return;
        f();
    }

    public void pauseVideoFromH5() {
        Log.d(TAG, "pauseVideo h5 state " + a);
        // Acts only when a is 5 and g exists, using the same g.f() and s() pair as f().
        if (a == 5 && g != null) {
            g.f();
            s();
        }
    }

    public void seekTo(long to) {
        // Nothing happens until m exists.
        if (m == null) return;
        // When g is null or a is 1, the target is kept in k and a becomes 4. Otherwise g seeks
        // directly.
        if (g == null || a == 1) {
            a = 4;
            k = to;
        } else {
            g.a(to);
        }
        if (g == null) return;
        long duration = getDuration();
        // Skipped when g is null. For example, 45000 of 90000 gives 50, and a duration of 0
        // divides by 1.
        int progress = (int) (to * 100 / (duration == 0 ? 1 : duration));
        m.setProgress(progress);
    }

    private void setStatusBarVisible(boolean visible) {
        // Calls x.j when visible and x.f otherwise, both on r0.
        if (visible) {
            x.j(r0);
        } else {
            x.f(r0);
        }
    }

    /**
     * Receives back requests from X() when b is 0.
     */
    private OnBackListener backListener;

    public interface OnBackListener {

        void onBack(View v);

    }

    public void setOnBackListener(OnBackListener listener) {
        backListener = listener;
    }

    public void showProgressBar() {
        if (e1.getVisibility() != View.VISIBLE) {
            e1.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        // Tolerates e1 being null. showProgressBar reads e1 without a check.
        if (e1 != null) {
            e1.setVisibility(View.GONE);
        }
    }

    public boolean isWifiDialogEnabled() {
        return wifiDialogEnabled;
    }

    /**
     * Switches the bottom bar between two arrangements by editing RelativeLayout rules. Large mode
     * puts m on its own row, places l, o, p and the subtitle container below it, and puts p after
     * splitLine. Small mode puts m between o and p, centred vertically, with p left of the
     * subtitle container and that container left of n. Every rule one branch adds is removed by
     * the other, so repeated switches do not pile up conflicting rules.
     */
    private void adjustLayoutForMode(boolean large) {
        RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) l.getLayoutParams();
        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) m.getLayoutParams();
        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) o.getLayoutParams();
        RelativeLayout.LayoutParams totalParams = (RelativeLayout.LayoutParams) p.getLayoutParams();
        RelativeLayout.LayoutParams fullscreenParams = (RelativeLayout.LayoutParams) n.getLayoutParams();
        FrameLayout.LayoutParams bottomContainerParams = (FrameLayout.LayoutParams) s.getLayoutParams();
        FrameLayout.LayoutParams subtitleTextParams = (FrameLayout.LayoutParams) subtitleText.getLayoutParams();
        RelativeLayout.LayoutParams subtitleContainerParams = (RelativeLayout.LayoutParams) subtitleContainer.getLayoutParams();
        int seekMargin;
        if (large) {
            // Sizes come from x.a with 60 or 40 for the bar height and 24 or 20 for the square
            // subtitle button.
            bottomContainerParams.height = x.a(getContext(), 60);
            subtitleTextParams.height = x.a(getContext(), 24);
            subtitleTextParams.width = x.a(getContext(), 24);
            seekMargin = x.a(getContext(), 4);
        } else {
            bottomContainerParams.height = x.a(getContext(), 40);
            subtitleTextParams.height = x.a(getContext(), 20);
            subtitleTextParams.width = x.a(getContext(), 20);
            seekMargin = x.a(getContext(), 0);
        }
        // Negated so that in large mode m is pulled down by x.a(4); small mode uses x.a(0).
        seekParams.bottomMargin = -seekMargin;
        m.setLayoutParams(seekParams);
        subtitleText.setLayoutParams(subtitleTextParams);
        s.setLayoutParams(bottomContainerParams);
        if (large) {
            o.setTextSize(18);
            p.setTextSize(18);
            f1.setTextSize(18);
            subtitleText.setTextSize(18);
            startParams.addRule(RelativeLayout.BELOW, m.getId());
            currentParams.addRule(RelativeLayout.BELOW, m.getId());
            totalParams.addRule(RelativeLayout.BELOW, m.getId());
            subtitleContainerParams.addRule(RelativeLayout.BELOW, m.getId());

            // These three rules only exist after a small-mode pass. Removing a rule that was never
            // added leaves the params unchanged.
            seekParams.removeRule(RelativeLayout.RIGHT_OF);
            seekParams.removeRule(RelativeLayout.LEFT_OF);
            seekParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            totalParams.removeRule(RelativeLayout.LEFT_OF);
            totalParams.addRule(RelativeLayout.RIGHT_OF, splitLine.getId());
            subtitleContainerParams.removeRule(RelativeLayout.LEFT_OF);
            subtitleContainerParams.addRule(RelativeLayout.LEFT_OF, speedView.getId());
            m.setLayoutParams(seekParams);
            l.setLayoutParams(startParams);
            o.setLayoutParams(currentParams);
            m.setThumb(getResources().getDrawable(R.drawable.jz_custom_video_seek_thumb_large));
            m.setProgressDrawable(getResources().getDrawable(R.drawable.jz_custom_bottom_seek_progress_large));
        } else {
            o.setTextSize(12);
            p.setTextSize(12);
            f1.setTextSize(15);
            subtitleText.setTextSize(14);
            startParams.removeRule(RelativeLayout.BELOW);
            currentParams.removeRule(RelativeLayout.BELOW);
            totalParams.removeRule(RelativeLayout.BELOW);
            totalParams.removeRule(RelativeLayout.RIGHT_OF);
            subtitleContainerParams.removeRule(RelativeLayout.BELOW);
            seekParams.addRule(RelativeLayout.RIGHT_OF, o.getId());
            seekParams.addRule(RelativeLayout.LEFT_OF, p.getId());
            seekParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // LEFT_OF is removed before being re-added, so the container's anchor changes from
            // speedView to n.
            subtitleContainerParams.removeRule(RelativeLayout.LEFT_OF);
            subtitleContainerParams.addRule(RelativeLayout.LEFT_OF, n.getId());
            totalParams.addRule(RelativeLayout.LEFT_OF, subtitleContainer.getId());
            l.setLayoutParams(startParams);
            m.setLayoutParams(seekParams);
            o.setLayoutParams(currentParams);
            m.setThumb(getResources().getDrawable(R.drawable.jz_custom_video_seek_thumb_normal));
            m.setProgressDrawable(getResources().getDrawable(R.drawable.jz_custom_bottom_seek_progress));
        }
    }

    // Keeps the subtitles above the bottom bar while it is shown.
    private void resetSubtitleLayout(boolean show) {
        Log.d(TAG, "resetSubtitleLayout [" + show + "] ");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        if (show) {
            params.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
        } else {
            // Dropping ABOVE lets subtitleView fall back to its other layout rules once the bar
            // hides.
            params.removeRule(RelativeLayout.ABOVE);
        }
        // Setting the params again makes the view lay out with the changed rules.
        subtitleView.setLayoutParams(params);
    }

    public static void removeFromParent(View view) {
        // A null view, or a parent that is not a ViewGroup, is ignored.
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(view);
            }
        }
    }

    public void setVideoEventListener(ExoMediaPlayer.ExoPlayerListener videoEventListener) {
        this.videoEventListener = videoEventListener;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
        // Needs a(Context) to have run. An empty or null url hides all three subtitle views. Any
        // other url shows them and hides speedPortrait, because the container then toggles
        // subtitles instead of changing speed. m goes back to 0 in both cases.
        if (TextUtils.isEmpty(subtitleUrl)) {
            hasSubtitle = false;
            subtitleView.setVisibility(GONE);
            subtitleText.setVisibility(GONE);
            subtitleContainer.setVisibility(GONE);
        } else {
            hasSubtitle = true;
            subtitleView.setVisibility(VISIBLE);
            subtitleText.setVisibility(VISIBLE);
            speedPortrait.setVisibility(GONE);
            subtitleContainer.setVisibility(VISIBLE);
        }
        if (m != null) {
            m.setProgress(0);
        }
    }

    public void setPortraitMode(boolean portraitMode) {
        this.portraitMode = portraitMode;
        // A non-empty subtitleUrl wins: speedPortrait stays hidden and the container keeps the
        // visibility setSubtitleUrl gave it.
        if (!TextUtils.isEmpty(subtitleUrl)) {
            speedPortrait.setVisibility(GONE);
            return;
        }
        // Without subtitles, portrait mode shows speedPortrait together with the container, whose
        // taps then run switchSpeed.
        if (this.portraitMode) {
            speedPortrait.setVisibility(VISIBLE);
            subtitleContainer.setVisibility(VISIBLE);
        } else {
            speedPortrait.setVisibility(GONE);
            subtitleContainer.setVisibility(GONE);
        }
    }

    public void setInterval(long interval) {
        // Values of 10 or less are ignored; for example 5 keeps 300. A new value is used from the
        // next E().
        if (interval <= 10) return;
        progressInterval = interval;
    }

    /**
     * Acts on the static Jzvd.Q0, not necessarily this view. Both loss kinds click its l when its
     * a is 5. Other changes, including ducking and gains, reach the default branch and do nothing.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "AUDIOFOCUS_LOSS [" + this.hashCode() + "]");
                    // fall through: a permanent loss pauses like a transient one
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        Jzvd jzvd = Jzvd.Q0;
                        if (jzvd != null &&
                                jzvd.a == 5) {
                            jzvd.l.performClick();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT [" + this.hashCode() + "]");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in b(Context) and removed in c(Context). It works only on the connectivity-change
     * action named there.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean isWifiNew = x.h(context);

                // Repeated broadcasts with the same x.h result are ignored, so only an actual
                // change does any work.
                if (E1 == isWifiNew) {
                    return;
                }
                E1 = isWifiNew;
                // Refreshes W0 with the toast allowed. A confirmation made less than an hour ago
                // keeps W0 true, and no pause happens.
                checkWifiPlayAllowed(true);

                // When x.h is now false and W0 is false while a is 5, it clicks l and opens the
                // overlay, so playback waits for a new confirmation.
                if (!E1 && !Jzvd.W0) {
                    if (a == 5) {
                        l.performClick();
                        C();
                    }
                }
            }
        }
    };
}
