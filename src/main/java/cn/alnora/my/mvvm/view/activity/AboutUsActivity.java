package cn.alnora.my.mvvm.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.my.R;

import com.xiaojinzi.component.impl.service.ServiceManager;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private TextView versionNameView, serviceTelView, serviceEmailView,buildTimeView,copyrightView;
    private ImageView logoView;

    private String versionPagePath = "/static/version/student.html";

    /**
     * Only sets the title and always returns true, so no Intent data is required.
     */
    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.my_about_us);
        return true;
    }

    private void initView() {
        versionNameView = rootView.findViewById(R.id.tv_version_name);
        buildTimeView = rootView.findViewById(R.id.tv_build_apk_time);
        serviceTelView = rootView.findViewById(R.id.tv_service_tel);
        serviceEmailView = rootView.findViewById(R.id.tv_service_email);
        buildTimeView = rootView.findViewById(R.id.tv_build_apk_time);
        logoView = rootView.findViewById(R.id.iv_about_logo);
        copyrightView = rootView.findViewById(R.id.tv_copyright);

        String tel = getString(R.string.my_about_us_service_tel);
        String email = getString(R.string.my_about_us_service_email);
        SpannableString telString = new SpannableString(tel);
        // The span runs from index 5 to the end, so the first five characters keep the default
        // style; a resource string shorter than five characters makes setSpan throw.
        telString.setSpan(new TextAppearanceSpan(this, R.style.my_text_color), 5, tel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceTelView.setText(telString, TextView.BufferType.SPANNABLE);
        SpannableString emailString = new SpannableString(email);
        emailString.setSpan(new TextAppearanceSpan(this, R.style.my_text_color), 5, email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceEmailView.setText(emailString, TextView.BufferType.SPANNABLE);
        versionNameView.setText(String.format(getString(R.string.my_about_us_version_name), DeviceUtils.getVersionName(this)));

        // Any exception from the provider lookup or its version calls is only logged, so the build
        // line keeps its layout text and setup continues.
        try {
            DeveloperFragmentProvider developerFragmentProvider = ServiceManager.get(DeveloperFragmentProvider.class);
            String cpVersionStr = developerFragmentProvider.getCpVersion();
            String utVer = developerFragmentProvider.getUtVersion();
            String formatVersionStr = String.format(getString(R.string.my_about_us_build_time), cpVersionStr, utVer);
            buildTimeView.setText(formatVersionStr);
        } catch (Exception e) {
            LogUtils.debugWithTag(BaseActivity.TAG3, " version error : " + e.getMessage());
        }
        copyrightView.setText(String.format(getString(R.string.my_about_us_copyright), DateUtils.getCurrentYear()));

        //隐藏构建版本信息
        buildTimeView.setVisibility(View.GONE);

        logoView.setOnClickListener(this);
        serviceTelView.setOnClickListener(this);
        serviceEmailView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_version_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        com.bytedance.applog.q.a_2.a(view);
        int vId = view.getId();
        // Each logo tap shifts the seven stored timestamps one slot left, dropping the oldest, and
        // writes the current uptime into the last slot, so index 0 holds the tap six taps earlier.
        if (vId == R.id.iv_about_logo) {
            //  复制一份
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            //  实现数组中的数据队列移动,末尾一位添加当前时间长度
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // True when seven taps fit within 3000 ms. Taps at 1000, 1400 … 3400 leave index 0 at
            // 1000, which is at least 3400 − 3000 = 400. The array is not cleared, so each further
            // quick tap toggles again.
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3000)) {
                Boolean isPrintLog = PreferenceUtils.getBoolean("is_print_log");
                PreferenceUtils.putBoolean("is_print_log", !isPrintLog);
                // The toast shows the new state: "-" when logging was on and is now switched off,
                // "+" when it is switched on.
                showToast(isPrintLog ? "-" : "+");
                if(isPrintLog){
                    LogUtils.setEnabled(true);
                }
            }
        } else if (vId == R.id.tv_service_tel) {
            // ACTION_DIAL puts the number into a dialer without placing the call; the new-task
            // flag is set before the launch helper starts it.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-123-4567"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DensityUtils.startActivitySafely(intent);
        } else if (vId == R.id.tv_service_email) {
            // SENDTO with a mailto URI targets mail apps only; subject and body are empty, and a
            // missing mail app only logs the exception.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:service@mail.example"));
            data.putExtra(Intent.EXTRA_SUBJECT, "");
            data.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(data);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //记录最近几次点击时间
    long[] clickTimes = new long[7];

    /**
     * Inflates without a parent view; initView has to run after rootView is assigned because every
     * lookup goes through it.
     */
    @Override
    protected View createContentView2() {
        rootView = LayoutInflater.from(this).inflate(R.layout.my_activity_about_us, null);
        initView();
        return rootView;
    }

    /**
     * Returns null; this screen has no view model.
     */
    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }
}
