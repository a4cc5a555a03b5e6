/*
 * Keeps the tag catalogue in memory as two views built together: groups maps each query key to its
 * tag list in server order, and tagsById holds every tag of every group by id. saveTagDescriptions
 * replaces both, marks the data fetched and writes groups as JSON to preferences. load rebuilds
 * them from that JSON, but only while nothing was fetched in this run. Readers are synchronized on
 * the instance, so they never see one map swapped without the other. Filter lists hand out copies,
 * while lookups return the shared Tag objects.
 */
package cn.alnora.commonsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.R;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 标签目录（单例）：课程、训练、课堂活动用到的标签的名称、分组与默认封面。
 * <p>
 * 目录按查询键分组（{@link #getTagQueryKeys()}），由 TagRepository 拉取后交给
 * {@link #saveTagDescriptions}，同时存到本地；启动时 {@link #load()} 先读出本地的一份用于显示，
 * 但在本次拉取之前 {@link #isTagDataLoaded()} 仍为 false。
 * <ul>
 * <li>听力、口语：各有一个根标签（parentId 为 0），其下是按 type 分的主题(0)、阶段(1)、板块(2)筛选标签；</li>
 * <li>课堂活动：按 type 分的一(0)、二(1)、三(2)级筛选标签；</li>
 * <li>频道：课程频道；难度：课程的难度标签。</li>
 * </ul>
 * tagType 大于 0 的标签决定默认封面：drawable comm_course_cover_{tagType}，没有时用 comm_course_cover。
 */
public final class CourseCoverManager {
    public static final String KEY_LISTENING = "listening";
    public static final String KEY_SPEAKING = "speaking";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_PROFICIENCY = "proficiency";

    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_STAGE = 1;
    public static final int TYPE_PLATE = 2;

    private static final String PREF_TAG_DESCRIPTIONS = "tag_descriptions";
    private static final String COVER_PREFIX = "comm_course_cover_";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile CourseCoverManager instance;

    private CourseCoverManager() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer one from each creating an instance.
     */
    public static CourseCoverManager getInstance() {
        if (instance == null) {
            synchronized (CourseCoverManager.class) {
                if (instance == null) {
                    instance = new CourseCoverManager();
                }
            }
        }
        return instance;
    }

    /* ********************* ↓↓↓ 目录的保存与读取 ↓↓↓ *********************** */

    private Map<String, List<Tag>> groups = new HashMap<>();
    /**
     * When one id appears in several groups, tagsById keeps the tag from the group apply visited
     * last. findTag can therefore return a different object than findListeningTag for the same id.
     */
    private Map<Integer, Tag> tagsById = new HashMap<>();
    /**
     * volatile because isTagDataLoaded reads it without taking the lock.
     */
    private volatile boolean loaded;

    /**
     * 向服务端查询目录时用的分组键。
     */
    public List<String> getTagQueryKeys() {
        // A new fixed-size list on each call; add or remove on it throws
        // UnsupportedOperationException.
        return Arrays.asList(KEY_LISTENING, KEY_SPEAKING, KEY_ACTIVITY, KEY_CHANNEL, KEY_PROFICIENCY);
    }

    /**
     * 本次拉取到的目录（分组键 → 标签）。null 或空也算已加载，调用方不会因此反复请求。
     */
    public synchronized void saveTagDescriptions(Map<String, List<Tag>> descriptions) {
        // The maps are rebuilt first and the cleaned groups are persisted, not the raw input, so
        // {"channel": null} is stored as {"channel": []}.
        apply(descriptions);
        loaded = true;
        PreferenceUtils.putString(PREF_TAG_DESCRIPTIONS, JsonUtils.toJson(groups));
    }

    /**
     * 本次运行中是否已拉取过目录。
     */
    public boolean isTagDataLoaded() {
        return loaded;
    }

    /**
     * 读出上次保存的目录；已有本次拉取的目录时不覆盖。
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        String json = PreferenceUtils.getStringOrEmpty(PREF_TAG_DESCRIPTIONS);
        // A null or empty string leaves the current maps untouched. If fromJson yields null, apply
        // clears both maps.
        if (!TextUtils.isEmpty(json)) {
            apply(JsonUtils.<Map<String, List<Tag>>>fromJson(json, new TypeToken<HashMap<String, List<Tag>>>() {
            }.getType()));
        }
    }

    /**
     * Builds fresh maps and swaps both references at the end. Null tags are skipped, a null list
     * becomes an empty one, and every key is kept even with no tags.
     */
    private void apply(Map<String, List<Tag>> descriptions) {
        Map<String, List<Tag>> newGroups = new HashMap<>();
        Map<Integer, Tag> newTags = new HashMap<>();
        if (descriptions != null) {
            for (Map.Entry<String, List<Tag>> entry : descriptions.entrySet()) {
                List<Tag> tags = new ArrayList<>();
                if (entry.getValue() != null) {
                    for (Tag tag : entry.getValue()) {
                        if (tag != null) {
                            tags.add(tag);
                            newTags.put(tag.id, tag);
                        }
                    }
                }
                newGroups.put(entry.getKey(), tags);
            }
        }
        groups = newGroups;
        tagsById = newTags;
    }

    private List<Tag> group(String key) {
        List<Tag> tags = groups.get(key);
        // A missing key gives a new empty list, so loops need no null check. A present key returns
        // the stored list itself, which the callers here only read.
        return tags == null ? new ArrayList<>() : tags;
    }

    /**
     * Field-by-field copy: a field added to Tag must also be added here, or copies silently lose
     * it.
     */
    private static Tag copy(Tag tag) {
        Tag copy = new Tag();
        copy.id = tag.id;
        copy.level = tag.level;
        copy.parentId = tag.parentId;
        copy.selected = tag.selected;
        copy.name = tag.name;
        copy.type = tag.type;
        copy.tagType = tag.tagType;
        copy.visible = tag.visible;
        copy.mutexFlag = tag.mutexFlag;
        copy.img = tag.img;
        copy.tagTitleKey = tag.tagTitleKey;
        return copy;
    }

    /* ********************* ↓↓↓ 听力 / 口语 ↓↓↓ *********************** */

    private int rootId(String key) {
        // Only the first tag with parentId 0 in list order counts as the root; 0 means no root was
        // found.
        for (Tag tag : group(key)) {
            if (tag.parentId == 0) {
                return tag.id;
            }
        }
        return 0;
    }

    /**
     * 听力根标签的 id，目录中没有时为 0。
     */
    public synchronized int getListeningRootTagId() {
        return rootId(KEY_LISTENING);
    }

    public synchronized int getSpeakingRootTagId() {
        return rootId(KEY_SPEAKING);
    }

    private List<Integer> rootIds(String key) {
        List<Integer> ids = new ArrayList<>();
        // The result holds at most one id and is empty when rootId gives 0.
        int root = rootId(key);
        if (root != 0) {
            ids.add(root);
        }
        return ids;
    }

    /**
     * 按听力筛选资源时的一组标签 id（即其根标签）；目录中没有时为空。
     */
    public synchronized List<Integer> getListeningTagIds() {
        return rootIds(KEY_LISTENING);
    }

    public synchronized List<Integer> getSpeakingTagIds() {
        return rootIds(KEY_SPEAKING);
    }

    private Tag find(String key, int id) {
        // Linear scan of one group, where roots and children alike can match; the first tag with
        // that id wins.
        for (Tag tag : group(key)) {
            if (tag.id == id) {
                return tag;
            }
        }
        return null;
    }

    /**
     * 是否为听力的标签（根标签或其下的标签）。
     */
    public synchronized boolean isListeningTag(int tagId) {
        return find(KEY_LISTENING, tagId) != null;
    }

    public synchronized boolean isSpeakingTag(int tagId) {
        return find(KEY_SPEAKING, tagId) != null;
    }

    /**
     * 目录中与之同 id 的听力标签（带着它的分组 type），不是听力标签时为 null。
     */
    public synchronized Tag findListeningTag(Tag tag) {
        return tag == null ? null : find(KEY_LISTENING, tag.id);
    }

    public synchronized Tag findOralTag(Tag tag) {
        return tag == null ? null : find(KEY_SPEAKING, tag.id);
    }

    /**
     * 目录中任一分组里同 id 的标签，没有时为 null。
     */
    public synchronized Tag findTag(Tag tag) {
        // Looks only at tagsById, so the match may come from any group.
        return tag == null ? null : tagsById.get(tag.id);
    }

    /* ********************* ↓↓↓ 筛选标签 ↓↓↓ *********************** */

    /**
     * 各分组中指定 type 的非根标签的副本（调用方会改其选中状态），同 id 的只取一次。
     */
    private List<Tag> filterTags(int type, String... keys) {
        // LinkedHashSet keeps first-seen order. Whether two copies count as the same depends on
        // Tag's equals and hashCode.
        Set<Tag> tags = new LinkedHashSet<>();
        for (String key : keys) {
            for (Tag tag : group(key)) {
                // parentId != 0 leaves the root out. The keys are scanned in argument order, so
                // listening tags come before speaking tags.
                if (tag.parentId != 0 && tag.type == type) {
                    // Copies let callers toggle selected without changing the catalogue's own
                    // tags.
                    tags.add(copy(tag));
                }
            }
        }
        return new ArrayList<>(tags);
    }

    /** 训练列表“全部”页的主题标签：听力和口语的。 */
    public synchronized List<Tag> getFirstTabTopicTags() {
        return filterTags(TYPE_TOPIC, KEY_LISTENING, KEY_SPEAKING);
    }

    public synchronized List<Tag> getFirstTabStageTags() {
        return filterTags(TYPE_STAGE, KEY_LISTENING, KEY_SPEAKING);
    }

    public synchronized List<Tag> getFirstTabPlateTags() {
        return filterTags(TYPE_PLATE, KEY_LISTENING, KEY_SPEAKING);
    }

    /** 训练列表“听力”页的主题标签。 */
    public synchronized List<Tag> getSecondTabTopicTags() {
        return filterTags(TYPE_TOPIC, KEY_LISTENING);
    }

    public synchronized List<Tag> getSecondTabStageTags() {
        return filterTags(TYPE_STAGE, KEY_LISTENING);
    }

    public synchronized List<Tag> getSecondTabPlateTags() {
        return filterTags(TYPE_PLATE, KEY_LISTENING);
    }

    /** 训练列表“口语”页的主题标签。 */
    public synchronized List<Tag> getOtherTabTopicTags() {
        return filterTags(TYPE_TOPIC, KEY_SPEAKING);
    }

    public synchronized List<Tag> getOtherTabStageTags() {
        return filterTags(TYPE_STAGE, KEY_SPEAKING);
    }

    public synchronized List<Tag> getOtherTabPlateTags() {
        return filterTags(TYPE_PLATE, KEY_SPEAKING);
    }

    /** 课堂活动的一级筛选标签。 */
    public synchronized List<Tag> getPrimaryTags() {
        // The activity group reuses the type numbers 0, 1 and 2 for its first, second and third
        // levels.
        return filterTags(TYPE_TOPIC, KEY_ACTIVITY);
    }

    public synchronized List<Tag> getSecondaryTags() {
        return filterTags(TYPE_STAGE, KEY_ACTIVITY);
    }

    public synchronized List<Tag> getTertiaryTags() {
        return filterTags(TYPE_PLATE, KEY_ACTIVITY);
    }

    /**
     * 课程频道标签的副本，按目录中的顺序。
     */
    public synchronized List<Tag> getChannelTags() {
        List<Tag> tags = new ArrayList<>();
        // Unlike filterTags, this keeps every tag, root or not, with no type filter and no
        // duplicate check.
        for (Tag tag : group(KEY_CHANNEL)) {
            tags.add(copy(tag));
        }
        return tags;
    }

    /* ********************* ↓↓↓ 名称与封面 ↓↓↓ *********************** */

    /**
     * 标签名；id 不是数字或不在目录中时为 ""。
     */
    public synchronized String getTagName(String tagId) {
        try {
            // parseInt throws NumberFormatException for null, "" or "12a", and each of those
            // returns "".
            Tag tag = tagsById.get(Integer.parseInt(tagId));
            return tag == null || tag.name == null ? "" : tag.name;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 这些 id 中在目录里的标签名，按原顺序；null 时为空列表。
     */
    public synchronized List<String> getTagNames(List<Integer> tagIds) {
        List<String> names = new ArrayList<>();
        if (tagIds != null) {
            for (Integer id : tagIds) {
                // Null ids, unknown ids and tags with empty names are skipped, so [3, null, 99]
                // with 99 unknown yields at most one name.
                Tag tag = id == null ? null : tagsById.get(id);
                if (tag != null && !TextUtils.isEmpty(tag.name)) {
                    names.add(tag.name);
                }
            }
        }
        return names;
    }

    /**
     * 这些 id 中要显示（visible）的标签，按原顺序。
     */
    public synchronized List<Tag> getVisibleTags(List<Integer> tagIds) {
        List<Tag> tags = new ArrayList<>();
        if (tagIds != null) {
            for (Integer id : tagIds) {
                Tag tag = id == null ? null : tagsById.get(id);
                // Returns the shared catalogue objects, not copies; tags with visible false are
                // skipped.
                if (tag != null && tag.visible) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /**
     * 课程的难度：标签中第一个难度标签的名称，没有时为 ""。
     */
    public synchronized String getProficiency(List<Integer> tagIds) {
        if (tagIds != null) {
            for (Integer id : tagIds) {
                // The input order decides, not the catalogue's: the first id found in the
                // proficiency group wins.
                Tag tag = id == null ? null : find(KEY_PROFICIENCY, id);
                if (tag != null && tag.name != null) {
                    return tag.name;
                }
            }
        }
        return "";
    }

    /**
     * tagType 对应的默认封面；0 或没有对应图片时为通用封面。
     */
    public int getCoverRes(int tagType) {
        // Not synchronized, since it reads no catalogue state. tagType 3 looks up the drawable
        // comm_course_cover_3, and getIdentifier returns 0 when no such drawable exists.
        if (tagType > 0) {
            Context context = AppContextHolder.getContext();
            int res = context.getResources().getIdentifier(COVER_PREFIX + tagType, "drawable", context.getPackageName());
            if (res != 0) {
                return res;
            }
        }
        return R.drawable.comm_course_cover;
    }

    /**
     * 由标签决定的默认封面：最后一个 tagType 大于 0 的可见标签。
     */
    public int getCoverRes(List<Integer> tagIds) {
        // The last visible tag with tagType above 0 wins: visible tagTypes 2 then 5 give 5, which
        // falls back to comm_course_cover if comm_course_cover_5 is missing.
        int tagType = 0;
        for (Tag tag : getVisibleTags(tagIds)) {
            if (tag.tagType > 0) {
                tagType = tag.tagType;
            }
        }
        return getCoverRes(tagType);
    }
}
