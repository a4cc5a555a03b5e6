/* Stand-in for the JiaoZi video player (cn.jzvd 7.x, served by no registry here): Jzvd, under the shrunk member names the app calls. */
package cn.jzvd;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A video player view: the layout (getLayoutId) holds the controls, found by id name
 * (surface_container, start, fullscreen, bottom_seek_progress, current, total, layout_top,
 * layout_bottom); the engine is the media interface class given to setUp (a subclass of v),
 * built anew by each start. One view plays at a time (Q0).
 * <p>
 * States (a): -1 idle, 0 normal, 1 preparing, 4 prepared, 5 playing, 6 pause, 7 complete,
 * 8 error. Screens (b): 0 normal, 1 fullscreen.
 * <p>
 * Shrunk names: F startVideo, f clickStart, e clickFullscreen, j gotoFullscreen, l
 * gotoNormalScreen, z setScreenFullscreen, A setScreenNormal, X backPress, a() addTextureView,
 * E/c start/cancel the progress timer, m onAutoCompletion, o onSeekComplete, p..u the states
 * (autoComplete, error, normal, pause, playing, preparing), a(int,int) onError, b(int,int) onInfo,
 * c(int,int) onVideoSizeChanged, a(int,long,long) onProgress, H touchActionUp, g/h/i dismiss the
 * gesture dialogs, d clearFloatScreen, b(float) autoFullscreen, b(int) setVideoImageDisplayType,
 * static J goOnPlayOnPause, static L releaseAllVideos.
 */
public abstract class Jzvd extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 1;

    public static final int STATE_IDLE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_PAUSE = 6;
    public static final int STATE_AUTO_COMPLETE = 7;
    public static final int STATE_ERROR = 8;

    private static final int PROGRESS_INTERVAL = 300;
    private static final int DRAG_THRESHOLD = 80;

    /** The view playing now. */
    public static Jzvd Q0;
    /** Orientation to go back to when leaving fullscreen. */
    public static int U0 = 1;
    /** The user allowed playing over mobile data. */
    public static boolean W0;

    public int a = STATE_IDLE;
    public int b = SCREEN_NORMAL;
    public u c;
    public Class f;
    public v g;
    public long k;
    public ImageView l;
    public SeekBar m;
    public ImageView n;
    public TextView o;
    public TextView p;
    public ViewGroup q;
    public ViewGroup r;
    public ViewGroup s;
    public TextureView t;
    public long v;
    public long w;
    public Timer x_2;
    public c_2 B;
    public AudioManager A;
    public boolean C;
    public boolean k0;
    public boolean l0;
    public long q0;
    public Context r0;
    public ViewGroup.LayoutParams t0;
    public int u0;
    public int v0;
    public int w0;

    private float downX;
    private long downPosition;

    private final AudioManager.OnAudioFocusChangeListener focusListener = focus -> {
        // Both kinds of focus loss just pause, by clicking start; the library releases all videos
        // on a permanent loss and pauses only on a transient one.
        if (focus == AudioManager.AUDIOFOCUS_LOSS || focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (a == STATE_PLAYING && l != null) {
                l.performClick();
            }
        }
    };

    public Jzvd(Context context) {
        super(context);
        a(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context);
    }

    public abstract int getLayoutId();

    /** The id of a view of the layout, by name (0 if the layout has none). */
    protected int idOf(String name) {
        Resources res = getResources();
        return res.getIdentifier(name, "id", getContext().getPackageName());
    }

    /** init: inflates the layout and wires the controls. */
    public void a(Context context) {
        View.inflate(context, getLayoutId(), this);
        R.id.fullscreen = idOf("fullscreen");
        R.id.surface_container = idOf("surface_container");
        r0 = context;
        l = findViewById(idOf("start"));
        n = findViewById(R.id.fullscreen);
        m = findViewById(idOf("bottom_seek_progress"));
        o = findViewById(idOf("current"));
        p = findViewById(idOf("total"));
        s = findViewById(idOf("layout_bottom"));
        q = findViewById(R.id.surface_container);
        r = findViewById(idOf("layout_top"));
        if (l != null) l.setOnClickListener(this);
        if (n != null) n.setOnClickListener(this);
        if (m != null) m.setOnSeekBarChangeListener(this);
        if (s != null) s.setOnClickListener(this);
        if (q != null) {
            q.setOnClickListener(this);
            q.setOnTouchListener(this);
        }
        a = STATE_IDLE;
    }

    public void setUp(String url, String title, int screen, Class mediaInterfaceClass) {
        a(new u(url, title), screen, mediaInterfaceClass);
    }

    /** setUp. */
    public void a(u dataSource, int screen, Class mediaInterfaceClass) {
        c = dataSource;
        b = screen;
        r();
        f = mediaInterfaceClass;
    }

    public Context getApplicationContext() {
        Context context = getContext();
        Context app = context == null ? null : context.getApplicationContext();
        return app != null ? app : context;
    }

    /** startVideo: builds the engine, adds a texture view (the engine prepares once it is ready). */
    public void F() {
        setCurrentJzvd(this);
        try {
            g = (v) f.getConstructor(Jzvd.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        a();
        A = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        A.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (x.i(getContext()) != null) {
            x.i(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        u();
    }

    /** addTextureView. */
    public void a() {
        if (q == null) return;
        if (t != null) {
            q.removeView(t);
        }
        t = new TextureView(getContext().getApplicationContext());
        t.setSurfaceTextureListener(g);
        q.addView(t, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** clickStart. */
    protected void f() {
        if (c == null || c.b.isEmpty() || c.c() == null) {
            Toast.makeText(getContext(), "没有播放地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (a == STATE_NORMAL) {
            String url = c.c().toString();
            if (!url.startsWith("file") && !url.startsWith("/") && !x.h(getContext()) && !W0) {
                C();
                return;
            }
            F();
        } else if (a == STATE_PLAYING) {
            g.f();
            s();
        } else if (a == STATE_PAUSE) {
            g.i();
            t();
        } else if (a == STATE_AUTO_COMPLETE) {
            F();
        }
    }

    /** clickFullscreen. */
    protected void e() {
        if (a == STATE_AUTO_COMPLETE) return;
        if (b == SCREEN_FULLSCREEN) {
            X();
        } else {
            j();
        }
    }

    /** backPress: leaves fullscreen. */
    protected void X() {
        if (b == SCREEN_FULLSCREEN) {
            l();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (view == l) {
            f();
        } else if (id == R.id.fullscreen) {
            e();
        } else if (view == q) {
            k0();
        }
    }

    /** showWifiDialog: asks before playing over mobile data. */
    public void C() {
        new android.app.AlertDialog.Builder(getContext())
                .setMessage("当前为非WiFi网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", (d, which) -> {
                    W0 = true;
                    F();
                })
                .setNegativeButton("停止播放", (d, which) -> d.dismiss())
                .show();
    }

    /** Keeps the controls up a while longer (the standard view hides them after a delay). */
    public void k0() {
    }

    // ---- states ----

    /** onStatePreparing. */
    public void u() {
        a = STATE_PREPARING;
        resetProgressAndTime();
    }

    /** onStatePlaying: a seek asked for while preparing is applied now. */
    public void t() {
        if (a == STATE_PREPARED && k != 0 && g != null) {
            g.a(k);
            k = 0;
        }
        a = STATE_PLAYING;
        E();
    }

    /** onStatePause. */
    public void s() {
        a = STATE_PAUSE;
        E();
    }

    /** onStateNormal: releases the engine. */
    public void r() {
        a = STATE_NORMAL;
        c();
        if (g != null) g.h();
    }

    /** onStateError. */
    public void q() {
        a = STATE_ERROR;
        c();
    }

    /** onStateAutoComplete. */
    public void p() {
        a = STATE_AUTO_COMPLETE;
        c();
        if (m != null) m.setProgress(100);
        if (o != null && p != null) o.setText(p.getText());
    }

    /** onAutoCompletion. */
    public void m() {
        c();
        h();
        i();
        g();
        p();
        if (g != null) g.h();
        if (x.i(getContext()) != null) {
            x.i(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** onSeekComplete. */
    public void o() {
    }

    /** onError(what, extra). */
    public void a(int what, int extra) {
        // Every error code ends in the error state here; the library skips the error state for
        // codes 38, -38 and -19.
        q();
        if (g != null) g.h();
    }

    /** onInfo(what, extra): the first rendered frame after preparing starts the playing state. */
    public void b(int what, int extra) {
        if (what == 3 && (a == STATE_PREPARING || a == STATE_PREPARED)) {
            t();
        }
    }

    /** onVideoSizeChanged: fits the picture into the view, keeping its proportions. */
    public void c(int width, int height) {
        // Sizes a plain TextureView once, from the container's current size, and does nothing if
        // that is not laid out yet; the library's own texture view refits itself on every measure.
        if (t == null || q == null || width <= 0 || height <= 0) return;
        int boxW = q.getWidth();
        int boxH = q.getHeight();
        if (boxW <= 0 || boxH <= 0) return;
        float scale = Math.min(boxW / (float) width, boxH / (float) height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * scale), (int) (height * scale),
                Gravity.CENTER);
        t.setLayoutParams(lp);
    }

    public void setBufferProgress(int percent) {
        if (m != null && percent != 0) m.setSecondaryProgress(percent);
    }

    /** onProgress(progress %, position ms, duration ms). */
    public void a(int progress, long position, long duration) {
        if (!C) {
            if (m != null && progress != 0) m.setProgress(progress);
            if (o != null) o.setText(x.stringForTime(position));
        }
        if (p != null) p.setText(x.stringForTime(duration));
    }

    public long getCurrentPositionWhenPlaying() {
        if ((a == STATE_PLAYING || a == STATE_PAUSE) && g != null) {
            return g.c();
        }
        return 0;
    }

    public long getDuration() {
        return g == null ? 0 : g.d();
    }

    private void resetProgressAndTime() {
        if (m != null) {
            m.setProgress(0);
            m.setSecondaryProgress(0);
        }
        if (o != null) o.setText(x.stringForTime(0));
        if (p != null) p.setText(x.stringForTime(0));
    }

    // ---- progress timer ----

    /** startProgressTimer. */
    public void E() {
        c();
        x_2 = new Timer();
        B = new c_2();
        x_2.schedule(B, 0, PROGRESS_INTERVAL);
    }

    /** cancelProgressTimer. */
    public void c() {
        if (x_2 != null) x_2.cancel();
        if (B != null) B.cancel();
    }

    /** The progress tick: reports position and duration on the view's thread. */
    public class c_2 extends TimerTask {
        public c_2() {
        }

        @Override
        public void run() {
            if (a == STATE_PLAYING || a == STATE_PAUSE) {
                post(() -> {
                    long position = getCurrentPositionWhenPlaying();
                    long duration = getDuration();
                    int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
                    a(progress, position, duration);
                });
            }
        }
    }

    // ---- screens ----

    /** gotoFullscreen: the view fills its parent and the status bar hides. */
    public void j() {
        // Unlike the library, the view stays in its parent with match-parent size instead of
        // moving into the window's decor view, so it fills only that parent.
        w = System.currentTimeMillis();
        ViewGroup vg = (ViewGroup) getParent();
        r0 = vg.getContext();
        t0 = getLayoutParams();
        u0 = vg.indexOfChild(this);
        v0 = getWidth();
        w0 = getHeight();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        z();
        x.f(r0);
    }

    /** gotoNormalScreen: restores the saved size. */
    public void l() {
        // Only the saved layout parameters come back; the library also moves the view out of the
        // decor view, back to its saved place in the old parent.
        v = System.currentTimeMillis();
        if (t0 != null) setLayoutParams(t0);
        A();
        x.j(r0);
    }

    /** setScreenFullscreen. */
    public void z() {
        b = SCREEN_FULLSCREEN;
    }

    /** setScreenNormal. */
    public void A() {
        b = SCREEN_NORMAL;
    }

    /** autoFullscreen. */
    public void b(float x) {
        // The tilt value is ignored; the library uses its sign to pick landscape or reverse
        // landscape before going fullscreen.
        if ((a == STATE_PLAYING || a == STATE_PAUSE) && b != SCREEN_FULLSCREEN) {
            j();
        }
    }

    /** setVideoImageDisplayType. */
    public void b(int type) {
    }

    /** clearFloatScreen. */
    public void d() {
        x.j(getContext());
        ((ViewGroup) x.i(getContext()).getWindow().getDecorView()).removeView(this);
        if (g != null) g.h();
        Q0 = null;
    }

    // ---- touch ----

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view != q) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                C = true;
                l0 = false;
                k0 = false;
                downX = event.getX();
                downPosition = getCurrentPositionWhenPlaying();
                break;
            // Only horizontal drags seek here; the library also turns vertical drags into volume
            // and brightness changes.
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!l0 && Math.abs(dx) > DRAG_THRESHOLD && (a == STATE_PLAYING || a == STATE_PAUSE)) {
                    l0 = true;
                }
                if (l0) {
                    long duration = getDuration();
                    int width = Math.max(getWidth(), 1);
                    q0 = Math.max(0, Math.min(duration, downPosition + (long) (dx * duration / width)));
                    if (o != null) o.setText(x.stringForTime(q0));
                }
                break;
            case MotionEvent.ACTION_UP:
                H();
                if (!l0 && !k0) {
                    h0();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** touchActionUp: applies a drag seek. */
    protected void H() {
        C = false;
        h();
        i();
        g();
        if (l0 && g != null) {
            g.a(q0);
            long duration = getDuration();
            if (m != null) m.setProgress((int) (q0 * 100 / (duration == 0 ? 1 : duration)));
        }
    }

    /** The tap toggle of the controls (the standard view shows or hides them). */
    public void h0() {
    }

    /** dismissProgressDialog (this stand-in shows no gesture dialogs). */
    protected void g() {
    }

    /** dismissVolumeDialog. */
    protected void h() {
    }

    /** dismissBrightnessDialog. */
    protected void i() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && o != null) {
            o.setText(x.stringForTime(progress * getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        C = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        C = false;
        if ((a == STATE_PLAYING || a == STATE_PAUSE) && g != null) {
            g.a(seekBar.getProgress() * getDuration() / 100);
        }
    }

    // ---- the current view ----

    /** reset: stops and releases whatever this view plays. */
    protected void reset() {
        // Unlike the library, the position reached is not saved for the next start of the same
        // address.
        c();
        h();
        i();
        g();
        r();
        if (q != null) q.removeAllViews();
        t = null;
        cn.jzvd.v.e = null;
        if (A != null) A.abandonAudioFocus(focusListener);
        if (x.i(getContext()) != null) {
            x.i(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void setCurrentJzvd(Jzvd jzvd) {
        if (Q0 != null) {
            Q0.reset();
        }
        Q0 = jzvd;
    }

    /** releaseAllVideos. */
    public static void L() {
        if (Q0 != null) {
            Q0.reset();
            Q0 = null;
        }
    }

    /** goOnPlayOnPause: pauses the current view, or releases it when it is not playing. */
    public static void J() {
        if (Q0 == null) return;
        // Only a playing view is paused here; the library pauses whatever state is left, such as
        // preparing.
        if (Q0.a == STATE_AUTO_COMPLETE || Q0.a == STATE_NORMAL || Q0.a == STATE_ERROR) {
            L();
        } else if (Q0.a == STATE_PLAYING) {
            if (Q0.g != null) Q0.g.f();
            Q0.s();
        }
    }
}
