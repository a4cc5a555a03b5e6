/*
 * Gets the Retrofit InteractRemoteService from the inherited repositoryManager on each
 * fetchHomeData call and returns its index-info Observable as is.
 */
package cn.alnora.interact.repository;

import android.app.Application;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.interact.remote.InteractRemoteService;
import cn.alnora.interact.mvvm.model.entity.InteractHomeData;

import io.reactivex.Observable;

public class InteractRepository extends BaseModel {
    public InteractRepository(Application application) {
        super(application);
    }

    public Observable<InteractHomeData> fetchHomeData(){
        return repositoryManager.obtainRetrofitService(InteractRemoteService.class).fetchIndexInfo();
    }
}
