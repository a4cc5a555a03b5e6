/*
 * Adapts a RequestHandler to HttpCore's HttpRequestHandler interface, so that HttpCore can
 * dispatch requests to it.
 */
package cn.alnora.andserver;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * 把业务处理类包装成HttpCore的HttpRequestHandler，注册到路由表中。
 */
class HandlerWrapper implements HttpRequestHandler {

    private final RequestHandler handler;

    HandlerWrapper(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Request, response and context pass through unchanged, and any HttpException or
        // IOException from the handler propagates to HttpCore.
        handler.handle(request, response, context);
    }
}
