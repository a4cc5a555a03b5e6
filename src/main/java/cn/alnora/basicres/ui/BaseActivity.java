/*
 * Builds a shared page frame for activities: a title bar, a collapsing toolbar header, a
 * pull-to-refresh layout, a fading mask and a content container that receives the subclass's view.
 * onCreate inflates the base layout and then runs initActivity, either at once or only after the
 * requested permissions are granted. initActivity binds the views, checks the bundle and then
 * attaches content, so most setters test their fields for null before calling them. The
 * AppBarLayout offset is stored on every change: it decides whether a refresh may start and, in
 * header mode, drives the title bar's fade and color blend. Permission results pass through
 * EasyPermission to the listener stored by the latest request.
 */
package cn.alnora.basicres.ui;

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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import cn.alnora.basicres.R;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.StatusBarUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonTitleBar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * <h3>基类activity</h3>
 * <blockquote>
 *     该类继承自{@link BaseAppCompatActivity}，在此基础上，实现了一个通用的标题栏、一个通用的Toolbar，同时通过Callback的方式实现权限请求
 *     同时，作为baseActivity，本类实现了一些便捷的ui操作方法，但针对某些特定的，我们建议，通过继承以及自定义的方式来实现。
 *     不可避免的，我们按照日常开发的频率和惯例，将不定场景的方法也会加入其中。
 *
 * </blockquote>
 *
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends BaseAppCompatActivity<VM> implements EasyPermission.PermissionCallback,
    PtrHandler, AppBarLayout.OnOffsetChangedListener {
    /**
     * Log tag for the verbose alpha trace written in onOffsetChanged.
     */
    protected static final String TAG3 = BaseActivity.class.getSimpleName();
    private int permissionRequestCode;
    /**
     * The permissions onCreate requests when needsPermission returns true; a subclass that returns
     * true sets the ones its page needs.
     */
    protected String[] permissions = new String[ 0 ];
    /**
     * Listener from the most recent requestPermissionsWith call; the PermissionCallback methods
     * forward to it, so each new request replaces the previous listener.
     */
    private EasyPermission.PermissionListener permissionListener;
    /**
     * Request codes that subclasses can pass to requestPermissionsWith; requestPermissionsAndInit
     * uses its own code, 1001, which does not clash with these.
     */
    protected static final int REQUEST_CODE_PRIMARY = 101;
    protected static final int REQUEST_CODE_SECONDARY = 102;
    protected static final int REQUEST_CODE_TERTIARY = 103;

    private CoordinatorLayout coordinatorLayout;
    private FrameLayout rootContainer, toolbarHeaderContainer, topFixedContainer, contentContainer;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private PtrClassicFrameLayout refreshLayout;
    private View maskView, leftCustomView, rightCustomView;
    private CommonTitleBar titleBar;
    private TextView centerTextView, centerSubTextView, leftTitleView, rightMsgNumView;
    private TextView rightOneTextView, rightTwoTextView;
    private FrameLayout rightOneContainer, rightTwoContainer;
    private ImageView rightOneIconView, rightTwoIconView;
    /**
     * Kept so that a later setMaskVisible call can cancel a fade that is still running before it
     * starts a new one.
     */
    private ObjectAnimator maskAnimator;
    /**
     * titleBarHeight already includes the status bar height; titleBarBackgroundColor holds a color
     * resource id, where 0 means none is set and the header fade falls back to base_white.
     */
    private int titleBarHeight, statusBarHeight, titleBarBackgroundColor;
    /**
     * Color resource ids for the header-mode blend; the blend runs only when both are non-zero.
     */
    private int titleColorFrom, titleColorTo;
    /**
     * Last AppBarLayout offset: 0 when fully expanded and negative as it collapses; a refresh may
     * start only when it is 0.
     */
    private int verticalOffset;
    /**
     * headerMode turns on the fade in onOffsetChanged; titleAlphaLocked stops that fade from
     * changing the center title's alpha.
     */
    private boolean subTitleVisible, titleBarVisible = true, headerMode, titleAlphaLocked;
    /**
     * The original backgrounds and layout params of the two right slots, captured the first time
     * both are shown and put back when they are no longer both shown.
     */
    private Drawable rightOneBackground, rightTwoBackground;
    private ViewGroup.LayoutParams rightOneLayoutParams;
    private ViewGroup.LayoutParams rightTwoLayoutParams;

    /**
     * 获取被添加在contentContainer上的子view，提供了该方法，用于便于对子类布局的控制
     *
     * @return contentView
     */
    protected abstract View createContentView2();

    /**
     * 用于判断是否需要进行权限处理，子类应该在此处提供处理权限获取权限请求的代码
     * @see EasyPermission
     * @return 当前页面的权限状态
     */
    public boolean needsPermission() {
        // With the default false, onCreate calls initActivity directly and never requests
        // permissions.
        return false;
    }

    /**
     * 在初始化视图之后，针对bundle进行初始化操作，例如参数合法性校验，不需要校验可以不重写（默认返回true）
     *
     * @param savedInstanceState onCreate传入的bundle
     * @return false 将会finish当前的activity
     */
    protected boolean checkInitBundle(@Nullable Bundle savedInstanceState) {
        // Returning false makes initActivity finish the activity after the views are bound but
        // before createContentView2 is called.
        return true;
    }

    /**
     * 布局第一个被attach到contentContainer之后，对contentContainer的其他操作可以在此进行。
     *
     * @param contentContainer
     */
    protected void onContentAttached(FrameLayout contentContainer) {
    }

    /**
     * AppBarLayout的偏移量变化时回调
     *
     * @param parent 父视图
     * @param offset 当前的偏移量
     */
    protected void onTitleBarOffset(AppBarLayout parent, int offset) {
    }

    /**
     * 获取ToolBar对象
     *
     * @return ToolBar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * <h3>返回根视图容器</h3>
     *
     * @return 根视图容器
     */
    public FrameLayout getRootContainer() {
        return rootContainer;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout has to be set before any findViewById in initViews. When permissions are
        // needed, initialization waits for the grant callback, and on denial it never runs, so the
        // view fields stay null.
        setContentView(R.layout.base_activity);
        if (needsPermission()) {
            requestPermissionsAndInit(savedInstanceState);
        } else {
            initActivity(savedInstanceState);
        }
    }

    /**
     * <h3>Activity界面初始化</h3>
     *
     * @param savedInstanceState bundle参数
     */
    protected void initActivity(Bundle savedInstanceState) {
        // Views are bound before the bundle check, so the title bar fields exist even on the path
        // that finishes the activity.
        initViews();
        if (!checkInitBundle(savedInstanceState)) {
            finish();
            return;
        }
        initContentView();
        // Runs only after the subclass view has been added, so subclasses can rely on the
        // container being filled.
        onContentAttached(contentContainer);
    }

    /**
     * <h3>请求当前页面所需的权限，获取成功后初始化界面</h3>
     *
     * @param savedInstanceState bundle参数
     */
    protected void requestPermissionsAndInit(Bundle savedInstanceState) {
        // A fixed code of 1001 that differs from the REQUEST_CODE constants.
        final int requestCode = 1001;
        // No rationale text is passed. The anonymous listener becomes the stored
        // permissionListener.
        requestPermissionsWith(requestCode, permissions, null, new EasyPermission.PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, String... perms) {
                // Initialization starts only here, using the bundle captured from onCreate.
                initActivity(savedInstanceState);
            }

            @Override
            public void onPermissionsDenied(int requestCode, String... perms) {
                // Shown in addition to the dialog that onPermissionsDenied raises when
                // isPermissionDialogEnabled returns true; the page stays uninitialized.
                showToast(getString(R.string.base_permission_message_permission_failed));
            }
        });
    }

    /**
     * 获取content子视图，并且添加到contentContainer上
     *
     * @see BaseActivity#createContentView2()
     */
    protected void initContentView() {
        contentContainer = findViewById(R.id.base_fl_container);
        View view = createContentView2();
        // addView throws if the child already has a parent, so the view is detached first in case
        // the subclass returns one that is already attached.
        UiUtils.removeFromParent(view);
        contentContainer.addView(view);
    }

    /**
     * 获取页面中各个元素的引用，并设置点击事件
     */
    protected void initViews() {
        rootContainer = findViewById(R.id.base_root_fl_container);
        coordinatorLayout = findViewById(R.id.base_cl_parent_container);
        appBarLayout = findViewById(R.id.base_app_bar);
        toolbar = findViewById(R.id.base_toolbar);
        collapsingToolbar = findViewById(R.id.base_ct_container);
        refreshLayout = findViewById(R.id.base_comm_pt_refresh);
        toolbarHeaderContainer = findViewById(R.id.base_fl_toolbar_header);
        topFixedContainer = findViewById(R.id.base_fl_top_fixed_container);
        maskView = findViewById(R.id.base_view_mask);

        titleBar = findViewById(R.id.base_comm_title_bar);
        // The left and right title parts are custom views owned by the title bar, and their
        // children are looked up inside them.
        centerTextView = titleBar.getCenterTextView();
        centerSubTextView = titleBar.getCenterSubTextView();
        leftCustomView = titleBar.getLeftCustomView();
        leftTitleView = leftCustomView.findViewById(R.id.base_tv_custom_title_left);
        rightCustomView = titleBar.getRightCustomView();
        rightOneContainer = rightCustomView.findViewById(R.id.base_fl_custom_title_right_one);
        rightTwoContainer = rightCustomView.findViewById(R.id.base_fl_custom_title_right_two);

        rightOneTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_one);
        rightTwoTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_two);

        rightOneIconView = rightCustomView.findViewById(R.id.base_iv_custom_title_right_one);
        rightTwoIconView = rightCustomView.findViewById(R.id.base_iv_custom_title_right_two);

        rightMsgNumView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_msg_num);

        // Registers the callbacks that keep verticalOffset current and let checkCanDoRefresh and
        // onRefreshBegin below drive pull-to-refresh.
        appBarLayout.addOnOffsetChangedListener(this);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);

        rightOneContainer.setOnClickListener((view) -> onRightOneClick(view));
        rightTwoContainer.setOnClickListener((view) -> onRightTwoClick(view));
        leftCustomView.setOnClickListener((view) -> onBackClicked(view));

        // After the toolbar becomes the action bar, its default title is cleared so that only the
        // custom title bar shows text.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // Worked example: a 48 px bar plus a 24 px status bar gives 72 px. That height is used for
        // the hidden toolbar and as the refresh layout's top margin, so the content starts below
        // the title bar.
        titleBarHeight = titleBar.getTitleBarHeight() + statusBarHeight;
        setToolbarHeight(titleBarHeight);
        toolbar.setVisibility(View.GONE);
        setRefreshTopMargin(titleBarHeight);
    }

    private void setToolbarHeight(int height) {
        if (toolbar == null) return;
        // Replaces the toolbar's layout params with full width and the given height; returns
        // without effect before initViews.
        CollapsingToolbarLayout.LayoutParams layoutParams =
                new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        toolbar.setLayoutParams(layoutParams);
    }


    /**
     * 获取默认的返回监听，如果有自定义逻辑，建议重写{@link BaseActivity#onBackClicked(View)}
     * @param view 标题栏中左边的控件
     */
    protected void onBackClicked(final View view) {
        // The default just delegates to onBackPressed; override this method for custom back
        // handling.
        onBackPressed();
    }

    protected void autoRefresh() {
        if (refreshLayout != null) refreshLayout.autoRefresh();
    }

    public boolean isPermissionDialogEnabled() {
        // The default true makes onPermissionsDenied show the standard denied dialog.
        return true;
    }

    public void requestPermissionsWith(
            final int requestCode, final String[] permissions, final String rationale, final EasyPermission.PermissionListener permissionListener
    ) {
        // Stored before the request so that the asynchronous result can be routed to this
        // listener.
        this.permissionRequestCode = requestCode;
        this.permissionListener = permissionListener;
        EasyPermission.with(this).requestCode(requestCode).permissions(permissions).rationale(rationale).request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermission together with this activity, which
        // implements PermissionCallback and receives the callbacks below.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, String... perms) {
        // The listener is null when no request has been made through requestPermissionsWith.
        if (permissionListener != null) {
            permissionListener.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... perms) {
        // The dialog is shown first, then the listener is told, so a subclass listener's reaction
        // follows the dialog.
        if (isPermissionDialogEnabled()) {
            EasyPermission.showPermissionDeniedDialog(
                    this,
                    R.string.base_permission_title_permission_failed,
                    R.string.base_permission_message_permission_failed, perms
            );
        }
        if (permissionListener != null) {
            permissionListener.onPermissionsDenied(requestCode, perms);
        }
    }

    /**
     * Moves up to 10 px along x and back; CycleInterpolator(count) swings the offset between plus
     * and minus 10 px count times within 500 ms, so a count of 3 gives three swings of about 167
     * ms each.
     */
    public Animation createShakeAnimation(int count) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(count));
        translateAnimation.setDuration(500L);
        return translateAnimation;
    }

    public void setTitleBarCenterView(final View view) {
        if (titleBar == null) return;
        titleBar.setCenterView(view);
    }

    public void setTitleBarLeftView(final View view) {
        if (titleBar == null) return;
        titleBar.setLeftView(view);
    }

    public void setTitleBarRightView(final View view) {
        if (titleBar == null) return;
        titleBar.setRightView(view);
    }

    /**
     * true applies the title bar's pull-down style, false its normal style.
     */
    public void setTitleBarStyle(final boolean pullDown) {
        if (titleBar == null) return;
        if (pullDown) titleBar.applyPullDownStyle();
        else titleBar.applyNormalStyle();
    }

    public void setTitleBarVisible(final boolean visible) {
        // Keeps the status bar strip visible while showing or hiding the bar itself.
        setTitleBarFlags(visible, true);
    }

    public void setTitleBarFlags(final boolean titleBar, final boolean name) {
        // The parameter titleBar shows or hides the bar and name shows or hides the status bar
        // strip. Both flags are stored before the null check, and addToolbarHeader reads
        // titleBarVisible later.
        titleBarVisible = titleBar;
        subTitleVisible = name;
        if (this.titleBar == null) return;
        // Top margin choice: bar shown gives titleBarHeight, bar hidden with the strip shown gives
        // statusBarHeight, and both hidden gives 0; with a 24 px status bar, flags (false, true)
        // give a 24 px margin.
        setRefreshTopMargin(titleBar ? titleBarHeight : name ? statusBarHeight : 0);
        this.titleBar.setTitleBarVisible(titleBar);
        this.titleBar.setStatusBarVisible(name);
        // Hiding the bar also hides its bottom line, but showing it again does not turn the line
        // back on.
        if (!titleBar) setTitleBarLineVisible(false);
    }

    public void setTitleBarLineVisible(final boolean visible) {
        if (titleBar == null) return;
        titleBar.setBottomLineVisible(visible);
    }

    protected CommonTitleBar getTitleBar() {
        return titleBar;
    }

    public void setCenterTitle(final String centerTitle) {
        if (centerTextView != null) centerTextView.setText(centerTitle);
    }

    public void setCenterTitleColor(final int color) {
        // color is a resource id that ContextCompat resolves; the same applies to every color
        // setter taking an int below.
        if (centerTextView != null) centerTextView.setTextColor(ContextCompat.getColor(this, color));
    }

    public void setCenterSubTitleColor(final int color) {
        if (centerSubTextView != null) centerSubTextView.setTextColor(ContextCompat.getColor(this, color));
    }

    public void setCenterSubTitle(final String centerTitle) {
        if (centerSubTextView != null) {
            // A null or empty subtitle hides the view, so it takes no space under the center
            // title.
            centerSubTextView.setVisibility(android.text.TextUtils.isEmpty(centerTitle) ? View.GONE : View.VISIBLE);
            centerSubTextView.setText(centerTitle);
        }
    }

    public void setCenterSubTitleSize(final int size) {
        // TextView.setTextSize(float) reads the value as sp.
        if (centerSubTextView != null) centerSubTextView.setTextSize(size);
    }

    public void setCenterTitleSize(final int size) {
        if (centerTextView != null) centerTextView.setTextSize(size);
    }

    public void setLeftTitle(final String leftTitle) {
        if (leftTitleView != null) leftTitleView.setText(leftTitle);
    }

    public void setLeftTitleColor(final int color) {
        if (leftTitleView != null) leftTitleView.setTextColor(ContextCompat.getColor(this, color));
    }

    public void setLeftTitleSize(final int size) {
        if (leftTitleView != null) leftTitleView.setTextSize(size);
    }

    public void setLeftIcon(final Drawable icon) {
        if (leftTitleView == null) return;
        // A null icon hides the whole left title view, its text included.
        leftTitleView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (icon == null) return;
        // setCompoundDrawables draws using the drawable's current bounds, so the bounds are set
        // first from its minimum size; the same is done in every icon setter below.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        leftTitleView.setCompoundDrawables(icon, null, null, null);
    }

    public void setRightMsg(final String msg) {
        if (rightMsgNumView == null) return;
        // An empty or null message hides the badge.
        rightMsgNumView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        rightMsgNumView.setText(msg);
    }

    public void setRightOneTitle(final String rightOneTitle) {
        if (rightOneTextView == null) return;
        // Text mode: the icon is hidden and the text is shown only if it is non-empty, then the
        // two slots are resized.
        rightOneIconView.setVisibility(View.GONE);
        rightOneTextView.setVisibility(android.text.TextUtils.isEmpty(rightOneTitle) ? View.GONE : View.VISIBLE);
        rightOneTextView.setText(rightOneTitle);
        updateRightContainers();
    }

    public void setRightOneTextAndIcon(final String text, final Drawable icon) {
        if (rightOneTextView == null) return;
        rightOneIconView.setVisibility(View.GONE);
        rightOneTextView.setVisibility(android.text.TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightOneTextView.setText(text);
        // With no icon the method stops here: the text is set, but the container sizing below
        // stays as it was.
        if (icon == null) return;
        // Icon-above-text layout: 4-unit padding, text size in px from font_size_8, icon placed in
        // the top drawable slot.
        rightOneTextView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.pixels_4));
        rightOneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_8));
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        rightOneTextView.setCompoundDrawables(null, icon, null, null);
        updateRightContainers();
    }

    public void setRightOneTextAndIconRes(final String textRes, final int iconRes) {
        // An iconRes of 0 means no icon and becomes null instead of a resource lookup.
        setRightOneTextAndIcon(textRes, iconRes == 0 ? null : ContextCompat.getDrawable(this, iconRes));
    }

    public void setRightOneIcon(final Drawable icon) {
        if (rightOneTextView == null) return;
        // Icon mode hides the text. A null icon hides the icon view and returns before the
        // containers are resized.
        rightOneTextView.setVisibility(View.GONE);
        rightOneIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (icon == null) return;
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        rightOneIconView.setImageDrawable(icon);
        updateRightContainers();
    }

    public void setRightOneIconRes(final int iconRes) {
        setRightOneIcon(iconRes == 0 ? null : ContextCompat.getDrawable(this, iconRes));
    }

    public void setRightTwoTitle(final String title) {
        if (rightTwoTextView == null) return;
        rightTwoIconView.setVisibility(View.GONE);
        rightTwoTextView.setVisibility(android.text.TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        rightTwoTextView.setText(title);
        updateRightContainers();
    }

    public void setRightTwoTextAndIcon(final String text, final Drawable icon) {
        if (rightTwoTextView == null) return;
        // Mirrors the right-one text-and-icon setter for the second slot, including the early
        // return when there is no icon.
        rightTwoIconView.setVisibility(View.GONE);
        rightTwoTextView.setVisibility(android.text.TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightTwoTextView.setText(text);
        if (icon == null) return;
        rightTwoTextView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.pixels_4));
        rightTwoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_8));
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        rightTwoTextView.setCompoundDrawables(null, icon, null, null);
        updateRightContainers();
    }

    public void setRightTwoTextAndIconRes(final String textRes, final int iconRes) {
        setRightTwoTextAndIcon(textRes, iconRes == 0 ? null : ContextCompat.getDrawable(this, iconRes));
    }

    public void setRightTwoIcon(final Drawable icon) {
        if (rightTwoTextView == null) return;
        // Mirrors setRightOneIcon for the second slot.
        rightTwoTextView.setVisibility(View.GONE);
        rightTwoIconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (icon == null) return;
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        rightTwoIconView.setImageDrawable(icon);
        updateRightContainers();
    }

    public void setRightTwoIconRes(final int iconRes) {
        setRightTwoIcon(iconRes == 0 ? null : ContextCompat.getDrawable(this, iconRes));
    }

    // When both right slots are shown, they are narrowed and lose their background; otherwise the saved state is restored
    private void updateRightContainers() {
        // A slot counts as shown when its text or its icon is visible. The originals are captured
        // only once, guarded by rightOneLayoutParams being null, so repeated narrowing never saves
        // the narrowed params as originals.
        if (rightOneTextView.getVisibility() == View.VISIBLE || rightOneIconView.getVisibility() == View.VISIBLE) {
            if (rightTwoTextView.getVisibility() == View.VISIBLE || rightTwoIconView.getVisibility() == View.VISIBLE) {
                if (rightOneLayoutParams == null) {
                    rightOneLayoutParams = rightOneContainer.getLayoutParams();
                    rightTwoLayoutParams = rightTwoContainer.getLayoutParams();
                    rightOneBackground = rightOneContainer.getBackground();
                    rightTwoBackground = rightTwoContainer.getBackground();
                }
                // Each slot becomes 30 dp wide; at a density of 3 that is 90 px.
                rightOneContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        DensityUtils.dpToPx(this, 30.0F), ViewGroup.LayoutParams.MATCH_PARENT));
                rightTwoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        DensityUtils.dpToPx(this, 30.0F), ViewGroup.LayoutParams.MATCH_PARENT));
                rightOneContainer.setBackground(null);
                rightTwoContainer.setBackground(null);
                return;
            }
        }
        // If both were never shown together the saved values are null, and the containers are left
        // as they are.
        if (rightOneLayoutParams != null) rightOneContainer.setLayoutParams(rightOneLayoutParams);
        if (rightTwoLayoutParams != null) rightTwoContainer.setLayoutParams(rightTwoLayoutParams);
        if (rightOneBackground != null) rightOneContainer.setBackground(rightOneBackground);
        if (rightTwoBackground != null) rightTwoContainer.setBackground(rightTwoBackground);
    }

    protected boolean isRefreshEnabled() {
        // The default false keeps checkCanDoRefresh from ever allowing a pull.
        return false;
    }

    protected void onRefresh2() {
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The subclass does its loading in onRefresh2 and must call refreshComplete when finished.
        onRefresh2();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View view1) {
        // A pull may start only when refresh is enabled, the app bar is fully expanded (offset 0)
        // and the library's default check finds the content scrolled to its top.
        return isRefreshEnabled() && verticalOffset == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, view, view1);
    }

    public void refreshComplete() {
        // Unlike autoRefresh, this has no null check, so it may only be called after initViews has
        // run.
        refreshLayout.refreshComplete();
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    protected void onRightOneClick(View rightOne) {
    }

    protected void onRightTwoClick(View rightTwo) {
    }

    private void setRefreshTopMargin(final int margin) {
        if (refreshLayout == null) return;
        // Replaces the refresh layout's params with match-parent ones carrying only the top
        // margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = margin;
        refreshLayout.setLayoutParams(layoutParams);
    }

    public void setCenterGravity(final int gravity) {
        // Sets gravity with all margins at 0.
        setCenterLayoutMargins(gravity, 0, 0, 0, 0);
    }

    public void setCenterLayoutMargins(final int gravity, final int left, final int top, final int right, final int bottom) {
        // titleBar is not checked for null, so this requires initViews to have run. The center
        // layout's params are replaced with match-parent ones carrying the given margins.
        LinearLayout titleBarCenterLayout = titleBar.getCenterLayout();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        titleBarCenterLayout.setLayoutParams(layoutParams);
        titleBarCenterLayout.setGravity(gravity);
    }

    public void setTitleBarBackground(@DrawableRes final int background) {
        if (titleBar == null) return;
        // Resets the stored color so that the header fade uses base_white instead of a color set
        // earlier.
        titleBarBackgroundColor = 0;
        titleBar.setBackgroundResource(background);
    }

    public void setTitleBarBackgroundColor(@ColorRes final int color) {
        if (titleBar == null) return;
        // The resource id is stored so that the header-mode fade in onOffsetChanged uses this
        // color.
        titleBarBackgroundColor = color;
        titleBar.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    public void setLeftIconRes(int leftIconRes) {
        setLeftIcon(leftIconRes == 0 ? null : ContextCompat.getDrawable(this, leftIconRes));
    }

    public void setLeftTitleRes(int leftTitleRes) {
        setLeftTitle(leftTitleRes == 0 ? "" : getString(leftTitleRes));
    }

    public void setCenterTitleRes(int centerTitleRes) {
        setCenterTitle(centerTitleRes == 0 ? "" : getString(centerTitleRes));
    }

    public void setTitleColors(@NonNull @ColorRes int fromColor, @NonNull @ColorRes int toColor) {
        // The title and back icon start in fromColor; the stored ids are blended by scroll in
        // onOffsetChanged when header mode is on.
        setBackIconWithColor(R.drawable.base_icon_back_normal, fromColor);
        setCenterTitleColor(fromColor);
        this.titleColorFrom = fromColor;
        this.titleColorTo = toColor;
    }

    public void setBackIconWithColor(@NonNull @DrawableRes int backIconRes, @NonNull @ColorRes int color) {
        Drawable drawable = getResources().getDrawable(backIconRes);
        // mutate gives this drawable its own state, so the tint does not affect other users of the
        // same resource.
        drawable.mutate();
        drawable.setTint(getResources().getColor(color));
        setLeftIcon(drawable);
    }

    public void setBackIconColor(@NonNull @ColorRes int color) {
        this.setBackIconWithColor(R.drawable.base_icon_back_normal, color);
    }

    public void setCenterSubTitleRes(int subTitleRes) {
        setCenterSubTitle(subTitleRes == 0 ? "" : getString(subTitleRes));
    }

    public void setTitleAlphaLocked(boolean titleAlphaLocked) {
        this.titleAlphaLocked = titleAlphaLocked;
    }

    public void addTitleBarCommHeader(View view) {
        // Always adds the view in header mode.
        addToolbarHeader(view, true);
    }

    public void addTitleBarCommFixedHeader(View view){
        if (toolbarHeaderContainer != null) {
            topFixedContainer.addView(view);
        }
    }

    public void addToolbarHeader(View view, boolean isHeader) {
        if (toolbarHeaderContainer != null) {
            // Header mode sets the refresh margin to 0 and shows the toolbar inside the collapsing
            // area; otherwise the margin is titleBarHeight and the toolbar is gone.
            headerMode = isHeader;
            setRefreshTopMargin(headerMode ? 0 : titleBarHeight);
            toolbar.setVisibility(headerMode ? View.VISIBLE : View.GONE);
            if (!titleBarVisible) {
                // With the title bar hidden, the toolbar shrinks to the status bar height.
                setToolbarHeight(StatusBarUtils.getStatusBarHeight(UiUtils.getAppContext()));
            }
            // Views are appended, so repeated calls stack several headers in the container.
            toolbarHeaderContainer.addView(view);
        }
    }

    public void setRightOneTitleColor(@ColorRes int colorRes) {
        if (rightOneTextView == null) return;
        rightOneTextView.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    public void setRightOneTitleSize(int size) {
        if (rightOneTextView == null) return;
        rightOneTextView.setTextSize(size);
    }

    public void setRightTwoTitleColor(@ColorRes int colorRes) {
        if (rightTwoTextView == null) return;
        rightTwoTextView.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    public void setRightTwoTitleSize(int size) {
        if (rightTwoTextView == null) return;
        rightTwoTextView.setTextSize(size);
    }

    public void setMaskVisible(boolean visible) {
        if (visible) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            // Hiding waits 200 ms, the fade's duration, so the mask stays visible while it fades
            // out.
            maskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(View.GONE);
                }
            }, 200);
        }
        // Cancels a running fade so that two animators do not fight over the alpha.
        if (maskAnimator != null && maskAnimator.isRunning()) {
            maskAnimator.cancel();
        }
        // Showing fades from 0 to 1 and hiding from 1 to 0, each time starting from the end state
        // rather than the current alpha.
        maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", visible ? 0f : 1f, visible ? 1f : 0f);
        maskAnimator.setDuration(200);
        maskAnimator.start();
    }

    public void setStatusBarColor(@ColorRes int color) {
        if (titleBar == null) return;
        titleBar.setStatusBarColor(ContextCompat.getColor(this, color));
    }

    public void setTitleBarMarquee(boolean isMarquee) {
        if (titleBar == null) return;
        titleBar.setTextMarquee(isMarquee);
    }

    public void setTitleBarCompact(boolean compact) {
        if (titleBar == null) return;
        // Toggles only the status bar strip of the title bar.
        titleBar.setStatusBarVisible(compact);
    }

    public void setContentBackground(int contentBackground) {
        if (contentContainer != null) {
            // contentBackground is a resource id; nothing happens before initContentView has run.
            contentContainer.setBackgroundResource(contentBackground);
        }
    }

    public void setRightTwoEnabled(boolean enable){
        if (rightTwoContainer == null) return;
        // Enables or disables the container and its text, but not the icon view.
        rightTwoContainer.setEnabled(enable);
        rightTwoTextView.setEnabled(enable);
    }

    public void setRightOneEnabled(boolean enable){
        if (rightOneContainer == null) return;
        rightOneContainer.setEnabled(enable);
        rightOneTextView.setEnabled(enable);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The subclass hook runs before the field is updated, so getVerticalOffset called inside
        // onTitleBarOffset still returns the previous offset.
        onTitleBarOffset(appBarLayout, verticalOffset);
        this.verticalOffset = verticalOffset;
        // The fade and color blend below apply only in header mode.
        if (!headerMode) return;
        // Example: an offset of -150 with a scroll range of 300 gives an alpha of 0.5 and an
        // alpha2 of 127; it reaches 1 and 255 when fully collapsed.
        float alpha = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
        int alpha2 = (int) (255 * alpha);
        // Falls back to base_white when no background color resource is stored.
        int backgroundColor = titleBarBackgroundColor == 0 ? R.color.base_white : titleBarBackgroundColor;
        int color = ContextCompat.getColor(this, backgroundColor);
        color = UiUtils.withAlpha(alpha2, color);
        titleBar.setBackgroundColor(color);
        // The center title fades in as the header collapses, unless it has been locked.
        if (!titleAlphaLocked) centerTextView.setAlpha(alpha);
        if (titleColorFrom != 0 && titleColorTo != 0) {
            LogUtils.verboseWithTag(TAG3, " alpha : " + alpha);
            // Mixes the two stored colors by the collapse fraction and applies the result to the
            // title text and to a freshly mutated back icon.
            color = UiUtils.blendColors(alpha, ContextCompat.getColor(this, titleColorFrom), ContextCompat.getColor(this, titleColorTo));
            centerTextView.setTextColor(color);
            Drawable backIcon = getResources().getDrawable(R.drawable.base_icon_back_normal);
            backIcon.mutate();
            backIcon.setTint(color);
            setLeftIcon(backIcon);
        }
    }
}
