/*
 * Base model that fetches a Repository from the RepositoryManager component for the application
 * when it is built, and drops that reference in onDestroy.
 */
package cn.alnora.basicres.mvvm;

import android.app.Application;

import cn.alnora.repository.Repository;
import cn.alnora.repository.manager.RepositoryManager;

public class BaseModel implements Destroyable {
    protected Repository repositoryManager;

    public BaseModel(Application application) {
        repositoryManager = RepositoryManager.INSTANCE.obtainRepositoryComponent(application).repository();
    }

    @Override
    public void onDestroy() {
        // Once this has run, repositoryManager is null and subclasses must not use it.
        repositoryManager = null;
    }
}
