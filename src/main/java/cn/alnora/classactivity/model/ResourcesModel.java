/*
 * Requests the resource list, filtered by a resource type and by groups of tag ids, by posting
 * both in one JSON body to the resources list endpoint.
 */
package cn.alnora.classactivity.model;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.classactivity.api.ApiUrls;
import cn.alnora.classactivity.data.model.ResourceListResponse;
import cn.alnora.classactivity.model.network.ClassActivityApi;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

import java.util.List;

public class ResourcesModel extends BaseModel {
    public ResourcesModel(Application application) {
        super(application);
    }

    /**
     * tagIdList is a list of lists of tag ids, sent unchanged as the tagIdList value next to the
     * resource type.
     */
    public Observable<ResourceListResponse> fetchResources(int resourceType, List<List<Integer>> tagIdList) {
        return repositoryManager.obtainRetrofitService(ClassActivityApi.class).postResourcesList(ApiUrls.resourcesListUrl, JsonRequestBody.builder().put("type", resourceType)
                .put("tagIdList", tagIdList).build());
    }
}
