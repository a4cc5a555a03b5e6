/*
 * Sends a publish request by copying the fields of a PublishRequest into a JSON body and posting
 * it to the publish endpoint. The reply is delivered as a raw String instead of a model.
 */
package cn.alnora.classactivity.model;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.classactivity.api.ApiUrls;
import cn.alnora.classactivity.data.model.PublishRequest;
import cn.alnora.classactivity.model.network.ClassActivityApi;
import cn.alnora.commonsdk.net.JsonRequestBody;

import io.reactivex.Observable;

public class PublishModel extends BaseModel {
    public PublishModel(Application application) {
        super(application);
    }

    public Observable<String> publish(PublishRequest request) {
        // The request's fields are read once, when publish is called, and classIdList goes in last
        // as a list value.
        return repositoryManager.obtainRetrofitService(ClassActivityApi.class).postPublish(ApiUrls.publishUrl, JsonRequestBody.builder().put("id", request.id)
                .put("type", request.type).put("name", request.name).put("publishStatus", request.publishStatus)
                .put("classIdList", request.classIdList).build());
    }
}
