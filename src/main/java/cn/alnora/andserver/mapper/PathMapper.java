package cn.alnora.andserver.mapper;

import cn.alnora.andserver.RequestHandler;

import java.util.Map;

/**
 * 路由注册类
 */
public interface PathMapper {


    /*
    路由注册
     */
    void registerHandlers(Map<String, RequestHandler> urlRegistry);

}
