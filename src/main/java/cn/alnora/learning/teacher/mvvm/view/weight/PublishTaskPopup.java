/*
 * Shows a full-width popup at the bottom of an activity's window that offers four publish options
 * and reports the chosen one through PublishTypeListener. The constructor inflates and wires the
 * views once. showAtBottom then displays the window and replays the entry animation: the add
 * button rotates to 45 degrees and the four items scale in one after another. Tapping an item
 * reports an index from 0 to 3 and closes at once, while tapping the add button rotates it back
 * and fades the items before closing. When built with enabled false, only the course item stays
 * clickable and the other three are drawn greyed out.
 */
package cn.alnora.learning.teacher.mvvm.view.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.learning.teacher.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.q.a_2;

public class PublishTaskPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    /**
     * Called with the chosen index on every item tap; it must be non-null because onClick calls it
     * without a check.
     */
    private PublishTypeListener listener;
    private ImageView addButton;
    /**
     * The four option rows; the enter animation scales them in and the exit animation fades them
     * out together.
     */
    private RelativeLayout classActivitiesItem;
    private RelativeLayout courseItem;
    private RelativeLayout trainItem;
    private RelativeLayout planItem;
    private ImageView classActivityIcon;
    private ImageView trainIcon;
    private ImageView planIcon;
    private TextView classActivitiesText;
    private TextView trainText;
    private TextView planText;
    private TextView classActivitiesTipText;
    private TextView trainTipText;
    private TextView planTipText;
    /**
     * Read only by bindViews during construction; the constructor assigns it before calling
     * setupWindow, so the default true never reaches bindViews.
     */
    private boolean enabled = true;

    public PublishTaskPopup(Activity activity, PublishTypeListener listener, boolean enabled) {
        this.activity = activity;
        this.listener = listener;
        this.enabled = enabled;
        setupWindow();
    }

    /**
     * Fades all four items and rotates the add button back from 45 to 0 degrees. The window closes
     * only when the rotation ends, so the fades run alongside it and the items are gone by the
     * time dismiss is called.
     */
    private void dismissWithAnimation() {
        classActivitiesItem.animate().alpha(0f).start();
        courseItem.animate().alpha(0f).start();
        trainItem.animate().alpha(0f).start();
        planItem.animate().alpha(0f).start();
        addButton.animate()
                .rotation(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // playEnterAnimation clears this listener with setListener(null); without
                        // that, the next rotate-in would also dismiss the popup when it finished.
                        dismiss();
                    }
                })
                .start();
    }

    private void setupWindow() {
        // bindViews must run first so that rootView exists before it becomes the content view.
        bindViews();
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable PopupWindow takes key input, so the back key closes it.
        setFocusable(true);
        // White background with alpha 0xEE, so the window is almost opaque.
        setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
    }

    private void bindViews() {
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params are dropped and the size comes
        // from setWidth and setHeight in setupWindow.
        rootView = inflater.inflate(R.layout.leat_pop_task_publish, null);
        addButton = rootView.findViewById(R.id.iv_add);

        // Glide loads the drawable by resource id and crops it to a circle before it is set on the
        // button.
        Glide.with(activity).load(Integer.valueOf(R.drawable.leat_icon_navigation_add_pressed))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(addButton);

        // The add button has no id branch in onClick, so its taps fall through to the animated
        // close.
        addButton.setOnClickListener(this);

        classActivitiesItem = rootView.findViewById(R.id.rl_class_activities);
        courseItem = rootView.findViewById(R.id.rl_course);
        trainItem = rootView.findViewById(R.id.rl_train);
        planItem = rootView.findViewById(R.id.rl_plan);
        classActivityIcon = rootView.findViewById(R.id.iv_class_activity);
        trainIcon = rootView.findViewById(R.id.iv_train);
        planIcon = rootView.findViewById(R.id.iv_plan);
        classActivitiesText = rootView.findViewById(R.id.tv_class_activities);
        classActivitiesTipText = rootView.findViewById(R.id.tv_class_activities_tip);
        trainText = rootView.findViewById(R.id.tv_train);
        trainTipText = rootView.findViewById(R.id.tv_train_tip);
        planText = rootView.findViewById(R.id.tv_plan);
        planTipText = rootView.findViewById(R.id.tv_plan_tip);

        // The course item is clickable whatever the value of enabled.
        courseItem.setOnClickListener(this);
        // Enabled hides the three tip texts and wires the rows. Disabled leaves the tips visible,
        // greys the text and swaps in the "unable" icons; with no listener attached, taps on those
        // rows do nothing.
        if (enabled) {
            classActivitiesTipText.setVisibility(View.GONE);
            trainTipText.setVisibility(View.GONE);
            planTipText.setVisibility(View.GONE);
            classActivitiesItem.setOnClickListener(this);
            trainItem.setOnClickListener(this);
            planItem.setOnClickListener(this);
        } else {
            classActivitiesText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            trainText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            planText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            classActivityIcon.setImageResource(R.drawable.leat_ic_publish_class_activities_unable);
            trainIcon.setImageResource(R.drawable.leat_ic_publish_train_unable);
            planIcon.setImageResource(R.drawable.leat_ic_publish_plan_unable);
        }
    }

    private void playEnterAnimation() {
        // setListener(null) drops the dismiss listener left by a previous dismissWithAnimation.
        // The overshoot makes the button swing slightly past 45 degrees before it settles.
        addButton.animate()
                .rotation(45f)
                .setListener(null)
                .setInterpolator(new OvershootInterpolator())
                .start();

        // Scales are reset to 0 and alphas to 1 on every show, so showing the popup again replays the animation
        // from the start.
        classActivitiesItem.setScaleX(0f);
        classActivitiesItem.setScaleY(0f);
        courseItem.setScaleX(0f);
        courseItem.setScaleY(0f);
        trainItem.setScaleX(0f);
        trainItem.setScaleY(0f);
        planItem.setScaleX(0f);
        planItem.setScaleY(0f);
        // Needed because dismissWithAnimation leaves every item at alpha 0.
        classActivitiesItem.setAlpha(1f);
        courseItem.setAlpha(1f);
        trainItem.setAlpha(1f);
        planItem.setAlpha(1f);

        classActivitiesItem.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .start();

        // Stagger delays: the first item starts at once, course after 100 ms, train after 200 ms
        // and plan after 300 ms, so the rows pop in in that order.
        courseItem.postDelayed(() -> courseItem.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .start(), 100);

        trainItem.postDelayed(() -> trainItem.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .start(), 200);

        planItem.postDelayed(() -> planItem.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .start(), 300);
    }

    /**
     * The y offset is the part of the decor view below the visible display frame, such as a
     * navigation bar, so the popup sits just above it. For example, a decor height of 2340 with a
     * visible bottom of 2214 gives an offset of 126.
     */
    public void showAtBottom() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - rect.bottom);
        // Runs after showAtLocation, so the views being animated are already attached to the shown
        // window.
        playEnterAnimation();
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        if (v.getId() == R.id.rl_class_activities) {
            listener.onTypeSelected(0);
            dismiss();
        } else if (v.getId() == R.id.rl_course) {
            listener.onTypeSelected(1);
            dismiss();
        } else if (v.getId() == R.id.rl_train) {
            listener.onTypeSelected(2);
            dismiss();
        } else if (v.getId() == R.id.rl_plan) {
            listener.onTypeSelected(3);
            dismiss();
        } else {
            dismissWithAnimation();
        }
    }

    /**
     * Receives the index 0 to 3 chosen in onClick.
     */
    public interface PublishTypeListener {
        void onTypeSelected(int type);
    }
}
