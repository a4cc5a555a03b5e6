/*
 * Defines string constants for analytics data keys and for event names. The keys are sid, channel,
 * platform, time, tutorialId, unitId and text. The event names cover opening and sharing the app,
 * sharing articles, downloading and playing resources, clicking ads, and microphone tests. The
 * static helpers each put their arguments into a new HashMap under these keys and skip empty
 * tutorial fields. Each map is built inside its method and is not returned. The Context parameters
 * are not read by any of these methods.
 */
package cn.alnora.commonsdk.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据埋点
 */
public class EventTracker {
    // ************** Key **************
    /**
     * 学校
     */
    public static final String SID = "sid";
    /**
     * 渠道号
     */
    public static final String CHANNEL = "channel";
    /**
     * 终端类型
     */
    public static final String PLATFORM = "platform";
    /**
     * 时间
     */
    public static final String TIME = "time";
    /**
     * 操作引导图教程 id
     */
    public static final String TUTORIAL_ID = "tutorialId";
    /**
     * 单元id
     */
    public static final String UNIT_ID = "unitId";
    /**
     * 文本
     */
    public static final String TEXT = "text";

    // ************** Value **************
    /**
     * 分享应用
     */
    public final static String SHARE_APP = "SHARE_APP";
    /**
     * 打开应用
     */
    public final static String OPEN_APP = "OPEN_APP";
    /**
     * 分享资讯
     */
    public final static String SHARE_ARTICLE = "SHARE_ARTICLE";
    /**
     * 下载资源
     */
    public final static String DOWNLOAD_RES = "DOWNLOAD_RES";
    /**
     * 播放资源
     */
    public final static String PLAY_RES = "PLAY_RES";
    /**
     * 查看广告
     */
    public final static String CLICK_AD = "CLICK_AD";

    /**
     * 麦克风测试
     */
    public static final String AUDIO_TEST = "AUDIO_TEST";

    /**
     * 麦克风测试上行速度
     */
    public static final String AUDIO_TEST_TX = "AUDIO_TEST_TX";

    /**
     * 麦克风测试评分
     */
    public static final String AUDIO_TEST_SCORE = "AUDIO_TEST_SCORE";

    /**
     * sid学校id
     *
     * @param context
     * @param key
     * @param value   学校id号
     */
    public static void setSidValue(Context context, String key, String value) {
        Map<String, String> data = new HashMap<>();
        // The value argument is stored under SID.
        data.put(SID, value);
    }

    /**
     * platform终端类型
     */
    public static void setPlatform(Context context, String type) {
        Map<String, String> data = new HashMap<>();
        // The type argument is stored under PLATFORM.
        data.put(PLATFORM, type);
    }

    public static void init(Context context) {
    }

    public static void onResume(Context ctx) {
    }

    public static void onStop(Context ctx) {
    }

    /**
     * 统计时间24小时
     *
     * @param context
     */
    public static void recordHour(Context context) {
        // 当前小时
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        Map<String, String> data = new HashMap<>();
    }

    /**
     * sid学校id
     *
     * @param context
     * @param sid     学校id
     */
    public static void setSid(Context context, String sid) {
        Map<String, String> data = new HashMap<>();
        // Stores sid under the SID key, as setSidValue does with its value.
        data.put(SID, sid);
    }

    /**
     * 设置终端类型并设置渠道号
     *
     * @param platform  终端参数
     * @param channelNo 渠道号
     */
    public static void setPlatformAndSid(Context context, String platform, String channelNo) {
        Map<String, String> data = new HashMap<>();
        // The platform goes under PLATFORM, and channelNo is stored under SID rather than CHANNEL.
        data.put(PLATFORM, platform);
        data.put(SID, channelNo);
    }

    /**
     * 引导图事件
     */
    public static void logTutorialEvent(Context context, String posId, String posTime, String funcName, int hits) {
        Map<String, String> data = new HashMap<>();
        // Null or empty arguments are skipped, so their keys are left out of the map entirely.
        if (!TextUtils.isEmpty(posId)) data.put(TUTORIAL_ID, posId);
        // posTime is stored under the UNIT_ID key.
        if (!TextUtils.isEmpty(posTime)) data.put(UNIT_ID, posTime);
        if (!TextUtils.isEmpty(posTime)) data.put(TEXT, funcName);
    }


}
