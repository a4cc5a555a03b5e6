package cn.alnora.basicres.mvvm;

import android.app.Application;

import cn.alnora.repository.Repository;
import cn.alnora.repository.di.RepositoryManager;

public class BaseModel implements Destroyable {
    protected Repository repository;

    /**
     * Repository is obtained per application; after onDestroy it is null, and later use throws
     * NullPointerException.
     */
    public BaseModel(Application application) {
        repository = RepositoryManager.INSTANCE.obtainRepositoryComponent(application).repository();
    }

    @Override
    public void onDestroy() {
        repository = null;
    }
}
