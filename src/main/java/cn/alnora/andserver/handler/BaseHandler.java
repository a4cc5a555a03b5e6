/*
 * Gives request handlers one shared way to answer 404: sendNotFound supplies a default English
 * message, and sendNotFoundWithMessage sets the status and a plain string body in place of any
 * content.
 */
package cn.alnora.andserver.handler;

import cn.alnora.andserver.RequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

/**
 * 抽象请求基类
 */

public abstract class BaseHandler implements RequestHandler {

    /*
    设置404响应
     */
    protected void sendNotFound(HttpResponse response) throws HttpException, IOException {
        sendNotFoundWithMessage(response, "The requested resource does not exist.");
    }

    /*
    设置404响应附带信息
     */
    protected void sendNotFoundWithMessage(HttpResponse response,
                                           String message) throws HttpException, IOException {
        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        response.setEntity(new StringEntity(message));
    }
}
