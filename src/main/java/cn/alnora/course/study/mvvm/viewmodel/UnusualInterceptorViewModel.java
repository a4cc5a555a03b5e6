/*
 * Fetches a resource descriptor, then a page derived from it, and publishes the page bytes through
 * fileResult; submitCheck later posts an answer and publishes the verdict through checkResult. The
 * path field links the two calls. downloadFile stores the path from the descriptor, its success
 * handler reads it, and submitCheck appends it to postPage. So submitCheck relies on an earlier
 * downloadFile having set path. Both chains run through RxSchedulers and hide the loading state
 * with showEmpty whether they succeed or fail.
 */
package cn.alnora.course.study.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.course.study.R;
import cn.alnora.course.study.viewmodel.StudyViewModel;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UnusualInterceptorViewModel extends BaseViewModel<StudyViewModel> {
    private MutableLiveData<LoadEvent> fileResult = new MutableLiveData<>();
    private MutableLiveData<LoadEvent> checkResult = new MutableLiveData<>();

    public UnusualInterceptorViewModel(Application application) {
        super(application);
        model = new StudyViewModel(application);
    }

    /**
     * Written inside the flatMap of downloadFile and read by its success handler and by
     * submitCheck.
     */
    private String path;

    /**
     * 拦截资源
     */
    public MutableLiveData<LoadEvent> getFileResult() {
        return fileResult;
    }

    /**
     * 校验结果
     */
    public MutableLiveData<LoadEvent> getCheckResult() {
        return checkResult;
    }

    public void downloadFile(String url, String unusualPrefix, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        // The descriptor body is parsed inside flatMap, so a malformed body or a missing "code"
        // key throws and ends the chain with an error.
        model.fetchResource(url).flatMap(responseBody -> {
            String bodyStr = responseBody.string();
            JSONObject json = new JSONObject(bodyStr);
            int code = json.getInt("code");
            // For {"code":0,"path":"a/b"} path becomes "a/b" and unusualPrefix + "a/b" is fetched.
            // For {"code":3} path becomes "" and the request still goes to unusualPrefix alone.
            if (code != 0) {
                path = "";
            } else {
                //获取路径
                path = json.optString("path");
            }
            return model.fetchPage(unusualPrefix + path);
        }).compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ResponseBody>(disposables) {
                    @Override
                    protected void onError(String errorMsg, int errorCode, int globleCode) {
                        super.onError(errorMsg, errorCode, globleCode);
                        showEmpty();
                        showMessage(errorMsg);
                        // Failures publish a LoadEvent with 1 and the message, and successes
                        // publish one with 2 and the bytes.
                        fileResult.setValue(new LoadEvent(1, errorMsg));
                    }

                    @Override
                    protected void onSuccess(ResponseBody data, int errorCode) {
                        showEmpty();
                        try {
                            byte[] bytes = data.bytes();
                            // An empty path or an empty body publishes nothing, so observers get
                            // no fileResult event even though loading has been hidden.
                            if (TextUtils.isEmpty(path) || bytes.length == 0) {
                                return;
                            }
                            fileResult.setValue(new LoadEvent(2, bytes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 提交结果并校验
     */
    public void submitCheck(String postPage, String postResult) {
        showLoading();
        // The path saved by the last downloadFile is appended, so answers go to the page that was
        // fetched.
        model.submitAnswer(postPage + path, postResult)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<ResponseBody>(disposables) {

                    @Override
                    protected void onError(String errorMsg, int errorCode, int globleCode) {
                        super.onError(errorMsg, errorCode, globleCode);
                        showEmpty();
                        // A null or empty message, as sent by the success branch below, becomes
                        // the localized check-error tip.
                        errorMsg = TextUtils.isEmpty(errorMsg) ? UiUtils.getString(R.string.comm_check_error_tip) : errorMsg;
                        checkResult.setValue(new LoadEvent(1, errorMsg));
                    }

                    @Override
                    protected void onSuccess(ResponseBody data, int errorCode) {
                        showEmpty();
                        try {
                            String body = data.string();
                            JSONObject json = new JSONObject(body);
                            int code = json.getInt("code");
                            // Only code 0 counts as passed; other codes and parse failures go
                            // through this observer's own onError with a null message, so they
                            // show the default tip.
                            if (code == 0) {
                                showMessage(UiUtils.getString(R.string.comm_check_success));
                                checkResult.setValue(new LoadEvent(2, ""));
                            } else {
                                onError(null, code, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(null, 0, 0);
                        }
                    }
                });
    }
}
