/*
 * Builds a screen from a fixed shell layout that holds a title bar, a dimming mask and a content
 * frame, then fills the frame with the subclass's own view. onCreate sets that layout and then
 * either runs initPage at once or, when needsPermissions is true, only after a permission request
 * is granted. initPage binds the title bar views, lets isBundleValid reject the saved state, and
 * inserts the view from createContentView. Permission results pass from onRequestPermissionsResult
 * through EasyPermission to this class's callbacks, which forward them to the listener stored by
 * startPermissionRequest. The many setters restyle title bar parts and do nothing while those
 * views are still unbound.
 */
package cn.alnora.basicres.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cn.alnora.basicres.R;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonTitleBar;

import com.bytedance.applog.q.a_2;

public abstract class BaseSimpleActivity<VM extends ViewModelContract> extends  BaseAppCompatActivity<VM> implements EasyPermission.PermissionCallback, View.OnClickListener {
    protected static final String TAG12 = BaseSimpleActivity.class.getSimpleName();
    /**
     * These view fields are looked up in initTitleBar, except contentContainer, which is set in
     * addContentView; all stay null until initPage runs, which is why most setters test them for
     * null first.
     */
    private RelativeLayout parentContainer;
    private CommonTitleBar titleBar;
    private TextView centerTextView;
    private TextView centerSubTextView;
    private View leftCustomView;
    private TextView leftTextView;
    private View rightCustomView;
    private FrameLayout rightOneContainer;
    private FrameLayout rightTwoContainer;
    private TextView rightOneTextView;
    private TextView rightTwoTextView;
    private ImageView rightOneIcon;
    private ImageView rightTwoIcon;
    private TextView rightMsgNumView;
    private View maskView;
    private FrameLayout contentContainer;

    /**
     * Listener for the latest request only: each startPermissionRequest call replaces it, and the
     * two callbacks below forward results to whichever listener is stored when they arrive.
     */
    private EasyPermission.PermissionListener permissionCallback;
    /**
     * Kept so a later setMaskVisible call can cancel a fade that is still running before it starts
     * its own.
     */
    private ObjectAnimator maskAnimator;

    protected static final int REQUEST_CODE_FIRST = 101;
    protected static final int REQUEST_CODE_SECOND = 102;
    protected static final int REQUEST_CODE_THIRD = 103;
    /**
     * Code of the latest request, saved by startPermissionRequest and reported to the listener on
     * denial.
     */
    private int requestCode;




    /**
     * The layout must be set before initPage, because initPage looks up the title bar and content
     * frame in it. If the permissions are denied, initPage never runs, so the title bar stays
     * unbound and every null-checked setter does nothing.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.base_activity_simple);

        if (needsPermissions()) {
            requestPermissionsAndInit(savedInstanceState);
        } else {
            initPage(savedInstanceState);
        }
    }

    /**
     * Defaults to true, so a subclass runs the permission request before any content is built
     * unless it overrides this to return false.
     */
    public boolean needsPermissions() {
        return true;
    }

    /**
     * The phone-state and storage read/write permissions that requestPermissionsAndInit asks for.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Uses code 1001 and no rationale. Granting runs initPage with the saved state captured here.
     * Denying shows a toast, in addition to the dialog that onPermissionsDenied already shows.
     */
    protected void requestPermissionsAndInit(Bundle savedInstanceState) {
        startPermissionRequest(1001, permissions, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... perms) {
                initPage(savedInstanceState);

            }

            @Override
            public void onPermissionsDenied(int requestCode, String... perms) {
                showToast(getString(R.string.base_permission_message_permission_failed));
            }
        });
    }

    /**
     * Passes this activity, which implements EasyPermission.PermissionCallback, so the outcome can
     * come back to onPermissionsGranted or onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Does nothing until addContentView has stored the content frame.
     */
    public void setContainerBackgroundRes(int backgroundRes) {
        if (contentContainer != null) {
            contentContainer.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Called from addContentView during initPage. It is not called when isBundleValid rejects the
     * state.
     */
    protected abstract View createContentView();

    /**
     * The view goes through UiUtils.removeFromParent before addView, because addView rejects a
     * view that still has a parent.
     */
    protected void addContentView() {
        contentContainer = findViewById(R.id.base_fl_container);
        View contentView = createContentView();
        UiUtils.removeFromParent(contentView);
        contentContainer.addView(contentView);
    }

    /**
     * Hook for subclasses. Returning false makes initPage finish the activity before any content
     * is created. The default accepts any state, including null.
     */
    protected boolean isBundleValid(Bundle savedInstanceState) {
        return true;
    }

    /**
     * The left and right custom views come from CommonTitleBar, and their children are looked up
     * inside them by id. Both right slot containers use this activity as their click listener, so
     * onClick below tells them apart by view id.
     */
    protected void initTitleBar() {
        parentContainer = findViewById(R.id.base_ll_parent_container);
        parentContainer.setVisibility(View.VISIBLE);
        maskView = findViewById(R.id.base_view_mask);

        titleBar = findViewById(R.id.base_comm_title_bar);
        centerTextView = titleBar.getCenterTextView();
        centerSubTextView = titleBar.getCenterSubTextView();

        leftCustomView = titleBar.getLeftCustomView();
        leftTextView = leftCustomView.findViewById(R.id.base_tv_custom_title_left);

        rightCustomView = titleBar.getRightCustomView();

        rightOneContainer = rightCustomView.findViewById(R.id.base_fl_custom_title_right_one);
        rightTwoContainer = rightCustomView.findViewById(R.id.base_fl_custom_title_right_two);

        rightOneTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_one);
        rightTwoTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_two);

        rightOneIcon = rightCustomView.findViewById(R.id.base_iv_custom_title_right_one);
        rightTwoIcon = rightCustomView.findViewById(R.id.base_iv_custom_title_right_two);

        rightMsgNumView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_msg_num);

        rightOneContainer.setOnClickListener(this);
        rightTwoContainer.setOnClickListener(this);

        // Taps on the left area go to onLeftCustomViewClick, so a subclass can change back
        // behaviour without rebinding the listener.
        leftCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the AppLog SDK
                a_2.a(v);
                onLeftCustomViewClick(v);
            }
        });
    }

    /**
     * Default left-area action is the normal back behaviour.
     */
    protected void onLeftCustomViewClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the AppLog SDK
        a_2.a(v);
        // Only the two right slot containers are matched here. Any other view given this listener
        // is ignored.
        int id = v.getId();
        if (id == R.id.base_fl_custom_title_right_one) {
            onRightOneClick(v);
        } else if (id == R.id.base_fl_custom_title_right_two) {
            onRightTwoClick(v);
        }
    }

    /**
     * Empty hook for taps on the first right slot.
     */
    protected void onRightOneClick(View v) {

    }

    /**
     * Empty hook for taps on the second right slot.
     */
    protected void onRightTwoClick(View v) {

    }

    /**
     * Code and listener are stored before the request starts, so callbacks that arrive later can
     * find them. The rationale may be null, as requestPermissionsAndInit passes.
     */
    protected void startPermissionRequest(int requestCode, String[] permissions, String rationale, EasyPermission.PermissionListener permissionListener) {
        this.requestCode = requestCode;
        this.permissionCallback = permissionListener;
        EasyPermission.with(this)
                .requestCode(requestCode)
                .permissions(permissions)
                .rationale(rationale)
                .request();
    }

    @Override
    public void onPermissionsGranted(int requestCode, String... sucPerms) {
        // With no stored listener, a grant has no effect here.
        if (permissionCallback != null) {
            permissionCallback.onPermissionsGranted(requestCode, sucPerms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... failedPerms) {
        // The denial dialog is shown whether or not a listener is stored. The listener then
        // receives the stored request code, not the parameter.
        EasyPermission.showPermissionDeniedDialog(this, R.string.base_permission_title_permission_failed, R.string.base_permission_message_permission_failed, failedPerms);
        if (permissionCallback != null) {
            permissionCallback.onPermissionsDenied(requestCode, failedPerms);
        }
    }

    /**
     * Showing sets the mask visible at once and fades alpha 0 to 1 over 200 ms. Hiding fades 1 to
     * 0 and sets the mask GONE only after a 200 ms post, so the fade stays visible until it ends.
     * Each fade starts from a fixed alpha, not from the current one.
     */
    public void setMaskVisible(boolean isVisible) {
        if (isVisible) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            // The delay matches the 200 ms fade, so the mask vanishes as the fade-out completes.
            maskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(View.GONE);
                }
            }, 200);
        }

        // Cancelled so that two animators do not drive the same alpha at once.
        if (maskAnimator != null && maskAnimator.isRunning()) {
            maskAnimator.cancel();
        }
        // For example, isVisible true gives ofFloat(maskView, "alpha", 0, 1), and false gives 1 to
        // 0.
        maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", isVisible ? 0 : 1, isVisible ? 1 : 0);
        maskAnimator.setDuration(200);
        maskAnimator.start();
    }

    protected CommonTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * The colour resource is resolved through ContextCompat before it reaches the bar. This, like
     * the other title bar setters, does nothing before initTitleBar has run.
     */
    public void setStatusBarColor(@ColorRes int colorRes) {
        if (titleBar == null) {
            return;
        }
        titleBar.setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public void setTitleBarBackgroundColor(@ColorRes int colorRes) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public void setTitleBarLeftView(View leftView) {
        if (titleBar == null) {
            return;
        }
        titleBar.setLeftView(leftView);
    }

    public void setTitleBarCenterView(View centerView) {
        if (titleBar == null) {
            return;
        }
        titleBar.setCenterView(centerView);
    }

    public void setTitleBarRightView(View rightView) {
        if (titleBar == null) {
            return;
        }
        titleBar.setRightView(rightView);
    }

    public void setTitleBarTextMarquee(boolean isMarquee) {
        if (titleBar == null) {
            return;
        }
        titleBar.setTextMarquee(isMarquee);
    }

    public void setTitleBarDivider(boolean isVisible) {
        if (titleBar == null) {
            return;
        }
        titleBar.setDividerVisible(isVisible);
    }

    public void setTitleBarOverlay(boolean isOverlay) {
        if (titleBar == null) {
            return;
        }
        titleBar.setOverlay(isOverlay);
    }

    /**
     * Delegates to CommonTitleBar's own show and hide.
     */
    public void setTitleBarVisible(boolean isVisible) {
        if (titleBar == null) {
            return;
        }
        if (isVisible) {
            titleBar.show();
        } else {
            titleBar.hide();
        }
    }

    public void setCenterText(String text) {
        if (centerTextView != null) {
            centerTextView.setText(text);
        }
    }

    /**
     * Id 0 maps to an empty string rather than calling getString, which throws
     * Resources.NotFoundException for an unknown id.
     */
    public void setCenterTextRes(@StringRes int stringRes) {
        setCenterText(stringRes == 0 ? "" : getString(stringRes));
    }

    /**
     * The plain setTextSize(float) overload reads the value as sp.
     */
    public void setCenterTextSize(int textSize) {
        if (centerTextView != null) {
            centerTextView.setTextSize(textSize);
        }
    }

    public void setCenterTextColor(@ColorRes int textColorRes) {
        if (centerTextView != null) {
            centerTextView.setTextColor(ContextCompat.getColor(this, textColorRes));
        }
    }

    /**
     * Null or empty text hides the subtitle line. Any other text makes it visible again.
     */
    public void setCenterSubText(String text) {
        if (centerSubTextView != null) {
            centerSubTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            centerSubTextView.setText(text);
        }
    }

    public void setCenterSubTextRes(@StringRes int stringRes) {
        setCenterSubText(stringRes == 0 ? "" : getString(stringRes));
    }

    public void setCenterSubTextSize(int textSize) {
        if (centerSubTextView != null) {
            centerSubTextView.setTextSize(textSize);
        }
    }

    public void setCenterSubTextColor(@ColorRes int textColorRes) {
        if (centerSubTextView != null) {
            centerSubTextView.setTextColor(ContextCompat.getColor(this, textColorRes));
        }
    }

    public void setLeftText(String text) {
        if (leftTextView != null) {
            leftTextView.setText(text);
        }
    }

    public void setLeftTextRes(@StringRes int stringRes) {
        setLeftText(stringRes == 0 ? "" : getString(stringRes));
    }

    public void setLeftTextSize(int textSize) {
        if (leftTextView != null) {
            leftTextView.setTextSize(textSize);
        }
    }

    public void setLeftTextColor(@ColorRes int textColorRes) {
        if (leftTextView != null) {
            leftTextView.setTextColor(ContextCompat.getColor(this, textColorRes));
        }
    }

    /**
     * A null drawable hides the whole left text view, including its text. Otherwise the drawable
     * is placed to the left of the text.
     */
    public void setLeftDrawable(Drawable drawable) {
        if (leftTextView == null) {
            return;
        }
        leftTextView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        if (drawable == null) {
            return;
        }
        // setCompoundDrawables draws with the bounds exactly as given, so they are set to the
        // drawable's minimum size first. Without this, bounds left unset would draw nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftTextView.setCompoundDrawables(drawable, null, null, null);
    }

    public void setLeftDrawableRes(@DrawableRes int drawableRes) {
        setLeftDrawable(drawableRes == 0 ? null : ContextCompat.getDrawable(this, drawableRes));
    }

    public void setRightOneTextSize(int textSize) {
        if (rightOneTextView == null) {
            return;
        }
        rightOneTextView.setTextSize(textSize);
    }

    public void setRightOneTextColor(@ColorRes int textColorRes) {
        if (rightOneTextView == null) {
            return;
        }
        rightOneTextView.setTextColor(ContextCompat.getColor(this, textColorRes));
    }

    /**
     * Switches slot one to text mode by hiding its icon. Null or empty text leaves the slot
     * showing nothing.
     */
    public void setRightOneText(String text) {
        if (rightOneTextView == null) {
            return;
        }
        rightOneIcon.setVisibility(View.GONE);
        rightOneTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightOneTextView.setText(text);

        adjustRightContainers();
    }

    public void setRightOneTextWithDrawableRes(String text, @DrawableRes int drawableRes) {
        setRightOneTextWithDrawable(text, drawableRes == 0 ? null : ContextCompat.getDrawable(this, drawableRes));
    }

    /**
     * Puts the drawable above the text and shrinks the text. With a null drawable, it returns
     * right after setting the text and skips the size change and the container check.
     */
    public void setRightOneTextWithDrawable(String text, Drawable drawable) {
        if (rightOneTextView == null) {
            return;
        }
        rightOneIcon.setVisibility(View.GONE);
        rightOneTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightOneTextView.setText(text);
        if (drawable == null) {
            return;
        }

        // getDimension already returns pixels, hence the int cast for padding and the PX unit on
        // the next line. The default sp unit would scale the value a second time.
        rightOneTextView.setCompoundDrawablePadding(((int) this.getResources().getDimension(R.dimen.pixels_4)));
        rightOneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_size_8));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightOneTextView.setCompoundDrawables(null, drawable, null, null);
        adjustRightContainers();
    }

    public void setRightTwoTextSize(int textSize) {
        if (rightTwoTextView == null) {
            return;
        }
        rightTwoTextView.setTextSize(textSize);
    }

    public void setRightTwoTextColor(@ColorRes int textColorRes) {
        if (rightTwoTextView == null) {
            return;
        }
        rightTwoTextView.setTextColor(ContextCompat.getColor(this, textColorRes));
    }

    /**
     * Mirrors setRightOneText for the second slot.
     */
    public void setRightTwoText(String text) {
        if (rightTwoTextView == null) {
            return;
        }
        rightTwoIcon.setVisibility(View.GONE);
        rightTwoTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightTwoTextView.setText(text);

        adjustRightContainers();
    }

    public void setRightTwoTextWithDrawableRes(String text, @DrawableRes int drawableRes) {
        setRightTwoTextWithDrawable(text, drawableRes == 0 ? null : ContextCompat.getDrawable(this, drawableRes));
    }

    /**
     * Mirrors setRightOneTextWithDrawable: drawable on top, text set to the font_size_8 dimension
     * in pixels, and an early return on null.
     */
    public void setRightTwoTextWithDrawable(String text, Drawable drawable) {
        if (rightTwoTextView == null) {
            return;
        }
        rightTwoIcon.setVisibility(View.GONE);
        rightTwoTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightTwoTextView.setText(text);
        if (drawable == null) {
            return;
        }

        rightTwoTextView.setCompoundDrawablePadding(((int) this.getResources().getDimension(R.dimen.pixels_4)));
        rightTwoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_size_8));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightTwoTextView.setCompoundDrawables(null, drawable, null, null);
        adjustRightContainers();
    }

    public void setRightOneDrawableRes(@DrawableRes int drawableRes) {
        setRightOneIcon(drawableRes == 0 ? null : ContextCompat.getDrawable(this, drawableRes));
    }

    /**
     * Switches slot one to icon mode by hiding its text. A null drawable also hides the icon and
     * leaves the slot empty. The guard tests the text view because initTitleBar binds the text
     * view and the icon together.
     */
    public void setRightOneIcon(Drawable drawable) {
        if (rightOneTextView == null) {
            return;
        }
        rightOneTextView.setVisibility(View.GONE);
        rightOneIcon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightOneIcon.setImageDrawable(drawable);
        adjustRightContainers();
    }

    public void setRightTwoDrawableRes(@DrawableRes int drawableRes) {
        setRightTwoIcon(drawableRes == 0 ? null : ContextCompat.getDrawable(this, drawableRes));
    }

    /**
     * Mirrors setRightOneIcon for the second slot.
     */
    public void setRightTwoIcon(Drawable drawable) {
        if (rightTwoTextView == null) {
            return;
        }
        rightTwoTextView.setVisibility(View.GONE);
        rightTwoIcon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightTwoIcon.setImageDrawable(drawable);
        adjustRightContainers();
    }

    /**
     * Enables only the container and its text. The icon view's state is left unchanged.
     */
    public void setRightOneEnabled(boolean isEnabled) {
        if (rightOneContainer == null) {
            return;
        }
        rightOneContainer.setEnabled(isEnabled);
        rightOneTextView.setEnabled(isEnabled);
    }

    public void setRightTwoEnabled(boolean isEnabled) {
        if (rightTwoContainer == null) {
            return;
        }
        rightTwoContainer.setEnabled(isEnabled);
        rightTwoTextView.setEnabled(isEnabled);
    }

    /**
     * Null or empty text hides the badge.
     */
    public void setRightMsgNumText(String numText) {
        if (rightMsgNumView == null) {
            return;
        }
        rightMsgNumView.setVisibility(TextUtils.isEmpty(numText) ? View.GONE : View.VISIBLE);
        rightMsgNumView.setText(numText);
    }

    // When both right slots show content, give each a fixed narrow width and drop their backgrounds
    private void adjustRightContainers() {
        // A slot counts as filled if either its text or its icon is visible. For example, text in
        // slot one and an icon in slot two narrows both slots. If only one slot is filled, nothing
        // changes, and no code here restores an earlier narrowing.
        boolean isMultiRightItems = (rightOneTextView.getVisibility() == View.VISIBLE || rightOneIcon.getVisibility() == View.VISIBLE)
                && (rightTwoTextView.getVisibility() == View.VISIBLE || rightTwoIcon.getVisibility() == View.VISIBLE);
        if (isMultiRightItems) {
            // LinearLayout params replace those from the layout, so any margins or weights set
            // there are dropped. The 30 dp width is converted to pixels by DensityUtils.
            rightOneContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(BaseSimpleActivity.this, 30.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            rightTwoContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(BaseSimpleActivity.this, 30.0F), ViewGroup.LayoutParams.MATCH_PARENT));
            rightOneContainer.setBackground(null);
            rightTwoContainer.setBackground(null);
        }
    }

    /**
     * Moves the view between 0 and 10 px on the x axis. CycleInterpolator turns the progress into
     * counts sine cycles, so the view swings to +10 and -10 px. For example, counts 3 gives three
     * swings in 500 ms, about 167 ms each. The caller must start the animation on a view.
     */
    public Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }






    /**
     * The title bar is bound before the state check, so it is set up even when the activity
     * finishes. Content is added only when isBundleValid accepts the state.
     */
    protected void initPage(Bundle savedInstanceState) {
        initTitleBar();
        if (!isBundleValid(savedInstanceState)) {
            finish();
            return;
        }
        addContentView();

    }

}
