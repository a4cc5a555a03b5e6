/*
 * Draws a translucent full-screen shade with an optional transparent hole over a target view, and
 * adds a matching guide layout to the same FrameLayout parent. The caller must attach this view to
 * a FrameLayout before calling show(), because show() casts getParent() and adds the inflated
 * layout beside this view. show() uses guideType to pick the layout, its top margin, the hole
 * shape and the tap handling, and stores the hole geometry that onDraw() later reads. dismiss()
 * removes both views, saves a per-user "done" flag in preferences and, for some types, posts a
 * GuideEvent that starts the next guide.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.utils.StatusBarUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.entity.event.GuideEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.PreferenceUtils;

/**
 * 显示新手引导弹窗，例如：班级管理按钮引导教程，课程作业流程引导教程，
 */
public class CommonGuideView extends View {

    /**
     * Guide type codes passed to show() and carried in GuideEvent; each code selects a layout, a
     * hole shape and a preference key.
     */
    public final static int TEACHER_CLASS_MANAGE = 1;
    public final static int TEACHER_CHOOSE_BOOK = 2;
    public final static int POP_TIPS_ON_SPOT = 3;
    public final static int TEACHER_PUBILSH_HOMEWORK=4;
    public final static int STUDENT_SHOW_TASK_FLOW=5;

    /**
     * Set by show(); onDraw() and dismiss() branch on it, and while it is still 0 only the shade
     * is drawn.
     */
    private int guideType;

    /**
     * Fills the whole screen with the shade colour before any hole is cut.
     */
    private Paint shadowPaint;

    /**
     * Uses CLEAR mode, so whatever it draws erases the shade and leaves the target visible through
     * the hole.
     */
    private Paint holePaint;

    /**
     * Sibling view added to the parent in show() and removed again in dismiss().
     */
    RelativeLayout guideLayout;

    private int spotRadius;

    /**
     * Centre of the circular hole for TEACHER_PUBILSH_HOMEWORK, in screen pixels.
     */
    private int circleCenterX, circleCenterY;

    /**
     * Corner radius of the highlight rectangle; show() also uses half of it as padding around the
     * target.
     */
    private int cornerRadius;

    /**
     * Highlight rectangle for TEACHER_CHOOSE_BOOK, built from the target's screen position.
     */
    private RectF highlightRect;

    /**
     * Reused in dismiss() as the target of the follow-up publish guide.
     */
    private View targetView;
    /**
     * Target for the TEACHER_CHOOSE_BOOK guide that follows STUDENT_SHOW_TASK_FLOW; stays null
     * unless setTargetNext() is called.
     */
    private View nextTargetView;

    public CommonGuideView(Context context) {
        this(context, null);
    }

    /**
     * Hole coordinates come from getLocationOnScreen() and are drawn unchanged, so they line up
     * with the target only when this view's origin is at the screen origin.
     */
    public void show(View target, int guideType) {

        targetView = target;
        this.guideType = guideType;

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // Throws if the parent is not a FrameLayout, and fails if this view is not attached yet.
        FrameLayout parent = (FrameLayout) getParent();
        if (guideType == TEACHER_CLASS_MANAGE) {
            guideLayout = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.comm_layout_guide_class_manage, null);
            parent.addView(guideLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    guideLayout.getLayoutParams();
            // Places the layout one target height above the target's top; for example, a target at
            // y=800 with height 100 gives a top margin of 700.
            lp.setMargins(0, location[1] - target.getHeight(), 0, 0);
            guideLayout.setLayoutParams(lp);

            // The empty listener lets this view take taps without closing it, so only the layout's
            // button or skip link ends the guide.
            setOnClickListener(v -> {
            });
            guideLayout.findViewById(R.id.btn).setOnClickListener(v -> dismiss());
            guideLayout.findViewById(R.id.tv_jump).setOnClickListener(v -> {

                // Marking the publish guide as done before dismiss() makes dismiss() skip posting
                // the chained publish guide.
                PreferenceUtils.putBoolean("guide_teacher_publish" + UserSession.getUserInfo().id, true);

                dismiss();
            });
        } else if (guideType == POP_TIPS_ON_SPOT) {
            guideLayout = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.comm_layout_guide_class, null);
            parent.addView(guideLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    guideLayout.getLayoutParams();
            // The layout starts at the target's vertical centre.
            lp.setMargins(0, location[1] + target.getHeight() / 2, 0, 0);
            guideLayout.setLayoutParams(lp);
            setOnClickListener(v -> {
            });
            guideLayout.findViewById(R.id.btn).setOnClickListener(v -> dismiss());
        } else if (guideType == TEACHER_CHOOSE_BOOK) {
            // Padding is half the corner radius, computed with integer division; for example, a
            // 33px radius gives 16px on each side.
            int margin = cornerRadius / 2;
            highlightRect = new RectF();
            highlightRect.top = location[1] - margin;
            highlightRect.bottom = location[1] + target.getHeight() + margin;
            highlightRect.left = location[0] - margin;
            highlightRect.right = location[0] + target.getWidth() + margin;

            guideLayout = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.comm_layout_guide_task, null);
            parent.addView(guideLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    guideLayout.getLayoutParams();
            lp.setMargins(0, location[1] + target.getHeight() / 2, 0, 0);
            guideLayout.setLayoutParams(lp);
            // Any tap on the shade closes this guide.
            setOnClickListener(v -> dismiss());
        }else if(guideType==STUDENT_SHOW_TASK_FLOW){
            guideLayout = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.comm_layout_guide_homework, null);
            parent.addView(guideLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    guideLayout.getLayoutParams();
            lp.setMargins(0, location[1] , 0, 0);
            guideLayout.setLayoutParams(lp);
            guideLayout.findViewById(R.id.btn).setOnClickListener(v -> dismiss());
            // Clears any earlier listener, so only the layout's button closes this guide.
            setOnClickListener(null);
        }else if(guideType==TEACHER_PUBILSH_HOMEWORK){
            // The hole is centred horizontally, 31dp above the bottom of the real screen.
            circleCenterX = UiUtils.getScreenWidth() / 2;
            circleCenterY = UiUtils.getRealScreenHeight() - UiUtils.dpToPx(31);
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            // When the parent's visible area ends above the real screen bottom, the navigation bar
            // takes that space, so the centre moves up by its height.
            if (rect.bottom < UiUtils.getRealScreenHeight()) {
                circleCenterY -= StatusBarUtils.getNavigationBarHeight(getContext());
            }

            guideLayout = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.comm_layout_guide_publish, null);
            // Unlike the other types, this layout fills the parent's height.
            parent.addView(guideLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                    guideLayout.getLayoutParams();
            lp.setMargins(0, location[1] + target.getHeight() / 2, 0, 0);
            guideLayout.setLayoutParams(lp);
            setOnClickListener(v -> {
                dismiss();
            });
        }

        // Redraws so onDraw() uses the geometry that was just stored.
        postInvalidate();
    }

    /**
     * Same as show().
     */
    public void showGuide(View target, int guideType) {
        show(target, guideType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The shade covers the real screen size, including system bars, so the hole drawn next is
        // cut out of a full-screen layer.
        canvas.drawRect(0,0, UiUtils.getScreenWidth(), UiUtils.getRealScreenHeight(), shadowPaint);
        if (guideType == TEACHER_CHOOSE_BOOK) {
            canvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, holePaint);
        }else if(guideType==TEACHER_PUBILSH_HOMEWORK){
            // The 30dp radius is 1dp less than the 31dp offset used in show(), so the circle ends
            // 1dp above its reference bottom.
            canvas.drawCircle(circleCenterX, circleCenterY, UiUtils.dpToPx(30), holePaint);

        }

        canvas.restoreToCount(saveCount);

    }

    /**
     * Must be called before dismiss() of STUDENT_SHOW_TASK_FLOW for the choose-book guide to
     * follow.
     */
    public void setTargetNext(View view){
        this.nextTargetView=view;
    }

    public CommonGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer lets CLEAR erase to transparent pixels instead of showing black through
        // the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.comm_shadow_color_per_60));

        holePaint = new Paint();
        holePaint.setAntiAlias(true);
        holePaint.setDither(true);
        spotRadius = UiUtils.dpToPx(19);
        cornerRadius = UiUtils.dpToPx(11);

        // Applied last, after the anti-alias and dither settings, so the hole's edges are smoothed
        // while it erases.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    public void dismiss() {
        // Does nothing once detached, so a second call neither removes views nor writes flags
        // again.
        if (getParent() != null) {
            FrameLayout parent = (FrameLayout) getParent();
            parent.removeView(this);
            parent.removeView(guideLayout);

            if (guideType == TEACHER_CLASS_MANAGE) {
                // Each key ends with the user id, so every account sees each guide once.
                PreferenceUtils.putBoolean("guide_teacher_class_manage"+UserSession.getUserInfo().id,true);
                // Chains to the publish guide only if it has not been completed or skipped yet.
                if(!PreferenceUtils.getBoolean("guide_teacher_publish"+UserSession.getUserInfo().id)){
                    EventBus2.getInstance().post(new GuideEvent(targetView,TEACHER_PUBILSH_HOMEWORK));
                }
            } else if (guideType == POP_TIPS_ON_SPOT) {
                PreferenceUtils.putBoolean("guide_teacher_class_setting"+UserSession.getUserInfo().id,true);
            }else if(guideType==STUDENT_SHOW_TASK_FLOW){
                PreferenceUtils.putBoolean("guide_student_task_new"+UserSession.getUserInfo().id,true);
                // The chained choose-book guide is posted only when a next target was supplied.
                if(nextTargetView!=null){
                    EventBus2.getInstance().post(new GuideEvent(nextTargetView,TEACHER_CHOOSE_BOOK));
                }
            }else if(guideType==TEACHER_PUBILSH_HOMEWORK){
                // Completing the publish guide sets the same key that the class-manage skip link
                // writes.
                PreferenceUtils.putBoolean("guide_teacher_publish"+UserSession.getUserInfo().id,true);
            }


        }

    }
}
