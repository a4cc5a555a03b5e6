/*
 * Keeps the device's JPush alias and class tags in line with the signed-in user and their classes.
 * The wanted tag set is cached in memory and saved in preferences; the update methods change it
 * and then call send. send gives each operation the next sequence number, files it in pending and
 * makes the matching JPush call. Receipts come back through the handle methods to onResult, which
 * clears the entry and retries timeouts and busy errors later. Public methods and the retry task
 * hold the instance lock, which guards sequence, pending and classTags.
 */
package cn.alnora.commonsdk.utils.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 推送的标签与别名：设备以用户 id 为别名，以所在班级的 id 为标签，服务端据此按人、按班推送。
 * 这里记下应有的标签（也存到本地，重启后仍可补发），把每次操作按序号记到回执到达为止，
 * 超时或服务繁忙时稍后重发。
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final String KEY_CLASS_TAGS = "push_class_tags";
    /** JPush 的错误码：请求超时、服务繁忙，这两种可以重试。 */
    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_BUSY = 6014;
    /**
     * Counts resends after failures, so one operation goes out at most four times.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Time between a failed receipt and its resend.
     */
    private static final long RETRY_DELAY_MS = 60 * 1000L;

    /**
     * Tells send which JPush call an Operation maps to.
     */
    private static final int ACTION_SET_ALIAS = 1;
    private static final int ACTION_SET_TAGS = 2;
    private static final int ACTION_ADD_TAGS = 3;
    private static final int ACTION_DELETE_TAGS = 4;

    /**
     * volatile lets the double-checked locking in getInstance never hand out a half-built
     * instance.
     */
    private static volatile PushManager instance;

    /** 已发出、尚未收到回执的操作，按序号。 */
    private final SparseArray<Operation> pending = new SparseArray<>();
    /**
     * Only grows; every send, resends included, takes the next number, so a receipt's sequence
     * finds exactly one operation.
     */
    private int sequence;
    /** 设备应有的班级标签。 */
    private Set<String> classTags;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * A retry resends this same object, so retries carries over between attempts; alias is set
     * only for ACTION_SET_ALIAS, and tags only for the tag actions.
     */
    private static class Operation {
        final int action;
        final String alias;
        final Set<String> tags;
        int retries;

        Operation(int action, String alias, Set<String> tags) {
            this.action = action;
            this.alias = alias;
            this.tags = tags;
        }
    }

    /* ********************* ↓↓↓ 班级标签 ↓↓↓ *********************** */

    private Set<String> getClassTags() {
        // Loaded once from preferences; missing or empty JSON gives an empty set, and later calls
        // return the cached set.
        if (classTags == null) {
            String json = PreferenceUtils.getStringOrEmpty(KEY_CLASS_TAGS);
            Set<String> saved = TextUtils.isEmpty(json) ? null
                    : JsonUtils.<Set<String>>fromJson(json, new TypeToken<LinkedHashSet<String>>() {
            }.getType());
            classTags = saved == null ? new LinkedHashSet<>() : saved;
        }
        return classTags;
    }

    private void saveClassTags(Set<String> tags) {
        // The given set becomes the cached one and may also be the tags of a pending operation, so
        // it is never edited afterwards; callers that change tags copy the set first.
        classTags = tags;
        PreferenceUtils.putString(KEY_CLASS_TAGS, JsonUtils.toJson(tags));
    }

    /**
     * 学生的班级：设备的标签换成这些班级。
     */
    public synchronized void updateClassInfo(Context context, List<ClassInfoDetail> classes) {
        // Blank ids are skipped and repeats collapse: ids "a", "a", "" give the set {"a"}.
        Set<String> tags = new LinkedHashSet<>();
        if (classes != null) {
            for (ClassInfoDetail item : classes) {
                if (!TextUtils.isEmpty(item.id)) {
                    tags.add(item.id);
                }
            }
        }
        replaceTags(context, tags);
    }

    /**
     * 老师的班级课程：设备的标签换成其中的班级（同一班级只算一次）。
     */
    public synchronized void updateClasses(Context context, List<TeacherHomeItemBean> classCourses) {
        Set<String> tags = new LinkedHashSet<>();
        if (classCourses != null) {
            for (TeacherHomeItemBean item : classCourses) {
                if (!TextUtils.isEmpty(item.classId)) {
                    tags.add(item.classId);
                }
            }
        }
        replaceTags(context, tags);
    }

    /**
     * 加入班级后订阅该班的推送。
     */
    public synchronized void bindClassAlias(Context context, String classId) {
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        Set<String> tags = new LinkedHashSet<>(getClassTags());
        // The add is sent even when the tag was already saved, so the device is asked again either
        // way.
        if (tags.add(classId)) {
            saveClassTags(tags);
        }
        send(context, new Operation(ACTION_ADD_TAGS, null, Collections.singleton(classId)));
    }

    /**
     * 退出班级后不再接收该班的推送。
     */
    public synchronized void removeTag(Context context, String classId) {
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        Set<String> tags = new LinkedHashSet<>(getClassTags());
        if (tags.remove(classId)) {
            saveClassTags(tags);
        }
        send(context, new Operation(ACTION_DELETE_TAGS, null, Collections.singleton(classId)));
    }

    /**
     * 与上次设置的相同时不再发送。
     */
    private void replaceTags(Context context, Set<String> tags) {
        // Set equality ignores order: saved {"1","2"} and new {"2","1"} send nothing. An empty new
        // set with tags saved sends an empty set, which clears the device's tags.
        if (tags.equals(getClassTags())) {
            return;
        }
        saveClassTags(tags);
        send(context, new Operation(ACTION_SET_TAGS, null, tags));
    }

    /**
     * 设备注册成功（或已注册）：补设别名为当前用户 id，并补发应有的班级标签。
     */
    public synchronized void onRegistrationId(Context context) {
        UserInfo user = UserSession.getUserInfo();
        if (user != null && !TextUtils.isEmpty(user.id)) {
            // The alias goes out only with a signed-in user who has an id; the tags always go out,
            // even an empty set, as a copy so the sent set is not the cached one.
            send(context, new Operation(ACTION_SET_ALIAS, user.id, null));
        }
        send(context, new Operation(ACTION_SET_TAGS, null, new LinkedHashSet<>(getClassTags())));
    }

    /* ********************* ↓↓↓ 发送与回执 ↓↓↓ *********************** */

    /**
     * 未注册前不发送：注册成功后 onRegistrationId 会补发。
     */
    private void send(Context context, Operation operation) {
        // The operation is dropped, not queued, and no sequence is used; only the alias and the
        // full tag set come back, through onRegistrationId.
        if (TextUtils.isEmpty(JPushInterface.getRegistrationID(context))) {
            return;
        }
        int seq = ++sequence;
        // Filed before the JPush call so the receipt for this sequence finds it.
        pending.put(seq, operation);
        switch (operation.action) {
            case ACTION_SET_ALIAS:
                JPushInterface.setAlias(context, seq, operation.alias);
                break;
            case ACTION_SET_TAGS:
                JPushInterface.setTags(context, seq, operation.tags);
                break;
            case ACTION_ADD_TAGS:
                JPushInterface.addTags(context, seq, operation.tags);
                break;
            case ACTION_DELETE_TAGS:
                JPushInterface.deleteTags(context, seq, operation.tags);
                break;
        }
    }

    /**
     * 回执到达：把对应的操作移出待回执列表；超时或服务繁忙时一分钟后重发，最多 MAX_RETRIES 次。
     */
    private synchronized void onResult(Context context, String kind, JPushMessage message) {
        // The entry is removed whatever the result, so each sequence is answered once.
        int seq = message.getSequence();
        Operation operation = pending.get(seq);
        pending.remove(seq);
        int code = message.getErrorCode();
        LogUtils.debugWithTag(TAG, kind + " result seq : " + seq + " code : " + code);
        // Success, or a sequence not in pending, is only logged.
        if (code == 0 || operation == null) {
            return;
        }
        // Other error codes are not retried and the operation is forgotten. Example: retries 0, 1
        // and 2 each allow a resend; at 3 the operation stops.
        if ((code == ERROR_TIMEOUT || code == ERROR_BUSY) && operation.retries < MAX_RETRIES) {
            operation.retries++;
            // The application context keeps the delayed task from holding the caller's context for
            // a minute.
            Context appContext = context.getApplicationContext();
            // The task runs later on the main thread outside onResult, so it takes the lock again;
            // send then gives the resend a new sequence.
            UiUtils.postDelayedOnMainHandler(() -> {
                synchronized (PushManager.this) {
                    send(appContext, operation);
                }
            }, RETRY_DELAY_MS);
        }
    }

    /**
     * The three result handlers differ only in the label they log.
     */
    public void handleAliasResult(Context context, JPushMessage message) {
        onResult(context, "alias " + message.getAlias(), message);
    }

    public void handleTagResult(Context context, JPushMessage message) {
        onResult(context, "tags " + message.getTags(), message);
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        onResult(context, "mobile " + message.getMobileNumber(), message);
    }

    /**
     * 标签绑定状态：应有而未绑定的班级补订，不应有而仍绑定的退订。
     */
    public synchronized void handleCheckTagResult(Context context, JPushMessage message) {
        // The receipt is logged and released like any other, and the tag state is acted on only
        // when the check succeeded.
        onResult(context, "check " + message.getCheckTag(), message);
        String tag = message.getCheckTag();
        if (message.getErrorCode() != 0 || TextUtils.isEmpty(tag)) {
            return;
        }
        boolean wanted = getClassTags().contains(tag);
        // Wanted but not bound: added. Bound but not wanted: deleted. In any other case nothing is
        // sent.
        if (wanted && !message.getTagCheckStateResult()) {
            send(context, new Operation(ACTION_ADD_TAGS, null, Collections.singleton(tag)));
        } else if (!wanted && message.getTagCheckStateResult()) {
            send(context, new Operation(ACTION_DELETE_TAGS, null, Collections.singleton(tag)));
        }
    }
}
