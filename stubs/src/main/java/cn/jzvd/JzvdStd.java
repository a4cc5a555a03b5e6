/* Stand-in for the JiaoZi video player (cn.jzvd 7.x, served by no registry here): JzvdStd, under the shrunk member names the app calls. */
package cn.jzvd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The standard player view: adds a back button, title, poster, loading and bottom progress bars,
 * a replay text and a retry box (ids back, title, thumb, loading, bottom_progress, replay_text,
 * retry_layout, retry_btn), hides the controls 2.5 s after they show, and asks before playing
 * over mobile data.
 * <p>
 * Shrunk names: P..W set the controls for complete, error, normal, pause (clear), pause (show),
 * playing (clear), playing (show) and preparing; a(7 ints) setAllControlsVisiblity; l0
 * updateStartImage; q0 shows the loading bar; d0 dissmissControlView; h0 onClickUiToggle; k0/M start/cancel the hide timer;
 * C showWifiDialog; b(Context)/c(Context) register/unregister the network listener.
 */
public class JzvdStd extends Jzvd {

    private static final int DISMISS_DELAY = 2500;

    public ImageView c1;
    public ProgressBar d1;
    public ProgressBar e1;
    public TextView f1;
    public ImageView g1;
    public ImageView thumbImageView;
    public TextView l1;
    public LinearLayout p1;
    public TextView retryButton;
    public boolean E1;
    public Timer L1;
    public d_2 r1;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean wifi = x.h(context);
                if (wifi == E1) return;
                E1 = wifi;
                if (!E1 && !W0 && a == STATE_PLAYING) {
                    l.performClick();
                    C();
                }
            }
        }
    };

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return getResources().getIdentifier("jz_layout_std", "layout", getContext().getPackageName());
    }

    @Override
    public void a(Context context) {
        super.a(context);
        c1 = findViewById(idOf("back"));
        d1 = findViewById(idOf("bottom_progress"));
        e1 = findViewById(idOf("loading"));
        f1 = findViewById(idOf("title"));
        g1 = findViewById(idOf("thumb"));
        thumbImageView = g1;
        l1 = findViewById(idOf("replay_text"));
        p1 = findViewById(idOf("retry_layout"));
        retryButton = findViewById(idOf("retry_btn"));
        if (c1 != null) c1.setOnClickListener(this);
        if (g1 != null) g1.setOnClickListener(this);
        if (retryButton != null) retryButton.setOnClickListener(this);
    }

    @Override
    public void a(u dataSource, int screen, Class mediaInterfaceClass) {
        super.a(dataSource, screen, mediaInterfaceClass);
        if (f1 != null) f1.setText(dataSource.d);
        // Only the screen field is set here; the library also swaps the fullscreen icon, shows or
        // hides the back button and resizes the start button.
        if (screen == SCREEN_FULLSCREEN) {
            z();
        } else {
            A();
        }
    }

    @Override
    public void F() {
        super.F();
        b(getApplicationContext());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == c1) {
            X();
        } else if (view == g1) {
            if (a == STATE_NORMAL) {
                f();
            } else if (a == STATE_AUTO_COMPLETE) {
                h0();
            }
        } else if (view == retryButton) {
            if (c == null || c.c() == null) return;
            F();
        }
    }

    // ---- states ----

    @Override
    public void r() {
        super.r();
        R();
        M();
    }

    @Override
    public void u() {
        super.u();
        W();
    }

    @Override
    public void t() {
        super.t();
        U();
    }

    @Override
    public void s() {
        super.s();
        T();
        M();
    }

    @Override
    public void q() {
        super.q();
        Q();
    }

    @Override
    public void p() {
        super.p();
        P();
        M();
        if (d1 != null) d1.setProgress(100);
    }

    @Override
    public void a(int progress, long position, long duration) {
        super.a(progress, position, duration);
        if (d1 != null && progress != 0) d1.setProgress(progress);
    }

    @Override
    public void setBufferProgress(int percent) {
        super.setBufferProgress(percent);
        if (d1 != null && percent != 0) d1.setSecondaryProgress(percent);
    }

    // ---- controls ----

    /** complete. */
    public void P() {
        a(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        l0();
    }

    /** error. */
    public void Q() {
        a(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
        l0();
    }

    /** normal. */
    public void R() {
        a(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        l0();
    }

    /** pause, controls hidden. */
    public void S() {
        a(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    /** pause, controls shown. */
    public void T() {
        a(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        l0();
    }

    /** playing, controls hidden. */
    public void U() {
        a(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    /** playing, controls shown. */
    public void V() {
        a(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        l0();
    }

    /** preparing. */
    public void W() {
        a(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
        l0();
    }

    /** setAllControlsVisiblity. */
    public void a(int topContainer, int bottomContainer, int startButton, int loadingProgress, int thumbImage,
                  int bottomProgress, int retryLayout) {
        if (r != null) r.setVisibility(topContainer);
        if (s != null) s.setVisibility(bottomContainer);
        if (l != null) l.setVisibility(startButton);
        if (e1 != null) e1.setVisibility(loadingProgress);
        if (g1 != null) g1.setVisibility(thumbImage);
        if (d1 != null) d1.setVisibility(bottomProgress);
        if (p1 != null) p1.setVisibility(retryLayout);
    }

    /** Shows the loading bar while the engine buffers; the next state change sets it again. */
    public void q0() {
        if (e1 != null) e1.setVisibility(VISIBLE);
    }

    /** updateStartImage: the start button hides on error; the replay text shows when complete. */
    public void l0() {
        // Only visibility changes here; the library also swaps the start button's image between
        // play, pause and replay.
        if (l != null) l.setVisibility(a == STATE_ERROR ? INVISIBLE : VISIBLE);
        if (l1 != null) l1.setVisibility(a == STATE_AUTO_COMPLETE ? VISIBLE : GONE);
    }

    /** onClickUiToggle. */
    @Override
    public void h0() {
        boolean shown = s != null && s.getVisibility() == VISIBLE;
        if (a == STATE_PREPARING) {
            W();
        } else if (a == STATE_PLAYING) {
            if (shown) U(); else V();
        } else if (a == STATE_PAUSE) {
            if (shown) S(); else T();
        }
        if (!shown) k0();
    }

    /** dissmissControlView. */
    public void d0() {
        if (a != STATE_NORMAL && a != STATE_ERROR && a != STATE_AUTO_COMPLETE) {
            post(() -> {
                if (s != null) s.setVisibility(INVISIBLE);
                if (r != null) r.setVisibility(INVISIBLE);
                if (l != null) l.setVisibility(INVISIBLE);
                if (b != 2 && d1 != null) d1.setVisibility(VISIBLE);
            });
        }
    }

    /** startDismissControlViewTimer. */
    @Override
    public void k0() {
        M();
        L1 = new Timer();
        r1 = new d_2();
        L1.schedule(r1, DISMISS_DELAY);
    }

    /** cancelDismissControlViewTimer. */
    public void M() {
        if (L1 != null) L1.cancel();
        if (r1 != null) r1.cancel();
    }

    /** The hide-controls task. */
    public class d_2 extends TimerTask {
        public d_2() {
        }

        @Override
        public void run() {
            d0();
        }
    }

    /** registerWifiListener. */
    public void b(Context context) {
        if (context == null) return;
        E1 = x.h(context);
        context.registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** unregisterWifiListener. */
    public void c(Context context) {
        if (context == null) return;
        try {
            context.unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    @Override
    protected void reset() {
        super.reset();
        M();
        c(getApplicationContext());
    }
}
