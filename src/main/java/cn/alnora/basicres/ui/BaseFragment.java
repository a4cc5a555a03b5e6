/*
 * Builds a fragment screen inside a shared layout: a title bar and status bar overlay, a
 * collapsing app bar with an optional toolbar header, a pull-to-refresh frame, a mask view and a
 * content container. onCreateView inflates that layout, initToolbar binds its views, subclasses
 * configure them through initView and afterInitView, and then the view from createContentView4 is
 * added to the content container. The setters write to the bound title bar views, and most of them
 * return quietly while those views are still null, that is before onCreateView has run. The app
 * bar's scroll offset is kept in a field that both gates pull-to-refresh and, when a toolbar
 * header is visible, drives the fade of the title bar.
 */
package cn.alnora.basicres.ui;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import cn.alnora.basicres.R;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.EasyPermission;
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
 * Fragment基类
 */
public abstract class BaseFragment<VM extends ViewModelContract> extends BaseAppCompatFragment<VM>
    implements PtrHandler, AppBarLayout.OnOffsetChangedListener {

  /**
   * Request codes passed to loadData by subclasses; the lazy-load subclass passes CODE_LOAD both
   * for the first load and for retries.
   */
  protected static final int CODE_LOAD = 101;
  protected static final int CODE_REFRESH = 102;
  protected static final int CODE_RETRY = 103;
  private final String className = getClass().getName();

  private FrameLayout rootContainer;//最上层(Root)容器
  private CoordinatorLayout coordinatorLayout;
  private AppBarLayout appBarLayout;
  private Toolbar toolbar;
  private FrameLayout toolbarHeaderContainer;
  private CollapsingToolbarLayout collapsingToolbar;

  private PtrClassicFrameLayout refreshLayout;
  /**
   * Title bar height plus status bar height in pixels, computed in initToolbar; it is used as the
   * toolbar's height and as the refresh layout's top margin.
   */
  private int titleBarHeight;
  private int statusBarHeight;
  /**
   * A color resource id, not a color value, kept from setTitleBarBackgroundColor so
   * onOffsetChanged can fade the same color; 0 means none was set and falls back to base_white.
   */
  private int titleBarBackgroundColor;

  private FrameLayout contentContainer;
  private View maskView;
  /**
   * Kept so a new showMask call can cancel a fade that is still running.
   */
  private ObjectAnimator maskAnimator;

  private FrameLayout topFixedContainer;

  private CommonTitleBar titleBar;
  private TextView titleTextView;
  private TextView subtitleTextView;

  private View leftCustomView;
  private TextView leftTextView;

  private View rightCustomView;
  private FrameLayout rightOneContainer, rightTwoContainer;
  private TextView rightOneTextView, rightTwoTextView;
  private ImageView rightOneIcon, rightTwoIcon;
  private TextView rightMsgNumTextView;

  private View rootView;
  private EasyPermission.PermissionListener permissionRequest;

  /**
   * Set by setToolbarHeader; while it is false, onOffsetChanged stops after storing the offset, so
   * the title bar does not fade.
   */
  private boolean toolbarVisible;
  /**
   * Last offset reported by the app bar: 0 when fully expanded and negative as it collapses.
   * checkCanDoRefresh allows a pull only at 0.
   */
  private int verticalOffset;

  /**
   * Recorded by setBarsEnabled even before the title bar exists; setToolbarHeader reads
   * titleBarShown to collapse the toolbar to zero height.
   */
  private boolean titleBarShown = true, statusBarShown = true;

  /**
   * Supplies the page body; it is called once per onCreateView, after the title bar is bound and
   * the subclass hooks have run.
   */
  protected abstract View createContentView4();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Inflates from the activity with no parent and ignores the supplied inflater and container,
    // so the view is not attached here; the fragment manager attaches the returned root.
    rootView = LayoutInflater.from(getActivity()).inflate(R.layout.base_activity, null);
    // setupViews binds the title bar fields in initToolbar first. initView and afterInitView can
    // then use the setters, and createContentView4 runs last so it sees their results.
    setupViews(savedInstanceState, rootView);
    return rootView;
  }

  /**
   * A subclass that overrides this and skips initToolbar leaves every title bar field null, which
   * turns most setters into no-ops.
   */
  protected void setupViews(Bundle savedInstanceState, View view) {
    initToolbar(view);
    initView(savedInstanceState, view);
    afterInitView(view);
    initContentView(view);
  }

  protected void initView(Bundle savedInstanceState, View view) {
  }

  protected void afterInitView(View view) {
  }

  protected void initContentView(View contentView) {
    contentContainer = (FrameLayout) contentView.findViewById(R.id.base_fl_container);
    View newContentView = createContentView4();
    // The view may still belong to an earlier parent, for example when a subclass caches it across
    // view recreation. addView throws IllegalStateException for a child that already has a parent,
    // so it is detached first.
    UiUtils.removeFromParent(newContentView);
    contentContainer.addView(newContentView);
  }

  /**
   * 初始化 Toolbar
   *
   * @param contentView 视图
   */
  protected void initToolbar(View contentView) {
    // Binds the layout's views by id; each cast throws ClassCastException if the layout changes
    // that view's type.
    rootContainer = (FrameLayout) contentView.findViewById(R.id.base_root_fl_container);
    coordinatorLayout = (CoordinatorLayout) contentView.findViewById(R.id.base_cl_parent_container);
    appBarLayout = (AppBarLayout) contentView.findViewById(R.id.base_app_bar);
    toolbar = (Toolbar) contentView.findViewById(R.id.base_toolbar);
    collapsingToolbar = (CollapsingToolbarLayout) contentView.findViewById(R.id.base_ct_container);
    refreshLayout = (PtrClassicFrameLayout) contentView
        .findViewById(R.id.base_comm_pt_refresh);
    toolbarHeaderContainer = (FrameLayout) contentView
        .findViewById(R.id.base_fl_toolbar_header);
    topFixedContainer = (FrameLayout) contentView
        .findViewById(R.id.base_fl_top_fixed_container);
    maskView = contentView.findViewById(R.id.base_view_mask);

    titleBar = (CommonTitleBar) contentView.findViewById(R.id.base_comm_title_bar);
    titleTextView = titleBar.getCenterTextView();
    subtitleTextView = titleBar.getCenterSubTextView();
    leftCustomView = titleBar.getLeftCustomView();
    // The left and right child views are looked up inside the title bar's custom views, not in the
    // whole layout.
    leftTextView = leftCustomView.findViewById(R.id.base_tv_custom_title_left);

    rightCustomView = titleBar.getRightCustomView();
    rightOneContainer = rightCustomView.findViewById(R.id.base_fl_custom_title_right_one);
    rightTwoContainer = rightCustomView.findViewById(R.id.base_fl_custom_title_right_two);
    rightOneTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_one);
    rightTwoTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_two);
    rightOneIcon = rightCustomView.findViewById(R.id.base_iv_custom_title_right_one);
    rightTwoIcon = rightCustomView.findViewById(R.id.base_iv_custom_title_right_two);
    rightMsgNumTextView = rightCustomView.findViewById(R.id.base_tv_custom_title_right_msg_num);

    // Registers this fragment for app bar offsets and as the refresh handler, so onOffsetChanged,
    // checkCanDoRefresh and onRefreshBegin below are the callbacks these views invoke.
    appBarLayout.addOnOffsetChangedListener(this);
    refreshLayout.setLastUpdateTimeRelateObject(this);
    // Keeps horizontal drags from starting a pull to refresh.
    refreshLayout.disableWhenHorizontalMove(true);
    refreshLayout.setPtrHandler(this);
    rightOneContainer.setOnClickListener(this::onRightOneClick);
    rightTwoContainer.setOnClickListener(this::onRightTwoClick);
    // The click handlers are overridable hooks. The lines that follow make the toolbar the
    // activity's support action bar, which requires the host to be an AppCompatActivity, and blank
    // its title so only the title bar's text shows.
    leftCustomView.setOnClickListener(this::onLeftClick);

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");


    statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
    // Example: a 48 px title bar under a 24 px status bar gives titleBarHeight 72, which becomes
    // both the toolbar height and the refresh layout's top margin.
    titleBarHeight = titleBar.getTitleBarHeight() + statusBarHeight;
    CollapsingToolbarLayout.LayoutParams toolbarParams =
        new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            titleBarHeight);
    toolbar.setLayoutParams(toolbarParams);
    // The toolbar starts hidden; only setToolbarHeader shows it.
    toolbar.setVisibility(View.GONE);

    // Pushes the refresh area down by the title bar and status bar height so the content starts
    // below them.
    setRefreshTopMargin(titleBarHeight);
  }


  @Override
  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    // A pull starts only when the subclass opts in, the app bar is fully expanded (offset 0) and
    // the content is scrolled to its top.
    return canPullToRefresh() && verticalOffset == 0
        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
  }

  @Override
  public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
    // Delegates to the onRefresh hook; the subclass calls finishRefresh when it is done to end the
    // refreshing state.
    onRefresh();
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // The hook and the stored offset are updated on every offset change, whether or not a toolbar
    // header is showing.
    onAppBarOffsetChanged(appBarLayout, verticalOffset);
    this.verticalOffset = verticalOffset;
    if (!toolbarVisible) {
      return;
    }
    // This is the fraction collapsed. An offset of -150 with a total scroll range of 300 gives
    // alpha 0.5, so the background gets alpha 127 and the title text half opacity; fully collapsed
    // gives 1.0 and an opaque bar.
    float alpha = Math.abs(verticalOffset) * 1.0f / appBarLayout.getTotalScrollRange();
    int newColor = UiUtils.withAlpha((int) (255 * alpha),
            ContextCompat.getColor(getActivity(), titleBarBackgroundColor == 0 ? R.color.base_white :
                    titleBarBackgroundColor));
    titleBar.setBackgroundColor(newColor);
    titleTextView.setAlpha(alpha);
  }

  protected void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  /**
   * Off by default, so checkCanDoRefresh rejects every pull until a subclass returns true.
   */
  protected boolean canPullToRefresh() {
    return false;
  }

  protected void onRefresh() {
  }

  /**
   * Ends the refreshing state started through onRefreshBegin or autoRefresh.
   */
  public void finishRefresh() {
    refreshLayout.refreshComplete();
  }

  @Override
  public Animation createShakeAnimation(int length) {
    // Moves from 0 to 10 px along x; the CycleInterpolator repeats that swing length times within
    // the 500 ms duration, which produces the shake.
    Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
    translateAnimation.setInterpolator(new CycleInterpolator(length));
    translateAnimation.setDuration(500);
    return translateAnimation;
  }

  protected CommonTitleBar getTitleBar() {
    return titleBar;
  }

  /**
   * 获得Toolbar
   */
  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * 自动刷新
   */
  protected void autoRefresh() {
    // Null until initToolbar has run.
    if (refreshLayout != null) {
      refreshLayout.autoRefresh();
    }
  }

  public void setContentBackground(int resId) {
    if (contentContainer != null) {
      contentContainer.setBackgroundResource(resId);
    }
  }

  /**
   * 设置右侧第一个图标
   *
   * @param drawable 图标
   */
  public void setRightOneIcon(Drawable drawable) {
    // The check on the text view stands for the whole right slot, since initToolbar binds all of
    // that slot's views together.
    if (rightOneTextView == null) {
      return;
    }
    // The slot shows either text or an icon; a null drawable hides both and skips the layout
    // adjustment.
    rightOneTextView.setVisibility(View.GONE);
    rightOneIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    if (drawable == null) {
      return;
    }
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    rightOneIcon.setImageDrawable(drawable);
    adjustRightItemsLayout();
  }

  /**
   * 设置右侧第二个图标
   *
   * @param drawable 图标
   */
  public void setRightTwoIcon(Drawable drawable) {
    // Follows the same rules as setRightOneIcon, for the second right slot.
    if (rightTwoTextView == null) {
      return;
    }
    rightTwoTextView.setVisibility(View.GONE);
    rightTwoIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    if (drawable == null) {
      return;
    }
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    rightTwoIcon.setImageDrawable(drawable);
    adjustRightItemsLayout();
  }

  /**
   * 设置标题栏是否显示，状态栏保持显示
   */
  public void setTitleBarEnabled(boolean enable) {
    // Keeps the status bar visible, so hiding the title bar leaves a top margin equal to the
    // status bar height.
    setBarsEnabled(enable, true);
  }

  public FrameLayout getRootContainer() {
    return rootContainer;
  }

  public FrameLayout getContentContainer() {
    return contentContainer;
  }

  /**
   * Showing makes the mask visible at once and fades it in. Hiding fades it out and sets GONE
   * after 200 ms, the animation's own length, so the mask disappears only once it is transparent.
   */
  public void showMask(boolean b) {
    if (b) {
      maskView.setVisibility(View.VISIBLE);
    } else {
      maskView.postDelayed(new Runnable() {
        @Override
        public void run() {
          maskView.setVisibility(View.GONE);
        }
      }, 200);
    }
    // Cancels a fade that is still running so two animators do not drive the alpha at once.
    if (null != maskAnimator && maskAnimator.isRunning()) {
      maskAnimator.cancel();
    }
    maskAnimator = ObjectAnimator.ofFloat(maskView, "alpha", b ? 0 : 1, b ? 1 : 0);
    maskAnimator.setDuration(200);
    maskAnimator.start();
  }

  public CollapsingToolbarLayout getCollapsingToolbar() {
    return collapsingToolbar;
  }

  public PtrClassicFrameLayout getRefreshLayout() {
    return refreshLayout;
  }

  public int getVerticalOffset() {
    return verticalOffset;
  }

  /**
   * 设置标题
   */
  public void setTitle(int titleId) {
    // Id 0 maps to an empty title instead of calling getString(0), which would throw
    // Resources.NotFoundException.
    setTitle(titleId == 0 ? "" : getString(titleId));
  }

  /**
   * 设置标题颜色
   */
  public void setTitleColor(int colorId) {
    if (titleTextView != null) {
      titleTextView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
    }
  }

  /**
   * 设置标题尺寸
   */
  public void setTitleSize(int textSizeSp) {
    if (titleTextView != null) {
      // With a single argument, setTextSize takes sp units.
      titleTextView.setTextSize(textSizeSp);
    }
  }

  /**
   * 设置中间区域对齐方式
   *
   * @param gravity 对齐方式
   */
  public void setTitleGravity(int gravity) {
    // Uses zero margins, replacing any margins set earlier.
    setTitleGravity(gravity, 0, 0, 0, 0);
  }

  /**
   * 设置标题
   */
  public void setTitle(String title) {
    if (titleTextView != null) {
      titleTextView.setText(title);
    }
  }

  /**
   * 设置副标题
   */
  public void setSubtitle(int titleId) {
    // As in setTitle(int), an id of 0 becomes an empty string, which hides the subtitle.
    setSubtitle(titleId == 0 ? "" : getString(titleId));
  }

  /**
   * 设置副标题
   */
  public void setSubtitle(String title) {
    if (subtitleTextView != null) {
      // An empty or null subtitle hides the view, leaving only the title in the center.
      subtitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
      subtitleTextView.setText(title);
    }
  }

  /**
   * 设置副标题颜色
   */
  public void setSubtitleColor(int colorId) {
    if (subtitleTextView != null) {
      subtitleTextView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
    }
  }

  /**
   * 设置副标题尺寸
   */
  public void setSubtitleSize(int textSizeSp) {
    if (subtitleTextView != null) {
      subtitleTextView.setTextSize(textSizeSp);
    }
  }

  /**
   * 设置左侧区域文字
   *
   * @param titleId title的Id
   */
  public void setLeftText(int titleId) {
    // An id of 0 clears the left text instead of resolving a resource.
    setLeftText(titleId == 0 ? "" : getString(titleId));
  }

  /**
   * 设置左侧区域文字
   *
   * @param title title
   */
  public void setLeftText(String title) {
    if (leftTextView != null) {
      leftTextView.setText(title);
    }
  }

  /**
   * 设置左侧区域文字颜色
   *
   * @param colorId 颜色id
   */
  public void setLeftTextColor(int colorId) {
    if (leftTextView != null) {
      leftTextView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
    }
  }

  /**
   * 设置左侧区域文字尺寸
   *
   * @param textSizeSp 文字大小
   */
  public void setLeftTextSize(int textSizeSp) {
    if (leftTextView != null) {
      leftTextView.setTextSize(textSizeSp);
    }
  }

  /**
   * 设置右侧区域文字
   *
   * @param title title
   */
  public void setRightOneText(String title) {
    if (rightOneTextView == null) {
      return;
    }
    // Switching the slot to text hides its icon; an empty title hides the text as well, leaving
    // the slot blank.
    rightOneIcon.setVisibility(View.GONE);
    rightOneTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    rightOneTextView.setText(title);
    adjustRightItemsLayout();
  }

  /**
   * 设置右侧第一个文字颜色
   *
   * @param colorId 颜色id
   */
  public void setRightOneTextColor(int colorId) {
    if (rightOneTextView == null) {
      return;
    }
    rightOneTextView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
  }

  /**
   * 设置右侧第一个文字尺寸
   *
   * @param textSizeSp 文字大小
   */
  public void setRightOneTextSize(int textSizeSp) {
    if (rightOneTextView == null) {
      return;
    }
    rightOneTextView.setTextSize(textSizeSp);
  }

  /**
   * 设置右侧区域文字
   *
   * @param title title
   */
  public void setRightTwoText(String title) {
    if (rightTwoTextView == null) {
      return;
    }
    rightTwoIcon.setVisibility(View.GONE);
    rightTwoTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    rightTwoTextView.setText(title);
    adjustRightItemsLayout();
  }

  /**
   * 设置右侧第二个文字颜色
   *
   * @param colorId 颜色id
   */
  public void setRightTwoTextColor(int colorId) {
    if (rightTwoTextView == null) {
      return;
    }
    rightTwoTextView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
  }

  /**
   * 设置右侧第二个文字尺寸
   *
   * @param textSizeSp 文字大小
   */
  public void setRightTwoTextSize(int textSizeSp) {
    if (rightTwoTextView == null) {
      return;
    }
    rightTwoTextView.setTextSize(textSizeSp);
  }

  /**
   * 设置右侧区域右上角消息数
   *
   * @param msgNum msgNum
   */
  public void setMsgNum(String msgNum) {
    if (rightMsgNumTextView == null) {
      return;
    }
    // An empty or null count hides the badge.
    rightMsgNumTextView.setVisibility(TextUtils.isEmpty(msgNum) ? View.GONE : View.VISIBLE);
    rightMsgNumTextView.setText(msgNum);
  }

  /**
   * 设置右侧区域文字
   *
   * @param title   标题
   * @param iconDrc icon图标
   */
  public void setRightOneText(String title, Drawable iconDrc) {
    // Without an icon, this behaves like setRightOneText(String) but returns before
    // adjustRightItemsLayout. With an icon, the icon is drawn above the text and the text is
    // resized to font_size_8.
    if (rightOneTextView == null) {
      return;
    }
    rightOneIcon.setVisibility(View.GONE);
    rightOneTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    rightOneTextView.setText(title);
    if (iconDrc == null) {
      return;
    }
    rightOneTextView.setCompoundDrawablePadding((int) getResources()
        .getDimension(R.dimen.pixels_4));
    // The size is given in pixels because getDimension already converts the resource to pixels;
    // passing it as sp would scale it a second time.
    rightOneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
        .getDimension(R.dimen.font_size_8));
    iconDrc.setBounds(0, 0, iconDrc.getMinimumWidth(),
        iconDrc.getMinimumHeight());
    rightOneTextView.setCompoundDrawables(null, iconDrc, null, null);
    adjustRightItemsLayout();
  }

  /**
   * 设置右侧区域文字
   *
   * @param title    标题
   * @param iconDrcId icon图标Id
   */
  public void setRightOneText(String title, int iconDrcId) {
    // An id of 0 means no icon, so the call stops after setting the text.
    setRightOneText(title, iconDrcId == 0 ? null :
        ContextCompat.getDrawable(getActivity(), iconDrcId));
  }

  /**
   * 设置右侧区域文字
   *
   * @param title   标题
   * @param iconDrc icon图标
   */
  public void setRightTwoText(String title, Drawable iconDrc) {
    // The second-slot counterpart of setRightOneText(String, Drawable), with the same early return
    // when no icon is given.
    if (rightTwoTextView == null) {
      return;
    }
    rightTwoIcon.setVisibility(View.GONE);
    rightTwoTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    rightTwoTextView.setText(title);
    if (iconDrc == null) {
      return;
    }
    rightTwoTextView.setCompoundDrawablePadding((int) getResources()
        .getDimension(R.dimen.pixels_4));
    rightTwoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
        .getDimension(R.dimen.font_size_8));
    iconDrc.setBounds(0, 0, iconDrc.getMinimumWidth(),
        iconDrc.getMinimumHeight());
    rightTwoTextView.setCompoundDrawables(null, iconDrc, null, null);
    adjustRightItemsLayout();
  }

  /**
   * 设置右侧区域文字
   *
   * @param title    标题
   * @param iconDrcId icon图标id
   */
  public void setRightTwoText(String title, int iconDrcId) {
    setRightTwoText(title, iconDrcId == 0 ? null :
        ContextCompat.getDrawable(getActivity(), iconDrcId));
  }

  /**
   * 设置左侧区域图标
   *
   * @param drc 图标
   */
  public void setLeftDrawable(Drawable drc) {
    if (leftTextView == null) {
      return;
    }
    // A null drawable hides the left text view entirely, its text included.
    leftTextView.setVisibility(drc == null ? View.GONE : View.VISIBLE);
    if (drc == null) {
      return;
    }
    drc.setBounds(0, 0, drc.getMinimumWidth(), drc.getMinimumHeight());
    leftTextView.setCompoundDrawables(drc, null, null, null);
  }

  public void setLeftTintedDrawable(@NonNull int image, @NonNull int color) {
    Drawable leftItemBack = getResources().getDrawable(image);
    // mutate gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    leftItemBack.mutate();
    leftItemBack.setTint(getResources().getColor(color));
    setLeftDrawable(leftItemBack);
  }

  /**
   * 设置返回图标的着色
   *
   * @param colorId 颜色id
   */
  public void setBackIconTint(@NonNull int colorId) {
    // Tints the built-in back icon and replaces any left drawable set before.
    setLeftTintedDrawable(R.drawable.base_icon_back_normal, colorId);
  }

  /**
   * 设置左侧区域图标
   *
   * @param drcId drc id
   */
  public void setLeftDrawable(int drcId) {
    setLeftDrawable(drcId == 0 ? null : ContextCompat.getDrawable(getActivity(), drcId));
  }

  /**
   * 设置右侧第一个图标
   *
   * @param drcId drc id
   */
  public void setRightOneIcon(int drcId) {
    setRightOneIcon(drcId == 0 ? null : ContextCompat.getDrawable(getActivity(), drcId));
  }

  /**
   * 设置右侧第二个图标
   *
   * @param drcId drc id
   */
  public void setRightTwoIcon(int drcId) {
    setRightTwoIcon(drcId == 0 ? null : ContextCompat.getDrawable(getActivity(), drcId));
  }

  /**
   * 中间移到某一方
   *
   * @param gravity 对齐方式
   * @param leftDp  左边距离
   * @param topDp   上边距离
   * @param rightDp 右边距离
   * @param roomDp  下边距离
   */
  public void setTitleGravity(int gravity, int leftDp, int topDp, int rightDp, int roomDp) {
    // Replaces the center layout's params with fresh MATCH_PARENT ones; the four margins are
    // assigned exactly as passed, in pixels.
    LinearLayout linearLayout = titleBar.getCenterLayout();
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    lp.leftMargin = leftDp;
    lp.topMargin = topDp;
    lp.rightMargin = rightDp;
    lp.bottomMargin = roomDp;
    linearLayout.setLayoutParams(lp);
    linearLayout.setGravity(gravity);
  }

  /**
   * 替换中间视图
   */
  public void setCenterView(View centerView) {
    // This method and the ones after it delegate to the title bar and do nothing before
    // initToolbar.
    if (titleBar == null) {
      return;
    }
    titleBar.setCenterView(centerView);
  }

  /**
   * 替换左侧视图
   */
  public void setLeftView(View leftView) {
    if (titleBar == null) {
      return;
    }
    titleBar.setLeftView(leftView);
  }

  /**
   * 替换右侧视图
   */
  public void setRightView(View rightView) {
    if (titleBar == null) {
      return;
    }
    titleBar.setRightView(rightView);
  }

  /**
   * 设置标题栏隐藏或显示
   */
  public void setTitleBarVisible(boolean isVisible) {
    if (titleBar == null) {
      return;
    }
    if (isVisible) {
      titleBar.showBar();
    } else {
      titleBar.hideBar();
    }
  }

  /**
   * 设置状态栏是否显示
   */
  public void setStatusBarEnabled(boolean enabled) {
    if (titleBar == null) {
      return;
    }
    titleBar.toggleStatusBar(enabled);
  }

  /**
   * 设置标题栏背景颜色
   */
  public void setTitleBarBackgroundColor(int colorId) {
    if (titleBar != null) {
      // Stored as an id so the fade in onOffsetChanged resolves the same color.
      titleBarBackgroundColor = colorId;
      titleBar.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
    }
  }

  /**
   * 标题跑马灯效果
   */
  public void setTitleMarquee(boolean isMarquee) {
    if (titleBar == null) {
      return;
    }
    titleBar.setTextMarquee(isMarquee);
  }

  /**
   * 设置状态栏颜色
   */
  public void setStatusBarColor(int colorId) {
    if (titleBar == null) {
      return;
    }
    titleBar.setStatusBarColor(ContextCompat.getColor(getActivity(), colorId));
  }

  /**
   * 设置右侧第一个按钮是否可用
   */
  public void setRightOneEnabled(boolean enabled) {
    if (rightOneContainer == null) {
      return;
    }
    rightOneContainer.setEnabled(enabled);
    // The text view is toggled together with its container; the icon view keeps its state.
    rightOneTextView.setEnabled(enabled);
  }

  /**
   * 设置右侧第二个按钮是否可用
   */
  public void setRightTwoEnabled(boolean enabled) {
    if (rightTwoContainer == null) {
      return;
    }
    rightTwoContainer.setEnabled(enabled);
    rightTwoTextView.setEnabled(enabled);
  }

  /**
   * 设置状态栏和标题栏的显示以及高度设置，传入true，显示。false隐藏。
   */
  public void setBarsEnabled(boolean titleBarEnabled, boolean statusBarEnabled) {
    // Stored before the null check so setToolbarHeader sees the requested state even when this
    // runs before the views exist.
    titleBarShown = titleBarEnabled;
    statusBarShown = statusBarEnabled;
    if (titleBar == null) {
      return;
    }
    // With the title bar shown the margin is the full titleBarHeight (72 in the earlier example);
    // with only the status bar it is statusBarHeight (24); with neither it is 0.
    int offSet = titleBarEnabled ? titleBarHeight : statusBarEnabled ? statusBarHeight : 0;
    setRefreshTopMargin(offSet);
    titleBar.toggleTitleBar(titleBarEnabled);
    titleBar.toggleStatusBar(statusBarEnabled);
    if (!titleBarEnabled) {
      // A hidden title bar also hides its bottom line; showing the bar again does not bring the
      // line back.
      setTitleBarLineVisible(false);
    }
  }

  /**
   * 设置标题栏底部线是否显示
   *
   * @param visible visible
   */
  public void setTitleBarLineVisible(boolean visible) {
    if (titleBar == null) {
      return;
    }
    titleBar.setBottomLineVisible(visible);
  }

  /**
   * 设置 Toolbar 的 Header 以及 Toolbar 是否显示
   *
   * @param headerView     子 View
   * @param toolBarVisible toolBarVisible
   */
  public void setToolbarHeader(View headerView, boolean toolBarVisible) {
    if (toolbarHeaderContainer != null) {
      // With the toolbar shown, the refresh margin drops to 0; otherwise the title bar height is
      // kept clear.
      toolbarVisible = toolBarVisible;
      setRefreshTopMargin(toolbarVisible ? 0 : titleBarHeight);
      toolbar.setVisibility(toolbarVisible ? View.VISIBLE : View.GONE);
      // When the title bar is hidden, the toolbar is shrunk to zero height so it reserves no
      // space.
      if (!titleBarShown) {
        applyToolbarHeight(0);
      }
      // Each call adds another view, and earlier headers stay in the container.
      toolbarHeaderContainer.addView(headerView);
    }
  }

  /**
   * 设置 Toolbar 的 Header
   *
   * @param headerView 子 View
   */
  public void setToolbarHeader(View headerView) {
    setToolbarHeader(headerView, true);
  }

  public void addTopFixedView(View fixedView) {
    if (toolbarHeaderContainer != null) {
      // Runs only once the layout's views have been bound.
      topFixedContainer.addView(fixedView);
    }
  }

  /**
   * 点击左侧区域触发
   */
  protected void onLeftClick(View view) {
    // The default left action is the activity's back handling; subclasses override this to change
    // it.
    getActivity().onBackPressed();
  }

  /**
   * 点击右侧第一个按钮触发
   */
  protected void onRightOneClick(View view) {
  }

  /**
   * 点击右侧第二个按钮触发
   */
  protected void onRightTwoClick(View view) {
  }

  /**
   * 右侧两个按钮都显示文字或图标时的布局方式
   */
  private void adjustRightItemsLayout() {
    // Only when both right slots show text or an icon do both get a fixed 30 dp width and lose
    // their backgrounds; in every other case the current params are left as they are.
    if ((rightOneTextView.getVisibility() == View.VISIBLE
            || rightOneIcon.getVisibility() == View.VISIBLE)
            && (rightTwoTextView.getVisibility() == View.VISIBLE
            || rightTwoIcon.getVisibility() == View.VISIBLE)) {
      rightOneContainer.setLayoutParams(new LinearLayout.LayoutParams(
              DensityUtils.dip2px(getActivity(), 30.0F),
              ViewGroup.LayoutParams.MATCH_PARENT));
      rightTwoContainer.setLayoutParams(new LinearLayout.LayoutParams(
              DensityUtils.dip2px(getActivity(), 30.0F),
              ViewGroup.LayoutParams.MATCH_PARENT));
      rightOneContainer.setBackground(null);
      rightTwoContainer.setBackground(null);
    }
  }

  /**
   * 设置 Toolbar 高度
   *
   * @param toolbarHeight toolbarHeight
   */
  private void applyToolbarHeight(int toolbarHeight) {
    // Null before initToolbar. A height of 0 collapses the toolbar inside the collapsing layout.
    if (toolbar == null) {
      return;
    }
    CollapsingToolbarLayout.LayoutParams toolbarParams =
            new CollapsingToolbarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
    toolbar.setLayoutParams(toolbarParams);
  }

  public void setRefreshTopMargin(int offSet) {
    if (refreshLayout == null) {
      return;
    }
    // Replaces the params outright, which resets any other params on the refresh layout;
    // FrameLayout params assume that its parent is a FrameLayout.
    FrameLayout.LayoutParams refreshParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    refreshParams.topMargin = offSet;
    refreshLayout.setLayoutParams(refreshParams);
  }
}
