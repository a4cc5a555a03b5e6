/*
 * Shows a popup listing seven playback speeds from 0.5x to 2.0x. A tap highlights the chosen
 * entry, closes the popup and reports the speed to the listener. Opening the popup with
 * showAtLocation starts a 3-second timer. When the timer fires, its task posts a message to a
 * Handler, and the Handler closes the popup on the thread that built it. Calling dismiss, from a
 * tap or from outside, cancels that timer, so at most one pending auto-close is live.
 */
package cn.alnora.media.speed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.x;
import cn.alnora.media.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedSelectPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private TextView speed05;
    private TextView speed075;
    private TextView speed10;
    private TextView speed125;
    private TextView speed15;
    private TextView speed175;
    private TextView speed20;

    /**
     * Kept in the same order as the indexes 0 to 6 that onClick passes to highlightSpeed, so index
     * 3 is always the 1.25x view.
     */
    private List<TextView> speedViews = new ArrayList<>();

    private SpeedChangeListener listener;

    public SpeedChangeListener getListener() {
        return listener;
    }

    public void setListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    public interface SpeedChangeListener {
        void onSpeedChanged(float speed);
    }

    public SpeedSelectPopup(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.jz_custom_popup_video_speed, null);

        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(x.a(context, 200));
        speed05 = contentView.findViewById(R.id.pop_speed_0_5);
        speed075 = contentView.findViewById(R.id.pop_speed_0_75);
        speed10 = contentView.findViewById(R.id.pop_speed_1);
        speed125 = contentView.findViewById(R.id.pop_speed_1_25);
        speed15 = contentView.findViewById(R.id.pop_speed_1_5);
        speed175 = contentView.findViewById(R.id.pop_speed_1_75);
        speed20 = contentView.findViewById(R.id.pop_speed_2);

        speedViews.add(speed05);
        speedViews.add(speed075);
        speedViews.add(speed10);
        speedViews.add(speed125);
        speedViews.add(speed15);
        speedViews.add(speed175);
        speedViews.add(speed20);

        setOutsideTouchable(true);
        // A background drawable is set alongside outside-touchable so a touch outside the window
        // can close it.
        setBackgroundDrawable(new BitmapDrawable());

        speed05.setOnClickListener(this);
        speed075.setOnClickListener(this);
        speed10.setOnClickListener(this);
        speed125.setOnClickListener(this);
        speed15.setOnClickListener(this);
        speed175.setOnClickListener(this);
        speed20.setOnClickListener(this);

    }

    protected DismissTask dismissTask;

    private Timer timer;

    /**
     * Runs on the Timer's own background thread, so it does not touch the window and only posts
     * MSG_DISMISS for dismissHandler to act on.
     */
    public class DismissTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_DISMISS;
            dismissHandler.sendMessage(msg);
        }
    }

    private static final int MSG_DISMISS = 0x00;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the popup, and
     * dismiss runs there.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS: {
                    dismiss();
                }
            }
        }
    };

    /**
     * 开启自动消失的定时任务
     */
    public void startDismissTimer() {
        // Cancels any earlier timer first, so repeated calls restart the 3000 ms countdown instead
        // of stacking several auto-closes.
        cancelDismissTimer();
        timer = new Timer();
        dismissTask = new DismissTask();
        timer.schedule(dismissTask, 3000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the pending task, so a popup closed by a tap is not closed again when the timer
        // fires.
        cancelDismissTimer();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored: nothing is highlighted and the popup stays open.
        if (listener != null) {
            int id = v.getId();
            if (id == R.id.pop_speed_0_5) {//选择了0.5倍
                // Example: tapping pop_speed_1_25 calls highlightSpeed(3), which colours speed125
                // and closes the popup, and then reports 1.25f. The popup is therefore already
                // closed when the listener runs.
                highlightSpeed(0);
                listener.onSpeedChanged(0.5f);
            } else if (id == R.id.pop_speed_0_75) {//选择了0.75倍
                highlightSpeed(1);
                listener.onSpeedChanged(0.75f);
            } else if (id == R.id.pop_speed_1) {// 选择了1.0倍
                highlightSpeed(2);
                listener.onSpeedChanged(1.0f);
            } else if (id == R.id.pop_speed_1_25) {// 选择了1.25倍
                highlightSpeed(3);
                listener.onSpeedChanged(1.25f);
            } else if (id == R.id.pop_speed_1_5) {// 选择了1.5倍
                highlightSpeed(4);
                listener.onSpeedChanged(1.5f);
            } else if (id == R.id.pop_speed_1_75) {// 选择了1.75倍
                highlightSpeed(5);
                listener.onSpeedChanged(1.75f);
            } else if (id == R.id.pop_speed_2) {// 选择了2.0倍
                highlightSpeed(6);
                listener.onSpeedChanged(2.0f);
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The timer starts only here, after the window is shown; other inherited show methods open
        // the popup without auto-close.
        startDismissTimer();
    }

    private void highlightSpeed(int selectIndex) {
        for (int i = 0; i < speedViews.size(); i++) {
            TextView view = speedViews.get(i);
            // Only the selected index gets the theme colour and every other entry is reset to
            // white, so a stale highlight from an earlier choice is cleared.
            view.setTextColor(context.getResources().getColor(i == selectIndex ? R.color.jz_custom_theme : R.color.jz_custom_white));
        }
        dismiss(); // 选择之后马上消失
    }


    /**
     * Both the Timer and the task are cancelled, but the fields are not cleared, so repeated calls
     * do no harm.
     */
    public void cancelDismissTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (dismissTask != null) {
            dismissTask.cancel();
        }

    }
}
