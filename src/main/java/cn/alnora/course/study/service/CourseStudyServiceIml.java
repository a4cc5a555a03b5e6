/*
 * Supplies the developer-options component with version strings from the LocalServerConfig
 * singleton, a way to bind the local web server through ServiceConnector, and a new
 * DevelopersOptionsFragment on each call. The annotation registers this class as the
 * DeveloperFragmentProvider implementation, with its singleTon flag set to false.
 */
package cn.alnora.course.study.service;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.mvvm.view.fragment.DevelopersOptionsFragment;
import cn.alnora.course.study.service2.ServiceConnector;

import com.xiaojinzi.component.anno.ServiceAnno;

/**
 * @description 组件注入的服务
 */
@ServiceAnno(singleTon = false, value = DeveloperFragmentProvider.class)
public class CourseStudyServiceIml implements DeveloperFragmentProvider {

    @Override
    public String getCpVersion() {
        return LocalServerConfig.getInstance().getDistVersionInfo();
    }

    @Override
    public String getUtVersion() {
        return LocalServerConfig.getInstance().getUexVersionInfo();
    }

    @Override
    public void startServer() {
        // Binding uses the application context rather than an activity, so the binding is not tied
        // to the lifecycle of any one screen.
        ServiceConnector.getInstance().bindWebServer(AppContextHolder.getApplication());
    }

    @Override
    public DevelopersOptionsFragment getDevelopersOptionsFragment() {
        return DevelopersOptionsFragment.newInstance();
    }
}
