/*
 * Application class built on AppContextHolder; its component setup turns on debug from
 * BuildConfig, uses the "router" scheme with a 1000 ms repeat-route check, and registers the app's
 * modules by name.
 */
package cn.alnora.utalk;

import cn.alnora.basicres.config.AppContextHolder;

import com.xiaojinzi.component.Component;
import com.xiaojinzi.component.Config;
import com.xiaojinzi.component.impl.application.ModuleManager;

public class Application extends AppContextHolder {

    /**
     * 初始化组件化
     */
    private void initComponent(Application application) {
        Component.init(BuildConfig.DEBUG, Config.with(application)
                .defaultScheme("router")
                .useRouteRepeatCheckInterceptor(true)
                .routeRepeatCheckDuration(1000L)
                .tipWhenUseApplication(true)
                .build());
        // Each name here is registered with the module manager; a module left off this list is not
        // registered.
        ModuleManager.getInstance()
                .registerArr("app",
                        "cors",
                        "login",
                        "leas",
                        "leat",
                        "cor",
                        "tra",
                        "interact",
                        "my",
                        "tss",
                        "tst");
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }
}
