/*
 * A base activity that takes a view model from createViewModel in onCreate, observes its view
 * events and turns each into a UI action: showing or dismissing a loading dialog, a toast,
 * starting an activity or finishing. Activity results are passed on to the same view model. When
 * isEventBusEnabled returns true, the activity is registered with EventBus2 in onCreate and
 * unregistered in onDestroy. A lifecycle subject is exposed through getLifecycleSubject.
 */
package cn.alnora.basicres.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.mvvm.event.ViewEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadingDialog;
import cn.alnora.lifecycle.delegate.ActivityHost;
import cn.alnora.lifecycle.rxlifecycle.ActivityLifecycleProvider;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * VM is the type returned by createViewModel; it may be null, in which case no view events are
 * observed and no activity results are passed on.
 */
public abstract class BaseAppCompatActivity<VM extends ViewModelContract> extends AppCompatActivity implements ActivityHost, ActivityLifecycleProvider {
    /**
     * 日志相关
     */
    private static final String TAG = BaseAppCompatActivity.class.getSimpleName();

    /**
     * Request codes.
     */
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_1002 = 1002;
    public static final int REQUEST_CODE_1003 = 1003;

    /**
     * ProgressDialog
     */
    private LoadingDialog progressDialog;

    /**
     * Set once in onCreate, after super.onCreate; null when the subclass returns none.
     */
    protected VM viewModel;

    /**
     * Rx life Cycle
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public final Subject<ActivityEvent> getLifecycleSubject() {
        // A BehaviorSubject replays the most recent event to each new subscriber.
        return lifecycleSubject;
    }


    @Override
    public boolean isEventBusEnabled() {
        // Subclasses return true to be registered on EventBus2; onCreate and onDestroy both call
        // this, so it must return the same value each time.
        return false;
    }

    @Override
    public boolean isLifecycleBound() {
        return false;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
        // Created eagerly here; the show methods rebuild it only if it is null.
        progressDialog = new LoadingDialog(this).init();
        if (isEventBusEnabled()) {
            EventBus2.getInstance().register(this);
        }
        if (viewModel != null) {
            // Observed with this activity as lifecycle owner, so delivery follows the activity's
            // lifecycle.
            viewModel.getViewEvents().observe(this, new BaseObserver());
        }
    }

    protected void showSoftInput2(EditText editText) {
        // Shows the keyboard only when some view has focus; the given EditText need not be that
        // view.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (viewModel != null) {
            // Passed on after the framework's own handling, with the same three arguments.
            viewModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed when the activity is destroyed.
        dismissLoadingDialog();
        if (isEventBusEnabled()) {
            EventBus2.getInstance().unregister(this);
        }
    }

    public void showLoadingDialog(String tip) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this).init();
        }
        progressDialog.setTip(tip);
        progressDialog.showLoading();
    }

    /**
     * 显示Toast
     *
     * @param content toast text
     */
    public void showToast(String content) {
        UiUtils.showToast(content);
    }


    public void dismissLoadingDialog() {
        // Does nothing when the dialog is absent or not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 隐藏输入法
     */
    protected void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; that exception, and any other,
            // is swallowed, so the call then does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike showLoadingDialog, this keeps whatever tip was set last.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this).init();
        }
        progressDialog.showLoading();
    }

    /**
     * 创建viewModel
     *
     * @return the view model, or {@code null}
     */
    protected abstract VM createViewModel();

    /**
     * Maps ViewEvent.type to an action; data is cast by type, so the sender must put a String for
     * types 2 and 4 and an Intent for types 5 and 6.
     */
    public class BaseObserver implements Observer<ViewEvent> {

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
                    startActivity((Intent) viewEvent.data);
                    // For type 5, code 7 also finishes this activity after starting the new one;
                    // for example, a type 5 event with code 7 replaces the current screen.
                    if (viewEvent.code == 7) {  //7表示finish自己
                        finish();
                    }
                    break;
                case 6:
                    // code becomes the request code; the result returns through onActivityResult
                    // to the view model.
                    startActivityForResult((Intent) viewEvent.data, viewEvent.code);
                    break;
                case 7:
                    finish();
                    break;

                // Unknown types are ignored.
                default:
                    break;
            }
        }
    }
}
