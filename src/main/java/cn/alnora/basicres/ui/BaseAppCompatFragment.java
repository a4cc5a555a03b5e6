/*
 * A base fragment that works like the base activity: it creates a view model in onCreate, maps its
 * view events to dialog, toast, navigation and finish actions, and passes on activity and
 * permission results. It also builds pause and resume callbacks from both the lifecycle and the
 * hidden state. onResume and onPause call onFragmentResume and onFragmentPause only while the
 * fragment is not hidden. onHiddenChanged calls them through onVisibilityChanged and relays the
 * hidden flag to child fragments that registered themselves in their own onResume. Permission
 * requests go through EasyPermission, and the results reach the listener stored by
 * requestPermissions2.
 */
package cn.alnora.basicres.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import cn.alnora.basicres.R;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.mvvm.event.ViewEvent;
import cn.alnora.basicres.utils.EasyPermission;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadingDialog;
import cn.alnora.lifecycle.delegate.FragmentHost;
import cn.alnora.lifecycle.rxlifecycle.FragmentLifecycleProvider;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Base fragment with a view model, a loading dialog, permission requests and visibility callbacks.
 */
public abstract class BaseAppCompatFragment<VM extends ViewModelContract> extends Fragment implements FragmentHost, EasyPermission.PermissionCallback, FragmentLifecycleProvider, VisibilityListener {
    /**
     * requestCode RequestCode for others.
     */
    protected static final int REQUEST_CODE_1001 = 1001;
    protected static final int REQUEST_CODE_1002 = 1002;
    protected static final int REQUEST_CODE_1003 = 1003;

    /**
     * Set in onCreate; null when the subclass returns none, in which case no events are observed
     * and no results are passed on.
     */
    protected VM viewModel;

    /**
     * 日志
     */
    private final String TAG = getClass().getName();

    /**
     * rx life cycle
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public final Subject<FragmentEvent> getLifecycleSubject() {
        // A BehaviorSubject replays the most recent event to each new subscriber.
        return lifecycleSubject;
    }


    /**
     * Created in onCreate with the host activity; the show methods rebuild it only if it is null.
     */
    private LoadingDialog progressDialog;

    /**
     * Captured in onCreate; it is used as the dialog context and is the activity finished by a
     * type 7 event.
     */
    protected Activity activity;

    /**
     * The hidden state last passed to onVisibilityChanged; it starts false, so onResume and
     * onPause treat the fragment as visible until a hidden change arrives.
     */
    private boolean isHidden;

    /**
     * 动画Animation
     *
     * @param counts 动画Animation的params
     * @return the shake animation
     */
    public Animation createShakeAnimation(int counts) {
        // Moves from 0 to 10 pixels on x; CycleInterpolator maps time to a sine, so with counts 3
        // the offset swings between -10 and +10 three times within 500 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public void showLoadingDialog(String tip) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity).init();
        }
        progressDialog.setTip(tip);
        progressDialog.showLoading();
    }

    public void showToast(String content) {
        UiUtils.showToast(content);
    }

    /**
     * Dismisses the loading dialog if it is showing.
     */
    public void dismissLoadingDialog() {
        // Does nothing when the dialog is absent or not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Called when the fragment resumes again after its first resume.
     */
    public void onFragmentStop() {

    }

    /**
     * Called when the fragment pauses or becomes hidden.
     */
    public void onFragmentPause() {

    }

    /**
     * item从后台切换到前台调用
     */
    public void onFragmentResume() {
        // isFirstResume starts true and is set back to true in onDestroy. The first call after
        // that only clears it, and later calls go to onFragmentStop. For example, after the first
        // resume, a hide followed by a show calls onFragmentStop.
        if (isFirstResume) {  //若是第一次进入OnResume不停止
            isFirstResume = false;
        } else {
            onFragmentStop();
        }
    }

    /**
     * 是否默认隐藏键盘
     *
     * @return {@code true}
     */
    public boolean isAutoHideKeyboard() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (viewModel != null) {
            // Passed on after the framework's own handling, with the same arguments.
            viewModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
        // In onCreate the fragment is attached, so getActivity returns the host activity used for
        // the dialog below.
        activity = getActivity();
        progressDialog = new LoadingDialog(activity).init();

        if (isEventBusEnabled()) {
            EventBus2.getInstance().register(this);
        }

        if (viewModel != null) {
            // Observed with this fragment as lifecycle owner.
            viewModel.getViewEvents().observe(this, new FragmentObserver());
        }
    }

    @Override
    public void onDestroy() {
        // Set back to true so that the next onFragmentResume counts as the first again.
        isFirstResume = true;
        super.onDestroy();
        dismissLoadingDialog();
        if (isEventBusEnabled()) {
            EventBus2.getInstance().unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This fragment's own callback runs first, then each registered child gets the same flag.
        onVisibilityChanged(hidden);

        int size = hiddenChangedListeners.size();
        for (int i = 0; i < size; i++) {
            hiddenChangedListeners.valueAt(i).onVisibilityChanged(hidden);
        }
    }

    /**
     * Shared by onFragmentResume and onDestroy.
     */
    private boolean isFirstResume = true;

    @Override
    public void onPause() {
        super.onPause();
        // While hidden, the lifecycle pause is not reported again, because hiding already called
        // onFragmentPause.
        if (!isHidden) {
            onFragmentPause();
        }
        // Any parent fragment must be a BaseAppCompatFragment, or this cast throws
        // ClassCastException.
        if (getParentFragment() != null) {
            ((BaseAppCompatFragment) getParentFragment()).removeOnFragmentHiddenChangedListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermission with this fragment as the PermissionCallback.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            onFragmentResume();
        }
        // A child registers in onResume and removes itself in onPause, so only resumed children
        // get the hidden changes of their parent.
        if (getParentFragment() != null) {
            ((BaseAppCompatFragment) getParentFragment()).addOnFragmentHiddenChangedListener(this);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Visibility
    //    ///////////////////////////////////////////////////////////////////////////
    SparseArray<VisibilityListener> hiddenChangedListeners = new SparseArray<>();

    public void addOnFragmentHiddenChangedListener(VisibilityListener listener) {
        // Keyed by hashCode, so adding the same listener twice keeps one entry, and two listeners
        // with equal hash codes share one slot, the last one winning.
        int code = listener.hashCode();
        hiddenChangedListeners.put(code, listener);
    }

    public void removeOnFragmentHiddenChangedListener(VisibilityListener listener) {
        int code = listener.hashCode();
        hiddenChangedListeners.remove(code);
    }

    @Override
    public void onVisibilityChanged(boolean isHidden) {
        // Stored so that onResume and onPause skip their callbacks while the fragment is hidden.
        this.isHidden = isHidden;
        if (isHidden) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public boolean isLifecycleBound() {
        return false;
    }

    /**
     * 创建viewModel
     *
     * @return the view model, or {@code null}
     */
    protected abstract VM createViewModel();


    /*========================= EasyPermission ========================*/


    private int requestCode;
    private String[] permissions;
    private EasyPermission.PermissionListener permissionCallback;

    /**
     * Requests the given permissions and reports the result to the listener.
     */
    protected void requestPermissions2(int requestCode,
                                       String[] permissions,
                                       String message,
                                       EasyPermission.PermissionListener permissionCallback) {
        this.requestCode = requestCode;
        // Only the latest listener is kept; a new request replaces the listener of the one before.
        this.permissionCallback = permissionCallback;
        this.permissions = permissions;
        EasyPermission.with(this)
                .requestCode(requestCode)
                .permissions(permissions)
                .rationale(message)
                .request();
    }

    @Override
    public void onPermissionsGranted(int requestCode, String... perms) {
        if (permissionCallback != null) {
            permissionCallback.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... perms) {
        // The same string resource is passed for both message arguments; the denial is handled
        // before the listener is told.
        EasyPermission.handleDeniedPermissions(this,
                R.string.base_permission_message_permission_failed, R.string.base_permission_message_permission_failed, perms);
        if (permissionCallback != null) {
            permissionCallback.onPermissionsDenied(requestCode, perms);
        }
    }

    /**
     * The same mapping as the activity observer, except that type 5 ignores code and type 7
     * finishes the host activity.
     */
    class FragmentObserver implements Observer<ViewEvent> {

        @Override
        public void onChanged(@Nullable ViewEvent viewEvent) {
            switch (viewEvent.type) {
                case 1:
                    showProgressDialog();
                    break;
                case 2:
                    showLoadingDialog((String) viewEvent.data);
                    break;
                case 3:
                    dismissLoadingDialog();
                    break;
                case 4:
                    showToast((String) viewEvent.data);
                    break;
                case 5:
                    Intent intent = (Intent) viewEvent.data;
                    startActivity(intent);
                    break;
                case 6:
                    // The result returns to this fragment's onActivityResult and from there to the
                    // view model.
                    startActivityForResult((Intent) viewEvent.data, viewEvent.code);
                    break;
                case 7:
                    // Finishes the whole host activity, not only this fragment.
                    activity.finish();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Unlike showLoadingDialog, this keeps whatever tip was set last.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity).init();
        }
        progressDialog.showLoading();
    }

}
