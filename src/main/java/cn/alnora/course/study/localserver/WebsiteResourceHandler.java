package cn.alnora.course.study.localserver;

import cn.alnora.andserver.RequestHandler;
import cn.alnora.andserver.mapper.PathMapperBase;

import java.util.Map;

/**
 * Maps request paths onto the given directory, which is the cache "wwws" folder in
 * WebServerService.
 */
public class WebsiteResourceHandler extends PathMapperBase {

    public WebsiteResourceHandler(String basePath){
        super(basePath);
    }

    @Override
    public void registerHandlers(Map<String, RequestHandler> map) {
        // No extra handlers are registered for the website directory.
    }

}
