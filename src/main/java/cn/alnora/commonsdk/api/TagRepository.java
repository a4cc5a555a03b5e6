/*
 * Fetches the tag catalogue for given group keys, and the tag ids the user may use, from two paths
 * through the shared service. The catalogue comes back as a HashMap keyed by group, the same shape
 * CourseCoverManager.saveTagDescriptions accepts, so it can be handed over without conversion.
 */
package cn.alnora.commonsdk.api;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.api.service.CommonApiService;
import cn.alnora.commonsdk.entity.Tag;
import cn.alnora.commonsdk.entity.UserTagPermission;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * The tag catalogue (laid out as CourseCoverManager describes) and the tags the user may use, from
 * which UserTagPermission.refreshPermissionType computes the content permission.
 */
public class TagRepository extends BaseModel {
    private static final String TAG_DESCRIPTIONS_PATH = "/apiv2/app/common/tag/getTagDescriptions";
    private static final String VALID_TAG_LIST_PATH = "/apiv2/app/common/tag/getUserValidTagList";

    public TagRepository(Application application) {
        super(application);
    }

    /**
     * The catalogue groups asked for, keyed by the query keys (CourseCoverManager.getTagQueryKeys()).
     */
    public Observable<HashMap<String, List<Tag>>> fetchTagDescriptions(List<String> keys) {
        // The key list goes as a single "keys" field; the keys come from
        // CourseCoverManager.getTagQueryKeys.
        return repositoryManager.obtainRetrofitService(CommonApiService.class)
                .getTags(TAG_DESCRIPTIONS_PATH, JsonRequestBody.builder().put("keys", keys).build());
    }

    /**
     * The tag ids open to the current user (its tagList); the server decides them from the user's
     * school.
     */
    public Observable<UserTagPermission> fetchValidTagList() {
        // No body is built for this call; only the path is passed.
        return repositoryManager.obtainRetrofitService(CommonApiService.class).getUserTagPermission(VALID_TAG_LIST_PATH);
    }
}
