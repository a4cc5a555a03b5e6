/*
 * Tracks whether a user has checked in today and sends the check-in request. isCheckedInToday
 * caches the answer in memory for the current user. When the cache says no, it compares the
 * day-of-year stored under a per-user preference key with today's. checkIn calls the count API; on
 * success it stores today's day-of-year under that key, sets the memory flag and reports an
 * analytics event. Both methods are synchronized, and the volatile flags are also written from the
 * observer callbacks.
 */
package cn.alnora.commonsdk.manager;

import android.util.Log;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.api.CountRepository;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.RxSchedulers;
import cn.alnora.commonsdk.utils.PreferenceUtils;

import java.util.Calendar;

/**
 * 用户签到管理器，单例
 */
public final class CheckInManager {
    private static final String LOG_TAG = "AppCheckInManager";

    /* ************************************ ↓↓↓ 单例 ↓↓↓ **************************************** */

    private static volatile CheckInManager instance;

    private CheckInManager() {
    }

    public static CheckInManager getInstance() {
        if (instance == null) {
            synchronized (CheckInManager.class) {
                if (instance == null) {
                    instance = new CheckInManager();
                }
            }
        }
        return instance;
    }

    /* ************************************ ↓↓↓ 核心逻辑 ↓↓↓ ************************************ */

    private CountRepository checkInApi = new CountRepository(AppContextHolder.getContext());

    /**
     * 当前用户 id
     */
    private String lastUserId;
    /**
     * 签到状态，避免重复查询
     */
    private volatile boolean checkedIn;
    /**
     * 标识是否正在签到，避免重复请求
     */
    private volatile boolean checkingIn;

    /**
     * 签到记录保存到 {@link PreferenceUtils}，保存的 key 是 #CHECK_IN_KEY_PREFIX + userId，
     * 值为签到时的 Calendar#DAY_OF_YEAR
     */
    private static final String CHECK_IN_KEY_PREFIX = "check_in_day_of_year_";

    /**
     * 检查当前用户是否在当日签到过
     *
     * @param userId 当前用户 id
     */
    public synchronized boolean isCheckedInToday(String userId) {
        // userId must not be null, since equals is called on it. A change of user resets the
        // cached flag, so one user's check-in is not reported for another.
        if (!userId.equals(lastUserId)) {
            // 新用户登录，则重置签到状态
            checkedIn = false;
            lastUserId = userId;
        }
        // Only a false answer is checked again; once true, it stays true in memory until the user
        // changes, even past midnight.
        if (!checkedIn) {
            // Only the day-of-year is stored, not the year, so day 45 matches day 45 of any year.
            // A missing key reads as 0, which never equals a day-of-year, since those run from 1
            // to 366.
            checkedIn = PreferenceUtils.getIntWithDefault(CHECK_IN_KEY_PREFIX + userId, 0)
                    == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        }
        return checkedIn;
    }

    /**
     * 签到
     *
     * @param userId 当前用户 id
     */
    public synchronized void checkIn(String userId) {
        // A call made while a request is in flight returns at once and is not queued.
        if (checkingIn) {
            return;
        }
        checkingIn = true;
        checkInApi.fetchCount().compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    protected void onSuccess(Integer count, int code) {
                        checkingIn = false;
                        Log.d(LOG_TAG, "签到成功: ");
                        checkedIn = true;
                        // The key uses the userId this call received, so the record belongs to the
                        // user who started the check-in.
                        PreferenceUtils.putInt(CHECK_IN_KEY_PREFIX + userId,
                                Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        AnalyticsTracker.trackUserCheckin(userId);
                    }

                    @Override
                    protected void onError(String msg, int netCode, int busiCode) {
                        // Failure only clears the in-flight flag; nothing is stored, so a later
                        // call can retry.
                        checkingIn = false;
                        Log.d(LOG_TAG, "签到失败: msg = " + msg);
                    }
                });
    }
}
